/*
 * Holds the name and size of an audio item; only the name can change after construction.
 */
package app.kai.colornote.Dao;

public class Audio {

    private String name;
    //单位MB
    private long size;

    public Audio(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }
}
