/*
 * Plain holder of a title, a content string and an int imageDate, with getters, setters and a
 * toString for logging.
 */
package app.bean;

public class UserBaseInfo
{
    public String title;
    public String content;
    /**
     * Stays 0 until setImageDate is called.
     */
    public int imageDate = 0;


    public String getContent()
    {
        return content;
    }

    public int getImageDate()
    {
        return imageDate;
    }

    public String getTitle()
    {
        return title;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setImageDate(int imageDate)
    {
        this.imageDate = imageDate;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public String toString()
    {
        // The output labels content as context and imageDate as imgDate, so those are the names to
        // look for in logs.
        return "UserBaseInfoBean{" + "title='" + title + '\'' + ", context='" + content + '\''
                + ", imgDate=" + imageDate + '}';
    }
}
