/*
 * Plain data holder for one note row that keeps every column as a String, timestamps included. Its
 * only logic is that the creation time is parsed to a number when read.
 */
package app.kai.colornote.Dao;

public class Note {
    private String title;
    private String content;
    private String create_time;
    private String update_time;
    private String paper;
    private String top;

    /**
     * Leaves title null, so callers that read the title must handle a missing one.
     */
    public Note(String content, String create_time, String update_time, String paper,String top) {
        this.content = content;
        this.create_time = create_time;
        this.update_time = update_time;
        this.paper = paper;
        this.top = top;
    }

    public Note(String title, String content, String create_time, String update_time, String paper,String top) {
        this.title = title;
        this.content = content;
        this.create_time = create_time;
        this.update_time = update_time;
        this.paper = paper;
        this.top = top;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Parses the stored string on every call, so a null or non-numeric create_time throws
     * NumberFormatException; the setter does no check.
     */
    public Long getCreate_time() {
        return Long.valueOf(create_time);
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getPaper() {
        return paper;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setPaper(String paper) {
        this.paper = paper;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getTop() {
        return top;
    }
}
