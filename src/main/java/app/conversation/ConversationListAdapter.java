/*
 * Drives a RecyclerView of conversations in which adapter positions 0 and 1 are fixed rows (view
 * types 3 and 4) and each conversation sits at its list index plus 2. The list comes from a data
 * provider, and a ConversationSourceImpl provider also gets this adapter so it can call
 * notifyDataSourceChanged with a conversation id. Selection is kept in a SparseBooleanArray keyed
 * by adapter position, not list index, so selectConversations, the click handlers and
 * getSelectedConversations all add or remove that offset of 2. Edit mode switches conversation
 * rows from plain click forwarding to checkbox selection.
 */
package app.conversation;

import core.AppContext;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import provider.ConversationSourceImpl;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.IConversationAdapter;
import holder.BackgroundHolder;
import holder.HolderFactory;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.IConversationProvider;
import chat.holder.MessageRowViewHolder;
import viewholder.FooterViewHolder;
import viewholder.HeaderViewHolder;
import viewholder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.util.DensityUtils;

public class ConversationListAdapter extends IConversationAdapter {

    /**
     * The offsets are plain values held for the getters below; nothing in this class applies them
     * itself.
     */
    public int topOffset;
    public int bottomOffset;
    public int sideOffset;
    public boolean showAvatar = true;
    public ConversationListLayout.OnItemClickListener itemClickListener;
    public ConversationListLayout.OnItemLongClickListener itemLongClickListener;
    /**
     * Starts at 5 dp converted to pixels once, when the adapter is built; setItemSpacing
     * overwrites it directly with whatever value it is given.
     */
    public int itemSpacing = DensityUtils.dpToPx(5f);
    /**
     * Replaced by setDataProvider; it starts empty, so before a provider is set getItemCount
     * reports only the two fixed rows.
     */
    public List<ConversationInfo> conversations = new ArrayList<>();
    /**
     * These flags, like showAvatar, start true and are only read and written through the accessors
     * in this class.
     */
    public boolean showUnread = true;
    public boolean showTop = true;
    public boolean showTime = true;
    public boolean showMute = true;
    public boolean showDraft = true;
    /**
     * Keys are adapter positions, so the first conversation is key 2; keys never set read as
     * false.
     */
    public SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * When true, conversation rows show a checkbox and clicks toggle selection as well as
     * forwarding to the click listener.
     */
    public boolean editMode = false;

    @Override
    public boolean isShowAvatar() {
        return showAvatar;
    }

    @Override
    public void setItemSpacing(int spacing) {
        this.itemSpacing = spacing;
    }

    @Override
    public void setSideOffset(int offset) {
        this.sideOffset = offset;
    }

    @Override
    public void setTopOffset(int offset) {
        this.topOffset = offset;
    }

    @Override
    public void setBottomOffset(int offset) {
        this.bottomOffset = offset;
    }

    @Override
    public int getItemSpacing() {
        return itemSpacing;
    }

    @Override
    public int getSideOffset() {
        return sideOffset;
    }

    @Override
    public int getTopOffset() {
        return topOffset;
    }

    @Override
    public int getBottomOffset() {
        return bottomOffset;
    }

    public boolean isShowUnread() {
        return showUnread;
    }

    public void setShowUnread(boolean showUnread) {
        this.showUnread = showUnread;
    }

    public boolean isShowTop() {
        return showTop;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public boolean isShowMute() {
        return showMute;
    }

    public void setShowMute(boolean showMute) {
        this.showMute = showMute;
    }

    public void setShowDraft(boolean showDraft) {
        this.showDraft = showDraft;
    }

    public void setShowTop(boolean showTop) {
        this.showTop = showTop;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    @Override
    public void setOnItemClickListener(ConversationListLayout.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(ConversationListLayout.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public void setDataProvider(IConversationProvider dataSource) {
        conversations = dataSource.getDataList();
        // Only a ConversationSourceImpl provider is handed a reference to this adapter; with any
        // other provider the list is taken once and all rows are redrawn.
        if (dataSource instanceof ConversationSourceImpl) {
            dataSource.setAdapter(this);//注册 adapter 更新监听
        }
        notifyDataSetChanged();
    }


    @Override
    public ConversationInfo getItem(int position) {
        // Returns null for an empty list whatever the position; on a non-empty list an
        // out-of-range index throws from List.get. Callers pass list indexes, not adapter
        // positions.
        if (conversations.size() == 0) {
            return null;
        } else {
            return conversations.get(position);
        }
    }

    /**
     * Rebuilds the selection from scratch: null or empty input clears it and redraws all rows.
     * Otherwise each given conversation is matched to the first list entry with the same id and
     * that entry's adapter position is marked, e.g. a match at list index 3 marks key 5; entries
     * with no match are skipped.
     */
    public void selectConversations(List<ConversationInfo> infoList) {
        if (infoList == null || infoList.size() == 0) {
            selectedItems.clear();
            notifyDataSetChanged();
            return;
        }
        selectedItems.clear();
        for (int i = 0; i < infoList.size(); i++) {
            for (int j = 0; j < conversations.size(); j++) {
                if (infoList.get(i).getId() == conversations.get(j).getId()) {
                    setItemSelected(j + 2, true); // 2 个 item 固定为 header 和 footer 不参与数据绑定
                    // Redraws the whole list after each match so the checkboxes reflect the new
                    // selection.
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Leaving edit mode drops every selection, while entering it keeps existing ones. No rows are
     * redrawn here, so checkboxes only appear or vanish when rows are next bound.
     */
    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit;
        if (!this.editMode) {
            if (this.selectedItems != null) {
                this.selectedItems.clear();
            }
        }
    }

    /**
     * Finds the first conversation whose id equals key (TextUtils.equals, so two nulls match) and
     * redraws only that row, e.g. list index 0 redraws adapter position 2. An unknown key does
     * nothing.
     */
    @Override
    public void notifyDataSourceChanged(String key) {
        for (int i = 0; i < conversations.size(); i++) {
            ConversationInfo info = conversations.get(i);
            if (TextUtils.equals(key, info.getConversationId())) {
                notifyItemChanged(i + 2); // 2 个 item 固定为 header 和 footer 不参与数据绑定
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView;
        HolderFactory viewHolder;
        LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
        if (viewType == 2) {
            rootView = inflater.inflate(LayoutIds.conversationItemAlt, viewGroup, false);
            viewHolder = new ItemViewHolder(rootView);
        } else if (viewType == 3) { // header
            rootView = inflater.inflate(LayoutIds.conversationHeader, viewGroup, false);
            viewHolder = new HeaderViewHolder(rootView);
        } else if (viewType == 4) { // footer
            rootView = inflater.inflate(LayoutIds.conversationFooter, viewGroup, false);
            viewHolder = new FooterViewHolder(rootView);
        } else {
            rootView = inflater.inflate(LayoutIds.conversationItem, viewGroup, false);
            viewHolder = new ItemViewHolder(rootView);
        }
        viewHolder.setAdapter(ConversationListAdapter.this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ConversationInfo item = null;

        // item stays null for positions 0 and 1, so the fixed rows never receive a conversation;
        // from position 2 on, the conversation is read at position minus 2.
        if (position > 1) {
            item = getItem(position - 2);
        } else if (position == 0) {
            ((HeaderViewHolder) viewHolder).setNormalMode(!editMode);
        }

        // Every holder, the fixed rows included, is cast to MessageRowViewHolder, so each holder
        // type created above has to be one or the cast throws.
        MessageRowViewHolder holder = (MessageRowViewHolder) viewHolder;
        // Dispatches on view type; for data rows this is the conversation's own getType value.
        int type = getItemViewType(position);
        switch (type) {
            case 2: {
                // 该类型不设置点击监听
                break;
            }
            case 3: { // header
                // For the header at position 0 the item handed to the listener is null, since no
                // conversation was read for that position.
                if (itemClickListener != null) {
                    ConversationInfo finalItem = item;
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(v, position, finalItem);
                        }
                    });
                }

                if (itemLongClickListener != null) {
                    ConversationInfo finalItem = item;
                    viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            itemLongClickListener.OnItemLongClick(v, position, finalItem);
                            return true;
                        }
                    });
                }
                break;
            }
            case 4: { // footer
                break;
            }
            default: {
                // Types other than 2, 3 and 4 were inflated with ItemViewHolder, which is what
                // makes this cast hold.
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                if (!editMode) {
                    itemViewHolder.getCheckBox().setVisibility(View.GONE); // 不显示复选框

                    // Outside edit mode, clicks and long clicks are forwarded with the bind-time
                    // position and conversation, and only when a listener has been set.
                    if (itemClickListener != null) {
                        ConversationInfo finalItem = item;
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                itemClickListener.onItemClick(v, position, finalItem);
                            }
                        });
                    }

                    if (itemLongClickListener != null) {
                        ConversationInfo finalItem = item;
                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                itemLongClickListener.OnItemLongClick(v, position, finalItem);
                                return true;
                            }
                        });
                    }
                } else {
                    itemViewHolder.getCheckBox().setVisibility(View.VISIBLE); // 显示复选框
                    itemViewHolder.getCheckBox().setChecked(isItemSelected(position));
                    // The checkbox toggles the stored selection without redrawing, since the box
                    // has already changed its own checked state on click.
                    itemViewHolder.getCheckBox().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isItemSelected(position)) {
                                setItemSelected(position, false);
                            } else {
                                setItemSelected(position, true);
                            }
                        }
                    });

                    ConversationInfo finalItem = item;
                    // A row click toggles the selection, redraws that row so the checkbox matches,
                    // and then still forwards the click if a listener is set; position is the one
                    // captured at bind time.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isItemSelected(position)) {
                                setItemSelected(position, false);
                            } else {
                                setItemSelected(position, true);
                            }
                            notifyItemChanged(position);
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(v, position, finalItem);
                            }
                        }
                    });

                    // In edit mode a long click only forwards to the listener and leaves the
                    // selection unchanged.
                    if (itemLongClickListener != null) {
                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                itemLongClickListener.OnItemLongClick(v, position, finalItem);
                                return true;
                            }
                        });
                    }
                }
                break;
            }
        }
        // Only rows with a conversation are bound with data; the fixed rows are set up above and
        // never reach bind.
        if (item != null) {
            holder.bind(item, position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the background of recycled BackgroundHolder views so a reused row does not keep
        // the previous row's background.
        if (holder instanceof BackgroundHolder) {
            ((BackgroundHolder) holder).backgroundView.setBackground(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are fixed; later positions take their type from the conversation at
        // position minus 2. The fallback 1 is only reached when the list is null.
        if (position == 0) {
            return 3; // header
        } else if (position == 1) {
            return 4; // footer
        } else {
            if (conversations != null) {
                ConversationInfo conversationInfo = conversations.get(position - 2);
                return conversationInfo.getType();
            }
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return conversations.size() + 2; // 2 个 item 固定为 header 和 footer 不参与数据绑定
    }

    /**
     * 列表项选中状态
     */
    public final boolean isItemSelected(int position) {
        return selectedItems.get(position);
    }

    /**
     * 列表项选中
     */
    public final void setItemSelected(int position, boolean selected) {
        selectedItems.put(position, selected);
    }

    /**
     * 获取所有选中项的实际数据
     */
    public List<ConversationInfo> getSelectedConversations() {
        // Only keys stored as true are returned, since setItemSelected(position, false) keeps the
        // key with a false value. Keys come out in ascending order, e.g. {2: true, 4: false, 5:
        // true} gives list indexes 0 and 3, in that order.
        if (selectedItems == null || selectedItems.size() == 0) {
            return new ArrayList<>();
        }
        List<ConversationInfo> conversationInfos = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                // 由于 key 是从 position 等于 2 的时候开始的因此需要减去 2 作为数组索引
                conversationInfos.add(conversations.get(selectedItems.keyAt(i) - 2));
            }
        }
        return conversationInfos;
    }
}
