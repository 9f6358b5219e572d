/*
 * Describes one picture in one of two forms: a cloud picture with a download state, or a local
 * picture with a size. The constructors take name and image in opposite orders, so a caller must
 * match the (String, String, String) or (String, String, int) signature. Fields the chosen
 * constructor skips stay null or 0.
 */
package app.kai.colornote.Dao;

public class Pic {

    private String name;
    private String image;
    private String state;
    private int picSize;

    //云端图片：state为下载状态
    public Pic(String name, String image, String state) {
        this.name = name;
        this.image = image;
        this.state = state;
    }

    //本地图片：picSize单位KB
    public Pic(String image, String name, int picSize) {
        this.image = image;
        this.name = name;
        this.picSize = picSize;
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

    public void setImage(String image) {
        this.image = image;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getPicSize() {
        return picSize;
    }
}
