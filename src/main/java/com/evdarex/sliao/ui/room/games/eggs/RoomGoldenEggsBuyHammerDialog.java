/*
 * Lets the user choose a quantity of one hammer type and buy it with coins. The dialog loads the
 * hammer's time and ratio from the activity-scoped SmashViewModel. It keeps count in step with the
 * plus/minus buttons and the text field, and shows count times unit price as the cost. Buying
 * compares that cost with the coin balance in the same view model, then either reports a shortfall
 * to the host or sends the purchase. The host context must implement BuyHammerListener. A
 * soft-keyboard listener registered in onAttach and removed in onDetach moves the dialog above the
 * keyboard.
 */
package com.evdarex.sliao.ui.room.games.eggs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.model2.TimeRatio;
import app.smash.SmashViewModel;
import app.util.ImageLoader;
import app.util.TouchUtils;

import schedulers.SchedulerProvider;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.xiayueapp.love.R;

import keyboard.KeyboardUtils;

import java.util.Objects;

import util.CommonUtil;

import dispose.AutoDisposeHelper;

public class RoomGoldenEggsBuyHammerDialog extends DialogFragment {
    public int hammerType;
    /**
     * The host context, cast in onAttach; it receives the purchase and shortfall events.
     */
    public BuyHammerListener listener;
    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance other fragments
     * of that activity get for SmashViewModel.
     */
    public SmashViewModel viewModel;
    public TextView priceText;
    public ImageButton reduceButton, addButton;
    public EditText countEdit;
    /**
     * Quantity to buy. The buttons keep it at 1 or more, but typing can set it to 0, which
     * onBuyClicked rejects.
     */
    public int count = 1;
    /**
     * Shows the total cost for count hammers, count times unitPrice cut to a whole number, rather
     * than the user's coin balance.
     */
    public TextView balanceText;
    public Button buyButton;
    /**
     * hammerTime and unitPrice are both set from the loaded config in bindHammerInfo and stay 0
     * until it has run. hammerTime is sent with each purchase.
     */
    public long hammerTime;
    public double unitPrice;//锤子单价
    public ImageView hammerImage;
    public TextView hammerNameText;

    /**
     * Static entry point that lets code outside the class trigger the private onBuyClicked for a
     * given dialog.
     */
    public static void performBuyClick(RoomGoldenEggsBuyHammerDialog dialog, View view) {
        dialog.onBuyClicked(view);
    }

    /**
     * The type is stored as "hammerType". bindHammerInfo only knows 0, 1 and 2 for the image and name.
     */
    public static RoomGoldenEggsBuyHammerDialog newInstance(int hammerType) {
        RoomGoldenEggsBuyHammerDialog dialog = new RoomGoldenEggsBuyHammerDialog();
        Bundle args = new Bundle();
        args.putInt("hammerType", hammerType);
        dialog.setArguments(args);
        return dialog;
    }


    /**
     * Throws a ClassCastException with a descriptive message if the host context does not
     * implement BuyHammerListener. The soft-input callback passes a height that becomes the
     * dialog's upward offset. onDetach removes it again.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (BuyHammerListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement RoomGoldenEggsBuyHammerDialogListener");
        }
        KeyboardUtils.registerSoftInputChangedListener(requireActivity(), keyboardHeight -> {
            //点击输入框，弹出软键盘的事件  弹出
            //更新软键盘弹起时，并收回时，使dialog的位置恢复到原始位置。
            setDialogOffsetY(keyboardHeight);
        });
    }


    /**
     * The type must be read here, before onCreateDialog calls loadHammerInfo with it. The view
     * model is scoped to the activity, not to this dialog.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        hammerType = args.getInt("hammerType");
        viewModel = new ViewModelProvider(requireActivity()).get(SmashViewModel.class);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.app_dialog_room_games_buy_hammer, null);
        // Reset on each dialog creation so that a recreated dialog starts at one hammer.
        count = 1;
        priceText = contentView.findViewById(R.id.tv_hammer_price);
        reduceButton = contentView.findViewById(R.id.ibtn_reduce);
        addButton = contentView.findViewById(R.id.ibtn_add);
        countEdit = contentView.findViewById(R.id.et_hammer_num);
        balanceText = contentView.findViewById(R.id.tv_user_balance);
        buyButton = contentView.findViewById(R.id.btn_buy);
        hammerImage = contentView.findViewById(R.id.iv_hammer);
        hammerNameText = contentView.findViewById(R.id.tv_hammer);

        countEdit.setText(String.valueOf(count));
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text counts as 0, so clearing the field shows a cost of 0 instead of
                // failing to parse. Otherwise the field is parsed and the cost refreshed: count 3
                // at unitPrice 9.5 gives 28.5, shown as 28 after the long cast. setText in
                // increaseCount and decreaseCount also fires this watcher, which then recomputes
                // the same values.
                String num = editable.toString();
                if (num.isEmpty()) {
                    num = "0";
                } else {
                    num = countEdit.getText().toString();
                }
                count = Integer.parseInt(num);
                balanceText.setText(String.valueOf((long) (count * unitPrice)));
            }
        });
        addButton.setOnClickListener(this::increaseCount);
        reduceButton.setOnClickListener(this::decreaseCount);
        buyButton.setOnClickListener(new GoldenEggsBuyHammerDialogClickListener(this));
        // Starts the config load while the view is being built; price, cost, image and name fill
        // in when it arrives.
        loadHammerInfo();
        // A plain Dialog subclass, so that touches can be seen before normal dispatch.
        Dialog dialog = new Dialog(requireContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                //手指按下且触摸位置为非输入框，即关闭软件盘和清除焦点
                if (ev.getAction() == MotionEvent.ACTION_DOWN && TouchUtils.isTouchOutside(getCurrentFocus(), ev)) {
                    countEdit.clearFocus();
                    KeyboardUtils.hideSoftInput(countEdit);
                }

                // The touch is always passed on. Tapping a button outside the field therefore both
                // hides the keyboard and clicks the button.
                return super.dispatchTouchEvent(ev);
            }

            ;
        };
        dialog.setContentView(contentView);
        return dialog;
    }


    /**
     * Pairs with the registration in onAttach, so the activity window stops calling back into this
     * dialog.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        KeyboardUtils.unregisterSoftInputChangedListener(requireActivity().getWindow());
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 修改dialog大小，使其宽度占满屏幕.
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0f;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }


    /**
     * No upper limit is applied here; each tap raises count by one and recomputes the cost label.
     */
    private void increaseCount(View view) {
        count++;
        countEdit.setText(String.valueOf(count));
        balanceText.setText(String.valueOf((long) (count * unitPrice)));
    }


    /**
     * Stops at 1. At 1 a toast is shown instead and count stays unchanged.
     */
    private void decreaseCount(View view) {
        if (count > 1) {
            count--;
            countEdit.setText(String.valueOf(count));
            balanceText.setText(String.valueOf((long) (count * unitPrice)));
            return;
        }
        ServiceLocator.get(Logger.class).showShort(R.string.app_find_no_more_reduce);
    }


    /**
     * Sends the type, the config's time value and the quantity. On success onPurchaseSuccess runs
     * on the main thread; on error only the logger is called and the dialog stays open.
     */
    public final void buyHammer(int num) {
        viewModel.sendHammer(hammerType, hammerTime, num).observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onPurchaseSuccess, ServiceLocator.get(Logger.class)::error);
    }


    public final void loadHammerInfo() {
        // The subscription is tied to ON_DESTROY, so a response arriving after the dialog is
        // destroyed is not delivered.
        viewModel.loadHammerConfig(hammerType).observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::bindHammerInfo, ServiceLocator.get(Logger.class)::error);
    }


    /**
     * A quantity below 1 is rejected first. The cost is compared as an unrounded double and may
     * equal the balance. With unitPrice 25, count 4 costs 100: a balance of 100 goes to buyHammer,
     * and a balance of 99 goes to onInsufficientBalance.
     */
    private void onBuyClicked(View view) {
        if (count < 1) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_find_no_more_reduce_1);
            return;
        }
        if (count * unitPrice > CommonUtil.nonNull(viewModel.getCoinsData().getValue()).longValue()) {
            listener.onInsufficientBalance();
        } else {
            buyHammer(count);
        }

    }


    private void onPurchaseSuccess(Boolean aBoolean) throws Exception {
        // The host is told first; then the toast is shown, the keyboard hidden and the dialog
        // dismissed.
        listener.onHammerPurchased();
        ServiceLocator.get(Logger.class).showShort(R.string.app_room_dialog_game_egg_buy_hammer);
        KeyboardUtils.hideSoftInput(countEdit);
        dismiss();
    }


    private void bindHammerInfo(TimeRatio timeRatio) throws Exception {
        // The price label shows the ratio cut to an int, while unitPrice keeps the full double for
        // cost math.
        priceText.setText(String.valueOf((int) timeRatio.getRatio()));
        hammerTime = timeRatio.getTime();
        unitPrice = timeRatio.getRatio();
        // The cost is refreshed here because the user may already have changed count from 1 before
        // the config arrived.
        balanceText.setText(String.valueOf((long) (count * unitPrice)));
        // Only types 0, 1 and 2 set an image and name; any other type leaves the layout's own
        // values.
        switch (hammerType) {
            case 0:
                ImageLoader.getInstance().loadResource(requireContext(), R.mipmap.app_room_games_egg_golden_buy_hammer, hammerImage, null);
                hammerNameText.setText(R.string.app_room_games_eggs_golden_hammer);
                break;
            case 1:
                ImageLoader.getInstance().loadResource(requireContext(), R.mipmap.app_room_games_egg_silver_buy_hammer, hammerImage, null);
                hammerNameText.setText(R.string.app_room_games_eggs_silver_hammer);
                break;
            case 2:
                ImageLoader.getInstance().loadResource(requireContext(), R.mipmap.app_room_games_egg_copper_buy_hammer, hammerImage, null);
                hammerNameText.setText(R.string.app_room_games_eggs_copper_hammer);
                break;
        }
    }

    /**
     * Because onStart sets bottom gravity on the window, y is the distance from the bottom edge. A
     * keyboard height lifts the dialog by that amount, 0 puts it back, and negative values are
     * clamped to 0. Nothing happens while no dialog exists.
     */
    public final void setDialogOffsetY(int offsetY) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                params.y = Math.max(0, offsetY);
                window.setAttributes(params);
            }

        }
    }


    /**
     * Implemented by the host context. onInsufficientBalance is called instead of sending a
     * request when the cost exceeds the coin balance.
     */
    public interface BuyHammerListener {

        void onHammerPurchased();

        void onInsufficientBalance();
    }
}
