package app.model;

/**
 * Generic list row. getItemType() exposes type, and callers must cast payload according to that type.
 */
public class ListItem implements com.chad.library.adapter.base.entity.MultiItemEntity {

    public int type;
    public Object payload;
    public boolean selected;

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isSelected() {
        return selected;
    }
}
