/*
 * Shows a daily sign-in calendar: window setup builds a seven-cell grid, then fetches sign-in
 * state from MainRepository to fill the cells and a day counter. currentDay, taken from the
 * response total, is the zero-based index of today's cell, and signedIn comes from the locked
 * flag. Together they decide each cell's style and whether tapping a cell or the sign button sends
 * a sign-in request. A successful request marks today's entry selected, stops further cell clicks,
 * bumps the counter, dismisses the dialog and hands that day's subtitle to the listener. Both
 * requests are held in one CompositeDisposable that onStop disposes and replaces.
 */
package com.evdarex.sliao.ui.widget;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.model2.MemberListResult;
import result.ApiResult;
import app.user2.MainRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class UserSignInDialog extends BaseDialog {
    public TextView signDayView;
    public RecyclerView signDayList;
    public Button signButton;
    public Button moreButton;
    public ImageView closeButton;
    public BaseQuickAdapter<MemberListResult.MemberEntry, BaseViewHolder> signAdapter;
    /**
     * Zero-based index of today's cell, copied from the response total; with a total of 2 the
     * cells labelled 1 and 2 count as done and index 2, labelled 3, is today.
     */
    public int currentDay;
    /**
     * Set from the response, or set to true after a successful request; nothing in this class sets
     * it back to false.
     */
    public boolean signedIn = false;
    /**
     * Replaced rather than cleared in onStop, since a disposed CompositeDisposable would
     * immediately dispose anything added to it later.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public SignInListener signInListener;

    public UserSignInDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_user_sign_in;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        signDayView = findViewById(R.id.tv_sign_day);
        signDayList = findViewById(R.id.rv_sign_day);
        signButton = findViewById(R.id.btn_sign);
        moreButton = findViewById(R.id.btn_more);
        closeButton = findViewById(R.id.iv_close);
        // cancel() rather than dismiss(), so any cancel listener set on the dialog also runs.
        closeButton.setOnClickListener(this::onCancelClick);

        (signAdapter = new BaseQuickAdapter<MemberListResult.MemberEntry, BaseViewHolder>(R.layout.app_item_user_sign_in) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, MemberListResult.MemberEntry item) {
                // The binding position doubles as the day index: it is compared with currentDay
                // for styling and shown plus one as the day label.
                int adapterPosition = holder.getBindingAdapterPosition();

                // The gift background shows only on today's cell while it is still unsigned.
                holder.setGone(R.id.iv_gift_bg, !(adapterPosition == currentDay && !signedIn));

                // Past days and today-if-unsigned get the highlighted style; with currentDay 2 and
                // signedIn false, positions 0 to 2 are highlighted and 3 onward are plain, and
                // once signed, position 2 drops back to plain.
                if (adapterPosition < currentDay || (adapterPosition == currentDay && !signedIn)) {
                    holder.setBackgroundResource(R.id.tv_day, R.mipmap.app_user_sign_item_top_bg2);
                    holder.setBackgroundResource(R.id.cl_root, R.mipmap.app_user_sign_item_bg);
                    holder.setTextColor(R.id.tv_reward_context,Color.WHITE);
                } else {
                    holder.setBackgroundResource(R.id.tv_day, R.mipmap.app_user_sign_item_top_bg);
                    holder.setBackgroundResource(R.id.cl_root, R.drawable.app_solid_ffefefef_corners_7dp);
                    holder.setTextColor(R.id.tv_reward_context, 0xFF525252);
                }
                holder.setText(R.id.tv_reward_context, item.getSubtitle());
                holder.setText(R.id.tv_day, String.valueOf(adapterPosition + 1));
                // Score picks the icon source: for 0, 3, 4 and 5 an empty title falls back to a
                // bundled image, 1 and 2 always load the title as a URL, and any other score sets
                // no image.
                switch (item.getScore()) {
                    case 0://diamond
                        if (TextUtils.isEmpty(item.getTitle())){
                            ImageLoader.getInstance().loadResource(getContext(), R.mipmap.app_mine_recharge_big_diamond2, (ImageView) holder.getView(R.id.iv_gift),null);
                        }else {
                            ImageLoader.getInstance().loadUrl(getContext(), item.getTitle(), (ImageView) holder.getView(R.id.iv_gift), 0, null);
                        }
                        break;
                    case 1:
                    case 2:
                        ImageLoader.getInstance().loadUrl(getContext(), item.getTitle(), (ImageView) holder.getView(R.id.iv_gift), 0, null);
                        break;
                    case 3://egg golden
                        if (TextUtils.isEmpty(item.getTitle())){
                            ImageLoader.getInstance().loadResource(getContext(), R.mipmap.app_room_games_egg_golden_buy_hammer, (ImageView) holder.getView(R.id.iv_gift), null);
                        }else {
                            ImageLoader.getInstance().loadUrl(getContext(), item.getTitle(), (ImageView) holder.getView(R.id.iv_gift), 0, null);
                        }
                        break;
                    case 4://egg copper
                        if (TextUtils.isEmpty(item.getTitle())){
                            ImageLoader.getInstance().loadResource(getContext(), R.mipmap.app_room_games_egg_copper_buy_hammer, (ImageView) holder.getView(R.id.iv_gift), null);
                        }else {
                            ImageLoader.getInstance().loadUrl(getContext(), item.getTitle(), (ImageView) holder.getView(R.id.iv_gift), 0, null);
                        }
                        break;
                    case 5://egg silver
                        if (TextUtils.isEmpty(item.getTitle())){
                            ImageLoader.getInstance().loadResource(getContext(), R.mipmap.app_room_games_egg_silver_buy_hammer, (ImageView) holder.getView(R.id.iv_gift), null);
                        }else {
                            ImageLoader.getInstance().loadUrl(getContext(), item.getTitle(), (ImageView) holder.getView(R.id.iv_gift), 0, null);
                        }
                        break;
                }
                // The signed overlay follows the entry's selected flag, which onSignInSuccess sets
                // on today's entry.
                holder.setGone(R.id.vw_signed_in2, !(item.getSelected()));
            }
        }).setOnItemClickListener(this::onSignItemClick);
        // Kept hidden until applySignInfo has set the list and currentDay, because the click
        // handler reads the item at currentDay.
        signButton.setVisibility(View.GONE);
        signButton.setOnClickListener(this::onSignButtonClick);
        moreButton.setOnClickListener(this::onDismissClick);
        // With spans of 6 by default and 9 for positions 4 and 6, cells 0 to 3 fill the first row
        // (4 × 6 = 24) and cells 4 to 6 fill the second (9 + 6 + 9 = 24).
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 24);
        // items 4 and 6 take wider spans in the 24-column grid
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int i) {
                if (i == 4 || i == 6) {
                    return 9;
                }
                return 6;
            }
        });

        signDayList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Position 4 gets a 38.5dp left inset and position 6 a 38.5dp right inset, which
                // indents the second row from both edges; every other cell gets 3.33dp on each
                // side.
                if (position == 4) {
                    outRect.left = DensityUtils.dpToPx(38.5f);
                }else if (position == 6){
                    outRect.right = DensityUtils.dpToPx(38.5f);
                    outRect.left = DensityUtils.dpToPx(3.5f);
                }else {
                    outRect.left = DensityUtils.dpToPx(3.33f);
                    outRect.right = DensityUtils.dpToPx(3.33f);
                }
            }
        });

        signDayList.setLayoutManager(gridLayoutManager);

        signDayList.setAdapter(signAdapter);
        // Started after the adapter is attached, so the response can fill it directly.
        loadSignInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing cancels any sign-in fetch or request still running; the new container lets
        // later calls to loadSignInfo or requestSignIn still subscribe.
        if (disposables.size() > 0) {
            disposables.dispose();
            disposables = new CompositeDisposable();
        }
    }

    /**
     * Delivers the response on the main thread, where applySignInfo touches views; errors go to
     * Logger.error, and the subscription is tracked so onStop can cancel it.
     */
    public final void loadSignInfo() {
        disposables.add(MainRepository.getInstance()
                .fetchSignInInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((info) -> {
                    applySignInfo(info);
                }, ServiceLocator.get(Logger.class)::error));
    }

    private void applySignInfo(MemberListResult info) throws Exception {
        signedIn = info.getLocked();
        signAdapter.setList(info.getMembers());
        currentDay = info.getTotal();
        // The counter shows currentDay as-is, so a total of 2 reads "2" before today's sign-in.
        SpannableTextBuilder.with(signDayView)
                .append(String.valueOf(currentDay)).setFontSize(31, true).setBold()
                .append(getContext().getString(R.string.app_main_dialog_sign_in_day)).setFontSize(20, true)
                .append(getContext().getString(R.string.app_main_dialog_sign_in_cont)).setBold()
                .create();
        // Already signed: the button is disabled and greyed; otherwise it keeps its layout
        // defaults. Either way it becomes visible here.
        if (signedIn) {
            signButton.setEnabled(false);
            signButton.setText(getContext().getString(R.string.app_activity_family_detail_family_toasty));
            signButton.setBackgroundResource(R.drawable.app_solid_ffd6d6d6_corners_25dp);
        }
        signButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only today's cell, and only while unsigned, sends a request, passing that entry's subtitle
     * through to the listener.
     */
    public void onSignItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (position == currentDay && !signedIn) {
            requestSignIn(signAdapter.getItem(position).getSubtitle());
        }
    }

    public void onSignButtonClick(View view) {
        if (!signedIn) {
            // The button signs in for today whichever cell is shown, using the subtitle of the
            // entry at currentDay.
            requestSignIn(signAdapter.getItem(currentDay).getSubtitle());
        }
    }

    /**
     * Static forwarder that lets code outside the class invoke the private dismiss handler.
     */
    public static void forwardDismissClick(UserSignInDialog userSignInDialog, View view) {
        userSignInDialog.onDismissClick(view);
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    public static void forwardCancelClick(UserSignInDialog userSignInDialog, View view) {
        userSignInDialog.onCancelClick(view);
    }

    private void onCancelClick(View view) {
        cancel();
    }

    /**
     * recordContent is not sent in the request; it is only carried through to onSignInSuccess and
     * the listener.
     */
    public final void requestSignIn(String recordContent) {
        disposables.add(MainRepository.getInstance()
                .fetchSignIn()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    onSignInSuccess(recordContent, result);
                }, ServiceLocator.get(Logger.class)::error));
    }

    /**
     * Updates the flag first, so the rebind of today's cell sees signedIn true. Removing the item
     * click listener stops further cell taps, and notifyItemChanged rebinds only today's cell to
     * show the overlay and drop the highlight and gift background.
     */
    private void onSignInSuccess(String recordContent, ApiResult result) throws Exception {
        signedIn = true;
        ServiceLocator.get(Logger.class).showShort(R.string.app_main_dialog_sign_in_successful);
        signButton.setBackgroundResource(R.drawable.app_solid_ffd6d6d6_corners_25dp);
        signButton.setText(R.string.app_main_dialog_sign_in_already);
        signButton.setEnabled(false);
        signAdapter.getItem(currentDay).setSelected(true);
        signAdapter.setOnItemClickListener(null);
        signAdapter.notifyItemChanged(currentDay);
        // currentDay itself is not advanced, so the counter adds one: a total of 2 now reads 3.
        SpannableTextBuilder.with(signDayView)
                .append(String.valueOf(currentDay + 1)).setFontSize(31, true).setBold()
                .append(getContext().getString(R.string.app_main_dialog_sign_in_day)).setFontSize(20, true)
                .append(getContext().getString(R.string.app_main_dialog_sign_in_cont)).setBold()
                .create();
        dismiss();
        // Runs after the dialog is dismissed, passing the subtitle captured when the request
        // started.
        signInListener.onSignedIn(recordContent);
    }

    public void setSignInListener(SignInListener signInListener) {
        this.signInListener = signInListener;
    }

    public interface SignInListener {
        void onSignedIn(String recordContent);
    }
}
