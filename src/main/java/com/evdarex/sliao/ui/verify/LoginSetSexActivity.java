/*
 * Collects a new account's sex, nickname, birthday, optional invitation code and avatar, then
 * registers it through LoginManager. The launch extras or saved state may carry a preset sex,
 * nickname and avatar. With a preset, the avatar is downloaded and uploaded again; without one, a
 * random nickname is fetched for the current sex. Picking a gallery image also uploads it, and
 * both upload paths share pendingRequest, avatarPending and avatarUrl. Confirm first validates the
 * form, then waits in waitForAvatar until any running upload settles before submitProfile
 * registers, and every Rx chain is bound to ON_DESTROY through AutoDispose.
 */
package com.evdarex.sliao.ui.verify;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.LanguageUtils;
import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import io.reactivex.disposables.Disposable;

import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.services.config.beans.DataBean;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.RandomNicknameBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.sliao.util.InputValidator;
import com.evdarex.sliao.util.MediaUploadInfoConverter;
import com.evdarex.sliao.util.TimeUtils;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import keyboard.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;

import toast.ToastUtil;

import app.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.user2.ConfigManager;
import app.user2.MainRepository;

import app.common.AgeUtils;
import app.common.SensitiveWordFilter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import app.api.Logger;
import app.api.MediaTaskManager;
import app.api.StartStopCallback;

import app.inject.ServiceLocator;

import app.upload.FileUploader;
import app.upload.MediaFile;

import app.notify.LoginManager;

import app.media.MediaSourceProvider;

import permission.MessageService;
import permission.PermissionRequest;

import result.ApiResult;

public class LoginSetSexActivity extends BaseActivity {
    /**
     * Bundle keys written by createBundle and onSaveInstanceState and read in initBeforeView;
     * KEY_DEFAULT says whether the other three entries are meant to be used.
     */
    public static final String KEY_DEFAULT = LoginSetSexActivity.class.getName() + ".default";
    public static final String KEY_GENDER = LoginSetSexActivity.class.getName() + ".gender";
    public static final String KEY_NICKNAME = LoginSetSexActivity.class.getName() + ".nickname";
    public static final String KEY_AVATAR = LoginSetSexActivity.class.getName() + ".avatar";

    /**
     * Non-null only when the bundle's KEY_DEFAULT flag was true; while it is set, changing sex
     * never refetches a random nickname.
     */
    public SexArgs args;
    public TextView sexWarnText;
    public ImageView avatarView;
    public RadioGroup sexGroup;
    public EditText nameEdit;
    public TextView birthdayText;
    public TextView refreshNameText;
    public EditText invitationCodeEdit;
    public Button confirmButton;
    /**
     * Epoch millis of the birthday; initWindow seeds it from the default-date string resource and
     * onBirthdayPicked replaces it.
     */
    public Long birthdayMillis;

    /**
     * URL returned by the latest successful avatar upload; it stays empty until one succeeds and
     * keeps its old value when an upload fails.
     */
    public String avatarUrl;
    public boolean isNameChanged = false;
    /**
     * 1 is male, 0 is female and 2 is unset; while it is 2, the confirm button stays disabled and
     * confirming only shows a prompt.
     */
    public int sex = 2;
    /**
     * The avatar download or upload in flight; it is disposed before a new one starts so only the
     * newest result writes avatarUrl.
     */
    public Disposable pendingRequest;
    /**
     * True from the start of an avatar download or upload until its success or error callback;
     * hasAvatar and waitForAvatar read it.
     */
    public boolean avatarPending;
    /**
     * Guards against a second registration while one runs and silences avatar upload errors during
     * that time; onSubmitFinished clears it.
     */
    public boolean submitting;
    /**
     * Emitters parked by waitForAvatar while an upload runs; every upload success or error
     * callback signals each of them with true.
     */
    public final List<SingleEmitter<Boolean>> pendingCallbacks = new ArrayList<>();

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_login_set_sex;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state wins over the launch extras, so a recreated activity keeps the same preset
        // without re-reading the intent.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle.getBoolean(KEY_DEFAULT)) {
            args = new SexArgs();
            args.sex = bundle.getInt(KEY_GENDER);
            args.nickname = bundle.getString(KEY_NICKNAME);
            args.avatar = bundle.getString(KEY_AVATAR);
        }
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    @Override
    public void onBackPressed() {
        //禁用返回键
        moveTaskToBack(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors initBeforeView: writing false when there is no preset keeps a restored activity
        // on the random-nickname path.
        if (args == null) {
            outState.putBoolean(KEY_DEFAULT, false);
        } else {
            outState.putBoolean(KEY_DEFAULT, true);
            outState.putInt(KEY_GENDER, args.sex);
            outState.putString(KEY_NICKNAME, args.nickname);
            outState.putString(KEY_AVATAR, args.avatar);
        }
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        sexWarnText = findViewById(R.id.tv_sex_warn);
        avatarView = findViewById(R.id.iv_avatar);
        sexGroup = findViewById(R.id.rg_sex);
        nameEdit = findViewById(R.id.et_name);
        birthdayText = findViewById(R.id.tv_time);
        refreshNameText = findViewById(R.id.tv_refresh_name);
        invitationCodeEdit = findViewById(R.id.et_invitation_code);
        confirmButton = findViewById(R.id.btn_confirm);

        avatarView.setOnClickListener(this::onAvatarClick);

        // The cached config may be null; then no default head is shown here or on later sex
        // changes.
        ConfigBean config = ConfigManager.getInstance().getCachedApiConfig();
        if (config != null) {
            ImageLoader.getInstance().loadUrl(this, config.getDefaultMaleHead(), avatarView, null);
        }

        //设置默认出生日期
        birthdayMillis = TimeUtils.parseDateToCalendar(getString(R.string.app_login_set_sex_set_your_start_data)).getTimeInMillis();
        // The listener captures this config snapshot, so sex changes pick default heads from the
        // same object loaded above.
        sexGroup.setOnCheckedChangeListener((group, checkedId) -> onSexChecked(config, group, checkedId));
        birthdayText.setOnClickListener(this::onBirthdayClick);
        // Every edit runs through filterNameInput, which tracks isNameChanged, and the watcher
        // below re-evaluates the confirm button after each change.
        nameEdit.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> filterNameInput(source, start, end, dest, dstart, dend)});
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        confirmButton.setOnClickListener(this::onConfirmClick);
        refreshNameText.setOnClickListener(this::onRefreshNameClick);

        if (args != null) {
            sex = args.sex;
            if (args.sex == 1) {
                sexGroup.check(R.id.btn_male);
            } else if (args.sex == 0) {
                sexGroup.check(R.id.btn_female);
            }
            nameEdit.setText(args.nickname);
            // setText passed through the name filter and set the flag, so it is cleared to treat
            // the preset nickname as unedited.
            isNameChanged = false;
            if (!TextUtils.isEmpty(args.avatar)) {
                ImageLoader.getInstance().loadUrl(this, args.avatar, avatarView, null);
                // Starting the download and upload marks avatarPending, so later sex changes keep
                // this avatar instead of a default head.
                loadAvatarFromUrl(args.avatar);
                updateConfirmButton();
            }
        } else {
            // Without a preset, sex is still 2 here, so the first random nickname is requested for
            // the unset value.
            requestRandomNickname(sex);
        }
    }

    private void onAvatarClick(View v) {
        requestStoragePermission();
    }

    /**
     * Example: tapping female with no avatar pending or uploaded sets sex to 0, loads the default
     * female head and, if the name is unedited and there is no preset, fetches a female random
     * nickname.
     */
    private void onSexChecked(ConfigBean config, RadioGroup group, int checkedId) {
        sexWarnText.setVisibility(View.VISIBLE);
        if (checkedId == R.id.btn_male) {
            sex = 1;
            // hasAvatar is true while an upload runs or after one succeeded, so a chosen image is
            // never replaced by a default head.
            if (!hasAvatar() && config != null) {
                ImageLoader.getInstance().loadUrl(this, config.getDefaultMaleHead(), avatarView, null);
            }
        } else if (checkedId == R.id.btn_female) {
            sex = 0;
            if (!hasAvatar() && config != null) {
                ImageLoader.getInstance().loadUrl(this, config.getDefaultFemaleHead(), avatarView, null);
            }
        } else {
            sex = 2;
        }
        // The nickname is refetched for the new sex only while the flag is clear and no name
        // came with the login (args).
        if (!isNameChanged && args == null) {
            requestRandomNickname(sex);
        }
        updateConfirmButton();
    }

    private void onBirthdayClick(View v) {
        showBirthdayPicker();
    }

    private CharSequence filterNameInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null keeps the input as typed. The flag turns true whenever non-empty text
        // enters the field and false on pure deletions. setText also passes through filters, so a
        // loaded random nickname sets it too, until onNicknameLoaded clears it.
        isNameChanged = !TextUtils.isEmpty(source);
        return null;
    }

    /**
     * The checks run in a fixed order and each failure shows one message and returns. An empty
     * invitation code is allowed; a non-empty one must pass isSixDigitNumber. A birthday that
     * makes calcAge return 17 is rejected.
     */
    private void onConfirmClick(View v) {
        if (sex == 2) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_set_sex_set_your_sex);
            return;
        }
        String nickname = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_set_sex_set_your_name);
            return;
        }
        if (SensitiveWordFilter.getInstance().containsSensitiveWord(nickname)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_input_sensitive_word);
            return;
        }
        if (birthdayMillis == null) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_set_sex_set_your_date);
            return;
        }
        int age = AgeUtils.calcAge(birthdayMillis);
        if (age < 18) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_set_sex_set_your_date_err);
            return;
        }
        String invitationCode = invitationCodeEdit.getText().toString();
        if (!TextUtils.isEmpty(invitationCode) && !InputValidator.isSixDigitNumber(invitationCode)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_set_sex_set_invitation_code_error);
            return;
        }
        // This check comes after validation, so a second tap still shows validation messages but
        // never starts a second registration.
        if (submitting) {
            return;
        }
        submitting = true;
        // Pairs with the onStart in onSubmitFinished, which doFinally runs on success, error or
        // disposal.
        ServiceLocator.get(StartStopCallback.class).onStop();
        // The Single emits true at once when no upload is pending, otherwise after the upload
        // callback; submitProfile then runs on the main thread with the nickname and code captured
        // at tap time.
        createSubmitObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onSubmitFinished)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        ready -> submitProfile(nickname, invitationCode, ready),
                        ServiceLocator.get(Logger.class)::error
                );
    }

    private void onRefreshNameClick(View v) {
        requestRandomNickname(sex);
    }

    /**
     * Stores the millis straight from the Date; the formatted text is for display, and
     * showBirthdayPicker parses that text back to preselect the date.
     */
    private void onBirthdayPicked(Date date, View v) {
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.app_common_date_format), LanguageUtils.getSystemLanguage());
        String time = sdf.format(date);
        birthdayMillis = date.getTime();
        birthdayText.setText(time);
        updateConfirmButton();
    }

    /**
     * Used as the doFinally action of the media load in onStoragePermissionResult, pairing its
     * onStart with the onStop called there.
     */
    public static void hideLoadingDialog() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        KeyboardUtils.restoreWindow(getWindow());
    }

    /**
     * With a null start and now as the end, the picker cannot select future dates.
     */
    public final void showBirthdayPicker() {
        Calendar endDate = Calendar.getInstance();
        TimePickerView pvTime = new TimePickerBuilder(this, this::onBirthdayPicked)
                .setRangDate(null, endDate)//起始终止年月日设定
                .build();
        // Before any pick, birthdayMillis was seeded from the same resource string, so this
        // reopens on the default date; after a pick it reopens on the shown date.
        Calendar defaultCal = TimeUtils.parseDateToCalendar(
                birthdayMillis == null ? getString(R.string.app_login_set_sex_set_your_start_data) : birthdayText.getText().toString());
        //滚动到已选或默认日期
        pvTime.setDate(defaultCal);
        pvTime.show();
    }

    public final void requestRandomNickname(int sex) {
        //主线程回调，页面销毁时自动解除订阅
        MainRepository.getInstance()
                .fetchRandomNickname(sex)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        this::onNicknameLoaded,
                        ServiceLocator.get(Logger.class)::error
                );
    }

    /**
     * setText runs the name filter, which sets isNameChanged; clearing it afterwards lets the next
     * sex change fetch a fresh nickname.
     */
    private void onNicknameLoaded(RandomNicknameBean rnb) throws Exception {
        nameEdit.setText(rnb.getNickname());
        isNameChanged = false;
    }

    public final void requestStoragePermission() {
        ServiceLocator.get(MessageService.class)
                .requestPermission(new PermissionRequest("STORAGE", true, false))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        this::onStoragePermissionResult,
                        Throwable::printStackTrace
                );
    }

    /**
     * On grant, all media are loaded through the provider for this activity and the result goes to
     * onImagePicked; on denial only a toast is shown.
     */
    private void onStoragePermissionResult(Boolean succeed) throws Exception {
        if (succeed) {
            ServiceLocator.get(StartStopCallback.class).onStop();
            ServiceLocator.get(MediaSourceProvider.class)
                    .sourceForActivity(this)
                    .loadAllMedia()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(LoginSetSexActivity::hideLoadingDialog)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(
                            this::onImagePicked,
                            ServiceLocator.get(Logger.class)::error
                    );
        } else {
            ToastUtil.getInstance().show("请赋予权限才可继续操作哦~");
        }
    }

    /**
     * An unsuccessful result is ignored. Otherwise the data is cast to LocalMedia, the local file
     * is previewed at once and then uploaded.
     */
    private void onImagePicked(ApiResult localMedia) throws Exception {
        if (!localMedia.isSuccess()) {
            return;
        }
        MediaFile uploadInfo = MediaUploadInfoConverter.toUploadInfo((LocalMedia) localMedia.getData());
        ImageLoader.getInstance().loadFile(this, uploadInfo.getPath(), avatarView, null);
        startUpload(uploadInfo);
    }

    /**
     * Starts disabled and grey, then enables only when sex is set, the trimmed name is non-empty
     * and a birthday text is shown. The seeded birthdayMillis alone does not enable it, because
     * the text stays empty until a date is picked.
     */
    public final void updateConfirmButton() {
        confirmButton.setEnabled(false);
        confirmButton.setBackgroundResource(R.drawable.app_solid_5eb1b1b1_corners_22dp);
        if (sex == 2) {
            return;
        }
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            return;
        }
        if (birthdayText.getText().toString().isEmpty()) {
            return;
        }
        confirmButton.setEnabled(true);
        confirmButton.setBackgroundResource(R.drawable.app_splash_experience_btn_bg);
    }

    public final void startUpload(MediaFile uploadInfo) {
        // Disposing the old request keeps a late result from overwriting avatarUrl or clearing
        // avatarPending for the newer upload.
        if (pendingRequest != null) {
            pendingRequest.dispose();
        }
        avatarPending = true;
        pendingRequest = ServiceLocator.get(FileUploader.class)
                .uploadFile(uploadInfo, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        uploadUrl -> onUploadSuccess(uploadUrl),
                        throwable -> onUploadError(throwable)
                );
    }

    //下载远程头像后重新上传
    @SuppressLint("AutoDispose")
    public final void loadAvatarFromUrl(String url) {
        if (pendingRequest != null) {
            pendingRequest.dispose();
        }
        avatarPending = true;
        // Downloads the remote image through MediaTaskManager, uploads the local copy, then calls
        // clearCachedImage with the URL after success, error or disposal. The result goes to the
        // same state as a gallery upload.
        pendingRequest = Single.<String>create(emitter -> downloadAvatar(url, emitter))
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(localPath -> uploadAvatar(localPath))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> clearCachedImage(url))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        uploadUrl -> onAvatarUrlReady(uploadUrl),
                        throwable -> onAvatarError(throwable)
                );
    }

    /**
     * Bridges the task callbacks to the Single: a failure becomes onError and a success emits the
     * local path.
     */
    private void downloadAvatar(String url, SingleEmitter<String> emitter) throws Exception {
        ServiceLocator.get(MediaTaskManager.class).startDownload(url, 1, false, null, new MediaTaskManager.TaskFailureListener() {
            @Override
            public void onFailed(MediaTaskManager mTaskManager, Throwable throwable) {
                emitter.onError(throwable);
            }

            @Override
            public void onSucceeded(MediaTaskManager mTaskManager, String path) {
                emitter.onSuccess(path);
            }
        });
    }

    /**
     * Static so the flatMap above can reference it without touching activity state.
     */
    public static SingleSource<String> uploadAvatar(String path) throws Exception {
        // The name and type come from the file at path.
        return ServiceLocator.get(FileUploader.class).uploadFile(new MediaFile(path), null);
    }

    /**
     * Subscribes to checkExists for the URL, discarding its value and only printing an error.
     */
    public static void clearCachedImage(String url) throws Exception {
        ServiceLocator.get(MediaTaskManager.class)
                .checkExists(url)
                .subscribe(Functions.emptyConsumer(), Throwable::printStackTrace);
    }

    /**
     * Same effect as onUploadSuccess: stores the URL and releases every emitter parked by
     * waitForAvatar.
     */
    private void onAvatarUrlReady(String uploadUrl) throws Exception {
        pendingRequest = null;
        avatarPending = false;
        avatarUrl = uploadUrl;
        for (SingleEmitter<Boolean> callback : pendingCallbacks) {
            callback.onSuccess(true);
        }
    }

    /**
     * Errors also release the waiters with true, so a pending registration goes on with the
     * previous avatarUrl. While submitting, no error is logged.
     */
    private void onAvatarError(Throwable throwable) throws Exception {
        pendingRequest = null;
        avatarPending = false;
        if (!submitting) {
            ServiceLocator.get(Logger.class).error(throwable);
        }
        for (SingleEmitter<Boolean> callback : pendingCallbacks) {
            callback.onSuccess(true);
        }
    }

    /**
     * Subscribing on the main thread keeps the avatarPending read and the list add on the same
     * thread as the upload callbacks.
     */
    public final Single<Boolean> createSubmitObservable() {
        return Single.<Boolean>create(this::waitForAvatar)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    //头像上传中则等待其完成
    private void waitForAvatar(SingleEmitter<Boolean> emitter) throws Exception {
        // Parks the emitter instead of completing it; an upload callback completes it later.
        if (avatarPending) {
            pendingCallbacks.add(emitter);
            return;
        }
        emitter.onSuccess(true);
    }

    /**
     * The ready value is not used. When the server config forces an avatar, an empty URL or one
     * containing either default avatar file name is refused; for example, a URL ending in
     * defaultavatarman.png only shows a message.
     */
    private void submitProfile(String nickname, String invitationCode, Boolean ready) throws Exception {
        DataBean data = ConfigManager.getInstance().getCachedServerConfig().getData();
        if (data != null
                && Boolean.TRUE.equals(data.getForceAvatar())
                && (StringUtils.isEmpty(avatarUrl) || avatarUrl.contains("defaultavatarman.png") || avatarUrl.contains("defaultavatarwoman.png"))) {
            ServiceLocator.get(Logger.class).info("请先设置您的头像!");
            return;
        }
        // Unused registration fields are passed as null, and an empty invitation code also becomes
        // null.
        LoginManager.getInstance().register(
                this,
                nickname,
                sex,
                avatarUrl,
                null,
                null,
                birthdayMillis,
                null,
                null,
                TextUtils.isEmpty(invitationCode) ? null : invitationCode
        );
    }

    /**
     * Runs as doFinally, so the guard resets and onStart runs whether registration succeeded,
     * failed or the chain was disposed.
     */
    private void onSubmitFinished() throws Exception {
        submitting = false;
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onUploadSuccess(String uploadUrl) throws Exception {
        pendingRequest = null;
        avatarPending = false;
        avatarUrl = uploadUrl;
        for (SingleEmitter<Boolean> callback : pendingCallbacks) {
            callback.onSuccess(true);
        }
    }

    /**
     * Same handling as onAvatarError, for uploads of gallery images.
     */
    private void onUploadError(Throwable throwable) throws Exception {
        pendingRequest = null;
        avatarPending = false;
        if (!submitting) {
            ServiceLocator.get(Logger.class).error(throwable);
        }
        for (SingleEmitter<Boolean> callback : pendingCallbacks) {
            callback.onSuccess(true);
        }
    }

    /**
     * True while any avatar upload runs or once an uploaded URL exists; onSexChecked uses it to
     * avoid replacing the avatar with a default head.
     */
    public final boolean hasAvatar() {
        return avatarPending || !TextUtils.isEmpty(avatarUrl);
    }

    /**
     * An empty avatar is left out, so initBeforeView reads null and skips the download and upload
     * step.
     */
    public static Bundle createBundle(int sex, String nickname, String avatar) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_DEFAULT, true);
        bundle.putInt(KEY_GENDER, sex);
        bundle.putString(KEY_NICKNAME, nickname);
        if (!TextUtils.isEmpty(avatar)) {
            bundle.putString(KEY_AVATAR, avatar);
        }
        return bundle;
    }

    /**
     * KEY_DEFAULT false leaves args null, so the screen starts unset and fetches a random
     * nickname.
     */
    public static Bundle createDefaultBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_DEFAULT, false);
        return bundle;
    }

    /**
     * Preset values carried through the bundle; sex follows the same 1 and 0 convention as the sex
     * field.
     */
    public static class SexArgs {
        public int sex;
        public String nickname;
        public String avatar;

    }
}
