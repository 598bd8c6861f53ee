/*
 * Binds one conversation list, chosen by listType, to a RecyclerView and keeps it current. Rows
 * arrive from two paths. On each ON_RESUME, reloadData reads the matching local list from the
 * repository. The @Subscribe handlers also deliver rows, each acting only on the event type that
 * matches listType. Both paths pass through the optional ConversationFilter and then into the
 * adapter's diffed update, driven by ConversationDiffCallback. Taps, long presses and the options
 * popup lead to the pin, delete and navigation calls; each call takes the user path when the item
 * has a sender and the family path otherwise.
 */
package com.evdarex.sliao.ui.message;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.chat.input.ConversationListAdapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.MsgOptPopup;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import app.holder.ConversationsEvent;
import app.holder.CustomConversationsEvent;
import app.holder.GreetConversationsEvent;
import app.holder.ItemListHolder;

import app.inject.ServiceLocator;

import java.util.List;
import java.util.Objects;

import app.api.Logger;

import app.model2.ChatMessage;

import app.navigation.AppNavigator;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.MainRepository;

public class ConversationListController {

    /**
     * List kinds passed as listType. Each one selects a repository source in reloadData and the
     * one event type whose handler updates this list.
     */
    public static final int TYPE_CHAT = 0;
    public static final int TYPE_NOTICE = 1;
    public static final int TYPE_INTIMACY = 2;
    public static final int TYPE_GROUP_FAMILY = 3;

    public final LifecycleOwner lifecycleOwner;
    /**
     * Exposed through getAdapter. Its data is only replaced through setDiffNewData, so every
     * update is diffed against the current rows rather than reset.
     */
    public final ConversationListAdapter<ChatMessage, BaseViewHolder> convAdapter;
    public final int listType;
    /**
     * May be null, in which case lists are shown exactly as the repository or the event delivers
     * them.
     */
    public final ConversationFilter filter;

    public ConversationListController(Activity activity, LifecycleOwner lifecycleOwner, SmartRefreshLayout srlRefresh,
                                      RecyclerView rvConv, int listType, ConversationAttachListener attachListener,
                                      ConversationFilter filter) {
        this.lifecycleOwner = lifecycleOwner;
        this.listType = listType;
        this.filter = filter;
        // Pull-to-refresh is optional. Without a layout, only lifecycle reloads and events update
        // the list.
        if (srlRefresh != null) {
            ClassicsHeader classicsHeader = new ClassicsHeader(activity);
            classicsHeader.setEnableLastTime(false);
            srlRefresh.setRefreshHeader(classicsHeader);
            srlRefresh.setRefreshFooter(new ClassicsFooter(activity));
            // Marks the list as having no more data, so the footer never asks for a further page
            // and the list stays a single page.
            srlRefresh.setNoMoreData(true);
            srlRefresh.setOnRefreshListener(refreshLayout -> refreshConversations(attachListener, lifecycleOwner, refreshLayout));
        }
        convAdapter = new ConversationListAdapter<ChatMessage, BaseViewHolder>(R.layout.app_item_message) {

        };
        // Only the row body opens the options popup on long press. A plain tap on it opens the
        // chat, alongside the pin and delete buttons.
        convAdapter.addChildLongClickViewIds(R.id.cl_content);
        convAdapter.addChildClickViewIds(R.id.cl_content, R.id.tv_top, R.id.tv_delete);
        convAdapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(activity, adapter, view, position));
        convAdapter.setDiffCallback(new ConversationDiffCallback());
        rvConv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        rvConv.setAdapter(convAdapter);
        //item长按菜单
        convAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            onItemLongClick(adapter,view,position);
            return true;
        });
        // Ties reloading and event registration to the owner's resume and pause, so the list is
        // refreshed each time the screen comes back.
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> onLifecycleEvent(source, event));
    }

    /**
     * Runs on pull-to-refresh. The attach listener runs first, then a notification check whose
     * completion only ends the refresh animation; the list itself is not reloaded here.
     */
    private void refreshConversations(ConversationAttachListener attachListener, LifecycleOwner lifecycleOwner, RefreshLayout refreshLayout) {
        if (attachListener != null) {
            attachListener.onAttach(this);
        }
        MainRepository.getInstance().checkNotifyOn()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(successful -> refreshLayout.finishRefresh(), (Throwable error) -> {
                    // On failure the refresh ends at once, marked unsuccessful, with the
                    // no-more-data flag kept set.
                    refreshLayout.finishRefresh(0, false, Boolean.TRUE);
                    ServiceLocator.get(Logger.class).error(error);
                });
    }

    /**
     * Dispatches by the tapped child view. Items with a sender are private chats keyed by user id;
     * all others are family chats keyed by the attachment's family id.
     */
    private void onItemChildClick(Activity activity, BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_top) {
            ChatMessage chatMessage = (ChatMessage) adapter.getItem(position);
            if (chatMessage.getSender() != null) {
                // The item's isDeleted flag is read as its current pin state and inverted: an item
                // with isDeleted true is sent top=false, and one with false is sent top=true.
                setUserTop(chatMessage.getSender().getUser().getUserId(), !chatMessage.isDeleted());
            } else {
                setConversationTop(chatMessage.getAttachment().getFamilyId(), !chatMessage.isDeleted());
            }
        } else if (view.getId() == R.id.tv_delete) {
            ChatMessage chatMessage = (ChatMessage) adapter.getItem(position);
            // Delete applies only to rows with a sender; family rows ignore the tap.
            if (chatMessage.getSender() != null) {
                deleteConversation(chatMessage.getSender().getUser().getUserId());
            }
        } else if (view.getId() == R.id.cl_content) {
            ChatMessage chatMessage = (ChatMessage) adapter.getItem(position);
            if (chatMessage.getSender() != null) {
                AppNavigator.getInstance().toPrivateChat(activity, chatMessage.getSender().getUser().getUserId(), false);
            } else {
                AppNavigator.getInstance().toFamilyChat(activity, chatMessage.getAttachment().getFamilyId(), chatMessage.getAttachment().getName());
            }
        }
    }

    /**
     * Rows without a sender get no popup, yet the press is still reported as handled.
     */
    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // 得到所点击的对象
        ChatMessage chatMessage = (ChatMessage) adapter.getItem(position);
        if (chatMessage.getSender() != null){
            showOptionsPopup(view,chatMessage);
        }
        return true;
    }

    /**
     * ON_RESUME reloads before registering, so the list is filled from local data first and later
     * events replace it. ON_PAUSE unregisters, which keeps the two calls paired across repeated
     * resumes.
     */
    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            reloadData();
            MainRepository.getInstance().getClient().register(this);
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            MainRepository.getInstance().getClient().unregister(this);
        }
    }

    /**
     * Sends checkOnline for the user id. The emitted value is ignored and only errors are logged;
     * this call does not touch the adapter.
     */
    public final void deleteConversation(long userId) {
        MainRepository.getInstance().checkOnline(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
    }

    public ConversationListAdapter<ChatMessage, BaseViewHolder> getAdapter() {
        return convAdapter;
    }

    /**
     * Each handler receives every event of its type but changes the adapter only when listType
     * matches, so several controllers can listen at once and each keeps its own list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationsChanged(ConversationsEvent event) {
        if (listType == TYPE_CHAT) {
            List<ChatMessage> privateChatMessages = event.getData();
            if (filter != null) {
                convAdapter.setDiffNewData(filter.filterList(ConversationListController.this, privateChatMessages));
            } else {
                convAdapter.setDiffNewData(privateChatMessages);
            }
        }
    }

    /**
     *
     * @param event 群系统消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomConversationsChanged(CustomConversationsEvent event) {
        // Set on every custom event, whatever this list's type.
        MainRepository.getInstance().setForegroundFlag(true);
        if (listType == TYPE_GROUP_FAMILY) {
            List<ChatMessage> customChatMessageList = event.getData();
            if (filter != null) {
                convAdapter.setDiffNewData(filter.filterList(ConversationListController.this, customChatMessageList));
            } else {
                convAdapter.setDiffNewData(customChatMessageList);
            }
        }
        // Intimacy lists do not use this event's data. The filter is told instead, and
        // IntimacyMessageFragment's filter answers by calling reloadData.
        if (listType == TYPE_INTIMACY) {
            if (filter != null) {
                filter.onConversationsUpdated();
            }
        }
    }

    /**
     *
     * @param event 招呼列表发生改变的时候
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGreetConversationsChanged(GreetConversationsEvent event) {
        if (listType == TYPE_NOTICE) {
            List<ChatMessage> pendingChatMessages = event.getData();
            if (filter != null) {
                convAdapter.setDiffNewData(filter.filterList(ConversationListController.this, pendingChatMessages));
            } else {
                convAdapter.setDiffNewData(pendingChatMessages);
            }
        }
        if (listType == TYPE_INTIMACY) {
            if (filter != null) {
                filter.onConversationsUpdated();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIntimacyConversationsChanged(ItemListHolder event) {
        // ItemListHolder events carry the intimacy list's data directly.
        if (listType == TYPE_INTIMACY) {
            List<ChatMessage> customChatMessageList = event.getData();
            if (filter != null) {
                convAdapter.setDiffNewData(filter.filterList(ConversationListController.this, customChatMessageList));
            } else {
                convAdapter.setDiffNewData(customChatMessageList);
            }
        }
    }

    /**
     * Pins or unpins a private chat. Success is ignored here, so the adapter is not updated by
     * this call.
     */
    public final void setUserTop(long userId, boolean top) {
        MainRepository.getInstance().setUserTop(userId, top)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Same as setUserTop, but for a family chat keyed by family id.
     */
    public final void setConversationTop(long familyId, boolean top) {
        MainRepository.getInstance()
                .setFamilyOnTop(familyId, top)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Reads the repository list that matches listType. Any unknown type falls back to the private
     * chat list, the same as TYPE_CHAT.
     */
    public void reloadData() {
        List<ChatMessage> list;
        switch (listType) {
            case TYPE_NOTICE:
                list = MainRepository.getInstance().getPendingMessages();
                break;
            case TYPE_CHAT:
            default:
                list = MainRepository.getInstance().getLocalMessages();
                break;
            case TYPE_INTIMACY:
                list = MainRepository.getInstance().getLocalNotices();
                break;
            case TYPE_GROUP_FAMILY:
                list = MainRepository.getInstance().getPendingList();
        }
        if (filter != null) {
            convAdapter.setDiffNewData(filter.filterList(ConversationListController.this, list));
        } else {
            convAdapter.setDiffNewData(list);
        }
    }
    /**
     * Builds a new popup on each long press. Its top label is set from isDeleted, the same flag
     * the top action inverts. Both actions dismiss the popup after sending their request.
     */
    public final void showOptionsPopup(View anchorView, ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }
        MsgOptPopup popup = new MsgOptPopup(anchorView.getContext());
        popup.updateTopText(chatMessage.isDeleted());
        popup.setListener(new MsgOptPopup.OnMsgOptListener() {
            @Override
            public void onDeleteClick() {
                // Delete needs a sender's user id. Without one, the item is logged as JSON and
                // nothing is sent.
                if (chatMessage != null&& chatMessage.getSender()!= null) {
                    deleteConversation(chatMessage.getSender().getUser().getUserId());
                } else{
                    Log.d("有问题","对象:"+JSON.toJSONString(chatMessage));
                }
                Log.d("点击","点击了删除~");
                popup.dismiss();
            }
            @Override
            public void onTopClick() {
                if (chatMessage.getSender() != null) {
                    setUserTop(chatMessage.getSender().getUser().getUserId(), !chatMessage.isDeleted());
                } else {
                    setConversationTop(chatMessage.getAttachment().getFamilyId(), !chatMessage.isDeleted());
                }
                popup.dismiss();
            }
        });
        // Placed half the anchor's width from the left edge and 20 px below the anchor's top in
        // window coordinates. For an anchor 720 px wide with its top at y=300 in the window, the
        // call is showPopupWindow(360, 320).
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int contentTop = location[1];
        int xOffset = anchorView.getWidth()/2;
        int yOffset = contentTop+20;
        popup.showPopupWindow(xOffset, yOffset);
    }

    /**
     * Lets setDiffNewData move, insert and rebind single rows instead of redrawing the whole list.
     */
    public static class ConversationDiffCallback extends DiffUtil.ItemCallback<ChatMessage> {

        // Same conversation when the keys match
        @Override
        public boolean areItemsTheSame(ChatMessage oldItem, ChatMessage newItem) {
            // The message text serves as the identity key, so two rows with equal text count as
            // one conversation; the old item's text must not be null.
            return oldItem.getText().equals(newItem.getText());
        }

        // Same displayed content
        @Override
        public boolean areContentsTheSame(ChatMessage oldItem, ChatMessage newItem) {
            // Fields shared by both row kinds are checked first, and any difference forces a
            // rebind.
            if (oldItem.getType() != newItem.getType() ||
                    oldItem.isDeleted() != newItem.isDeleted() ||
                    !Objects.equals(oldItem.getId(), newItem.getId()) ||
                    !Objects.equals(oldItem.getTitle(), newItem.getTitle())) {
                return false;
            }
            // The branch is chosen from the old item only, so a row must keep its kind. If the old
            // item has a sender the new one must too; otherwise both must carry an attachment.
            if (oldItem.getSender() != null) {
                return Objects.equals(oldItem.getSender().getUser().getPortrait(), newItem.getSender().getUser().getPortrait()) &&
                        Objects.equals(oldItem.getSender().getUser().getShowName(), newItem.getSender().getUser().getShowName()) &&
                        Objects.equals(oldItem.getSender().getTags(), newItem.getSender().getTags()) &&
                        oldItem.getSender().isOnline() == newItem.getSender().isOnline() &&
                        Objects.equals(oldItem.getSender().getScore(), newItem.getSender().getScore());
            }
            return oldItem.getAttachment().isCached() == newItem.getAttachment().isCached() &&
                    oldItem.getAttachment().getDuration() == newItem.getAttachment().getDuration() &&
                    Objects.equals(oldItem.getAttachment().getName(), newItem.getAttachment().getName()) &&
                    Objects.equals(oldItem.getAttachment().getUrl(), newItem.getAttachment().getUrl());
        }

    }

    /**
     * Called at the start of every pull-to-refresh, before the notification check.
     */
    public interface ConversationAttachListener {
        void onAttach(ConversationListController controller);
    }

    public interface ConversationFilter {
        /**
         * Receives the controller and the raw list from the repository or an event. The returned
         * list goes straight to the adapter, so returning the input unchanged is allowed.
         */
        List<ChatMessage> filterList(ConversationListController controller, List<ChatMessage> data);

        /**
         * Does nothing by default. It is called only on TYPE_INTIMACY controllers, when custom or
         * greet events arrive.
         */
        default void onConversationsUpdated() {
        }
    }

}
