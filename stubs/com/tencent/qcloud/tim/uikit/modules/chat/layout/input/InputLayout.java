// Stand-in for the chat UI kit's InputLayout as this app extends it: the input box and send button,
// an emoji row, the "more" panel (photo, camera), and a row where the app adds its own buttons.
// What the bar produces goes to the MessageHandler as a MessageInfo.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputLayout extends LinearLayout {
    private static final String[] EMOJIS = {"😀", "😂", "😍", "😘", "😊", "😉", "😎", "😭", "😡", "👍", "👏", "🙏", "❤", "🌹", "🎉", "💪"};

    public final TIMMentionEditText inputText;
    public final Button sendButton;
    public final TextView emojiButton;
    public final TextView moreButton;
    public final LinearLayout customViewsRow;
    public final HorizontalScrollView emojiPanel;
    public final InputMoreLayout moreLayout;
    public MessageHandler messageHandler;
    public OnIconAndVoiceClickListener iconAndVoiceClickListener;
    public boolean audioInputDisabled;
    public boolean captureDisabled;
    public boolean sendFileDisabled;
    public boolean sendPhotoDisabled;
    public boolean videoRecordDisabled;
    /** The intimacy with the peer and the level a call needs, as the chat screen last set them. */
    public double heartValue;
    public Double intimacy;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The kit's input bar is white, so what is typed reads on any chat background.
        setBackgroundColor(Color.WHITE);
        LinearLayout inputRow = new LinearLayout(context);
        inputText = new TIMMentionEditText(context);
        emojiButton = new TextView(context);
        emojiButton.setText("😀");
        emojiButton.setOnClickListener(view -> toggleFaceInput());
        moreButton = new TextView(context);
        moreButton.setText("+");
        moreButton.setOnClickListener(view -> toggleMoreInput());
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(view -> sendText());
        inputRow.addView(inputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(emojiButton);
        inputRow.addView(moreButton);
        inputRow.addView(sendButton);
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        customViewsRow = new LinearLayout(context);
        addView(customViewsRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        emojiPanel = new HorizontalScrollView(context);
        LinearLayout emojiRow = new LinearLayout(context);
        for (String emoji : EMOJIS) {
            TextView item = new TextView(context);
            item.setText(emoji);
            item.setTextSize(24);
            item.setOnClickListener(view -> inputText.append(emoji));
            emojiRow.addView(item);
        }
        emojiPanel.addView(emojiRow);
        emojiPanel.setVisibility(GONE);
        addView(emojiPanel);
        moreLayout = new InputMoreLayout(context);
        moreLayout.setVisibility(GONE);
        addView(moreLayout);
    }

    public TIMMentionEditText getInputText() {
        return inputText;
    }

    public void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    public void setIconAndVoiceClickListener(OnIconAndVoiceClickListener listener) {
        iconAndVoiceClickListener = listener;
    }

    private void sendText() {
        String text = String.valueOf(inputText.getText()).trim();
        if (text.isEmpty() || messageHandler == null) {
            return;
        }
        List<String> mentions = inputText.getMentionIdList();
        messageHandler.sendMessage(mentions.isEmpty() ? MessageInfoUtil.buildTextMessage(text)
                : MessageInfoUtil.buildTextAtMessage(mentions, text));
        inputText.setText("");
        inputText.mentionMap.clear();
    }

    /** Adds "@names " to the input and remembers which users they mention. */
    public void updateInputText(String names, String ids) {
        String mention = TIMMentionEditText.TIM_MENTION_TAG + names + " ";
        inputText.mentionMap.put(mention, ids);
        inputText.append(mention);
        inputText.requestFocus();
    }

    public void addCustomView(View view) {
        customViewsRow.addView(view);
    }

    public void clearCustomViews() {
        customViewsRow.removeAllViews();
    }

    public void toggleFaceInput() {
        moreLayout.setVisibility(GONE);
        emojiPanel.setVisibility(emojiPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    private void toggleMoreInput() {
        emojiPanel.setVisibility(GONE);
        if (moreLayout.getVisibility() == VISIBLE) {
            moreLayout.setVisibility(GONE);
            return;
        }
        // Unlike the kit, whose panel also offers video recording and file actions unless they are
        // disabled, this stub lists only the photo and capture actions, so
        // disableVideoRecordAction and disableSendFileAction change nothing that is shown.
        List<InputMoreActionUnit> actions = new ArrayList<>();
        if (!sendPhotoDisabled) {
            actions.add(action("相册", view -> startSendPhoto()));
        }
        if (!captureDisabled) {
            actions.add(action("拍摄", view -> startCapture()));
        }
        moreLayout.init(actions);
        moreLayout.setVisibility(VISIBLE);
    }

    private static InputMoreActionUnit action(String title, OnClickListener listener) {
        InputMoreActionUnit unit = new InputMoreActionUnit();
        unit.setTitle(title);
        unit.setOnClickListener(listener);
        return unit;
    }

    /** Picks an image from the device and sends it. */
    public void startSendPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        pick(intent);
    }

    /** Takes a photo with the camera and sends it. */
    public void startCapture() {
        pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    private void pick(Intent intent) {
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        PickFragment fragment = new PickFragment();
        fragment.request = intent;
        fragment.inputLayout = this;
        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().add(fragment, "input_pick").commitAllowingStateLoss();
    }

    void onPicked(Intent data) {
        if (data == null || messageHandler == null) {
            return;
        }
        File file = new File(getContext().getCacheDir(), "input_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Uri uri = data.getData();
            Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
            if (uri != null) {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    if (in == null) {
                        return;
                    }
                    in.transferTo(out);
                }
            } else if (thumbnail instanceof Bitmap) {
                ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                return;
            }
        } catch (Exception e) {
            return;
        }
        messageHandler.sendMessage(MessageInfoUtil.buildImageMessage(file.getAbsolutePath()));
    }

    public void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        emojiPanel.setVisibility(GONE);
        moreLayout.setVisibility(GONE);
    }

    /**
     * Unlike the kit's InputLayout, which also hides or shows its voice-input button here, this
     * stub only stores the flag: the stub has no voice button, and nothing in it reads the flag.
     */
    public void disableAudioInput(boolean disable) {
        audioInputDisabled = disable;
    }

    public void disableCaptureAction(boolean disable) {
        captureDisabled = disable;
    }

    public void disableEmojiInput(boolean disable) {
        emojiButton.setVisibility(disable ? GONE : VISIBLE);
    }

    public void disableMoreInput(boolean disable) {
        moreButton.setVisibility(disable ? GONE : VISIBLE);
    }

    public void disableSendFileAction(boolean disable) {
        sendFileDisabled = disable;
    }

    public void disableSendPhotoAction(boolean disable) {
        sendPhotoDisabled = disable;
    }

    public void disableVideoRecordAction(boolean disable) {
        videoRecordDisabled = disable;
    }

    /** Turns the whole bar off (for example, when the peer is blocked). */
    public void disableInput(boolean disable) {
        inputText.setEnabled(!disable);
        sendButton.setEnabled(!disable);
        customViewsRow.setVisibility(disable ? GONE : VISIBLE);
    }

    public void updateIntimacy(double heartValue, Double intimacy) {
        this.heartValue = heartValue;
        this.intimacy = intimacy;
    }

    /** Receives what the bar produces. */
    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    /** Link actions of the chat screen; all optional, the app's screen implements none of them. */
    public interface OnIconAndVoiceClickListener {
        default void onVipClick() {}

        default void onEditSignClick() {}

        default void onWechatSettingClick() {}

        default void onTextLinkClick(long targetUserId, String text) {}

        default void onUserLinkClick(long targetUserId) {}

        default void onWalletClick() {}
    }

    /** A headless fragment that starts the picker and hands its result back. */
    public static class PickFragment extends Fragment {
        public Intent request;
        public InputLayout inputLayout;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                return;
            }
            try {
                startActivityForResult(request, 1);
            } catch (RuntimeException e) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK && inputLayout != null) {
                inputLayout.onPicked(data);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
