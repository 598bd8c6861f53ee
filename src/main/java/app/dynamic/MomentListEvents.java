/*
 * Keeps a moment list in step with moment, comment, reply, like and heartbeat events posted on two
 * event clients. registerEvents subscribes this object to both MainRepository's and MomentProxy's
 * clients, and unregisterEvents removes it from both. In between, the @Subscribe handlers run on
 * the main thread. Each one finds the matching MomentContent by moment or user id, changes its
 * bean in place and, when getViewByPosition returns the row's views, redraws those views directly
 * instead of rebinding the row. Comment and reply events share one counter through addComment and
 * removeComment.
 */
package app.dynamic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean;
import com.xiayueapp.love.R;

import java.util.List;

import adapter.BaseRadioAdapter;

import org.greenrobot.eventbus.Subscribe;

import text.StringFormatter;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

import app.user2.MainRepository;
import app.user2.MomentProxy;
import app.model2.MomentContent;
import app.holder.LongHolder;
import app.holder.MomentLikeEvent;
import app.holder.CommentCreatedEvent;
import app.holder.CommentDeletedEvent;
import app.holder.ReplyCreatedEvent;
import app.holder.ReplyDeletedEvent;
import app.holder.HeartbeatEvent;

/**
 * 动态列表事件处理辅助类
 */
public class MomentListEvents {

    /**
     * Every handler reads and changes this adapter's data list in place, on the main thread.
     */
    public final BaseRadioAdapter<MomentContent, BaseViewHolder> adapter;

    public MomentListEvents(BaseRadioAdapter<MomentContent, BaseViewHolder> adapter) {
        this.adapter = adapter;
    }

    /**
     * Zero shows the comment label string instead of a number. Counts above 99 use the "%d+"
     * pattern, so a plus sign follows the count itself. Any other count, negative ones included,
     * is shown as the plain number, e.g. 42 gives "42".
     */
    public static void setCommentCountText(TextView tvComment, int commentNum) {
        tvComment.setText(commentNum == 0 ? Utils.getApp().getString(R.string.app_activity_dynamic_list_comment) : StringFormatter.format(commentNum > 99 ? "%d+" : "%d", commentNum));
    }

    /**
     * 增加评论数
     */
    public final void addComment(long content) {
        // Only the first item whose moment id matches is updated, because the loop stops at the
        // break.
        List<MomentContent> data = adapter.getData();
        int dataSize = data.size();

        for(int i = 0; i < dataSize; ++i) {
            DetailBean bean = adapter.getItem(i).getContent();
            if (bean.getId() != content) {
                continue;
            }

            bean.setCommentNum(bean.getCommentNum() + 1);
            // getViewByPosition can return null when the row is not currently bound; in that case
            // only the bean's count changes.
            TextView tvComment = (TextView)adapter.getViewByPosition(i, R.id.tv_comment);
            if (tvComment != null) {
                setCommentCountText(tvComment, bean.getCommentNum());
            }
            break;
        }
    }

    /**
     * 减少评论数
     */
    public void removeComment(long content) {
        List<MomentContent> data = adapter.getData();
        int dataSize = data.size();

        for(int i = 0; i < dataSize; ++i) {
            DetailBean bean = adapter.getItem(i).getContent();
            if (bean.getId() != content) {
                continue;
            }

            // The count is decremented with no lower bound, so a bean at 0 becomes -1, which
            // setCommentCountText shows as "-1".
            bean.setCommentNum(bean.getCommentNum() - 1);
            TextView tvComment = (TextView)adapter.getViewByPosition(i, R.id.tv_comment);
            if (tvComment != null) {
                setCommentCountText(tvComment, bean.getCommentNum());
            }
            break;
        }
    }

    /**
     * Registers on both event buses: MainRepository's and MomentProxy's, where the moment, comment
     * and reply changes are posted.
     */
    public void registerEvents() {
        // Events can arrive through either client, so both registrations are needed, and
        // unregisterEvents must be called with this same object to release it.
        MainRepository.getInstance().getClient().register(this);
        MomentProxy.getInstance().getClient().register(this);
    }

    public void unregisterEvents() {
        MainRepository.getInstance().getClient().unregister(this);
        MomentProxy.getInstance().getClient().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentCreated(CommentCreatedEvent event) {
        long momentId = event.getMomentId();
        addComment(momentId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentDeleted(CommentDeletedEvent event) {
        long momentId = event.getMomentId();
        removeComment(momentId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartbeat(HeartbeatEvent event) {
        // This loop does not stop at the first match. Every item by the given user is unpinned,
        // and, where all three button views are bound, its button switches to the private-letter
        // text, background and icon.
        long userId = event.getUserId();
        int dataSize = adapter.getData().size();
        for(int i = 0; i < dataSize; ++i) {
            MomentContent item = adapter.getItem(i);
            if (item.getContent().getUser().getUserId() == userId) {
                item.setPinned(false);

                TextView tvBtnTxt = (TextView) adapter.getViewByPosition(i, R.id.tv_btn_txt);
                View vwBtnBg = adapter.getViewByPosition(i, R.id.vw_btn_bg);
                ImageView ivIcon = (ImageView) adapter.getViewByPosition(i, R.id.iv_icon);
                if (tvBtnTxt != null && vwBtnBg != null && ivIcon != null) {
                    tvBtnTxt.setText(R.string.app_home_private_letter);
                    vwBtnBg.setBackgroundResource(R.mipmap.app_home_user_list_bg2);
                    ivIcon.setImageResource(R.mipmap.app_home_user_list_letter);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentDeleted(LongHolder holder) {
        BaseRadioAdapter<MomentContent, BaseViewHolder> listAdapter = adapter;

        int num = listAdapter.getData().size();
        int i = 0;
        while (i < num) {
            // The LongHolder value is compared with each moment id. num is read once, so the break
            // after removeAt keeps the loop from reading past the shortened list.
            if (listAdapter.getItem(i).getContent().getId() != holder.getValue()) {
                i++;
                continue;
            }
            listAdapter.removeAt(i);
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentLike(MomentLikeEvent event) {
        long momentId = event.getMomentId();
        boolean like = event.isLike();
        BaseRadioAdapter<MomentContent, BaseViewHolder> listAdapter = adapter;

        // With no adapter or an empty list, nothing is changed.
        if (listAdapter == null) return;

        if (listAdapter.getData().isEmpty()) {
            return;
        }

        int num = listAdapter.getData().size();
        int i = 0;
        while (i < num) {
            DetailBean info = listAdapter.getItem(i).getContent();
            if (info.getId() != momentId) {
                i++;
                continue;
            }
            info.setIsLike(like);

            // The count moves by one with no check against the previous like flag, so two like
            // events for one moment add two.
            info.setLikeNum(
                    like ? info.getLikeNum() + 1 :
                    info.getLikeNum() - 1
            );

            TextView tvLikeNum = (TextView) listAdapter.getViewByPosition(i, R.id.tv_likes);
            GifImageView ivLike = (GifImageView) listAdapter.getViewByPosition(i, R.id.gif_heat);
            if (tvLikeNum != null && ivLike != null) {
                ivLike.setImageResource(
                        like ? R.mipmap.app_dynamic_likes_red :
                        R.mipmap.app_dynamic_likes_gray
                );

                // A count of zero shows the like label instead of a number, e.g. unliking a moment
                // at 1 like gives 0 and the label. The icon and text change only when both views
                // are bound.
                tvLikeNum.setText(
                        info.getLikeNum() ==0 ?
                        Utils.getApp().getString(R.string.app_activity_dynamic_list_like) :
                        info.getLikeNum() + ""
                );
            }

            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyCreated(ReplyCreatedEvent event) {
        // Replies count toward the same comment total as top-level comments.
        long momentId = event.getMomentId();
        addComment(momentId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyDeleted(ReplyDeletedEvent event) {
        long momentId = event.getMomentId();
        removeComment(momentId);
    }
}
