package app.chat.input;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.util.IconResources;
import com.evdarex.sliao.util.TimeUtils;
import com.xiayueapp.love.R;

import app.model2.ChatMessage;
import app.user2.SelfRepository;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import com.blankj.utilcode.util.StringUtils;
import adapter.BaseRadioAdapter;
import text.StringFormatter;

/**
 * Renders one conversation row. A row with a sender is drawn from that sender, and a row without
 * one is drawn from the message attachment.
 */
public abstract class ConversationListAdapter<T extends ChatMessage, VH extends BaseViewHolder> extends BaseRadioAdapter<T, VH> {

    public ConversationListAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder holder, ChatMessage item) {
        LinearLayout cl_content = holder.getView(R.id.es);
        ChatMessage.ChatSender sender = item.getSender();

        // A null sender selects the attachment branch. Each branch sets the shared views itself,
        // so a recycled holder does not keep state from the other kind of row.
        if (sender != null) {
            ImageLoader.getInstance().loadImage(getContext(), sender.getUser().getPortrait(), (ImageView) holder.getView(R.id.iv_avatar), null);
            holder.setVisible(R.id.vw_online, sender.isOnline());
            holder.setText(R.id.tv_name, sender.getUser().getShowName());
            // Intimacy is shown only when the score is non-null and at least 0.1. Smaller or null
            // scores hide the view.
            if (sender.getScore() != null && sender.getScore() >= 0.1) {
                holder.setGone(R.id.tv_intimacy, false);
                holder.setText(R.id.tv_intimacy, StringFormatter.format(getContext().getString(R.string.app_message_item_intimacy), sender.getScore()));
            } else {
                holder.setGone(R.id.tv_intimacy, true);
            }

            // A null id hides the time. Otherwise the id is passed to formatRelativeTime.
            if (item.getId() == null) {
                holder.setVisible(R.id.tv_time, false);
            } else {
                holder.setVisible(R.id.tv_time, true);
                holder.setText(R.id.tv_time, TimeUtils.formatRelativeTime(item.getId()));
            }

            holder.setText(R.id.tv_last_message, item.getTitle());
            holder.setGone(R.id.tv_is_group, true);
            holder.setGone(R.id.iv_family_level, true);
            holder.setGone(R.id.iv_next_step, true);

            TUser user =  SelfRepository.getInstance().getSelfUser();
            if (user != null && user.getGender() == 0) {
                if (!TextUtils.isEmpty(sender.getNickname())) {
                    holder.setText(R.id.tv_user_city, sender.getNickname());
                    holder.setGone(R.id.tv_user_city, StringUtils.isEmpty(sender.getNickname()));
                } else {
                    holder.setText(R.id.tv_user_city, sender.getNickname());
                    holder.setGone(R.id.tv_user_city, StringUtils.isEmpty(sender.getNickname()));
                }
            } else {
                holder.setText(R.id.tv_user_city, sender.getNickname());
                holder.setGone(R.id.tv_user_city, StringUtils.isEmpty(sender.getNickname()));
            }


        } else {
            ChatMessage.ChatAttachment attachment = item.getAttachment();
            holder.setGone(R.id.tv_is_group, false);
            holder.setGone(R.id.iv_next_step, false);
            ImageLoader.getInstance().loadImage(getContext(), attachment.getUrl(), (ImageView) holder.getView(R.id.iv_avatar), null);
            holder.setVisible(R.id.vw_online, false);
            holder.setText(R.id.tv_name, attachment.getName());
            holder.setGone(R.id.tv_intimacy, true);
            holder.setGone(R.id.tv_time, true);
            ImageView iv_family_level = holder.getView(R.id.iv_family_level);
            iv_family_level.setVisibility(View.VISIBLE);
            // Duration is used as a 1-based icon index: 3 loads icon 2. Zero or less clears the
            // image so a recycled row drops its old icon.
            if (attachment.getDuration() > 0) {
                ImageLoader.getInstance().loadImageWithDrawable(getContext(), IconResources.getInstance().getFamilyIcon(attachment.getDuration() - 1), iv_family_level, null);
            } else {
                iv_family_level.setImageDrawable(null);
            }
            SpannableTextBuilder textBuilder = SpannableTextBuilder.of(holder.getView(R.id.tv_last_message));

            // The coloured prefix is appended before the title so that it comes first in the text.
            if (attachment.isCached()) {
                // 如果有人@您!
                textBuilder.append(getContext().getString(R.string.app_message_item_at))
                        .color(Color.parseColor("#EF6643"));
            }
            if (item.getTitle() != null) {
                textBuilder.append(item.getTitle());
            }
            textBuilder.build();
        }
        // The count read from getType drives both badges. The dot shows only for read rows with a
        // nonzero count, and the number shows only for unread rows with a nonzero count.
        holder.setGone(R.id.iv_pot, !item.isRead() || item.getType() == 0);
        holder.setGone(R.id.vw_unread, item.isRead() || item.getType() == 0);
        // Counts above 99 are capped: 150 shows "99+", 42 shows "42". Read rows get empty text.
        holder.setText(R.id.vw_unread, item.isRead()?"":item.getType() > 99?"99+":String.valueOf(item.getType()));
        // The divider is hidden under the last row only.
        holder.setGone(R.id.vw_line, getItemPosition((T) item) == getItemCount() - 1);
        // 置顶
        holder.setBackgroundColor(R.id.cl_content,item.isDeleted()? Color.parseColor("#F5F5F5"):Color.TRANSPARENT);
        holder.setText(R.id.tv_top,item.isDeleted()? R.string.app_common_untop : R.string.app_common_top);
    }

}
