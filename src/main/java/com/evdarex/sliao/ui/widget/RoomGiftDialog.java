/*
 * Shows a bottom-anchored gift picker with shop, permanent, interesting and backpack tabs in a
 * paged grid, and sends the chosen gift to one user, a picked set of users, or users within a
 * family, depending on the dialogType that newInstance puts in the arguments. onViewCreated binds
 * the views and tab handlers. Each tab's list is fetched through the repositories, mapped into
 * RankUserInfo records, cached per tab and displayed by showGifts, which builds a fresh
 * GiftPagerAdapter and page dots. The shared fields tabType, selectedGiftIndex and sendCount
 * decide what onSendClick sends, and coinNum, refreshed from the server on view creation and on
 * resume, gates paid shop sends. Send results and low-balance events go to the host, which
 * onAttach requires to implement RoomGiftListener.
 */
package com.evdarex.sliao.ui.widget;

import androidx.core.content.ContextCompat;
import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import io.github.florent37.shapeofview.shapes.CircleView;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.xiayueapp.love.R;

import adapter.GiftPagerAdapter;

import app.api.Logger;


import app.inject.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.model2.GiftCountEntry;
import app.model2.GiftPriceInfo;

import app.navigation.AppNavigator;

import app.rank.data.RankUserInfo;

import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.ShopManager;

import result.ApiResult;

import text.StringFormatter;

import app.util.DensityUtils;
import app.util.ImageLoader;

/**
 * Must be attached to a Context implementing RoomGiftListener and should be created through
 * newInstance, so that the arguments read in onCreateView and onViewCreated exist.
 */
public class RoomGiftDialog extends DialogFragment {
    public ViewPager2 giftPager;
    public LinearLayout dotLayout;
    /**
     * 0 sends to the single userId, 1 to the users in sendUsers, and 2 to sendUsers together with
     * familyId; any other value leaves the tabs unbound, and onSendClick then does nothing.
     */
    public int dialogType;
    public TextView balanceText, rechargeText, numText,userNumText;
    public Button giftButton, backpackButton, permanentButton, interestingButton;
    /**
     * Receiver for type 0 sends; it is -1 when newInstance got null, which onSendGiftRequest
     * reports as having no receiver.
     */
    public long userId;
    /**
     * It is -1 when newInstance got null; it is passed unchanged to the family user list and to
     * the family send.
     */
    public long familyId;
    /**
     * Created on the first call to showNumPopup and reused afterwards.
     */
    public SendGiftNumPopup numPopup;
    /**
     * Current receivers for types 1 and 2. It is replaced by a copy whenever updateSendUsers gets
     * a non-null list, and it may be null, which the send paths report as having no receiver.
     */
    public ArrayList<TUser> sendUsers ;
    public CircleView avatar1View,avatar2View,avatar3View;
    public ImageView avatarImage1,avatarImage2,avatarImage3,backgroundImage;
    public LinearLayout sendGiftLayout, specialLayout, squareUserLayout;
    /**
     * Last coin balance from refreshBalance; it is compared with sendCount times the gift price
     * before any shop send.
     */
    public long coinNum;
    /**
     * Grid size reported by the adapter's onPageChanged and handed to the next adapter that
     * showGifts builds; both stay 0 until the first report.
     */
    public int gridRow = 0;
    //选中礼物的index
    public int selectedGiftIndex = 0;
    public int gridColumn = 0;
    //底部标志页数
    public int currentPage = 0;
    //礼物类型
    public int tabType = 0;
    //送礼物个数
    public int sendCount = 1;
    /**
     * Set in onAttach from the host Context.
     */
    public RoomGiftListener listener;
    /**
     * Cached per-tab lists, in the order the adapter receives them, so selectedGiftIndex indexes
     * into them. They are null until the first load, and backpackItems is replaced on every
     * backpack load.
     */
    public List<RankUserInfo> giftItems,backpackItems,permanentItems,interestingItems;

    /**
     * The tab handlers map buttons to tabType values: 0 shop, 1 permanent, 2 interesting and 3
     * backpack.
     */
    private void onGiftTabClick(View view){
        selectTab(0);
    }

    private void onPermanentTabClick(View view){
        selectTab(1);
    }

    private void onInterestingTabClick(View view){
        selectTab(2);
    }

    private void onBackpackTabClick(View view){
        selectTab(3);
    }

    /**
     * Only reacts while refreshSpecialEnabled leaves the layout enabled, because a disabled view
     * does not run its click listener.
     */
    private void onSpecialLayoutClick(View view){
        showNumPopup(specialLayout);
    }

    /**
     * Opens the recharge screen for userId; onResume fetches the balance again when the dialog is
     * back in the foreground.
     */
    private void onRechargeClick(View view){
        AppNavigator.getInstance().toRecharge(requireActivity(),userId);
    }

    /**
     * Opens the user picker with request code 1000 and the current selection, or an empty list
     * when there is none yet; updateSendUsers is the public method that applies a new selection.
     */
    public void onSendUserSelectClick(View view){
        AppNavigator.getInstance().toSquareUserList(requireActivity(), 1000, sendUsers == null ? new ArrayList<TUser>() : sendUsers);
    }

    /**
     * Same as the plain picker but scoped to familyId; the send row uses it when dialogType is 2.
     */
    public void onFamilySendTap(View view){
        AppNavigator.getInstance().toFamilySendGiftUserList(requireActivity(), 1000, familyId, sendUsers == null ? new ArrayList<TUser>() : sendUsers);
    }

    /**
     * Routes the send button by dialogType, and each target then branches on tabType.
     */
    private void onSendClick(View view){
        switch (dialogType) {
            case 0:
                onSendGiftRequest();
                break;
            case 1:
                sendGiftToUsers();
                break;
            case 2:
                sendFamilyGift();
                break;
            default:
                break;
        }
    }

    /**
     * Success path for single shop sends: it shows a toast, notifies the host, then closes the
     * dialog.
     */
    private void onGiftShopSent(RankUserInfo g) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_success);
        listener.onGiftSelected(g);
        dismiss();
    }

    /**
     * Success path for family shop sends; unlike onGiftShopSent it leaves the dialog open.
     */
    private void onGiftSent(RankUserInfo g) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_success);
        listener.onGiftSelected(g);
    }

    /**
     * Success path for family backpack sends; the dialog stays open.
     */
    private void onBackpackGiftSent(RankUserInfo g) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_room_send_gift_success);
        listener.onGiftSelected(g);
    }

    /**
     * Success path for single-user backpack sends; it closes the dialog like onGiftShopSent does.
     */
    private void onGiftBagSent(RankUserInfo g) throws Exception {
        (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_success);
        listener.onGiftSelected(g);
        dismiss();
    }

    /**
     * Success path for multi-user shop sends; the dialog stays open.
     */
    private void onGiftSentToUsers(RankUserInfo g) throws Exception {
        (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_success);
        listener.onGiftSelected(g);
    }

    /**
     * Success path for multi-user backpack sends; the dialog stays open.
     */
    private void onBackpackGiftSentToUsers(RankUserInfo g) throws Exception {
        (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_success);
        listener.onGiftSelected(g);
    }

    /**
     * Shows and caches the coin count, so later shop sends compare against the latest server
     * value.
     */
    private void updateCoinBalance(CoinNumBean b) throws Exception {
        balanceText.setText(String.valueOf(b.getNum()));
        coinNum = b.getNum();
    }

    /**
     * True when the current time is past the stored timestamp. With nothing stored, the default of
     * 0 makes it true, so the tips keep showing until a future time is saved under this key.
     */
    public static boolean shouldShowGiftTips(Activity a){
        long lastTips = a.getSharedPreferences("giftTodayNotTips", Context.MODE_PRIVATE).getLong("giftTodayNotTips",0L);
        return System.currentTimeMillis() > lastTips;
    }

    /**
     * Null ids are stored as -1 so the Bundle always holds a long. sendUser may be null and is
     * read back only for types 1 and 2.
     */
    public static RoomGiftDialog newInstance(int dialogType, Long userId, Long familyId, ArrayList<TUser> sendUser) {
        RoomGiftDialog gift = new RoomGiftDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("dialogType", dialogType);
        bundle.putLong("userId", userId!=null?userId.longValue():-1);
        bundle.putLong("familyId", familyId!=null?familyId.longValue():-1);
        bundle.putParcelableArrayList("send_gift_user",sendUser);
        gift.setArguments(bundle);
        return gift;
    }

    /**
     * Maps each backpack entry into a RankUserInfo: gift id in userId, icon in avatar, name in
     * nickname, effect in title, owned count in time and gift type in rank. The list is always
     * cached but is shown only if the backpack tab is still current, so a late reply cannot
     * replace another tab's grid.
     */
    public final void onBackpackItemsLoaded(List<GiftCountEntry> giftCountEntries){
        List<RankUserInfo> list = new ArrayList<>();
        for (int i = 0; i < giftCountEntries.size(); i++) {
            RankUserInfo c = new RankUserInfo();
            c.setUserId(giftCountEntries.get(i).getGift().getGiftId());
            c.setAvatar(giftCountEntries.get(i).getGift().getIcon());
            c.setNickname(giftCountEntries.get(i).getGift().getName());
            c.setTitle(giftCountEntries.get(i).getGift().getEffect());
            c.setTime(giftCountEntries.get(i).getCount());
            c.setRank(giftCountEntries.get(i).getGift().getType());
            list.add(c);
        }
        backpackItems = list;
        if (tabType == 3) {
            showGifts(list);
        }
    }

    /**
     * Does nothing for dialogType 0. It shows at most three avatars in list order plus a tip: the
     * empty tip for null or zero users, the single-user text for one user, and a formatted count
     * for two or more. For example, five users show three avatars and the count 5.
     */
    public void updateSendUsers(List<TUser> users){
        if (dialogType==1||dialogType==2){
            // A null list resets the display but keeps the previous sendUsers.
            if (users==null){
                avatar1View.setVisibility(View.GONE);
                avatar2View.setVisibility(View.GONE);
                avatar3View.setVisibility(View.GONE);
                userNumText.setText(getString(R.string.app_dialog_send_gift_target_tip));
            }else{
                int size = users.size();
                switch (size) {
                    case 0:
                        avatar1View.setVisibility(View.GONE);
                        avatar2View.setVisibility(View.GONE);
                        avatar3View.setVisibility(View.GONE);
                        userNumText.setText(getString(R.string.app_dialog_send_gift_target_tip));
                        break;
                    case 1:
                        avatar1View.setVisibility(View.VISIBLE);
                        avatar2View.setVisibility(View.GONE);
                        avatar3View.setVisibility(View.GONE);
                        userNumText.setText(getString(R.string.app_dialog_send_gift_target_tip_single));
                        ImageLoader.getInstance().load(requireContext(),users.get(0).getPortrait(),avatarImage1,null);
                        break;
                    case 2:
                        avatar1View.setVisibility(View.VISIBLE);
                        avatar2View.setVisibility(View.VISIBLE);
                        avatar3View.setVisibility(View.GONE);
                        ImageLoader.getInstance().load(requireContext(),users.get(0).getPortrait(),avatarImage1,null);
                        ImageLoader.getInstance().load(requireContext(),users.get(1).getPortrait(),avatarImage2,null);
                        userNumText.setText(StringFormatter.format(getString(R.string.app_dialog_send_gift_target_tip_multi), size));
                        break;
                    default:
                        avatar1View.setVisibility(View.VISIBLE);
                        avatar2View.setVisibility(View.VISIBLE);
                        avatar3View.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().load(requireContext(),users.get(0).getPortrait(),avatarImage1,null);
                        ImageLoader.getInstance().load(requireContext(),users.get(1).getPortrait(),avatarImage2,null);
                        ImageLoader.getInstance().load(requireContext(),users.get(2).getPortrait(),avatarImage3,null);
                        userNumText.setText(StringFormatter.format(getString(R.string.app_dialog_send_gift_target_tip_multi),size));
                        break;
                }
                // Stores a copy, so later changes to the caller's list do not change the
                // receivers.
                sendUsers = new ArrayList<>(users);
            }
        }
    }

    /**
     * Selecting the current tab again returns early and keeps the selection. Switching tabs resets
     * the page and gift index to 0 before loading, so the index never points into the previous
     * tab's list. The selected tab's text gets the opaque color and the others get the translucent
     * one.
     */
    public final void selectTab(int type){
        if (tabType == type){
            return;
        }
        tabType = type;
        currentPage = 0;
        selectedGiftIndex = 0;
        switch (type){
            case 0:
                giftButton.setTextColor(Color.parseColor("#ffffffff"));
                backpackButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                permanentButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                interestingButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                loadGiftItems();
                break;
            case 1:
                giftButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                backpackButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                permanentButton.setTextColor(Color.parseColor("#ffffffff"));
                interestingButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                loadPermanentItems();
                break;
            case 2:
                giftButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                backpackButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                permanentButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                interestingButton.setTextColor(Color.parseColor("#ffffffff"));
                loadInterestingItems();
                break;
            case 3:
                giftButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                backpackButton.setTextColor(Color.parseColor("#ffffffff"));
                permanentButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                interestingButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                loadBackpackItems();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the popup once, placed above the anchor and shifted by -10dp on x and -15dp on y,
     * then reuses it. Picking a number updates sendCount and its label, while the other-number
     * choice only calls the host's onDialogDismiss.
     */
    public void showNumPopup(View anchorView){
        if (numPopup == null) {
            numPopup = new SendGiftNumPopup(this);
            numPopup.setPopupGravity(Gravity.TOP)
                    .setOffsetX(DensityUtils.dpToPx(-10.0F))
                    .setOffsetY(DensityUtils.dpToPx(-15.0F))
                    .setAlignBackground(false)
                    .setAlignBackgroundGravity(Gravity.BOTTOM)
                    .setBlurBackgroundEnable(false);
            numPopup.setListener(new SendGiftNumPopup.NumSelectListener() {
                @Override
                public void onNumSelected(int num) {
                    sendCount = num;
                    numText.setText(String.valueOf(sendCount));
                }

                @Override
                public void onOtherNumSelected() {
                    listener.onDialogDismiss();
                }
            });
        }
        numPopup.showPopupWindow(anchorView);
    }

    /**
     * Uses the cached shop list when present. Otherwise it fetches the list, and onGiftItemsLoaded
     * caches it under the tab that is current when the reply arrives. The subscription ends at
     * ON_DESTROY, so a late reply is not delivered to a destroyed dialog.
     */
    public final void loadGiftItems(){
        if (giftItems==null){
            ShopManager.getInstance().getGiftShop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onGiftItemsLoaded,
                            (ServiceLocator.<Logger>get(Logger.class))::error);
        }else{
            showGifts(giftItems);
        }
    }

    /**
     * Same caching pattern as loadGiftItems, for the interesting tab.
     */
    public final void loadInterestingItems(){
        if (interestingItems==null){
            ShopManager.getInstance().getInterestingGiftShop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onGiftItemsLoaded,
                            (ServiceLocator.<Logger>get(Logger.class))::error);
        }else{
            showGifts(interestingItems);
        }
    }

    /**
     * Fetched on every call with no cache check; onBackpackItemsLoaded then replaces
     * backpackItems, so the owned counts are current.
     */
    public final void loadBackpackItems(){
        SelfRepository.getInstance().fetchGiftList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onBackpackItemsLoaded,
                        (ServiceLocator.<Logger>get(Logger.class))::error);
    }

    /**
     * Same caching pattern as loadGiftItems, for the permanent tab.
     */
    public final void loadPermanentItems(){
        if (permanentItems==null){
            ShopManager.getInstance().getPermanentGiftShop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onGiftItemsLoaded,
                            (ServiceLocator.<Logger>get(Logger.class))::error);
        }else{
            showGifts(permanentItems);
        }
    }

    /**
     * Requests the coin count with argument 1 and applies it on the main thread through
     * updateCoinBalance. Errors are only logged, which leaves coinNum at its previous value (0
     * before any success).
     */
    public final void refreshBalance() {
        SelfRepository.getInstance()
                .fetchCoinNum(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        this::updateCoinBalance,
                        (ServiceLocator.<Logger>get(Logger.class))::error);
    }

    /**
     * Callers store the list in the current tab's field first, because refreshSpecialEnabled reads
     * that field rather than giftList.
     */
    public final void showGifts(List<RankUserInfo> giftList) {
        refreshSpecialEnabled(selectedGiftIndex);
        // A new adapter is built for each call, and the last flag tells it the backpack tab is
        // showing. Its selection and grid-size callbacks write back into selectedGiftIndex,
        // gridColumn and gridRow.
        GiftPagerAdapter giftPagerAdapter = new GiftPagerAdapter(giftList,gridColumn, gridRow, tabType == 3);
        giftPagerAdapter.setListener(new GiftPagerAdapter.GiftPageListener() {
            @Override
            public void onItemSelected(int index) {
                selectedGiftIndex = index;
                refreshSpecialEnabled(selectedGiftIndex);
            }

            @Override
            public void onPageChanged(int columnCount, int spanCount, boolean isPageChange) {
                gridColumn = columnCount;
                gridRow = spanCount;
            }
        });
        giftPager.setAdapter(giftPagerAdapter);
        // Keeps every page in memory when there are any pages. For an empty list it passes -1,
        // ViewPager2's default-limit value, because the pager rejects 0.
        giftPager.setOffscreenPageLimit(giftPagerAdapter.getItemCount() > 0 ? giftPagerAdapter.getItemCount() : -1);
        currentPage = 0;
        dotLayout.removeAllViews();
        // One dot per ten gifts, rounded up: 23 gifts give ceil(2.3) = 3 dots, while 0 gifts give
        // no dots and nothing is highlighted.
        int dotCount = (int) Math.ceil(giftList.size() / 10.0d);
        if (dotCount > 0) {
            for (int i = 0; i < dotCount; i++) {
                View v = View.inflate(this.getContext(), R.layout.app_include_find_dot,null);
                dotLayout.addView(v);
            }
            // The first dot starts highlighted to match currentPage, which was just reset to 0.
            dotLayout.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_selected);
        }
    }

    /**
     * Attaches the tab and count handlers, resets sendCount to 1 and loads the tab in tabType
     * directly. It does not go through selectTab, because selectTab's early return would skip the
     * load when tabType already equals the requested tab, as 0 does on first show.
     */
    public final void bindTabListeners(){
        giftButton.setOnClickListener(this::onGiftTabClick);
        permanentButton.setOnClickListener(this::onPermanentTabClick);
        interestingButton.setOnClickListener(this::onInterestingTabClick);
        backpackButton.setOnClickListener(this::onBackpackTabClick);
        sendCount = 1;
        specialLayout.setOnClickListener(this::onSpecialLayoutClick);
        switch (tabType) {
            case 0:
                loadGiftItems();
                giftButton.setTextColor(Color.parseColor("#ffffffff"));
                backpackButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                permanentButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                interestingButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                break;
            case 1:
                loadPermanentItems();
                giftButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                backpackButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                permanentButton.setTextColor(Color.parseColor("#ffffffff"));
                interestingButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                break;
            case 2:
                loadInterestingItems();
                giftButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                backpackButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                permanentButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                interestingButton.setTextColor(Color.parseColor("#ffffffff"));
                break;
            case 3:
                loadBackpackItems();
                giftButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                backpackButton.setTextColor(Color.parseColor("#ffffffff"));
                permanentButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                interestingButton.setTextColor(Color.parseColor("#CCCCCCCC"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context c){
        super.onAttach(c);
        // Fails fast with a clearer message when the host does not implement RoomGiftListener.
        try {
            listener = (RoomGiftListener) c;
        } catch (ClassCastException e) {
            throw new ClassCastException(c + " must implement RoomGiftDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, dialogType stays 0 and userId and familyId stay 0 rather than -1.
        Bundle args = getArguments();
        if (args != null) {
            dialogType = args.getInt("dialogType");
            userId=args.getLong("userId");
            familyId= args.getLong("familyId");
        }
        View view = inflater.inflate(R.layout.app_dialog_mo_liao_gift, container);
        return view;
    }

    @Override
    public void onResume(){
        // Refreshes the balance each time the dialog returns to the foreground, such as after the
        // recharge screen.
        super.onResume();
        refreshBalance();
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireNonNull throws if getDialog returns null. The window gets full width, content
        // height and a transparent background, so only the layout's own background shows.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        if (wlp != null) {
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.dimAmount = 0.0f;//设置透明度
            wlp.gravity = Gravity.BOTTOM; //显示在底部
            window.setAttributes(wlp);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view lookups run before the dialogType switch, because bindTabListeners and
        // updateSendUsers use these fields.
        backgroundImage = view.findViewById(R.id.iv_bg);
        giftPager = view.findViewById(R.id.vp_gift);
        dotLayout = view.findViewById(R.id.ll_dot);
        balanceText = view.findViewById(R.id.tv_user_balance);
        rechargeText = view.findViewById(R.id.tv_to_recharge);
        giftButton = view.findViewById(R.id.btn_gift_item);
        backpackButton = view.findViewById(R.id.btn_backpack_item);
        permanentButton = view.findViewById(R.id.btn_permanent_item);
        interestingButton = view.findViewById(R.id.btn_interesting_item);
        numText = view.findViewById(R.id.tv_num);
        sendGiftLayout = view.findViewById(R.id.ll_send_gift);
        specialLayout = view.findViewById(R.id.ll_sepcial);
        squareUserLayout=view.findViewById(R.id.ll_square_send_user);
        avatar1View=view.findViewById(R.id.clv_avatar1);
        avatarImage1=view.findViewById(R.id.iv_user_avatar1);
        avatar2View=view.findViewById(R.id.clv_avatar2);
        avatarImage2=view.findViewById(R.id.iv_user_avatar2);
        avatar3View=view.findViewById(R.id.clv_avatar3);
        avatarImage3=view.findViewById(R.id.iv_user_avatar3);
        userNumText = view.findViewById(R.id.tv_user_num);
        rechargeText.setOnClickListener(this::onRechargeClick);
        // For types 0 to 2 the permanent and interesting buttons are hidden, so only the shop and
        // backpack tabs can be picked. Types 1 and 2 also show the receiver row and load the
        // preselected users from the arguments.
        switch (dialogType) {
            case 0:
                permanentButton.setVisibility(View.GONE);
                interestingButton.setVisibility(View.GONE);
                bindTabListeners();
                squareUserLayout.setVisibility(View.GONE);
                break;
            case 1:
                permanentButton.setVisibility(View.GONE);
                interestingButton.setVisibility(View.GONE);
                bindTabListeners();
                squareUserLayout.setVisibility(View.VISIBLE);
                squareUserLayout.setOnClickListener(this::onSendUserSelectClick);
                sendUsers = requireArguments().getParcelableArrayList("send_gift_user");
                updateSendUsers(sendUsers);
                break;
            case 2:
                permanentButton.setVisibility(View.GONE);
                interestingButton.setVisibility(View.GONE);
                bindTabListeners();
                squareUserLayout.setVisibility(View.VISIBLE);
                squareUserLayout.setOnClickListener(this::onFamilySendTap);
                sendUsers = requireArguments().getParcelableArrayList("send_gift_user");
                updateSendUsers(sendUsers);
                break;
            default:
                break;
        }

        sendGiftLayout.setOnClickListener(this::onSendClick);
        // Moves the highlight from the previously selected dot, tracked in currentPage, to the new
        // one; it expects a dot at each position the pager can reach.
        giftPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                dotLayout.getChildAt(currentPage).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_normal); dotLayout.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_selected);
                currentPage = position;
            }
        });
        backgroundImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.app_room_send_dialog_bg));
        refreshBalance();
    }

    /**
     * Sends the selected shop gift to userId with sendCount and reads giftItems, so it applies to
     * the shop tab. from(this) disposes the call at the lifecycle event that matches the state at
     * subscription (ON_PAUSE for a resumed dialog). It is called directly or from the tips
     * dialog's confirm button.
     */
    public final void sendGiftSingle(){
        RankUserInfo shopGift = giftItems.get(selectedGiftIndex);
        MainRepository.getInstance()
                .buyGiftShop(this.userId, shopGift.getUserId(), sendCount,0)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(b -> onGiftShopSent(shopGift),
                        (ServiceLocator.<Logger>get(Logger.class))::error);
    }

    /**
     * Family send that only acts for tabType 3 and 0; other tabs do nothing. The checks run in
     * order: a valid gift index, a non-null receiver list, at least one receiver id, and then, for
     * shop gifts only, the coin balance.
     */
    public final void sendFamilyGift() {
        switch (tabType) {
            case 3:
                // Index range check: with 3 items and index 3, 3 < 4 is true, so the choose-a-gift
                // tip shows instead of get failing.
                if (this.backpackItems == null || this.backpackItems.size() < this.selectedGiftIndex + 1) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user_gift);
                    return;
                }
                if (this.sendUsers == null) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user);
                    return;
                }
                List<Long> receiverIds = new ArrayList<>(sendUsers.size());
                for (TUser u : sendUsers)
                    receiverIds.add(Long.valueOf(u.getUserId()));
                if (receiverIds.size() == 0) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user);
                    return;
                }

                RankUserInfo backpackGift = this.backpackItems.get(this.selectedGiftIndex);

                // Backpack gifts go through the users endpoint without familyId and without a coin
                // check.
                MainRepository.getInstance()
                        .sendBagGiftToUsers(receiverIds, backpackGift.getUserId(), this.sendCount)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe(r -> RoomGiftDialog.this.onBackpackGiftSent(backpackGift), (ServiceLocator.<Logger>get(Logger.class))::error);
                break;

            case 0:
                if (this.giftItems == null) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user_gift);
                    return;
                }
                if (this.sendUsers == null) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user);
                    return;
                }
                List<Long> ids = new ArrayList<>(sendUsers.size());
                for (TUser u : sendUsers)
                    ids.add(Long.valueOf(u.getUserId()));
                if (ids.size() == 0) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user);
                    return;
                }
                // The cost is sendCount times the gift price: 10 gifts at 66 need 660, so a
                // balance of 600 calls onGiftNotEnough on the host and sends nothing.
                if (this.coinNum < (this.sendCount * this.giftItems.get(this.selectedGiftIndex).getBalance())) {
                    this.listener.onGiftNotEnough();
                    return;
                }
                RankUserInfo shopGift = this.giftItems.get(this.selectedGiftIndex);
                MainRepository.getInstance()
                        .sendFamilyGift(this.familyId, ids, shopGift.getUserId(), this.sendCount)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe(r -> RoomGiftDialog.this.onGiftSent(shopGift), (ServiceLocator.<Logger>get(Logger.class))::error);
                break;
        }
    }

    /**
     * Single-user send for dialogType 0, where only tabType 3 and 0 do anything. Backpack gifts go
     * out through buyGift on userId with no coin check. Shop gifts need enough coins and may pass
     * through a confirmation dialog before sendGiftSingle runs.
     */
    public final void onSendGiftRequest(){
        if (tabType == 3) {
            if (backpackItems == null || backpackItems.size() < selectedGiftIndex + 1) {
                (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user_gift);
                return;
            }
            if (userId == -1) {
                (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user);
                return;
            }
            final RankUserInfo bag = backpackItems.get(selectedGiftIndex);
            MainRepository.getInstance()
                    .buyGift(userId, bag.getUserId(), sendCount, 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(b -> onGiftBagSent(bag),
                            (ServiceLocator.<Logger>get(Logger.class))::error);
        }else if (tabType == 0){
            if (giftItems == null) {
                (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user_gift);
                return;
            }
            if (userId == -1) {
                (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user);
                return;
            }
            // Total cost as a double, used both for the balance check and for the tips threshold.
            double balance = sendCount * giftItems.get(selectedGiftIndex).getBalance();
            if (coinNum < balance) {
                listener.onGiftNotEnough();
                return;
            }
            // The confirmation shows only when the cached hall config has a positive tips limit,
            // the saved tip timestamp has passed, and the cost reaches the limit. With a limit of
            // 520, 10 gifts at 66 cost 660 and ask first, while 5 at 66 cost 330 and send at once.
            // A missing config sends directly.
            ConfigBean hallConfig = MainRepository.getInstance().getCachedHallConfig();
            if (hallConfig!=null&&hallConfig.getGiftTipsLimit()!=null&&
                    hallConfig.getGiftTipsLimit()>0&&
                    shouldShowGiftTips(requireActivity())){
                if (balance>=hallConfig.getGiftTipsLimit()){
                    SendGiftTipsDialog tipsDialog = new SendGiftTipsDialog(requireActivity());
                    tipsDialog.setConfirmListener(this::sendGiftSingle);
                    tipsDialog.show();
                }else{
                    sendGiftSingle();
                }
            }else{
                sendGiftSingle();
            }
        }
    }

    /**
     * Multi-user send for dialogType 1. It uses the same check order as sendFamilyGift but calls
     * the users endpoints and keeps the dialog open on success.
     */
    public final void sendGiftToUsers(){
        switch (tabType) {
            case 3:
                if (this.backpackItems == null || this.backpackItems.size() < this.selectedGiftIndex + 1) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user_gift);
                    return;
                }
                if (this.sendUsers == null) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user);
                    return;
                }
                // Receiver ids are copied from sendUsers in order.
                List<Long> receiverIds = new ArrayList<>(sendUsers.size());
                for (TUser u : sendUsers)
                    receiverIds.add(Long.valueOf(u.getUserId()));
                if (receiverIds.size() == 0) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user);
                    return;
                }
                RankUserInfo backpackGift = this.backpackItems.get(this.selectedGiftIndex);
                MainRepository.getInstance()
                        .sendBagGiftToUsers(receiverIds, backpackGift.getUserId(), this.sendCount)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe(r -> RoomGiftDialog.this.onBackpackGiftSentToUsers(backpackGift), (ServiceLocator.<Logger>get(Logger.class))::error);
                break;

            case 0:
                if (this.giftItems == null) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user_gift);
                    return;
                }
                if (this.sendUsers == null) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user);
                    return;
                }
                List<Long> ids = new ArrayList<>(sendUsers.size());
                for (TUser u : sendUsers)
                    ids.add(Long.valueOf(u.getUserId()));
                if (ids.size() == 0) {
                    (ServiceLocator.<Logger>get(Logger.class)).showShort(R.string.app_room_send_gift_user);
                    return;
                }
                if (this.coinNum < (this.sendCount * this.giftItems.get(this.selectedGiftIndex).getBalance())) {
                    this.listener.onGiftNotEnough();
                    return;
                }
                RankUserInfo shopGift = this.giftItems.get(this.selectedGiftIndex);
                MainRepository.getInstance()
                        .sendShopGiftToUsers(ids, shopGift.getUserId(), this.sendCount)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe(r -> RoomGiftDialog.this.onGiftSentToUsers(shopGift), (ServiceLocator.<Logger>get(Logger.class))::error);
                break;
        }
    }

    /**
     * Maps shop entries into RankUserInfo: gift id in userId, icon in avatar, name in nickname,
     * effect in title, price in balance, discount in rate and gift type in rank. The result is
     * stored under the tab that is current when it arrives; with tabType 3 it is neither stored
     * nor shown.
     */
    public final void onGiftItemsLoaded(List<GiftPriceInfo> giftPriceInfos){
        List<RankUserInfo> list = new ArrayList<>();
        for (int i = 0; i < giftPriceInfos.size(); i++) {
            RankUserInfo c = new RankUserInfo();
            c.setUserId(giftPriceInfos.get(i).getGift().getGiftId());
            c.setAvatar(giftPriceInfos.get(i).getGift().getIcon());
            c.setNickname(giftPriceInfos.get(i).getGift().getName());
            c.setTitle(giftPriceInfos.get(i).getGift().getEffect());
            c.setBalance(giftPriceInfos.get(i).getAmount());
            c.setRate(giftPriceInfos.get(i).getDiscount());
            c.setRank(giftPriceInfos.get(i).getGift().getType());
            list.add(c);
        }
        switch (tabType) {
            case 0:
                giftItems = list;
                showGifts(list);
                break;
            case 1:
                permanentItems = list;
                showGifts(list);
                break;
            case 2:
                interestingItems = list;
                showGifts(list);
                break;
        }
    }

    /**
     * Sets the count and its label directly, without consulting the selected gift's type.
     */
    public void updateSendCount(int newNum){
        sendCount = newNum;
        numText.setText(String.valueOf(sendCount));
    }

    /**
     * Reads the current tab's cached list, so that field must be set before this runs. A gift
     * whose type, kept in rank, is 2 locks the count to 1, and any other type enables the count
     * picker. An empty list leaves the current state unchanged.
     */
    public final void refreshSpecialEnabled(int selectedGiftIndex) {
        switch (tabType) {
            case 0:
                if (giftItems.size() > 0) {
                    setSpecialEnabled((giftItems.get(selectedGiftIndex).getRank() != 2));
                    break;
                }
                break;

            case 1:
                if (permanentItems.size() > 0) {
                    setSpecialEnabled((permanentItems.get(selectedGiftIndex).getRank() != 2));
                    break;
                }
                break;
            case 2:
                if (interestingItems.size() > 0) {
                    setSpecialEnabled((interestingItems.get(selectedGiftIndex).getRank() != 2));
                    break;
                }
                break;
            case 3:
                if (backpackItems.size() > 0)
                    setSpecialEnabled((backpackItems.get(selectedGiftIndex).getRank() != 2));
                break;
        }
    }

    /**
     * Enabling restores the arrow drawable on the count label. Disabling resets sendCount to 1 and
     * clears the drawable and label, so a locked gift always sends one.
     */
    public final void setSpecialEnabled(boolean isSpecial) {
        if (isSpecial) {
            specialLayout.setEnabled(true);
            numText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(requireContext(), R.mipmap.app_send_gift_more_spec2), null);
        } else {
            specialLayout.setEnabled(false);
            sendCount = 1;
            numText.setCompoundDrawables(null, null, null, null);
            numText.setText(String.valueOf(sendCount));
        }
    }

    /*发送礼物view回调
     * */
    public interface RoomGiftListener {
        /**
         * Called after each successful send, with the gift that was sent.
         */
        void onGiftSelected(RankUserInfo gift);
        /**
         * Called when the other-number choice is picked in the number popup.
         */
        void onDialogDismiss();
        /**
         * Called instead of sending when coinNum is below the shop gift's total cost.
         */
        void onGiftNotEnough();
    }

}
