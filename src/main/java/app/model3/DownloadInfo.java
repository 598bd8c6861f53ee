/*
 * Plain mutable holder for one downloadable item: URL, title, MIME type, hash, size and token.
 * Each is reachable both as a public field and through a getter and setter. Nothing is validated,
 * and size is an int, so values above Integer.MAX_VALUE cannot be held.
 */
package app.model3;

public class DownloadInfo {


         public String url;
         public String title;
         public String mimeType;
         public String hash;
     public int size;
     public String token;

    public String getMimeType() {
        return mimeType;
    }

    public String getHash() {
        return hash;
    }

    public int getSize() {
        return size;
    }

    public String getToken() {
        return token;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
