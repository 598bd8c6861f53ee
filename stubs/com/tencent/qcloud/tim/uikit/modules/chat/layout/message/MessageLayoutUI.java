// Stand-in for the chat UI kit's MessageLayoutUI: the message list view (a RecyclerView) and the
// Properties that its rows read (font sizes and colours, tip bubble).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MessageLayoutUI extends RecyclerView {
    public final Properties properties = Properties.getInstance();

    public MessageLayoutUI(Context context) {
        this(context, null);
    }

    public MessageLayoutUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public Properties getProperties() {
        return properties;
    }

    /** Display settings shared by all message rows. Sizes are in sp. */
    public static final class Properties {
        private static final Properties INSTANCE = new Properties();

        public int chatContextFontSize = 15;
        public int leftChatContentFontColor = Color.BLACK;
        public int rightChatContentFontColor = Color.BLACK;
        public Drawable tipsMessageBubble = new ColorDrawable(0x33000000);
        public int tipsMessageFontColor = Color.WHITE;
        public int tipsMessageFontSize = 12;
        /** Time row bubble, colour and size; null or 0 keeps the layout's default. */
        public Drawable chatTimeBubble;
        public int chatTimeFontColor;
        public int chatTimeFontSize;

        public static Properties getInstance() {
            return INSTANCE;
        }

        public int getChatContextFontSize() {
            return chatContextFontSize;
        }

        public int getLeftChatContentFontColor() {
            return leftChatContentFontColor;
        }

        public int getRightChatContentFontColor() {
            return rightChatContentFontColor;
        }

        public Drawable getTipsMessageBubble() {
            return tipsMessageBubble;
        }

        public int getTipsMessageFontColor() {
            return tipsMessageFontColor;
        }

        public int getTipsMessageFontSize() {
            return tipsMessageFontSize;
        }

        public Drawable getChatTimeBubble() {
            return chatTimeBubble;
        }

        public int getChatTimeFontColor() {
            return chatTimeFontColor;
        }

        public int getChatTimeFontSize() {
            return chatTimeFontSize;
        }
    }
}
