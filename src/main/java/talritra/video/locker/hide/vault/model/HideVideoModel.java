/*
 * Holds one hidden video's record: its current path, its stored videoPath, its folder (album) name
 * and its id. The three-argument constructor leaves the id null, so the id must be set through
 * setId.
 */
package talritra.video.locker.hide.vault.model;

public class HideVideoModel
{
    /**
     * The album adapter takes the thumbnail file name from videoCurrentPath and deletes the file
     * at that path.
     */
    String videoPath,folderName,id,videoCurrentPath;

    public HideVideoModel() {
    }

    public HideVideoModel(String videoCurrentPath, String videoPath, String folderName) {
        this.videoCurrentPath = videoCurrentPath;
        this.videoPath = videoPath;
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getId() {
        return id;
    }

    public String getVideoCurrentPath() {
        return videoCurrentPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVideoCurrentPath(String videoCurrentPath) {
        this.videoCurrentPath = videoCurrentPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
