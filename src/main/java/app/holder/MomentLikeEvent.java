/*
 * Reports a like change on one moment by its id: true means liked, false means not liked.
 */
package app.holder;

/**
 * Event bus event: moment like.
 */
public class MomentLikeEvent {
    public final long momentId;
    public final boolean like;

    public MomentLikeEvent(long momentId, boolean like) {
        this.momentId = momentId;
        this.like = like;
    }

    public long getMomentId() {
        return momentId;
    }

    public boolean isLike() {
        return like;
    }

    /**
     * Returns like, the same value as isLike, under a second name.
     */
    public boolean isLiked() {
        return like;
    }
}
