// Stand-in for the Tencent IM SDK's V2TIMMergerElem: a forwarded bundle of messages, shown by its
// title and abstract lines.
package com.tencent.imsdk.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMergerElem extends V2TIMElem {
    public String title = "";
    public List<String> abstractList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public List<String> getAbstractList() {
        return abstractList;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", V2TIMMessage.V2TIM_ELEM_TYPE_MERGER).put("title", title)
                .put("abstracts", new JSONArray(abstractList));
    }
}
