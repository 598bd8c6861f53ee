package item;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * A row of a price picker: its name, time and whether it is verified. The picker shows the name.
 */
public class PickerItem implements IPickerViewData {

    public boolean verified;
    public String name;
    public long time;

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
