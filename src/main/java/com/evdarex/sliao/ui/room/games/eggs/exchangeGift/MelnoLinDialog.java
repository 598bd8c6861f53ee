/*
 * Lets the user pick how many of one bag item to exchange, with a seek bar whose range is zero to
 * the owned count. onCreateDialog copies the GameReward argument into gift. Every change of the
 * bar, whether dragged or set by the add, reduce and all buttons, writes the new count into gift
 * and sets enabled when it is above zero. Confirm hands gift to the host through
 * Listener.onGiftChanged and closes; cancel closes without reporting. onAttach requires the host
 * context to implement Listener.
 */
package com.evdarex.sliao.ui.room.games.eggs.exchangeGift;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.melnolin.ExchangeButtonClickListener;
import app.melnolin.ExchangeItemClickListener;
import app.smash.GameReward;
import app.util.DensityUtils;
import app.util.ImageLoader;
import text.StringFormatter;

import com.xiayueapp.love.R;

import java.util.Objects;

public class MelnoLinDialog extends DialogFragment {
    public ImageView giftIconView;
    public TextView giftNameView;
    public TextView giftNumView;
    public TextView selectedNumView;
    public ImageButton reduceButton;
    public ImageButton addButton;
    public ImageButton totalButton;
    public Button cancelButton;
    public Button confirmButton;
    public SeekBar seekBar;
    /**
     * Working copy edited by the seek bar and handed to the listener on confirm.
     */
    public GameReward gift;
    /**
     * The host context cast in onAttach, which runs before onCreateDialog.
     */
    public MelnoLinDialog.Listener listener;

    /**
     * Static entry points to the private confirm and cancel handlers for listener classes outside
     * this class.
     */
    public static void dispatchConfirmClick(MelnoLinDialog dialog, View view) {
        dialog.onConfirmClick(view);
    }

    public static void dispatchCancelClick(MelnoLinDialog dialog, View view) {
        dialog.onCancelClick(view);
    }

    public static MelnoLinDialog newInstance(GameReward gift) {

        MelnoLinDialog dialog = new MelnoLinDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", gift);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement Listener fails here at attach time with a
            // ClassCastException naming the context, rather than later on confirm.
            listener = (MelnoLinDialog.Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement RoomTextDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        GameReward args = requireArguments().getParcelable("data");
        if (args != null) {
            // A field-by-field copy, so seek bar edits change this new object rather than the
            // argument object. The caller sees the edits through onGiftChanged.
            gift = new GameReward();
            gift.setId(args.getId());
            gift.setAmount(args.getAmount());
            gift.setCount(args.getCount());
            gift.setEnabled(args.isEnabled());
            gift.setName(args.getName());
            gift.setDescription(args.getDescription());
            gift.setCreatedAt(args.getCreatedAt());
        }
        View view = View.inflate(getContext(), R.layout.app_dialog_knapsack_gift_exchange, null);
        this.giftIconView = view.findViewById(R.id.iv_gift_icon);
        this.giftNameView = view.findViewById(R.id.tv_gift_name);
        this.giftNumView = view.findViewById(R.id.tv_gift_num);
        this.selectedNumView = view.findViewById(R.id.tv_gift_num_select);
        this.reduceButton = view.findViewById(R.id.ibtn_gift_reduce);
        this.addButton = view.findViewById(R.id.ibtn_gift_add);
        this.totalButton = view.findViewById(R.id.ibtn_gift_total);
        this.cancelButton = view.findViewById(R.id.btn_cancel);
        this.confirmButton = view.findViewById(R.id.btn_confirm);
        this.seekBar = view.findViewById(R.id.sb_progress);
        ImageLoader.getInstance().load(requireContext(), gift.getDescription(), giftIconView, 0, null);
        giftNameView.setText(gift.getName());
        giftNumView.setText(StringFormatter.format("x%d", gift.getCreatedAt()));
        selectedNumView.setText(StringFormatter.format("%d/%d", gift.getCount(), gift.getCreatedAt()));
        // The bar runs from 0 to the owned count cast to int. setProgress clamps to that range, so
        // reduce at 0 and add at the maximum leave the value unchanged.
        seekBar.setMax((int) gift.getCreatedAt());
        // Set before the listener is attached, so the initial value does not rewrite gift.
        seekBar.setProgress(gift.getCount());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With owned 5 and progress 3 the label reads 3/5. Progress 0 disables the gift,
                // so the activity leaves it out of the total and the exchange.
                selectedNumView.setText(StringFormatter.format("%d/%d", progress, gift.getCreatedAt()));
                if (progress > 0) {
                    gift.setEnabled(true);
                } else {
                    gift.setEnabled(false);
                }
                gift.setCount(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addButton.setOnClickListener(v -> onAddClick(v));
        reduceButton.setOnClickListener(v -> onReduceClick(v));
        totalButton.setOnClickListener(v -> onTotalClick(v));
        cancelButton.setOnClickListener(new ExchangeButtonClickListener(this));
        confirmButton.setOnClickListener(new ExchangeItemClickListener(this));
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    private void onAddClick(View view) {
        // Steps from gift's count, which the change listener keeps equal to the bar's progress.
        seekBar.setProgress(gift.getCount() + 1);
    }

    private void onReduceClick(View view){
        seekBar.setProgress(gift.getCount() - 1);
    }

    private void onTotalClick(View view){
        seekBar.setProgress((int) gift.getCreatedAt());
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * A second static entry point to the same private confirm handler.
     */
    public static void forwardConfirmClick(MelnoLinDialog melnoLinDialog, View view) {
        melnoLinDialog.onConfirmClick(view);
    }

    private void onConfirmClick(View view) {
        // Passes the working copy, which the activity stores in place of its list item with the
        // same id.
        listener.onGiftChanged(gift);
        dismiss();
    }

    public interface Listener {
        void onGiftChanged(GameReward gift);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Objects.requireNonNull(dialog);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes != null) {
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width of 340.67 dp converted to pixels, with height wrapping the content, a 30% dim
            // behind and centred placement.
            attributes.width = DensityUtils.dpToPx(340.67f);
            attributes.dimAmount = 0.3f;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }
}
