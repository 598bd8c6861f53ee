/*
 * Binds each action unit to a cell inflated from moreItemLayout, filling the icon, the title and
 * the badge visibility. Cells are reused through convertView.
 */
package app.chat.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import res.LayoutIds;
import base.ResIds;

public class MoreItemAdapter extends BaseAdapter {

    public Context context;
    public List<InputMoreActionUnit> items;

    public MoreItemAdapter(Context context, List<InputMoreActionUnit> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position within this adapter's list, which for a grid page is the
        // slice index and not the full-list index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.moreItemLayout, parent, false);
        }
        ImageView tvNum = convertView.findViewById(ResIds.badgeView);
        InputMoreActionUnit item = items.get(position);
        // A non-positive icon or title id leaves that view as it was inflated or recycled.
        if (item.getIconResId() > 0) {
            ((ImageView) convertView.findViewById(ResIds.iconView)).setImageResource(item.getIconResId());
        }
        if (item.getTitleId() > 0) {
            ((TextView) convertView.findViewById(ResIds.titleView)).setText(context.getString(item.getTitleId()));
        }
        // The badge view is optional in the layout; if it is absent, badge handling is skipped.
        if (tvNum != null) {
            if (item.isBadgeVisible()) {
                tvNum.setVisibility(View.VISIBLE);
            } else {
                tvNum.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
