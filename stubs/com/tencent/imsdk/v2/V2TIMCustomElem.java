// Stand-in for the Tencent IM SDK's V2TIMCustomElem: a message element holding app-defined bytes.
package com.tencent.imsdk.v2;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a custom element's data, description and extension, and writes them as relay JSON with
 * both byte arrays in unwrapped Base64.
 */
public class V2TIMCustomElem extends V2TIMElem {
    public byte[] data = new byte[0];
    public String description = "";
    public byte[] extension = new byte[0];

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getExtension() {
        return extension;
    }

    public void setExtension(byte[] extension) {
        this.extension = extension;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM)
                .put("data", Base64.encodeToString(data, Base64.NO_WRAP))
                .put("desc", description)
                .put("ext", Base64.encodeToString(extension, Base64.NO_WRAP));
    }
}
