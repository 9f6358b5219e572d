/*
 * Serializable, so it can be put into an Intent or Bundle. Its boxed Long fields may hold null.
 * FolderAdapter shows the name and loads image as the cover path. Only the name can be changed
 * after construction.
 */
package app.kai.colornote.Dao;

import java.io.Serializable;

public class Folder implements Serializable {

    private String name;
    private String image;
    private Long createTime;
    private Long top;
    private Long _id;

    public Folder(String name, String image, Long createTime, Long top, Long _id) {
        this.name = name;
        this.image = image;
        this.createTime = createTime;
        this.top = top;
        this._id = _id;
    }

    public Long get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getTop() {
        return top;
    }
}
