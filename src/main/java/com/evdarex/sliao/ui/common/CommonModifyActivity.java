/*
 * Shows a one-field editing screen whose layout, length limit and save behaviour are all chosen by
 * an integer mode from the launch Bundle. createArguments builds that Bundle. initBeforeView reads
 * it back, or reads the saved state written by onSaveInstanceState. initWindow then binds the
 * views and sets up either the one-line nameInput or the multi-line contextInput for that mode. On
 * save, text modes return the trimmed text through setResult and finish. Price modes 5 to 7 first
 * check the value against the range fetched by loadPriceRange, send it to MainRepository, and
 * finish only after that call succeeds.
 */
package com.evdarex.sliao.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.InfoBean;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.inject.ServiceLocator;
import app.api.Logger;
import result.ApiResult;
import app.user2.MainRepository;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import text.StringFormatter;

/**
 * 通用的输入界面
 */
public class CommonModifyActivity extends BaseActivity {
    /**
     * Bundle key for the mode. Prefixing all three keys with the class name keeps them from
     * clashing with other extras in the same Intent.
     */
    public static final String requestCodeKey = CommonModifyActivity.class.getName() + ".req_code";

    /**
     * 输入模式，决定界面布局和保存时的处理方式
     */
    public int mode;
    public static final  String titleKey = CommonModifyActivity.class.getName() + ".title";
    public static final String dataKey = CommonModifyActivity.class.getName() + ".data";

    /**
     * Title passed at launch. Modes 8 to 13 show it as the screen title. Modes 3, 4 and 5 to 7 use
     * it as the extra key of the returned text.
     */
    public String titleText;

    public ImageView returnButton;
    /**
     * Text used to prefill the field; null leaves the field empty and the counters start at 0.
     */
    public String initialText;
    public EditText nameInput;
    public ImageView clearButton;
    public EditText contextInput;
    public LinearLayout activeTitleLayout;
    public LinearLayout inputContextLayout;
    public TextView titleView;
    public TextView saveView;
    public TextView textCountView;
    public TextView inputExplainView;
    public TextView smallTextCountView;
    public TextView titleTextView;

    /**
     * 当前输入框允许的最大字数
     */
    public int maxLength;

    /**
     * 价格区间，未加载时为 null
     */
    public InfoBean priceRange;

    /**
     * Puts the mode, title and initial text under the keys that initBeforeView reads from the
     * Intent extras, so this Bundle has to reach the Activity as its extras.
     */
    public static Bundle createArguments(int mode,
                                         String title,
                                         String data) {
        final Bundle args = new Bundle();
        args.putInt(requestCodeKey, mode);
        args.putString(titleKey, title);
        args.putString(dataKey, data);
        return args;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_find_party_modify;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle bundle;
        // A recreated instance reads the same three keys from the saved state, so it rebuilds the
        // same mode it had before.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getExtras();
        }
        // getInt gives 0 when the key is missing; 0 matches no case, so the default layout is
        // used.
        mode = bundle.getInt(requestCodeKey);
        titleText = bundle.getString(titleKey);
        initialText = bundle.getString(dataKey);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the launch values are saved, so initBeforeView can rebuild the same mode and
        // prefill after recreation.
        outState.putInt(requestCodeKey, mode);
        outState.putString(titleKey, titleText);
        outState.putString(dataKey, initialText);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        returnButton = findViewById(R.id.iv_return);
        nameInput = findViewById(R.id.et_modify_name);
        clearButton = findViewById(R.id.iv_modify_clear);
        contextInput = findViewById(R.id.et_modify_context);
        activeTitleLayout = findViewById(R.id.ll_active_title);
        inputContextLayout = findViewById(R.id.ll_input_context);
        titleView = findViewById(R.id.tv_title);
        saveView = findViewById(R.id.tv_save);
        textCountView = findViewById(R.id.tv_txt_num);
        inputExplainView = findViewById(R.id.tv_input_explain);
        smallTextCountView = findViewById(R.id.tv_small_txt_num);
        titleTextView = findViewById(R.id.tv_title_txt);

        // Each mode chooses which input layout is visible, plus the title, hint, input type and
        // length filter. A LengthFilter drops characters past its limit, so in mode 1 a 16th typed
        // character is not inserted.
        switch (mode) {
            case 1:
                activeTitleLayout.setVisibility(View.VISIBLE);
                inputContextLayout.setVisibility(View.GONE);
                titleView.setText(R.string.app_find_party_title);
                // maxLength is not set in this mode and keeps its default 0; only this
                // 15-character filter limits the field.
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                if (initialText != null) {
                    nameInput.setText(initialText);
                    clearButton.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                maxLength = 150;
                activeTitleLayout.setVisibility(View.GONE);
                inputContextLayout.setVisibility(View.VISIBLE);
                titleView.setText(R.string.app_find_party_context);
                contextInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                if (initialText != null) {
                    contextInput.setText(initialText);
                }
                // The counter starts at the prefilled length, so a 20-character initialText shows
                // 20/150.
                textCountView.setText(StringFormatter.format("%d/%d", contextInput.getText().length(), maxLength));
                break;
            case 3:
                activeTitleLayout.setVisibility(View.VISIBLE);
                inputContextLayout.setVisibility(View.GONE);
                titleView.setText(R.string.app_room_setting_slogan);
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                if (initialText != null) {
                    nameInput.setText(initialText);
                    clearButton.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                maxLength = 30;
                activeTitleLayout.setVisibility(View.GONE);
                inputContextLayout.setVisibility(View.VISIBLE);
                titleView.setText(R.string.app_room_setting_context);
                contextInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                if (initialText != null) {
                    contextInput.setText(initialText);
                    // The counter is set here only when there is initial text; otherwise the label
                    // keeps its layout text until the first edit.
                    textCountView.setText(StringFormatter.format("%d/%d", initialText.length(), maxLength));
                }
                break;
            case 5:
                activeTitleLayout.setVisibility(View.VISIBLE);
                inputContextLayout.setVisibility(View.GONE);
                inputExplainView.setVisibility(View.VISIBLE);
                // Starts the async fetch of the price range. Until it arrives, priceRange stays
                // null and the submit methods send the value without a range check.
                loadPriceRange();
                // Numeric keyboard, because the submit step parses the text with Long.parseLong.
                nameInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                titleView.setText(R.string.app_activity_recharge_setting_letter_price_title);
                nameInput.setHint(R.string.app_activity_recharge_setting_please_input_price);
                // Sixteen digits is at most 9999999999999999, which still fits in a long, so
                // parsing cannot overflow.
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                if (initialText != null) {
                    nameInput.setText(initialText);
                    clearButton.setVisibility(View.VISIBLE);
                }
                break;
            case 6:
                activeTitleLayout.setVisibility(View.VISIBLE);
                inputContextLayout.setVisibility(View.GONE);
                inputExplainView.setVisibility(View.VISIBLE);
                loadPriceRange();
                nameInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                titleView.setText(R.string.app_activity_recharge_setting_voice_price_title);
                nameInput.setHint(R.string.app_activity_recharge_setting_please_input_price);
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                if (initialText != null) {
                    nameInput.setText(initialText);
                    clearButton.setVisibility(View.VISIBLE);
                }
                break;
            case 7:
                activeTitleLayout.setVisibility(View.VISIBLE);
                inputContextLayout.setVisibility(View.GONE);
                inputExplainView.setVisibility(View.VISIBLE);
                loadPriceRange();
                nameInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                titleView.setText(R.string.app_activity_recharge_setting_video_price_title);
                nameInput.setHint(R.string.app_activity_recharge_setting_please_input_price);
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                if (initialText != null) {
                    nameInput.setText(initialText);
                    clearButton.setVisibility(View.VISIBLE);
                }
                break;
            case 8:
                activeTitleLayout.setVisibility(View.VISIBLE);
                inputContextLayout.setVisibility(View.GONE);
                inputExplainView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
                smallTextCountView.setVisibility(View.VISIBLE);
                nameInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                titleView.setText(titleText);
                nameInput.setHint(R.string.app_activity_recharge_setting_please_input_sign);
                // Mode 8 ignores initialText, so its counter always starts at 0/6.
                maxLength = 6;
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                smallTextCountView.setText(StringFormatter.format("%d/%d", 0, maxLength));
                break;
            // Case 9 has no break, so after its own setup it runs the block for 10 to 12, which
            // applies the same settings again.
            case 9:
                activeTitleLayout.setVisibility(View.VISIBLE);
                inputContextLayout.setVisibility(View.GONE);
                inputExplainView.setVisibility(View.GONE);
                smallTextCountView.setVisibility(View.VISIBLE);
                nameInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                titleView.setText(titleText);
                nameInput.setHint(R.string.app_activity_recharge_setting_please_input_sign);
                maxLength = 50;
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                smallTextCountView.setText(StringFormatter.format("%d/%d", 0, maxLength));
            case 10:
            case 11:
            case 12:
                activeTitleLayout.setVisibility(View.VISIBLE);
                inputContextLayout.setVisibility(View.GONE);
                inputExplainView.setVisibility(View.GONE);
                smallTextCountView.setVisibility(View.VISIBLE);
                nameInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                titleView.setText(titleText);
                nameInput.setHint(R.string.app_activity_recharge_setting_please_input_sign);
                maxLength = 50;
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                smallTextCountView.setText(StringFormatter.format("%d/%d", 0, maxLength));
                break;
            case 13:
                activeTitleLayout.setVisibility(View.VISIBLE);
                inputContextLayout.setVisibility(View.GONE);
                inputExplainView.setVisibility(View.GONE);
                smallTextCountView.setVisibility(View.VISIBLE);
                nameInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                titleView.setText(titleText);
                nameInput.setHint(R.string.app_activity_recharge_setting_please_input_sign);
                maxLength = 50;
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                // Among modes 10 to 13, only mode 13 prefills the field, so its counter starts at
                // the given length, such as 12/50.
                int length = 0;
                if(initialText != null) {
                    length = initialText.length();
                    nameInput.setText(initialText);
                    clearButton.setVisibility(View.VISIBLE);
                }
                smallTextCountView.setText(StringFormatter.format("%d/%d", length, maxLength));
                break;
            // Any other mode, including 0, gets a plain-text field under the price title and hint,
            // with a 16-character limit.
            default:
                activeTitleLayout.setVisibility(View.VISIBLE);
                inputContextLayout.setVisibility(View.GONE);
                inputExplainView.setVisibility(View.VISIBLE);
                nameInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                titleView.setText(R.string.app_activity_recharge_setting_video_price_title);
                nameInput.setHint(R.string.app_activity_recharge_setting_please_input_price);
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                break;
        }

        // The watchers are attached after the switch has called setText. The prefill therefore
        // triggers neither watcher, which is why each case sets the clear button and counters
        // itself.
        saveView.setOnClickListener(this::onSaveClick);
        returnButton.setOnClickListener(this::onReturnClick);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides and disables the clear button; any text, even spaces, shows
                // and enables it.
                if (!s.toString().isEmpty()) {
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setEnabled(true);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    clearButton.setEnabled(false);
                }
                // Counts the characters of the current text against maxLength, so typing hello in
                // mode 8 shows 5/6.
                smallTextCountView.setText(StringFormatter.format("%d/%d", s.toString().length(), maxLength));
            }
        });
        clearButton.setOnClickListener(this::onClearClick);
        contextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the multi-line counter the same way, so 40 characters in mode 4 show
                // 40/30 only if the filter allowed them; in practice it stops at 30/30.
                textCountView.setText(StringFormatter.format("%d/%d", s.toString().length(), maxLength));
            }
        });
    }


    /**
     * 拉取价格区间
     */
    public final void loadPriceRange(){
        // Fetches the chat price settings on the io scheduler, and the subscription is disposed
        // with the Activity lifecycle. On error the failure is only logged and priceRange stays
        // null.
        MainRepository.getInstance().fetchChatSettingInfo()
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDisposeHelper.bindLifecycle(AndroidLifecycleScopeProvider.from(CommonModifyActivity.this)))
                .subscribe(this::showPriceRange, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * 显示价格区间
     */
    private void showPriceRange(InfoBean config) throws Exception {
        // Fills the explain label with the min and max for this mode's price type. For example, a
        // voice range of 10 to 100 fills the section string with 10 and 100.
        switch (mode){
            case 5:
                inputExplainView.setText(StringFormatter.format(getString(R.string.app_activity_recharge_setting_show_input_section),  config.getGeneral().getMin(), config.getGeneral().getMax()));
                break;
            case 6:
                inputExplainView.setText(StringFormatter.format(getString(R.string.app_activity_recharge_setting_show_input_section),  config.getVoice().getMin(), config.getVoice().getMax()));
                break;
            case 7:
                inputExplainView.setText(StringFormatter.format(getString(R.string.app_activity_recharge_setting_show_input_section),  config.getVideo().getMin(), config.getVideo().getMax()));
                break;
        }
        // Saved for later use by the submit methods, which check the entered value against these
        // bounds.
        this.priceRange = config;

    }

    /**
     * In every mode except 9, blank or whitespace-only input gives RESULT_CANCELED. The extra key
     * for the trimmed text depends on the mode: the passed title for 3 and 4, titleKey for 1, and
     * modify_return_data for 2, 8 and 10 to 13.
     */
    private void onSaveClick(View view) {
        Intent intent;
        switch (mode) {
            case 3:
                if (nameInput.getText().toString().trim().isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    intent = new Intent();

                    // The caller's title string is the extra key here, so the caller must read the
                    // result under the same title it passed in.
                    intent.putExtra(titleText, nameInput.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case 1:
                if (nameInput.getText().toString().trim().isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    intent = new Intent();

                    intent.putExtra(titleKey, nameInput.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case 4:
                if (contextInput.getText().toString().trim().isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    intent = new Intent();
                    intent.putExtra(titleText, contextInput.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case 2:
                if (contextInput.getText().toString().trim().isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    intent = new Intent();
                    intent.putExtra("modify_return_data", contextInput.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            // Price modes close right away only when the input is blank. Otherwise the screen
            // stays open until the submit succeeds, and a range error or failed request leaves it
            // open.
            case 5:
                if (nameInput.getText().toString().trim().isEmpty()) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    submitGeneralPrice(nameInput.getText().toString().trim());
                }
                break;
            case 6:
                if (nameInput.getText().toString().trim().isEmpty()) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    submitVoicePrice(nameInput.getText().toString().trim());
                }
                break;
            case 7:
                if (nameInput.getText().toString().trim().isEmpty()) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    submitVideoPrice(nameInput.getText().toString().trim());
                }
                break;
            case 8:
                String data = nameInput.getText().toString().trim();
                if (data.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Putting the text through a Bundle gives the caller the same
                    // modify_return_data extra as a direct putExtra would.
                    bundle.putString("modify_return_data", data);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case 9:
                String string = nameInput.getText().toString().trim();
                if (!string.isEmpty()){
                    // Mode 9 saves the word through MainRepository and sets no result, so the
                    // caller receives the default RESULT_CANCELED.
                    MainRepository.getInstance().addOwnWord(string);
                }
                finish();
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                if (nameInput.getText().toString().trim().isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    intent = new Intent();

                    intent.putExtra("modify_return_data", nameInput.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
        }
    }

    private void onReturnClick(View view) {
        finish();
    }

    private void onClearClick(View view) {
        // Setting empty text fires the nameInput watcher, which hides the clear button and resets
        // the counter to 0.
        nameInput.setText("");
    }

    /**
     * 修改普通的价格
     */
    public final void submitGeneralPrice(String text) {
        // A value outside the general min and max shows a toast and keeps the screen open. For
        // example, 5 against a range of 10 to 100 is refused.
        if(priceRange != null && (Long.parseLong(text) < priceRange.getGeneral().getMin() || Long.parseLong(text) > priceRange.getGeneral().getMax())){
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out);
            return;
        }
        // The parsed value is sent on the io scheduler. On success returnGeneralPrice hands back
        // the entered text; on failure the error is only logged.
        MainRepository.getInstance().updateGeneralPrice(Long.parseLong(text))
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDisposeHelper.bindLifecycle(AndroidLifecycleScopeProvider.from(CommonModifyActivity.this)))
                .subscribe(result -> returnGeneralPrice(text, result), ServiceLocator.get(Logger.class)::error);
    }
    /**
     * The ApiResult is not inspected; any success returns the original input text under the title
     * key and closes the screen.
     */
    private void returnGeneralPrice(String text, ApiResult result) throws Exception {
        Intent intent = new Intent();
        intent.putExtra(titleText, text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 修改语音价格
     */
    public final void submitVoicePrice(String text) {
        // Same bounds check as for the general price, but against the voice min and max.
        if(priceRange != null && (Long.parseLong(text) < priceRange.getVoice().getMin() || Long.parseLong(text) > priceRange.getVoice().getMax())){
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out);
            return;
        }
        // On success returnVoicePrice returns the text under the title key and finishes; errors
        // are only logged.
        MainRepository.getInstance().updateVoicePrice(Long.parseLong(text))
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDisposeHelper.bindLifecycle(AndroidLifecycleScopeProvider.from(CommonModifyActivity.this)))
                .subscribe(result -> returnVoicePrice(text, result), ServiceLocator.get(Logger.class)::error);
    }
    private void returnVoicePrice(String text, ApiResult result) throws Exception {
        Intent intent = new Intent();
        intent.putExtra(titleText, text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 修改视频价格
     */
    public final void submitVideoPrice(String text) {
        // Same bounds check, but against the video min and max.
        if(priceRange != null && (Long.parseLong(text) < priceRange.getVideo().getMin() || Long.parseLong(text) > priceRange.getVideo().getMax())){
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out);
            return;
        }
        // On success returnVideoPrice returns the text under the title key and finishes; errors
        // are only logged.
        MainRepository.getInstance().updateVideoPrice(Long.parseLong(text))
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDisposeHelper.bindLifecycle(AndroidLifecycleScopeProvider.from(CommonModifyActivity.this)))
                .subscribe(result -> returnVideoPrice(text, result), ServiceLocator.get(Logger.class)::error);
    }
    private void returnVideoPrice(String text, ApiResult result) throws Exception {
        Intent intent = new Intent();
        intent.putExtra(titleText, text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
