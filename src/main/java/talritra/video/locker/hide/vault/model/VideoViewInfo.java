/*
 * Plain holder for three strings, a count, a name and an image. The constructor takes them in the
 * order count, name, image, and each can be replaced through its setter.
 */
package talritra.video.locker.hide.vault.model;

public class VideoViewInfo {
    String Image,Name,Count;

    public VideoViewInfo(String Count,String Name,String Image) {
        this.Count = Count;
        this.Name = Name;
        this.Image = Image;
    }

    public String getCount() {
        return Count;
    }

    public String getImage() {
        return Image;
    }

    public String getName() {
        return Name;
    }

    public void setCount(String count) {
        Count = count;
    }

    public void setImage(String image) {
        Image = image;
    }

    public void setName(String name) {
        Name = name;
    }
}
