/*
 * Queue entry for a newly created club, holding the creating user and the club info, with base
 * type 1.
 */
package app.notice;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.ClubBaseInfo;

public class ClubCreatedNotice extends QueuedNotice {

    public TUser user;
    public ClubBaseInfo club;

    public ClubCreatedNotice(TUser user, ClubBaseInfo club, long time) {
        // NoticeQueue passes Long.MAX_VALUE as time, so these notices sort ahead of any notice
        // with a lower time.
        super(1, time);
        this.user = user;
        this.club = club;
    }

    public ClubBaseInfo getClub() {
        return club;
    }

    public TUser getUser() {
        return user;
    }

}
