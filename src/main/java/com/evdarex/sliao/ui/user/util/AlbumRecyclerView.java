/*
 * A RecyclerView that, after each normal layout pass, also places an optional TextView at a fixed
 * position; the TextView is supplied through setDeleteAlbumTV, and nothing extra happens while it
 * is null.
 */
package com.evdarex.sliao.ui.user.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

public class AlbumRecyclerView extends RecyclerView {

    public TextView deleteAlbumTV;

    protected AlbumRecyclerView() {
        super(null);
    }

    public AlbumRecyclerView(Context context) {
        super(context);
    }

    public AlbumRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDeleteAlbumTV(TextView deleteAlbumTV) {
        this.deleteAlbumTV = deleteAlbumTV;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed,l,t,r,b);
        if(deleteAlbumTV!=null){
            // View.layout takes coordinates in the TextView's own parent, so this gives a strip
            // 375dp wide and 50dp tall (from 20dp to 70dp), whatever size this RecyclerView has.
            deleteAlbumTV.layout(0,DensityUtils.dpToPx(20),DensityUtils.dpToPx(375),DensityUtils.dpToPx(70));
        }
    }
}
