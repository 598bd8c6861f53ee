package app.bean;

/**
 * A notice shown before the user goes to certification: its text and whether to show it.
 */
public class TieInfo {

    public String content;
    public boolean show;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
