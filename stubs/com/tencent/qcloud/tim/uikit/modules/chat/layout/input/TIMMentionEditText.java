// Stand-in for the chat UI kit's TIMMentionEditText: the input box; typing "@" asks the listener
// for a member, and the mentioned names map to the user ids sent with the message.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMMentionEditText extends AppCompatEditText {
    public static final String TIM_MENTION_TAG = "@";

    /** Display name ("@name ") to user id. */
    public Map<String, String> mentionMap = new HashMap<>();
    public OnMentionInputListener onMentionInputListener;

    public TIMMentionEditText(Context context) {
        this(context, null);
    }

    public TIMMentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (count == 1 && onMentionInputListener != null
                        && TIM_MENTION_TAG.equals(text.subSequence(start, start + 1).toString())) {
                    onMentionInputListener.onMentionCharacterInput(TIM_MENTION_TAG);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    public void setMentionMap(Map<String, String> map) {
        mentionMap = map;
    }

    /** The ids of the users whose "@name" is still in the text. */
    public List<String> getMentionIdList() {
        List<String> ids = new ArrayList<>();
        String text = String.valueOf(getText());
        for (Map.Entry<String, String> entry : mentionMap.entrySet()) {
            if (text.contains(entry.getKey()) && !ids.contains(entry.getValue())) {
                ids.add(entry.getValue());
            }
        }
        return ids;
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        onMentionInputListener = listener;
    }

    public interface OnMentionInputListener {
        void onMentionCharacterInput(String tag);
    }
}
