// Stand-in for the chat UI kit's ChatProvider: the rows of the open chat, kept in time order, and
// the adapter that shows them.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatProvider {
    public final List<MessageInfo> dataSource = new ArrayList<>();
    public MessageListAdapter adapter;

    public List<MessageInfo> getDataSource() {
        return dataSource;
    }

    public void setAdapter(MessageListAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setDataSource(this);
        }
    }

    /** Adds a row at the end, or replaces the row with the same id. */
    public void addMessageInfo(MessageInfo info) {
        if (info == null) {
            return;
        }
        int index = indexOf(info.getId());
        if (index >= 0) {
            dataSource.set(index, info);
            notifyItemChanged(index, 0);
            return;
        }
        dataSource.add(info);
        if (adapter != null) {
            adapter.notifyItemInserted(dataSource.size() - 1);
            adapter.scrollToEnd();
        }
    }

    /** Adds older rows in front (front) or newer rows at the end, skipping rows already held. */
    public void addMessageList(List<MessageInfo> list, boolean front) {
        List<MessageInfo> fresh = new ArrayList<>();
        for (MessageInfo info : list) {
            if (info != null && indexOf(info.getId()) < 0) {
                fresh.add(info);
            }
        }
        if (front) {
            dataSource.addAll(0, fresh);
        } else {
            dataSource.addAll(fresh);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateMessageInfo(MessageInfo info) {
        int index = indexOf(info.getId());
        if (index >= 0) {
            dataSource.set(index, info);
            notifyItemChanged(index, 0);
        }
    }

    public void remove(int position) {
        if (position >= 0 && position < dataSource.size()) {
            dataSource.remove(position);
            if (adapter != null) {
                adapter.notifyItemRemoved(position);
            }
        }
    }

    public void clear() {
        dataSource.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Redraws one row; payload tells the row what changed (0 for everything). */
    public void notifyItemChanged(int position, int payload) {
        if (adapter != null && position >= 0 && position < dataSource.size()) {
            adapter.notifyItemChanged(position, payload);
        }
    }

    public int indexOf(String id) {
        for (int index = 0; index < dataSource.size(); index++) {
            if (dataSource.get(index).getId().equals(id)) {
                return index;
            }
        }
        return -1;
    }
}
