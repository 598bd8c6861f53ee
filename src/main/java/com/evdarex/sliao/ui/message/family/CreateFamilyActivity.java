/*
 * Lets the user create a family from a cover image and a name. Tapping the avatar first goes
 * through a permission request and then loads media for this activity. A successful pick is
 * converted into `cover` and shown in the avatar view. Confirm checks the cover and then the name
 * before calling the repository. On success the screen closes and opens the new family's detail
 * page using the id the server returned. Every request is disposed on ON_DESTROY, and errors go to
 * the Logger's error method.
 */
package com.evdarex.sliao.ui.message.family;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.CreateBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.MediaUploadInfoConverter;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import app.util.ImageLoader;
import app.inject.ServiceLocator;
import app.media.MediaSourceProvider;
import app.model2.IntRangeItem;
import app.navigation.AppNavigator;
import permission.PermissionHelper;
import app.user2.MainRepository;
import result.ApiResult;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;

public class CreateFamilyActivity extends BaseActivity
{
    public CustomActionBar actionBar;
    public ImageView avatarView;
    public EditText nameInput;
    public Button confirmButton;

    /**
     * Stays null until a pick succeeds, and onConfirmClick will not submit while it is null. Each
     * later successful pick replaces it, so the last pick is what gets sent.
     */
    public IntRangeItem cover;

    @Override
    public int getContentLayoutId()
    {
        return R.layout.app_activity_create_famify;
    }

    @Override
    public int getStatusBarColor()
    {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState)
    {
        super.initBeforeView(savedInstanceState);
        // Hands this activity to the media provider's releaseActivity before any view exists.
        // pickCoverImage later asks the same provider for a source tied to this activity.
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    @Override
    public void initWindow(Bundle savedInstanceState)
    {
        super.initWindow(savedInstanceState);

        actionBar = findViewById(R.id.actionbar);
        avatarView = findViewById(R.id.iv_family_avatar);
        nameInput = findViewById(R.id.et_input_name);
        confirmButton = findViewById(R.id.btn_confirm);

        actionBar.setStyle(getString(R.string.app_activity_family_create));
        avatarView.setOnClickListener(this::onAvatarClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    public void onConfirmClick(View view)
    {
        String name = nameInput.getText().toString();
        // The cover is checked before the name, so if both are missing only the cover message
        // appears. TextUtils.isEmpty rejects only null or "", so a name made of spaces still
        // passes.
        if (cover == null)
        {
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_family_create_cover_empty);
            return;
        }
        if (TextUtils.isEmpty(name))
        {
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_family_create_name_empty);
            return;
        }
        createFamily(name, cover);
    }

    public final void createFamily(String name, IntRangeItem cover)
    {
        // The result is observed on the main thread because onCreateSuccess calls finish and
        // starts navigation. The subscription is dropped at ON_DESTROY, so a response that arrives
        // later never reaches this screen.
        MainRepository
                .getInstance()
                .createFamily(name, cover)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onCreateSuccess, ServiceLocator.get(Logger.class)::error);
    }

    private void onCreateSuccess(CreateBean createBean) throws Exception
    {
        // Finishing first removes this screen from the back stack, and the activity is still
        // usable as the context for the navigation call that follows.
        finish();
        AppNavigator.getInstance().toFamilyDetail(this, createBean.getId());
    }

    public void onAvatarClick(View view)
    {
        checkPermissionThenPick();
    }

    public void checkPermissionThenPick()
    {
        PermissionHelper.requestPermission(this, this::pickCoverImage);
    }

    public void pickCoverImage()
    {
        // Calls onStop here, and the doFinally below pairs it with onStart. doFinally runs after
        // success, after an error, or when the subscription is disposed, so the two calls always
        // come in pairs.
        ServiceLocator.get(StartStopCallback.class).onStop();
        ServiceLocator.get(MediaSourceProvider.class).sourceForActivity(this).loadAllMedia()
                .observeOn(SchedulerProvider.mainThread())

                .doFinally(CreateFamilyActivity::closeCoverPicker)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(CreateFamilyActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onCoverPicked, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Static, so it can be passed as a method reference that holds no reference to the activity.
     */
    public static void closeCoverPicker() throws Exception
    {
        //选择图片之后无论有没有成功都要重新允许
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onCoverPicked(ApiResult<LocalMedia> result) throws Exception
    {
        // A failed or cancelled pick leaves the earlier cover and image as they were.
        if (!result.isSuccess())
        {
            return;
        }
        cover = MediaUploadInfoConverter.toUploadInfo(result.getData());
        ImageLoader.getInstance().loadCoverImage(this, cover.getPath(), avatarView, null);
    }
}
