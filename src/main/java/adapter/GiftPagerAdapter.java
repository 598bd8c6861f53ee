package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiayueapp.love.R;

import java.util.List;

import app.rank.data.RankUserInfo;
import app.util.ImageLoader;

/**
 * The pages of a gift panel (ViewPager2): ten gifts a page in two rows of five. One gift is
 * selected at a time; shop gifts show their price, backpack gifts the count the user owns.
 * Gifts arrive as RankUserInfo (gift id in userId, icon in avatar, name in nickname, price in
 * balance, owned count in time).
 */
public class GiftPagerAdapter extends RecyclerView.Adapter<GiftPagerAdapter.PageHolder> {
    public static final int PAGE_SIZE = 10;
    public static final int COLUMNS = 5;

    public interface GiftPageListener {
        /**
         * The index in the whole gift list.
         */
        void onItemSelected(int index);

        /**
         * The selection's page and its place on the page; {@code pageChanged} is true when the
         * selection moved to another page.
         */
        void onPageChanged(int page, int item, boolean pageChanged);
    }

    public final List<RankUserInfo> gifts;
    public final boolean backpack;
    public int selectedIndex;
    public GiftPageListener listener;

    /**
     * Starts with the gift at {@code page} and {@code item} selected, or the first gift when the
     * list is shorter.
     */
    public GiftPagerAdapter(List<RankUserInfo> gifts, int page, int item, boolean backpack) {
        this.gifts = gifts;
        this.backpack = backpack;
        int index = page * PAGE_SIZE + item;
        selectedIndex = index >= 0 && index < gifts.size() ? index : 0;
    }

    public void setListener(GiftPageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (gifts.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView grid = new RecyclerView(parent.getContext());
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setLayoutManager(new GridLayoutManager(parent.getContext(), COLUMNS));
        return new PageHolder(grid);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        ((RecyclerView) holder.itemView).setAdapter(new GiftGridAdapter(position));
    }

    public final void select(int index) {
        int oldPage = selectedIndex / PAGE_SIZE;
        selectedIndex = index;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(index);
            listener.onPageChanged(index / PAGE_SIZE, index % PAGE_SIZE, oldPage != index / PAGE_SIZE);
        }
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        public PageHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * The gifts of one page.
     */
    public class GiftGridAdapter extends RecyclerView.Adapter<GiftHolder> {
        public final int page;

        public GiftGridAdapter(int page) {
            this.page = page;
        }

        @Override
        public int getItemCount() {
            return Math.min(PAGE_SIZE, gifts.size() - page * PAGE_SIZE);
        }

        @NonNull
        @Override
        public GiftHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GiftHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item_find_gift, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GiftHolder holder, int position) {
            int index = page * PAGE_SIZE + position;
            RankUserInfo gift = gifts.get(index);
            ImageLoader.getInstance().load(holder.itemView.getContext(), gift.getAvatar(), holder.iconView, null);
            holder.nameText.setText(gift.getNickname());
            if (backpack) {
                holder.numText.setText("x" + gift.getTime());
                holder.priceText.setText("");
            } else {
                holder.numText.setText("");
                holder.priceText.setText(String.valueOf(gift.getBalance()));
            }
            holder.itemView.setSelected(index == selectedIndex);
            holder.itemView.setOnClickListener(v -> select(index));
        }
    }

    public static class GiftHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameText;
        public final TextView numText;
        public final TextView priceText;

        public GiftHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_gift);
            nameText = itemView.findViewById(R.id.tv_gift_name);
            numText = itemView.findViewById(R.id.tv_gift_num);
            priceText = itemView.findViewById(R.id.tv_gift_price);
        }
    }
}
