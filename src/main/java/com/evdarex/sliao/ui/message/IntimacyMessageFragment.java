/*
 * Shows the intimacy conversation list with a notification-permission banner and two toggles: sort
 * by time or by intimacy, and show online users only. The views and the ConversationListController
 * are built lazily on the first onResume. The controller's filter hands every incoming list to
 * filterAndSort, which reads the current sortMode and onlineOnly. Each toggle flips its field and
 * calls reloadData, so the list is read again from the repository and filtered again rather than
 * re-sorted in place.
 */
package com.evdarex.sliao.ui.message;

import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.Subscribe;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.xiayueapp.love.R;

import app.holder.QmdEvent;

import app.inject.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import app.api.Logger;

import app.model2.ChatMessage;

import app.notify.NotificationHelper;

import org.greenrobot.eventbus.ThreadMode;

import app.util.PermissionSettingsHelper;

import app.user2.MainRepository;

public class IntimacyMessageFragment extends BaseFragment {

    public ConversationListController convListController;
    public ConstraintLayout clNotification;
    public TextView tvNotificationOpen;
    public TextView tvSort;
    public TextView tvOnline;
    public ImageView ivBtnOnline;

    /**
     * Read by filterAndSort on every reload; the sort toggle in initViews flips it between 0 and
     * 1.
     */
    public int sortMode = 0; // 0: 时间, 1: 亲密度
    public boolean onlineOnly = false;
    /**
     * Guards initViews, so the views and the controller are created only once, on the first
     * resume.
     */
    public boolean isFirstResume = true;

    public static IntimacyMessageFragment newInstance() {
        return new IntimacyMessageFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_item_intimacy_message;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQmdEvent(QmdEvent event) {
        // Events without a user id are dropped.
        if (event.getUserId() == null){
            return;
        }
        MainRepository.getInstance().loadIntimacyProgress(event.getUserId()).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY))).subscribe(customGiftPriceList -> {
                    Log.d("TAG", "onQmdEvent: 亲密度改变打招呼的~"+customGiftPriceList.getProgress());
                    // Reads the local notices again. The returned list is not used here, and this
                    // call does not update the adapter.
                    MainRepository.getInstance().getLocalNotices();
                }, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onResume() {
        if (isFirstResume) {
            isFirstResume = false;
            initViews();
        }
        // Checked on every resume, so the banner hides once notifications are enabled in system
        // settings and the user comes back.
        boolean enabled = NotificationHelper.getInstance().isEnabled();
        clNotification.setVisibility(enabled ? View.GONE : View.VISIBLE);
        super.onResume();
    }

    public final void initViews() {
        clNotification = findView(R.id.cl_notification);
        tvNotificationOpen = clNotification.findViewById(R.id.tv_notification_open);
        tvSort = findView(R.id.tv_sort);
        LinearLayout llOnline = findView(R.id.ll_online);
        tvOnline = findView(R.id.tv_online);
        ivBtnOnline = findView(R.id.iv_btn_online);

        tvNotificationOpen.setOnClickListener(v -> onNotificationOpenClick(v));

        SmartRefreshLayout srlRefresh = findView(R.id.srl_refresh);
        RecyclerView rvConversations = srlRefresh.findViewById(R.id.rv_conversation);
        // No attach listener is passed, so pull-to-refresh runs only the notification check.
        convListController = new ConversationListController(getActivity(), this, srlRefresh, rvConversations,
                ConversationListController.TYPE_INTIMACY, null, new ConversationListController.ConversationFilter() {
                    @Override
                    public List<ChatMessage> filterList(ConversationListController controller, List<ChatMessage> data) {
                        return filterAndSort(controller, data);
                    }

                    @Override
                    public void onConversationsUpdated() {
                        // Custom and greet events reach this callback, so each one triggers a full
                        // reload of the local notices through the same filter.
                        convListController.reloadData();
                    }
                });

        tvSort.setOnClickListener(v -> {
            // Flips between time (0) and intimacy (1). The label then shows the mode now in
            // effect.
            sortMode = (sortMode == 0) ? 1 : 0;
            tvSort.setText(sortMode == 0 ? R.string.app_message_intimacy_sort_time : R.string.app_message_intimacy_sort_intimacy);
            tvSort.setTextColor(getResources().getColor(R.color.app_min_online));
            convListController.reloadData();
        });

        llOnline.setOnClickListener(v -> {
            // Both states use the same text colour; only the icon shows whether the filter is on.
            onlineOnly = !onlineOnly;
            if (onlineOnly) {
                tvOnline.setTextColor(getResources().getColor(R.color.app_min_online));
                ivBtnOnline.setImageResource(R.mipmap.app_message_intimacy_filter_select_1);
            } else {
                tvOnline.setTextColor(getResources().getColor(R.color.app_min_online));
                ivBtnOnline.setImageResource(R.mipmap.app_message_intimacy_filter_unselect_1);
            }
            convListController.reloadData();
        });
    }

    public static void onNotificationOpenClick(View v) {
        PermissionSettingsHelper.openNotificationSettings();
    }

    /**
     * Returns a list for the adapter without changing the caller's list. The no-op case returns
     * the list as given, and every other case works on a new list.
     */
    public List<ChatMessage> filterAndSort(ConversationListController controller, List<ChatMessage> privateChatMessageList) {
        // No filter and time order: the list is used unchanged
        if (privateChatMessageList.isEmpty() || (sortMode == 0 && !onlineOnly)) {
            return privateChatMessageList;
        }
        // 先筛选
        List<ChatMessage> filteredList;
        // Keeps only rows whose sender is online, so rows without a sender are dropped.
        if (onlineOnly) {
            filteredList = new LinkedList<>();
            for (ChatMessage chatMessage : privateChatMessageList) {
                if (chatMessage.getSender() != null && chatMessage.getSender().isOnline()){
                    filteredList.add(chatMessage);
                }
            }
        } else {
            // Copied so that sorting does not reorder the repository's list.
            filteredList = new ArrayList<>(privateChatMessageList);
        }
        // Time mode keeps the repository's order.
        if (sortMode == 0) {
            return filteredList;
        } else{
            // Both branches order by type, descending; the pre-N branch avoids Comparator default
            // methods, which need API 24. Collections.sort is stable, so this type order survives
            // only among items the next comparator rates equal: same flag, score, id and text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Collections.sort(filteredList, Comparator.comparing(ChatMessage::getType).reversed());
            }else{
                Collections.sort(filteredList, (o1, o2) -> Integer.compare(o2.getType(),o1.getType()));
            }
            // An item without a sender ranks as having no intimacy. Order: isDeleted items first,
            // then intimacy descending with null last. Ties go by id descending with null last,
            // then by text ascending. Intimacy 50 comes before 20; at equal intimacy, id 7 comes
            // before id 3.
            Collections.sort(filteredList, (o1, o2) -> {
                if (o1.isDeleted() != o2.isDeleted()){
                    return o1.isDeleted()? -1:1;
                }else if(Objects.equals(o1.getSender() == null ? null : o1.getSender().getScore(),
                        o2.getSender() == null ? null : o2.getSender().getScore())){
                    if (Objects.equals(o1.getId(), o2.getId())) {
                        // Equal ids, including both null, fall back to text order. Two rows with
                        // the same id and text therefore keep their type order from the first
                        // sort.
                        return o1.getText().compareTo(o2.getText());
                    } else if (o1.getId() == null) {
                        return 1;
                    } else if (o2.getId() == null) {
                        return -1;
                    } else {
                        return o1.getId() < o2.getId() ? 1 : -1;
                    }
                } else if (o1.getSender() == null || o1.getSender().getScore() == null) {
                    return 1;
                } else if (o2.getSender() == null || o2.getSender().getScore() == null) {
                    return -1;
                } else {
                    // Both scores are non-null and unequal here, so the strict less-than gives a
                    // consistent descending order.
                    return o1.getSender().getScore() < o2.getSender().getScore() ? 1 : -1;
                }
            });
            return filteredList;
        }
    }

}
