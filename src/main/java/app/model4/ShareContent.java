/*
 * Mutable holder for shareable content: an image path, a title and a URL, each exposed both as a
 * public field and through a getter and setter.
 */
package app.model4;

public class ShareContent {

    /**
     * 图片路径！
     */
    public String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String title;
    public String url;

}
