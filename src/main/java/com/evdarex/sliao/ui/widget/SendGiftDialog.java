/*
 * A bottom-anchored gift picker dialog that loads gift catalogs into a paged grid, tracks the
 * chosen gift and count, and either returns the choice or sends it, depending on dialogType.
 * onAttach binds the host listener and, for type 4, the call room view model, and onCreateView
 * binds the views and starts loading. Tabs, loads, selection and sending all share tabType,
 * selectedIndex, giftCount, balance and the four cached gift lists. Type 1 buys through
 * MainRepository and dismisses on success. Type 4 sends through the view model, stays open, shows
 * a short countdown overlay after each send, and repeats sends every 300 ms while the send area is
 * held. onStop cancels the timers and animations.
 */
package com.evdarex.sliao.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.opensource.svgaplayer.SVGAImageView;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftBagBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftShopBean;
import com.evdarex.sliao.ui.call.model.CallRoomViewModel;
import com.evdarex.sliao.util.IconResources;
import com.evdarex.uikit.activity.ViewModelActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.model2.GiftCountEntry;
import app.model2.GiftPriceInfo;
import app.rank.data.RankUserInfo;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.ShopManager;
import app.util.DataLoader;
import app.util.DensityUtils;
import app.util.ImageLoader;

import schedulers.SchedulerProvider;
import com.opensource.svgaplayer.SVGAVideoEntity;
import text.StringFormatter;
import adapter.GiftPagerAdapter;
import dispose.AutoDisposeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Gift lists from the shop and the backpack are both turned into RankUserInfo rows, so every list,
 * adapter and send path below works on the same row type.
 */
public class SendGiftDialog extends DialogFragment {
    /**
     * Read from the arguments in onCreateView. Type 0 shows a single list with a confirm button,
     * and types 1 and 4 show the gift and backpack tabs with the count selector and send paths.
     * Other values load no list.
     */
    public int dialogType;

    /**
     * Coin count from the most recent loadBalance. The send paths compare it with price times
     * count before any request is made.
     */
    public long balance;

    /**
     * Recipient id, set from the arguments only when dialogType is 1 and otherwise left null. It
     * is also passed to the recharge navigation.
     */
    public Long userId;

    /**
     * Number of gifts per send. initGiftTabs and setSendEnabled(false) reset it to 1, and the
     * count popup or updateGiftNum sets it.
     */
    public int giftCount = 1;

    /**
     * Written by the adapter's onPageChanged callback and handed, together with pageIndex, to
     * every new GiftPagerAdapter that showGifts builds.
     */
    public int itemIndex = 0;

    /**
     * Index into the list of the current tab, used by every lookup when sending. selectTab resets
     * it to 0 and the adapter's onItemSelected callback updates it.
     */
    public int selectedIndex = 0;

    public int pageIndex = 0;

    /**
     * Index of the highlighted page dot. onPageSelected clears this child before it highlights the
     * new one, so it must always name an existing dot.
     */
    public int currentPage = 0;

    /**
     * 0 normal, 1 permanent, 2 interesting and 3 backpack, following the loaders that selectTab
     * calls. It decides which cache a loaded list fills and which list a send reads.
     */
    public int tabType = 0;

    /**
     * Recipients of the gift. Type 1 puts the single userId here, and sendGift multiplies the
     * price by its size in the balance check.
     */
    public final List<Long> selectedUserIds = new ArrayList<>();

    public ImageView bgImage;

    public ViewPager2 giftPager;

    public LinearLayout dotContainer;

    public TextView balanceText;

    public TextView rechargeText;

    public TextView discountText;

    public Button giftTabBtn;

    public Button permanentTabBtn;

    public Button interestingTabBtn;

    public Button backpackTabBtn;

    public LinearLayout specialLayout;

    public Button confirmBtn;

    public ConstraintLayout discountLayout;

    public TextView giftNumText;

    public ConstraintLayout sendGiftLayout;

    public LinearLayout sendBtnLayout;

    public SVGAImageView svgaView;

    public RelativeLayout apertureLayout;

    public ConstraintLayout sendViewLayout;

    public ImageView digitGeImage;

    public ImageView digitShiImage;

    public SendGiftNumPopup numPopup;

    /**
     * Cached lists per tab, each null until its first load. The three shop loaders reuse a
     * non-null list instead of fetching it again.
     */
    public List<RankUserInfo> normalGifts;

    public List<RankUserInfo> permanentGifts;

    public List<RankUserInfo> interestingGifts;

    public List<RankUserInfo> bagGifts;

    public SendGiftListener listener;

    public CallRoomViewModel callRoomViewModel;

    /**
     * Value shown by the countdown overlay. startCountdown sets it to 30 and each tick lowers it
     * by one.
     */
    public int countdown;

    /**
     * Non-null only while the countdown runs, because stopCountdown cancels it and sets it back to
     * null.
     */
    public CountDownTimer luckyTimer;

    /**
     * Repeating send timer. It is non-null only while a long press is in progress.
     */
    public CountDownTimer longPressTimer;

    public AnimatorSet scaleAnimator;

    /**
     * True from a long press until the finger lifts or a click arrives. It drives
     * updateLongPressTimer.
     */
    public boolean pressing;

    /**
     * 创建 SendGiftDialog
     *
     * @param dialogType dialogType
     * @return SendGiftDialog
     */
    public static SendGiftDialog newInstance(int dialogType, ArrayList<Object> seats, Long userId) {
        // Seats are sorted in natural order before they are stored, so each element must be
        // Comparable or the sort throws.
        SendGiftDialog dialog = new SendGiftDialog();
        Bundle args = new Bundle();
        args.putInt("dialogType", dialogType);
        if (seats != null) {
            Collections.sort((List) seats);
            args.putParcelableArrayList("seats", (ArrayList) seats);
        }
        // When no id is given the key is absent, and a later getLong for it returns 0.
        if (userId != null) {
            args.putLong("userId", userId);
        }
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context must implement SendGiftListener. Otherwise the cast failure is
            // rethrown with a message naming the context.
            listener = (SendGiftListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement RoomGiftDialogListener");
        }
        Bundle arguments = requireArguments();
        int dialogType = arguments.getInt("dialogType");
        // Only type 4 fetches the view model. sendGift dereferences callRoomViewModel, and only
        // type 4 paths call it.
        if (dialogType == 4) {
            callRoomViewModel = (CallRoomViewModel) ((ViewModelActivity) requireActivity()).getViewModel();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            dialogType = bundle.getInt("dialogType");
            // In type 1 the single recipient from the arguments becomes the only entry of
            // selectedUserIds.
            if (dialogType == 1) {
                userId = bundle.getLong("userId");
                selectedUserIds.clear();
                selectedUserIds.add(userId);
            }
        }

        View view = inflater.inflate(R.layout.app_dialog_room_gift, container);
        bgImage = view.findViewById(R.id.iv_bg);
        giftPager = view.findViewById(R.id.vp_gift);
        dotContainer = view.findViewById(R.id.ll_dot);
        balanceText = view.findViewById(R.id.tv_user_balance);
        rechargeText = view.findViewById(R.id.tv_to_recharge);
        giftTabBtn = view.findViewById(R.id.btn_gift_item);
        backpackTabBtn = view.findViewById(R.id.btn_backpack_item);
        permanentTabBtn = view.findViewById(R.id.btn_permanent_item);
        interestingTabBtn = view.findViewById(R.id.btn_interesting_item);
        specialLayout = view.findViewById(R.id.ll_sepcial);
        confirmBtn = view.findViewById(R.id.btn_confirm);
        giftNumText = view.findViewById(R.id.tv_num);
        sendBtnLayout = view.findViewById(R.id.ll_send_gift);
        sendGiftLayout = view.findViewById(R.id.cl_send_gift);
        sendViewLayout = view.findViewById(R.id.cl_send_view);
        digitGeImage = view.findViewById(R.id.iv_ge);
        digitShiImage = view.findViewById(R.id.iv_shi);
        svgaView = view.findViewById(R.id.svga_iv_send_gift_bg);
        apertureLayout = view.findViewById(R.id.rl_aperture);
        discountLayout = view.findViewById(R.id.cl_discount);
        discountText = view.findViewById(R.id.tv_discount);

        // The SVGA background of the send button is decoded asynchronously and delivered on the
        // main thread. The subscription is disposed at ON_DESTROY, and errors are only logged.
        DataLoader.fetchAndParse("animations/room_svga_send_gift_btn.svga")
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onSvgaLoaded, ServiceLocator.get(Logger.class)::error);

        rechargeText.setOnClickListener(this::onRechargeClick);

        // Type 0 hides the count selector and backpack tab and uses the gift tab as a title. The
        // confirm button returns the chosen normal gift to the host without buying it.
        if (dialogType == 0) {
            tabType = 0;
            specialLayout.setVisibility(View.GONE);
            confirmBtn.setVisibility(View.VISIBLE);
            backpackTabBtn.setVisibility(View.GONE);
            giftTabBtn.setText(R.string.app_find_select_gift);
            giftTabBtn.setTextColor(Color.parseColor("#ffffffff"));
            confirmBtn.setOnClickListener(this::onConfirmClick);
            loadNormalGifts();
        } else if (dialogType == 1 || dialogType == 4) {
            permanentTabBtn.setVisibility(View.GONE);
            interestingTabBtn.setVisibility(View.GONE);
            initGiftTabs();
        }
        // The send area takes clicks, long presses and touches together. Click sends once, long
        // press starts repeating, and lifting the finger stops it.
        sendGiftLayout.setOnClickListener(this::onSendLayoutClick);
        sendGiftLayout.setOnLongClickListener(this::onSendLayoutLongClick);
        sendGiftLayout.setOnTouchListener(this::onSendTouch);
        sendBtnLayout.setOnClickListener(this::onSendBtnClick);
        // showGifts builds one dot per page of ten gifts. This callback only moves the highlight
        // from currentPage to the new position.
        giftPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                dotContainer.getChildAt(currentPage)
                        .findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.app_find_dot_normal);
                dotContainer.getChildAt(position)
                        .findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.app_find_dot_selected);
                currentPage = position;
            }
        });

        bgImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.app_room_send_dialog_bg));

        // onResume calls this again, so the balance text is refreshed each time the fragment
        // resumes.
        loadBalance();

        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null && user.getGender() == 0) {
            // 女性用户
            ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
            // 是否认证过的女性用户
            boolean isCertifiedFemale = user.getIsCertified() && user.getIsRealPerson();
            // This is the same condition that onGiftListLoaded uses to attach per-gift discount
            // rates, so the banner and the rates appear together.
            if (config != null && config.getGiftFemaleDiscount() < 1 && isCertifiedFemale) {
                // 显示减免活动
                int discountNum = Math.round(config.getGiftFemaleDiscount() * 100);
                // The fraction becomes a percent and a trailing zero is dropped. For example, 0.8
                // gives 80 and then 8, while 0.75 stays 75. The product is rounded to the nearest
                // whole percent.
                if (discountNum % 10 == 0) {
                    discountNum /= 10;
                }
                discountText.setText(StringFormatter.format(getString(R.string.app_dialog_send_gift_discount), discountNum));
                discountLayout.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBalance();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Throws if the fragment has no dialog. The window attributes below need one.
        Objects.requireNonNull(dialog);
        Window window = dialog.getWindow();
        // The window is made transparent, full width, bottom-aligned and undimmed, with its height
        // following the content.
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.0f;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The countdown, pulse animation and repeat timer are all stopped so that no timer tick
        // sends a gift or touches views while the fragment is stopped.
        stopCountdown();
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    public final void loadBalance() {
        // Result goes to onBalanceLoaded on the main thread, the subscription ends at ON_DESTROY,
        // and errors are only logged.
        SelfRepository.getInstance()
                .fetchCoinNum(1)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onBalanceLoaded, ServiceLocator.get(Logger.class)::error);
    }

    private void onBalanceLoaded(CoinNumBean coinNum) throws Exception {
        balanceText.setText(String.valueOf(coinNum.getNum()));
        balance = coinNum.getNum();
    }

    public final void loadBagGifts() {
        // Unlike the shop loaders this always fetches again, so calling it after a backpack send
        // refreshes the owned counts.
        SelfRepository.getInstance()
                .fetchGiftList()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onBagListLoaded, ServiceLocator.get(Logger.class)::error);
    }

    public final void loadNormalGifts() {
        // All three shop loaders deliver to onGiftListLoaded, which files the list under whichever
        // tab is current when the result arrives.
        if (normalGifts == null) {
            ShopManager.getInstance()
                    .getGiftShop()
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onGiftListLoaded, ServiceLocator.get(Logger.class)::error);
        } else {
            showGifts(normalGifts);
        }
    }

    public final void loadPermanentGifts() {
        if (permanentGifts == null) {
            ShopManager.getInstance()
                    .getPermanentGiftShop()
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onGiftListLoaded, ServiceLocator.get(Logger.class)::error);
        } else {
            showGifts(permanentGifts);
        }
    }

    public final void loadInterestingGifts() {
        if (interestingGifts == null) {
            ShopManager.getInstance()
                    .getInterestingGiftShop()
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onGiftListLoaded, ServiceLocator.get(Logger.class)::error);
        } else {
            showGifts(interestingGifts);
        }
    }

    public final void showGifts(@NonNull List<RankUserInfo> gifts) {
        // A new adapter is built for each call. It receives the saved page and item positions and
        // whether the backpack tab is shown.
        GiftPagerAdapter adapter = new GiftPagerAdapter(gifts, pageIndex, itemIndex, tabType == 3);
        // Page moves record the position for the next adapter. A new selection stores the index,
        // ends any countdown and re-evaluates the count selector.
        adapter.setListener(new GiftPagerAdapter.GiftPageListener() {
            @Override
            public void onPageChanged(int currentPage, int currentItem, boolean atStart) {
                pageIndex = currentPage;
                itemIndex = currentItem;
            }

            @Override
            public void onItemSelected(int selectedIndex) {
                SendGiftDialog.this.selectedIndex = selectedIndex;
                stopCountdown();
                updateSendEnabled(SendGiftDialog.this.selectedIndex);
            }
        });
        giftPager.setAdapter(adapter);
        // Keeps every page alive. An empty list falls back to the default because ViewPager2
        // rejects a limit of 0.
        giftPager.setOffscreenPageLimit(adapter.getItemCount() > 0 ? adapter.getItemCount() : ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        // Uses the stored selectedIndex, which selectTab has reset to 0 when the tab changed.
        updateSendEnabled(selectedIndex);

        // The dots are rebuilt with the first one highlighted, so the tracked page must restart at
        // 0 to match.
        currentPage = 0;
        // 设置翻页指示器
        dotContainer.removeAllViews();
        // Ten gifts per page. For example 23 gifts give ceil(2.3) = 3 dots and 20 give 2, while an
        // empty list gives no dots and no highlight.
        int dotCount = (int) Math.ceil(gifts.size() / 10.0);
        if (dotCount > 0) {
            for (int i = 0; i < dotCount; i++) {
                dotContainer.addView(View.inflate(getContext(), R.layout.app_include_find_dot, null));
            }
            dotContainer.getChildAt(0).
                    findViewById(R.id.v_dot)
                    .setBackgroundResource(R.drawable.app_find_dot_selected);
        }
    }

    private void onSvgaLoaded(SVGAVideoEntity videoItem) throws Exception {
        svgaView.setVideoItem(videoItem);
    }

    private void onRechargeClick(View view) {
        // userId is null here unless dialogType is 1.
        AppNavigator.getInstance()
                .toRecharge(requireActivity(), userId);
    }

    private void onConfirmClick(View view) {
        // Ignored until the normal list has loaded. After that it hands back the selected row and
        // closes without any purchase.
        if (normalGifts == null) {
            return;
        }
        listener.onGiftSent(normalGifts.get(selectedIndex));
        dismiss();
    }

    private void onGiftTabClick(View view) {
        selectTab(0);
    }

    private void onPermanentTabClick(View view) {
        selectTab(1);
    }

    private void onInterestingTabClick(View view) {
        selectTab(2);
    }

    private void onBackpackTabClick(View view) {
        selectTab(3);
    }

    public final void selectTab(int index) {
        // Tapping the current tab does nothing, so the selection and list stay as they are.
        if (tabType == index) {
            return;
        }

        // Resets the dot and selection before loading. pageIndex and itemIndex are kept and passed
        // to the next adapter.
        tabType = index;
        currentPage = 0;
        selectedIndex = 0;
        // The active tab text turns white and the other three turn grey, then that tab's list is
        // loaded from cache or fetched.
        if (index == 0) {
            giftTabBtn.setTextColor(Color.parseColor("#ffffffff"));
            backpackTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            permanentTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            interestingTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));

            loadNormalGifts();
        } else if (index == 1) {
            giftTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            backpackTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            permanentTabBtn.setTextColor(Color.parseColor("#ffffffff"));
            interestingTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));

            loadPermanentGifts();
        } else if (index == 2) {
            giftTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            backpackTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            permanentTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            interestingTabBtn.setTextColor(Color.parseColor("#ffffffff"));

            loadInterestingGifts();
        } else if (index == 3) {
            giftTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            backpackTabBtn.setTextColor(Color.parseColor("#ffffffff"));
            permanentTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            interestingTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));

            loadBagGifts();
        }

        // Ends any running countdown so that its overlay does not stay over the new tab.
        stopCountdown();
    }

    public final void initGiftTabs() {
        giftTabBtn.setOnClickListener(this::onGiftTabClick);
        permanentTabBtn.setOnClickListener(this::onPermanentTabClick);
        interestingTabBtn.setOnClickListener(this::onInterestingTabClick);
        backpackTabBtn.setOnClickListener(this::onBackpackTabClick);
        // The count starts at 1 each time the tabs are set up, and the count selector opens the
        // number popup.
        giftCount = 1;
        specialLayout.setOnClickListener(this::onSpecialLayoutClick);
        // Shows whichever tab tabType names when the view is created, which is 0 unless it was set
        // beforehand.
        if (tabType == 0) {
            loadNormalGifts();
            giftTabBtn.setTextColor(Color.parseColor("#ffffffff"));
            backpackTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            permanentTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            interestingTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
        } else if (tabType == 1) {
            loadPermanentGifts();
            giftTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            backpackTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            permanentTabBtn.setTextColor(Color.parseColor("#ffffffff"));
            interestingTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
        } else if (tabType == 2) {
            loadInterestingGifts();
            giftTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            backpackTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            permanentTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            interestingTabBtn.setTextColor(Color.parseColor("#ffffffff"));
        } else if (tabType == 3) {
            loadBagGifts();
            giftTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            backpackTabBtn.setTextColor(Color.parseColor("#ffffffff"));
            permanentTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
            interestingTabBtn.setTextColor(Color.parseColor("#CCCCCCCC"));
        }
    }

    private void onBagListLoaded(List<GiftCountEntry> gifts) throws Exception {
        List<RankUserInfo> rankUserInfoList = new ArrayList<>();
        for (int i = 0; i < gifts.size(); i++) {
            RankUserInfo rankUserInfo = new RankUserInfo();
            // Backpack entries are carried in RankUserInfo: gift id in userId, icon in avatar,
            // name in nickname, effect in title, owned count in time, gift type in rank. No price
            // is set.
            rankUserInfo.setUserId(gifts.get(i).getGift().getGiftId());
            rankUserInfo.setAvatar(gifts.get(i).getGift().getIcon());
            rankUserInfo.setNickname(gifts.get(i).getGift().getName());
            rankUserInfo.setTitle(gifts.get(i).getGift().getEffect());
            rankUserInfo.setTime(gifts.get(i).getCount());
            rankUserInfo.setRank(gifts.get(i).getGift().getType());
            rankUserInfoList.add(rankUserInfo);
        }
        bagGifts = rankUserInfoList;
        // The list is always cached, but it is shown only if the backpack tab is still current
        // when the result arrives.
        if (tabType == 3) {
            showGifts(bagGifts);
        }
    }

    public final void onGiftListLoaded(List<GiftPriceInfo> gifts) {
        // 是否需要显示折扣
        boolean showDiscount = false;
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null && user.getGender() == 0) {
            // 女性用户
            ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
            // 是否认证过的女性用户
            boolean isCertifiedFemale = user.getIsCertified() && user.getIsRealPerson();
            if (config != null && config.getGiftFemaleDiscount() < 1 && isCertifiedFemale) {
                // 显示减免活动
                showDiscount = true;
            }
        }
        List<RankUserInfo> rankUserInfoList = new ArrayList<>();
        for (int i = 0; i < gifts.size(); i++) {
            RankUserInfo rankUserInfo = new RankUserInfo();
            rankUserInfo.setUserId(gifts.get(i).getGift().getGiftId());
            rankUserInfo.setAvatar(gifts.get(i).getGift().getIcon());
            rankUserInfo.setNickname(gifts.get(i).getGift().getName());
            rankUserInfo.setTitle(gifts.get(i).getGift().getEffect());
            // The unit price goes into balance, which the send paths multiply by the count. The
            // rate is left unset when no discount applies.
            rankUserInfo.setBalance(gifts.get(i).getAmount());
            if (showDiscount) {
                rankUserInfo.setRate(gifts.get(i).getDiscount());
            }
            // The gift type is stored as rank. updateSendEnabled disables the count selector for a
            // rank of 2.
            rankUserInfo.setRank(gifts.get(i).getGift().getType());
            rankUserInfoList.add(rankUserInfo);
        }
        if (tabType == 0) {
            normalGifts = rankUserInfoList;
            showGifts(normalGifts);
        } else if (tabType == 1) {
            permanentGifts = rankUserInfoList;
            showGifts(permanentGifts);
        } else if (tabType == 2) {
            interestingGifts = rankUserInfoList;
            showGifts(interestingGifts);
        }
    }

    public final void setSendEnabled(boolean enabled) {
        // Enabling only unlocks the count selector. Disabling also forces the count back to 1, so
        // such gifts are always sent one at a time.
        if (enabled) {
            specialLayout.setEnabled(true);
        } else {
            specialLayout.setEnabled(false);
            giftCount = 1;
            giftNumText.setText(String.valueOf(giftCount));
        }
    }

    public final void startCountdown() {
        // stopCountdown cancels and clears the old timer, so a new timer is built on each call and
        // a repeat send restarts the overlay from 30.
        stopCountdown();
        countdown = 30;
        applySendViewVisibility(true);
        playLuckyAnimation();
        playScaleAnimation(sendViewLayout);
        if (luckyTimer == null) {
            // Runs for 3 s and ticks every 100 ms. Each tick shows the tens digit as countdown /
            // 10 and the ones digit as countdown % 10, so 27 shows 2 and 7.
            luckyTimer = new CountDownTimer(3000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    ImageLoader.getInstance().display(
                            requireContext(),
                            IconResources.getInstance().getLuckyGiftIcon(countdown / 10),
                            digitShiImage,
                            null
                    );
                    ImageLoader.getInstance().display(
                            requireContext(),
                            IconResources.getInstance().getLuckyGiftIcon(countdown % 10),
                            digitGeImage,
                            null
                    );
                    countdown--;
                }

                @Override
                public void onFinish() {
                    // When time runs out the overlay hides and the count selector returns.
                    applySendViewVisibility(false);
                }
            };
        }
        luckyTimer.cancel();
        luckyTimer.start();
    }

    public final void stopCountdown() {
        // The overlay is hidden only if a countdown was running, so calling this while idle leaves
        // visibility alone.
        if (luckyTimer != null) {
            luckyTimer.cancel();
            luckyTimer = null;
            applySendViewVisibility(false);
        }
    }

    public final void playScaleAnimation(View view) {
        // Cancelling the previous pulse lets rapid sends restart it instead of stacking several
        // scale animations.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }

        scaleAnimator = new AnimatorSet();
        // Both axes grow to 1.07 and return to 1 within 300 ms, which gives a single pulse.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.07f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.07f, 1f);

        scaleAnimator.playTogether(scaleX, scaleY);
        scaleAnimator.setDuration(300);
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        scaleAnimator.start();
    }

    public final void playLuckyAnimation() {
        // Each call adds its own ring image, which grows from 0 to full size and fades from 1 to
        // 0.8 over 1 s. The ring removes itself at the end, so overlapping sends show several
        // rings at once.
        ImageView imageView = new ImageView(requireContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        imageView.setLayoutParams(layoutParams);
        imageView.setBackgroundResource(R.mipmap.app_room_gift_lucky_send_quan);
        apertureLayout.addView(imageView);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", 0f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView, "scaleY", 0f, 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0.8f);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.setDuration(1000);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                apertureLayout.removeView(imageView);
            }
        });
        animatorSet.start();
    }

    private void onSpecialLayoutClick(View v) {
        showNumPopup(specialLayout);
    }

    public void showNumPopup(View view) {
        // The popup is created once and reused, with its offsets converted from dp to pixels.
        if (numPopup == null) {
            numPopup = new SendGiftNumPopup(this);
            numPopup.setPopupGravity(Gravity.TOP)
                    .setOffsetY(DensityUtils.dpToPx(-10.0F))
                    .setOffsetX(DensityUtils.dpToPx(-15.0F))
                    .setAlignBackground(false)
                    .setAlignBackgroundGravity(Gravity.BOTTOM)
                    .setBlurBackgroundEnable(false);
            numPopup.setListener(new SendGiftNumPopup.NumSelectListener() {
                @Override
                public void onNumSelected(int num) {
                    // A preset number updates the count and its label in the same way as
                    // updateGiftNum.
                    giftCount = num;
                    giftNumText.setText(String.valueOf(giftCount));
                }

                @Override
                public void onOtherNumSelected() {
                    // Choosing the "other" option only notifies the host. updateGiftNum is the
                    // public way to set the count from outside.
                    listener.onPopupDismissed();
                }
            });
        }
        numPopup.showPopupWindow(view);
    }

    private void onSendBtnClick(View view) {
        // Type 1 buys and closes, type 4 sends and stays open, and type 0 has no action here.
        if (dialogType == 1) {
            handleSendGift();
        } else if (dialogType == 4) {
            sendGift();
        }
    }

    private void onSendLayoutClick(View view) {
        // A click that ends a long press only stops the repeat timer and does not send an extra
        // gift.
        if (pressing) {
            pressing = false;
            updateLongPressTimer();
            return;
        }
        if (dialogType == 4) {
            sendGift();
        }
    }

    public final boolean onSendTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the view still detect clicks and long presses from the same
        // touches.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // 抬起时停止连续发送
            pressing = false;
            updateLongPressTimer();
        }
        return false;
    }

    private boolean onSendLayoutLongClick(View view) {
        // 长按时开始连续发送
        pressing = true;
        updateLongPressTimer();
        // Returning true consumes the long press, so no click follows the release.
        return true;
    }

    public final void updateLongPressTimer() {
        if (pressing) {
            // The timer's length equals its interval, so each cycle ticks once at its start and
            // then finishes. onFinish restarts it while pressing is still true, which sends about
            // one gift every 300 ms, beginning right away.
            if (longPressTimer == null) {
                longPressTimer = new CountDownTimer(300, 300) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (dialogType == 4) {
                            sendGift();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (pressing) {
                            longPressTimer.start();
                        }
                    }
                };
            }
            // Cancel-then-start restarts the cycle if a timer is already running.
            longPressTimer.cancel();
            longPressTimer.start();
        } else {
            // Releasing cancels the timer and drops it, so the next long press builds a fresh one.
            if (longPressTimer != null) {
                longPressTimer.cancel();
                longPressTimer = null;
            }
        }
    }

    public final void handleSendGift() {
        // Backpack tab. A missing list or an index past the end, for example selectedIndex 3 with
        // 3 items, shows a message and sends nothing.
        if (tabType == 3) {
            if (bagGifts == null || bagGifts.size() < selectedIndex + 1) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_user_gift);
                return;
            }
            RankUserInfo gift = bagGifts.get(selectedIndex);
            // On success onUserBagGiftSent shows a message, notifies the host and closes the
            // dialog. On error the failure is only logged.
            MainRepository.getInstance().buyGift(userId, gift.getUserId(), giftCount, 0)
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(ignore -> onUserBagGiftSent(gift), ServiceLocator.get(Logger.class)::error);
        } else if (tabType == 0) {
            // Only tabs 0 and 3 are handled here. In dialogType 1 the permanent and interesting
            // tabs are hidden.
            if (normalGifts == null) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_user_gift);
                return;
            }
            // Total cost is count times unit price. For example 5 gifts at 20 cost 100, and a
            // balance of 80 sends the host to onInsufficientBalance.
            double giftAmount = giftCount * normalGifts.get(selectedIndex).getBalance();
            if (balance < giftAmount) {
                listener.onInsufficientBalance();
                return;
            }
            ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
            // The confirmation prompt applies only when the config has a positive limit and
            // RoomGiftDialog.shouldShowGiftTips allows it. With a limit of 500, a cost of 600
            // waits for the user to confirm while 400 is sent straight away.
            if (config != null
                    && config.getGiftTipsLimit() != null
                    && config.getGiftTipsLimit() > 0
                    && RoomGiftDialog.shouldShowGiftTips(requireActivity())) {
                // 大额礼物提示
                if (giftAmount >= config.getGiftTipsLimit()) {
                    SendGiftTipsDialog dialog = new SendGiftTipsDialog(requireActivity());
                    dialog.setConfirmListener(() -> sendNormalGift());
                    dialog.show();
                    return;
                }
            }
            sendNormalGift();
        }
    }

    public final void sendNormalGift() {
        // Expects normalGifts to be loaded, which handleSendGift checks before calling this
        // directly or from the confirmation prompt.
        RankUserInfo gift = normalGifts.get(selectedIndex);
        MainRepository.getInstance().buyGiftShop(userId, gift.getUserId(), giftCount, 0)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(ignore -> onShopGiftSent(gift), ServiceLocator.get(Logger.class)::error);
    }

    public final void sendGift() {
        // Type 4 send path. Backpack gifts are sent without a balance check, and on success the
        // backpack list is reloaded and the countdown starts.
        if (tabType == 3) {
            if (bagGifts == null || bagGifts.size() < selectedIndex + 1) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_user_gift);
                return;
            }
            RankUserInfo gift = bagGifts.get(selectedIndex);
            callRoomViewModel.requestGiftBag(gift.getUserId(), giftCount)
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onBagGiftSent, ServiceLocator.get(Logger.class)::error);
        } else if (tabType == 0) {
            if (normalGifts == null) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_user_gift);
                return;
            }
            // The cost also scales with the number of recipients. For example a price of 10 with
            // count 3 and one recipient needs a balance of at least 30.
            if (balance < normalGifts.get(selectedIndex).getBalance() * giftCount * selectedUserIds.size()) {
                listener.onInsufficientBalance();
            } else {
                RankUserInfo gift = normalGifts.get(selectedIndex);
                // The unit price is sent with the request. On success the balance is refreshed and
                // the countdown starts, and the dialog stays open for further sends.
                callRoomViewModel.requestGiftShop(gift.getUserId(), giftCount, gift.getBalance())
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::onNormalGiftSent, ServiceLocator.get(Logger.class)::error);
            }
        } else if (tabType == 1) {
            if (permanentGifts == null) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_user_gift);
                return;
            }
            if (balance < permanentGifts.get(selectedIndex).getBalance() * giftCount * selectedUserIds.size()) {
                listener.onInsufficientBalance();
            } else {
                RankUserInfo gift = permanentGifts.get(selectedIndex);
                callRoomViewModel.requestGiftShop(gift.getUserId(), giftCount, gift.getBalance())
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::onPermanentGiftSent, ServiceLocator.get(Logger.class)::error);
            }
        } else if (tabType == 2) {
            if (interestingGifts == null) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_user_gift);
                return;
            }
            if (balance < interestingGifts.get(selectedIndex).getBalance() * giftCount * selectedUserIds.size()) {
                listener.onInsufficientBalance();
            } else {
                RankUserInfo gift = interestingGifts.get(selectedIndex);
                callRoomViewModel.requestGiftShop(gift.getUserId(), giftCount, gift.getBalance())
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::onInterestingGiftSent, ServiceLocator.get(Logger.class)::error);
            }
        }
    }

    private void onBagGiftSent(GiftBagBean ignore) throws Exception {
        // Reloading the backpack refreshes the owned counts, and showGifts rebuilds the pager if
        // the backpack tab is still current.
        loadBagGifts();
        startCountdown();
    }

    private void onNormalGiftSent(GiftShopBean ignore) throws Exception {
        // The permanent and interesting handlers do the same: refresh the coin balance, then start
        // the countdown overlay.
        loadBalance();
        startCountdown();
    }

    private void onPermanentGiftSent(GiftShopBean ignore) throws Exception {
        loadBalance();
        startCountdown();
    }

    private void onInterestingGiftSent(GiftShopBean ignore) throws Exception {
        loadBalance();
        startCountdown();
    }

    private void onUserBagGiftSent(RankUserInfo gift) {
        // Type 1 success path. After the message the host receives the gift row and the dialog
        // closes.
        ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_success);
        listener.onGiftSent(gift);
        dismiss();
    }

    private void onShopGiftSent(RankUserInfo gift) {
        ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_success);
        listener.onGiftSent(gift);
        dismiss();
    }

    /**
     * INVISIBLE keeps each view's space, so switching between the count selector and the send
     * overlay does not shift the layout.
     */
    public final void applySendViewVisibility(boolean showSendView) {
        if (showSendView) {
            sendGiftLayout.setVisibility(View.VISIBLE);
            specialLayout.setVisibility(View.INVISIBLE);
        } else {
            sendGiftLayout.setVisibility(View.INVISIBLE);
            specialLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateGiftNum(int giftNum) {
        giftCount = giftNum;
        giftNumText.setText(String.valueOf(giftCount));
    }

    public final void updateSendEnabled(int index) {
        // The count selector is enabled only when the current tab's list is loaded, the index is
        // in range and the row's rank is not 2. Any other case resets the count to 1.
        if (tabType == 0) {
            setSendEnabled(normalGifts != null && normalGifts.size() > index && normalGifts.get(index).getRank() != 2);
        } else if (tabType == 1) {
            setSendEnabled(permanentGifts != null && permanentGifts.size() > index && permanentGifts.get(index).getRank() != 2);
        } else if (tabType == 2) {
            setSendEnabled(interestingGifts != null && interestingGifts.size() > index && interestingGifts.get(index).getRank() != 2);
        } else if (tabType == 3) {
            setSendEnabled(bagGifts != null && bagGifts.size() > index && bagGifts.get(index).getRank() != 2);
        }
    }

    /**
     * Contract the host activity must implement, which onAttach enforces. It covers low balance,
     * the popup's "other" option and a finished send or pick.
     */
    public interface SendGiftListener {
        /**
         * 余额不足
         */
        void onInsufficientBalance();

        /**
         * 点击弹窗
         */
        void onPopupDismissed();

        /**
         * 礼物发送成功
         */
        void onGiftSent(RankUserInfo info);
    }
}
