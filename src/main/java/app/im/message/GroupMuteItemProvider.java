/*
 * Turns a custom IM message carrying a group mute notice into a GroupMutePayload and shows it as a
 * one-line tip saying the group was muted or unmuted. parseMessage decodes the custom element's
 * bytes as UTF-8 JSON and keeps only the muted flag, which bindView later reads to pick the string
 * resource. getInstance hands out one lazily created instance.
 */
package app.im.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.notify.MoLiaoIMGroupMuteNotify;
import com.xiayueapp.love.R;

import json.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class GroupMuteItemProvider extends MultiTypeMessageProvider<GroupMutePayload, GroupMuteViewHolder> {
    public static GroupMuteItemProvider instance;

    public static GroupMuteItemProvider getInstance() {
        // Created on the first call; later calls return the same provider while the public field
        // stays set.
        if (instance == null) {
            instance = new GroupMuteItemProvider();
        }
        return instance;
    }

    @Override
    public int getItemType() {
        // Matches the item type GroupMutePayload assigns itself in its constructor.
        return 100016;
    }

    @Override
    public List<Integer> getMessageTypes() {
        // The single message-type code this provider parses, a separate number from its item type
        // 100016.
        return Collections.singletonList(1000023);
    }

    @Override
    public boolean bindView(GroupMuteViewHolder holder, GroupMutePayload payload, int holderPosition, List<Object> entities) {
        // A non-empty list keeps the tip already bound and returns true; only an empty list
        // inflates and fills a new view.
        if (!entities.isEmpty()) {
            return true;
        }
        // The text comes from the app context: the mute string when muted is true, otherwise the
        // unmute string.
        View view = View.inflate(holder.itemView.getContext(), R.layout.app_im_text_item, null);
        ((TextView) view.findViewById(R.id.title_one)).setText(Utils.getApp().getString(payload.isMuted() ? R.string.app_im_custom_message_mute : R.string.app_im_custom_message_unmute));
        // Set by hand because View.inflate with a null root drops the layout root's own layout
        // parameters; the tip spans the full width and wraps its height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.setTipContent(view);
        return true;
    }

    @Override
    public GroupMuteViewHolder createViewHolder(ViewGroup parent) {
        return new GroupMuteViewHolder(inflateContentView(parent));
    }


    @Override
    public GroupMutePayload parseMessage(V2TIMMessage message) {
        // Expects a custom element whose bytes are UTF-8 JSON for the mute notice; only data.muted
        // is copied into the payload.
        String json = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoIMGroupMuteNotify notify = new JsonParser().fromJson(json, MoLiaoIMGroupMuteNotify.class);
        GroupMutePayload payload = new GroupMutePayload(notify.getData().isMuted());
        return payload;
    }
}
