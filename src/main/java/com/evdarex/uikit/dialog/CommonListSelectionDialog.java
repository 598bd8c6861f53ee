/*
 * A bottom-anchored, full-width sheet that lists strings and reports which row was tapped.
 * setupWindow binds the items to a vertical RecyclerView through a BaseQuickAdapter row layout.
 * Tapping a row dismisses the dialog and then calls the ItemListener with the position, while the
 * cancel view only dismisses it.
 */
package com.evdarex.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import uikit.LayoutResIds;
import uikit.ViewResIds;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class CommonListSelectionDialog extends BaseDialog {
    /**
     * The adapter is given this same list object.
     */
    public final List<String> items;
    public ItemListener itemListener;

    public interface ItemListener {
        void onItemSelected(@NonNull CommonListSelectionDialog dialog, int which);
    }

    public CommonListSelectionDialog(@NonNull Activity context, @NonNull List<String> items) {
        super(context);
        this.items = items;
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        // Dismisses first, so the dialog is already closing when the listener runs; with no
        // listener, a tap only closes it.
        dismiss();
        if (itemListener != null) {
            itemListener.onItemSelected(this, position);
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    @Override
    public int getContentLayoutId() {
        return LayoutResIds.dialogListSelection;
    }

    @Override
    public int getGravity() {
        // Together with the MATCH_PARENT width, this anchors the sheet to the bottom edge across
        // the full screen.
        return Gravity.BOTTOM;
    }

    @Override
    public int getWindowWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        RecyclerView itemList = findViewById(ViewResIds.list);
        TextView emptyCancelView = findViewById(ViewResIds.cancel);
        itemList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Each row inflates itemListSelection and shows its string in the itemText view.
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(LayoutResIds.itemListSelection, items) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                helper.setText(ViewResIds.itemText, item);
            }
        };
        adapter.setOnItemClickListener((clickedAdapter, view, position) -> onItemClicked(clickedAdapter, view, position));
        itemList.setAdapter(adapter);
        emptyCancelView.setOnClickListener(this::onCancelClicked);
    }

    public void setItemListener(@Nullable ItemListener itemListener) {
        this.itemListener = itemListener;
    }
}
