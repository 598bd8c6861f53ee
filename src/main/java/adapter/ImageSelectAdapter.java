/*
 * Shows the picked media as a grid, with one trailing add cell while fewer than maxCount items are
 * picked. getItemCount and getItemViewType both derive from data.size(), so the add cell always
 * sits at position data.size(). onBindViewHolder branches on that type: the add cell runs
 * onAddClick, and media cells report taps and delete taps to the two listeners. The adapter never
 * removes an item itself, so any removal is left to deleteClickListener. setList copies the list
 * and redraws, while setData keeps the caller's list and does not redraw.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;

import app.util.ImageLoader;

/**
 * The grid of pictures (and videos) picked for a post, feedback or report, followed by an "add"
 * cell while fewer than the maximum are picked. Each picked cell has a delete button; a video
 * shows its length when the style is 1.
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ItemHolder> {
    /**
     * The view type only tells the add cell from media cells; both types inflate the same layout.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_MEDIA = 1;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(ItemHolder holder, View view, int position);
    }

    /**
     * Used both to inflate cells and to load images.
     */
    public final Context context;
    /**
     * Runs when the "add" cell is tapped.
     */
    public final Runnable onAddClick;
    /**
     * getItemCount reads this list's size on every layout, so changing it without a notify call
     * leaves the grid out of step with it.
     */
    public List<LocalMedia> data = new ArrayList<>();
    /**
     * Once data.size() reaches this, the add cell goes away: with 9, eight items give nine cells
     * (eight plus add) and nine items give nine cells with no add.
     */
    public int maxCount = 9;
    /**
     * Side of a cell in pixels; 0 keeps the layout's size.
     */
    public int itemSize;
    public int addIcon = R.mipmap.app_mine_feed_back_add_image_bg_icon;
    /**
     * Read only for video items; pictures always get an empty label.
     */
    public int style;
    public String label = "";
    public OnItemClickListener itemClickListener;
    public OnDeleteClickListener deleteClickListener;

    public ImageSelectAdapter(Context context, Runnable onAddClick) {
        this.context = context;
        this.onAddClick = onAddClick;
    }

    public List<LocalMedia> getData() {
        return data;
    }

    /**
     * Keeps the caller's list by reference and does not notify, so the grid changes only at the
     * next redraw.
     */
    public void setData(List<LocalMedia> data) {
        this.data = data;
    }

    /**
     * Replaces the items and redraws.
     */
    public void setList(List<LocalMedia> list) {
        // Copying means later changes to the caller's list do not reach the adapter.
        this.data = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the new limit takes effect at the next layout.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSelectMax(int maxCount) {
        setMaxCount(maxCount);
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        // The size is applied in onBindViewHolder, so every cell must be rebound to pick it up.
        notifyDataSetChanged();
    }

    public void setItemWidth(int itemWidth) {
        setItemSize(itemWidth);
    }

    public void setAddIcon(int addIcon) {
        this.addIcon = addIcon;
    }

    /**
     * 0 for pictures only, 1 to show the length of videos.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * The text of the "add" cell.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra cell is the add cell: 3 items under a max of 9 give 4 cells.
        return data.size() < maxCount ? data.size() + 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? TYPE_MEDIA : TYPE_ADD;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_item_image_select, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Skipped when the size is 0 or below, so the layout's own size stays.
        if (itemSize > 0) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            holder.itemView.setLayoutParams(params);
        }
        if (getItemViewType(position) == TYPE_ADD) {
            holder.imageView.setImageResource(addIcon);
            holder.labelText.setText(label);
            holder.deleteView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> onAddClick.run());
            return;
        }
        LocalMedia media = data.get(position);
        ImageLoader.getInstance().load(context, media.getPath(), holder.imageView, null);
        boolean video = PictureMimeType.isHasVideo(media.getMimeType());
        // Cleared for non-video items so that a reused holder does not keep an earlier item's
        // duration.
        holder.labelText.setText(style == 1 && video ? formatDuration(media.getDuration()) : "");
        holder.deleteView.setVisibility(View.VISIBLE);
        holder.deleteView.setOnClickListener(v -> {
            if (deleteClickListener != null) {
                // The position is read at click time, so it follows any moves since binding; it is
                // RecyclerView.NO_POSITION (-1) if the item has already gone from the adapter.
                deleteClickListener.onDeleteClick(holder, v, holder.getBindingAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, holder.getBindingAdapterPosition());
            }
        });
    }

    /**
     * "m:ss" of a length in milliseconds.
     */
    public static String formatDuration(long millis) {
        // Minutes are not capped at 59: 75500 ms gives 75 s and "1:15", 65000 ms gives "1:05", and
        // 3600000 ms gives "60:00".
        long seconds = millis / 1000;
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final ImageView deleteView;
        public final TextView labelText;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            deleteView = itemView.findViewById(R.id.iv_delete);
            labelText = itemView.findViewById(R.id.tv_label);
        }
    }
}
