/*
 * Holds the name, size text and thumbnail path of one note image, with getters, setters and a
 * toString for logging. The size is kept as a String, so no unit or number format is enforced
 * here.
 */
package app.kai.colornote.Class;

public class NoteImgInfo {
    public String fileName;    // 图片名
    public String fileSize;// 大小
    public String ThumbnailFile; //缩略图路径
    public NoteImgInfo(String fileName, String fileSize, String thumbnailFile) {
        super();
        this.fileName = fileName;
        this.fileSize = fileSize;
        // The field name differs in case from the parameter, so the assignment needs no this
        // qualifier.
        ThumbnailFile = thumbnailFile;
    }

    public String getFileName() {
        return fileName;
    }
    public String getFileSize() {
        return fileSize;
    }
    public String getThumbnailFile() {
        return ThumbnailFile;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
    public void setThumbnailFile(String thumbnailFile) {
        ThumbnailFile = thumbnailFile;
    }

    @Override
    public String toString() {
        return "NoteImgInfo{" +
                "fileName='" + fileName + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", ThumbnailFile='" + ThumbnailFile + '\'' +
                '}';
    }
}
