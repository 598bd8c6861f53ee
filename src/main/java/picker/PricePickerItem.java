package picker;

import com.contrarywind.interfaces.IPickerViewData;

import model.ChatPriceSetting;

/**
 * A chat price as a picker row; the picker shows its label.
 */
public class PricePickerItem extends ChatPriceSetting.PriceItem implements IPickerViewData {

    @Override
    public String getPickerViewText() {
        return label;
    }
}
