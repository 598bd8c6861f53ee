/*
 * Lets the user pick a gift and create a box from it. onAttach collects Listener receivers: either
 * the host activity or every Listener fragment in the activity, depending on the "is_activity"
 * argument. onCreateDialog builds a horizontal gift list and a disabled submit button, then starts
 * loading gifts and the coin balance; the balance is fetched again on each resume. Picking a gift
 * enables submit and plays a shrinking animation of its icon. On submit, the balance is checked
 * against ten times the gift price; if it is enough, the box is created and every listener is
 * notified.
 */
package app.gamebox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRadioAdapter;
import app.api.Logger;
import app.inject.ServiceLocator;
import app.model2.GiftPage;
import app.user2.RoomManager;
import app.user2.SelfRepository;
import result.ApiResult;
import schedulers.SchedulerProvider;
import dispose.AutoDisposeHelper;
import app.util.DensityUtils;
import app.util.ImageLoader;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class GiftBoxDialog extends DialogFragment {
    /**
     * Callbacks sent to every collected receiver: after a box is created, when the balance is too
     * low, and when the explain icon is clicked.
     */
    public interface Listener {
        void onBoxCreated();
        void onInsufficientCoins();
        void onExplainClicked();
    }

    /**
     * Rebuilt on each onAttach; every notification loops over it in order, and an empty list turns
     * notifications into no-ops.
     */
    public final List<Listener> listeners = new ArrayList<>();
    public RecyclerView giftList;
    public BaseRadioAdapter<GiftPage.GiftPageItem, BaseViewHolder> giftAdapter;
    /**
     * Null until a gift row is tapped; onSubmitClick refuses to proceed while it is null.
     */
    public GiftPage.GiftPageItem selectedGift;
    /**
     * The row view currently marked selected, kept so the previous pick can be cleared when
     * another row is tapped.
     */
    public View selectedView;
    public Button submitButton;
    /**
     * Latest balance from loadCoins. It stays 0 until the first fetch succeeds, so until then any
     * positive price is treated as unaffordable.
     */
    public long coinNum;
    public ImageView giftIcon;
    /**
     * Screen width in pixels, read in onCreateDialog and used to aim the pick animation at the
     * horizontal centre.
     */
    public int screenWidth;
    public ImageView explainIcon;

    /**
     * Forwards a click on the explain button to the listeners.
     */
    public static void explainClickBridge(GiftBoxDialog dialog, View view) {
        // Public and static so click-listener classes elsewhere can reach the private
        // notifyExplainClicked.
        dialog.notifyExplainClicked(view);
    }

    public static GiftBoxDialog newInstance(boolean isActivity) {
        final GiftBoxDialog dialog = new GiftBoxDialog();
        final Bundle args = new Bundle();
        // Stored in the arguments so the mode survives fragment recreation and can be read back in
        // onAttach.
        args.putBoolean("is_activity", isActivity);
        dialog.setArguments(args);
        return dialog;
    }

    public final void createBox(Long giftId) {
        // Result is observed on the main thread and disposed at ON_DESTROY. Success goes to
        // onBoxCreated, and errors go to the Logger.
        RoomManager.getInstance()
                .createBox(giftId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onBoxCreated, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = requireArguments();
        // In activity mode the host context itself must be a Listener; a failed cast is rethrown
        // with a message naming the context.
        if (args.getBoolean("is_activity")) {
            try {
                // Clearing first keeps a repeated attach from registering the same receiver twice.
                listeners.clear();
                listeners.add(((Listener) context));
            } catch (ClassCastException e) {
                throw new ClassCastException(context + " must implement RoomBoxDialogListener");
            }
        } else {
            // Otherwise each fragment currently in the activity's fragment manager that implements
            // Listener is registered; if none matches, the list stays empty.
            List<Fragment> fragments = requireActivity().getSupportFragmentManager().getFragments();
            listeners.clear();
            for (Fragment fragment : fragments) {
                if (!(fragment instanceof Listener)) {
                    continue;
                }
                listeners.add(((Listener) fragment));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        screenWidth = requireContext().getResources().getDisplayMetrics().widthPixels;
        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_treasure_box_created, null);

        giftIcon = view.findViewById(R.id.iv_gift_icon);
        giftList = view.findViewById(R.id.rv_select_gift);
        submitButton = view.findViewById(R.id.btn_encapsulation);
        explainIcon = view.findViewById(R.id.iv_box_explain);

        // Reset so a newly built dialog starts with no pick.
        selectedGift = null;

        explainIcon.setOnClickListener(new ThrottleClickListener(this));

        LinearLayoutManager llm = new LinearLayoutManager(requireContext());
        llm.setOrientation(RecyclerView.HORIZONTAL);
        giftList.setLayoutManager(llm);
        (giftAdapter = new BaseRadioAdapter<GiftPage.GiftPageItem, BaseViewHolder>(R.layout.app_item_room_games_box_gift) {
            @Override
            public void convert(BaseViewHolder holder, GiftPage.GiftPageItem item) {
                ImageLoader.getInstance().load(requireContext(), item.getGift().getIcon(),
                        holder.getView(R.id.iv_gift_icon), 0, null);
                holder.setText(R.id.tv_gift_name, item.getGift().getName());
                holder.setText(R.id.tv_gift_price, String.valueOf((int) item.getPrice()));
            }
        }).setOnItemClickListener(this::onGiftItemSelected);
        giftList.setAdapter(giftAdapter);

        // Submit starts at alpha 127 of 255 and disabled; playGiftAnimation raises it to 225 and
        // enables it once a gift is picked.
        submitButton.getBackground().setAlpha(127);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this::onSubmitClick);

        // Both loads complete asynchronously, after this method has already returned the dialog.
        loadGifts();
        loadCoins();

        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on every resume so the balance check in onSubmitClick uses a recent value.
        loadCoins();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        Objects.requireNonNull(dialog);
        final Window window = dialog.getWindow();

        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Full width at the bottom with no vertical offset, undimmed.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.dimAmount = 0F;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
    }

    public final void loadGifts() {
        RoomManager.getInstance()
                .fetchOpenGiftConfig()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onGiftsLoaded, ServiceLocator.get(Logger.class)::error);
    }

    public final void loadCoins() {
        SelfRepository.getInstance()
                .fetchCoinNum(1)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onCoinsLoaded, ServiceLocator.get(Logger.class)::error);
    }

    private void onGiftsLoaded(GiftPage result) throws Exception {
        final List<GiftPage.GiftPageItem> giftPageItems = result.getGifts();
        // Replaces the whole list; an earlier pick in selectedGift is not cleared here.
        giftAdapter.setNewData(giftPageItems);
    }

    private void onCoinsLoaded(CoinNumBean result) throws Exception {
        coinNum = result.getNum();
    }

    /**
     * On the first pick selectedView is null, so the tapped view is stored, cleared, then
     * reselected. Later picks deselect the previous row before selecting the new one.
     */
    private void onGiftItemSelected(BaseQuickAdapter adapter, View view, int position) {
        selectedGift = ((GiftPage.GiftPageItem) adapter.getItem(position));
        if (selectedView == null) {
            selectedView = view;
        }
        selectedView.setSelected(false);
        view.setSelected(true);
        selectedView = view;
        // Animates from the tapped row's own icon view, whose window position sets the start
        // point.
        playGiftAnimation(view.findViewById(R.id.iv_gift_icon));
    }

    public final void playGiftAnimation(View view) {
        submitButton.getBackground().setAlpha(225);
        submitButton.setEnabled(true);
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        // This cast requires giftIcon's parent to be a RelativeLayout.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftIcon.getLayoutParams();
        // Places the overlay icon exactly over the tapped icon by using its window coordinates as
        // margins.
        layoutParams.setMargins(location[0], location[1], 0, 0);
        giftIcon.setLayoutParams(layoutParams);
        ImageLoader.getInstance().load(requireContext(), selectedGift.getGift().getIcon(),
                giftIcon, 0, null);

        final AnimationSet animation = new AnimationSet(true);
        // Shrinks to 10% around a pivot given in pixels from the icon's own corner: x is the
        // screen centre relative to the icon's left edge, and y is 80 dp above its top. For
        // example, with a 1080 px screen and the icon at x=200, the pivot is 340 px to its right,
        // so the icon appears to drift toward the centre.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.1F, 1.0F, 0.1F,
                (float) (screenWidth / 2) - location[0], -DensityUtils.dpToPx(80.0F));
        scaleAnimation.setDuration(1000L);
        animation.addAnimation(scaleAnimation);
        giftIcon.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After shrinking, the icon is parked with its left edge 25 dp left of the screen
                // centre and 7 dp from the top. For example, if 25 dp were 50 px on a 1080 px
                // screen, the left margin would be 490.
                layoutParams.setMargins(screenWidth / 2 - DensityUtils.dpToPx(25.0F),
                        DensityUtils.dpToPx(7.0F), 0, 0);
                giftIcon.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void onSubmitClick(View view) {
        if (selectedGift == null) {
            // Shows a short prompt and stops; nothing is sent and no listener is called.
            ServiceLocator.get(Logger.class).showShort(R.string.app_room_dialog_game_box_select_gift);
            return;
        }
        // The box costs ten times the selected gift's price.
        if (selectedGift.getPrice() * 10.0 > coinNum) {
            // For example, a price of 5 needs 50 coins: a balance of 40 stops here, while exactly
            // 50 passes because the comparison is strict.
            for (Listener listener : listeners) {
                listener.onInsufficientCoins();
            }
            return;
        }
        createBox(selectedGift.getGift().getGiftId());
    }

    /**
     * Shows the success message, dismisses, then notifies listeners; the ApiResult itself is not
     * inspected.
     */
    private void onBoxCreated(ApiResult result) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_room_dialog_game_box_create_successful);
        dismiss();
        for (Listener listener : listeners) {
            listener.onBoxCreated();
        }
    }

    /**
     * The view argument is unused; each listener is told in list order.
     */
    private void notifyExplainClicked(View view) {
        for (Listener listener : listeners) {
            listener.onExplainClicked();
        }
    }
}
