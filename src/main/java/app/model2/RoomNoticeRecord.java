package app.model2;

/**
 * On-screen room message: the room's notice was changed to this text.
 */
public class RoomNoticeRecord extends BaseKeyedEntity {
    public String notice;

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
