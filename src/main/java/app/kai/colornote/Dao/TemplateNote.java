/*
 * Mutable holder for one template row as built by TemplateDao, with title, content, paper and
 * creation time all kept as the strings read from the cursor.
 */
package app.kai.colornote.Dao;

public class TemplateNote {
    private String title;
    private String content;
    private String paper;
    private String create_time;

    /**
     * Parameter order is title, content, paper, create_time, which differs from the order Note's
     * constructors take.
     */
    public TemplateNote(String title, String content, String paper, String create_time) {
        this.title = title;
        this.content = content;
        this.paper = paper;
        this.create_time = create_time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPaper() {
        return paper;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPaper(String paper) {
        this.paper = paper;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
