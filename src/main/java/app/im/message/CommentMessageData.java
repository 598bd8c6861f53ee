/*
 * Holds one comment or like row: the notify's sender, the moment it concerns and the label shown
 * as its time. The constructor fixes the payload type to 100010, the item type
 * CommentLikeMessageProvider reports.
 */
package app.im.message;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.MoLiaoIMMomentBaseInfo;

import payload.BasePayload;

public class CommentMessageData extends BasePayload {

    public final TUser sender;
    public final MoLiaoIMMomentBaseInfo moment;
    public final String justNowText;
    public CommentMessageData(TUser sender, MoLiaoIMMomentBaseInfo moment, String justNowText) {
        setPayloadType(100010);
        this.sender = sender;
        this.moment = moment;
        this.justNowText = justNowText;
    }

    public MoLiaoIMMomentBaseInfo getMoment() {
        return moment;
    }

    public String getTimeText() {
        return justNowText;
    }
}
