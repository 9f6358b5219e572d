/*
 * Fixed carrier for one task record: the ten-argument constructor sets every value once, and only
 * getters expose them. Repeat is held as an int, while all times and the status stay as the
 * strings passed in.
 */
package app.kai.colornote.Dao;

public class TasksBean {

    private String taskID;
    private String create_time;
    private String update_time;
    private String title;
    private String end_time;
    /**
     * The only numeric field; the constructor stores whatever int it is given, with no range
     * check.
     */
    private int repeat;
    private String repeatDetail;
    private String repeatEndtime;
    private String status;
    private String completeTime;

    /**
     * All arguments but repeat are Strings, so swapping two of them still compiles and silently
     * stores values in the wrong fields.
     */
    public TasksBean(String taskID, String create_time, String update_time, String title, String end_time, int repeat, String repeatDetail, String repeatEndtime, String status, String completeTime) {
        this.taskID = taskID;
        this.create_time = create_time;
        this.update_time = update_time;
        this.title = title;
        this.end_time = end_time;
        this.repeat = repeat;
        this.repeatDetail = repeatDetail;
        this.repeatEndtime = repeatEndtime;
        this.status = status;
        this.completeTime = completeTime;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getTitle() {
        return title;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getRepeat() {
        return repeat;
    }

    public String getRepeatDetail() {
        return repeatDetail;
    }

    public String getRepeatEndtime() {
        return repeatEndtime;
    }

    public String getStatus() {
        return status;
    }

    public String getCompleteTime() {
        return completeTime;
    }


}
