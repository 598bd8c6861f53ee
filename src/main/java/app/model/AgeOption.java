/*
 * Picker entries for an age filter, each pairing an integer value with its display label, plus a
 * static factory that builds the full list in display order.
 */
package app.model;

import com.blankj.utilcode.util.Utils;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;

import text.StringFormatter;

public class AgeOption implements com.contrarywind.interfaces.IPickerViewData {

    public int value;
    public String label;

    public AgeOption(int value, String label){
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Builds 63 entries: first the "all" entry with value -1, then ages 18 through 79 (the loop
     * stops before 80), each labelled by formatting the age into the app's age string.
     */
    public static List<AgeOption> createAgeOptions(){
        List<AgeOption> ret = new ArrayList<>();
        ret.add(new AgeOption(-1, Utils.getApp().getString(R.string.app_home_user_screen_age_all)));
        for (int age = 18;age < 80;age++){
            ret.add(new AgeOption(age, StringFormatter.format(Utils.getApp().getString(R.string.app_common_format_age), age)));
        }
        return ret;
    }

    @Override
    public String getPickerViewText() {
        return label;
    }
}
