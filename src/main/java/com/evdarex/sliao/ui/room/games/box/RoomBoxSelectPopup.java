/*
 * Shows a popup with four filter options for room treasure boxes and reports the chosen one
 * through BoxSelectListener. onViewCreated binds the option views and their click handlers. Each
 * handler passes the string resource id of its option's label to the listener, then dismisses the
 * popup.
 */
package com.evdarex.sliao.ui.room.games.box;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xiayueapp.love.R;

import razerdp.basepopup.BasePopupWindow;

public class RoomBoxSelectPopup extends BasePopupWindow {

    public TextView allBoxText;
    public TextView canOpenText;
    public TextView myCreateText;
    public TextView myTryOpenText;
    public BoxSelectListener listener;

    public RoomBoxSelectPopup(Fragment fragment) {
      super(fragment);
      setContentView(R.layout.app_widget_room_treasure_box_popup);
    }
    /**
     * The listener must be set before any option is clicked, since the handlers call it without a
     * null check. The popup is dismissed only after the callback returns.
     */
    private void onMyTryOpenClick(View v) {
        listener.onMyTryOpenSelected(R.string.app_room_dialog_games_box_my_try_open);
        dismiss();
    }
    private void onAllClick(View v){
        listener.onAllSelected(R.string.app_room_dialog_games_box_all);
        dismiss();
    }
    private void onCanOpenClick(View v){
        listener.onCanOpenSelected(R.string.app_room_dialog_games_box_can_open);
        dismiss();
    }
    private void onMyCreateClick(View v){
        listener.onMyCreateSelected(R.string.app_room_dialog_games_box_my_create);
        dismiss();
    }
    public void setListener(BoxSelectListener listener) {
        this.listener = listener;
    }
    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        allBoxText = contentView.findViewById(R.id.tv_all_box);
        canOpenText = contentView.findViewById(R.id.tv_can_open);
        myCreateText = contentView.findViewById(R.id.tv_my_create_box);
        myTryOpenText = contentView.findViewById(R.id.tv_my_try_open);
        allBoxText.setOnClickListener(this::onAllClick);
        canOpenText.setOnClickListener(this::onCanOpenClick);
        myCreateText.setOnClickListener(this::onMyCreateClick);
        myTryOpenText.setOnClickListener(this::onMyTryOpenClick);
    }

    /**
     * selectNum carries a string resource id, not a count or an index, so implementations can show
     * the chosen label directly.
     */
    public interface BoxSelectListener {
        public void onAllSelected(int selectNum) ;
        public void onCanOpenSelected(int selectNum);
        public void onMyCreateSelected(int selectNum);
        public void onMyTryOpenSelected(int selectNum);
    }

}
