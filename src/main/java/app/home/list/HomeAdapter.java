/*
 * Multi-type home list adapter. The constructor maps three view types to layouts, and convert
 * dispatches each row by its view type to bindUserInfo or bindBanner, which subclasses implement.
 * Both user types share bindUserInfo along with the item's selection state. The payload is cast to
 * UserProfile or TaskItem according to the type, so a mismatched payload throws
 * ClassCastException. A view type with no case binds nothing.
 */
package app.home.list;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import app.model.ListItem;
import app.model2.UserProfile;
import app.task.TaskItem;

import java.util.ArrayList;

public abstract class HomeAdapter extends BaseMultiItemQuickAdapter<ListItem, BaseViewHolder> {
    public static final int HOME_ITEM_USER_MAN = 0;
    public static final int HOME_ITEM_BANNER = 1;
    public static final int HOME_ITEM_USER_WOMEN = 3;

    public HomeAdapter() {
        super(new ArrayList<>());
        addItemType(HOME_ITEM_USER_MAN,R.layout.app_item_home_user_info);
        addItemType(HOME_ITEM_BANNER,R.layout.app_item_home_task_banner);
        addItemType(HOME_ITEM_USER_WOMEN,R.layout.app_item_home_user_info_women);
    }

    @Override
    public void convert(BaseViewHolder helper, ListItem item) {
        int viewType=helper.getItemViewType();
        switch (viewType)
        {
            case HomeAdapter.HOME_ITEM_USER_MAN:
            case HomeAdapter.HOME_ITEM_USER_WOMEN:
                bindUserInfo(helper,item.isSelected(),(UserProfile) item.getPayload());
                break;
            case HomeAdapter.HOME_ITEM_BANNER:
                bindBanner(helper,(TaskItem) item.getPayload());
                break;
        }
    }

    public abstract void bindBanner(BaseViewHolder holder, TaskItem item);
    public abstract void bindUserInfo(BaseViewHolder holder, boolean selected, UserProfile item);
}
