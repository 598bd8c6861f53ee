/*
 * Bottom-anchored dialog showing the user's nickname, invite code, a banner image and a QR code.
 * Its buttons share to three targets, copy a share link, or save a picture of the share card.
 * onCreateDialog inflates the layout and binds the views. It then starts three async loads: user
 * info for the invite code, banners for shareImageView, and a QR image for qrImageView. RxJava
 * results are observed on the main thread and disposed by AutoDispose with the fragment's or
 * activity's lifecycle. The share and link buttons use this fragment's own throttled
 * onThrottleClick, while the save button has its own listener that draws the card into a bitmap,
 * asks for storage permission and writes a JPEG under DCIM.
 */
package dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.UserInfoBean;
import com.evdarex.sliao.util.ShareUtil;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import sdk.PaymentManager;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.util.ClipboardUtils;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import dispose.AutoDisposeHelper;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import permission.MessageService;
import permission.PermissionRequest;
import schedulers.SchedulerProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ShareDialog extends DialogFragment implements ThrottleClickListener {
    public TextView friendCircleView;
    public TextView qqView;
    public TextView linkView;
    public TextView codeView;
    public TextView saveView;
    public TextView nicknameView;
    public ImageView qrImageView;
    public TextView weixinView;
    public ImageView shareImageView;
    /**
     * Starts empty and is replaced by setInviteCode once user info arrives. It holds the raw code
     * without the label shown in codeView, and becomes null if the response carries a null code.
     */
    public String inviteCode = "";

    /**
     * Success handler for copyShareLink. It copies the URL, shows the app_mine_copy_text string
     * through Logger.showShort, then dismisses. If the request fails, only Logger.error runs and
     * the dialog stays open.
     */
    private void copyToClipboard(String shareUrl) throws Exception {
        ClipboardUtils.copyText(shareUrl);
        ServiceLocator.get(Logger.class).showShort(R.string.app_mine_copy_text);
        dismiss();
    }

    private void showBanner(BannersBean bannersBean) throws Exception {
        BannersBean.BannerBean[] banners = bannersBean.getBanners();
        // A null or empty banner list hides the image. Otherwise only the first banner is shown,
        // with its top corners rounded by 50 px, and made visible.
        if (banners == null || banners.length <= 0) {
            this.shareImageView.setVisibility(View.GONE);
            return;
        }
        // Takes the first banner's image URL.
        String image = Arrays.asList(banners).get(0).getImage();
        // Corner radius 50 with margin 0. The thumbnail request shows the app_ic_loading mipmap
        // while the banner image is loading.
        RoundedCornersTransformation top = new RoundedCornersTransformation(50, 0, RoundedCornersTransformation.CornerType.TOP);
        Glide.with(this.shareImageView).load(image).transform(top).thumbnail(Glide.with(this.shareImageView).load(R.mipmap.app_ic_loading)).into(this.shareImageView);
        this.shareImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Success handler for the fetchUserInfo call in onCreateDialog. It goes through setInviteCode
     * so that codeView is updated as well as the field.
     */
    private void loadInviteCode(UserInfoBean userInfoBean) throws Exception {
        setInviteCode(userInfoBean.getCode());
    }

    /**
     * Takes no arguments. All content is loaded later, in onCreateDialog.
     */
    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    /**
     * The subscription is tied to this fragment's own lifecycle through
     * AndroidLifecycleScopeProvider.from(this). The success path goes to copyToClipboard and the
     * error path to Logger.error.
     */
    public final void copyShareLink() {
        MainRepository.getInstance().loadUserShareUrl().observeOn(SchedulerProvider.mainThread()).as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this))).subscribe(this::copyToClipboard, ServiceLocator.get(Logger.class)::error);
    }

    public final void loadBanners() {
        // Asks ConfigManager for banners with argument 4. The subscription is scoped to the
        // hosting activity's ON_DESTROY rather than to the fragment, and requireActivity throws if
        // the fragment is not attached.
        ConfigManager.getInstance().fetchBanners(4).observeOn(SchedulerProvider.mainThread()).as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this.requireActivity(), Lifecycle.Event.ON_DESTROY))).subscribe(this::showBanner, ServiceLocator.get(Logger.class)::error);
    }

    public final void loadQrCode(TUser tUser) {
        // Builds the QR image URL from the cached server config's API server plus the user id. A
        // null user falls back to id 0, giving apiServer + "/open/api/mine/code?userId=0".
        String qrUrl = ConfigManager.getInstance().getCachedServerConfig().getData().getApiServer() + "/open/api/mine/code?userId=" + (tUser != null ? tUser.getUserId() : 0L);
        Log.d("QR", "分享QR: " + qrUrl);
        // Turns off both Glide's memory and disk caches, so every call downloads the QR image
        // again. The loading mipmap is shown until it arrives.
        Glide.with(this.qrImageView).load(qrUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(Glide.with(this.qrImageView).load(R.mipmap.app_ic_loading)).into(this.qrImageView);
    }

    @Override // app.util.ThrottleClickListener
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The dialog built by super is not used. An AlertDialog wrapping the inflated layout is
        // returned at the end instead.
        super.onCreateDialog(bundle);
        View contentView = View.inflate(getContext(), R.layout.app_dialog_user_mine_share, null);
        this.weixinView = contentView.findViewById(R.id.tv_weixin);
        this.nicknameView = contentView.findViewById(R.id.tv_user_nickname);
        this.friendCircleView = contentView.findViewById(R.id.tv_friend_circle);
        this.qqView = contentView.findViewById(R.id.tv_qq);
        this.linkView = contentView.findViewById(R.id.tv_link);
        this.saveView = contentView.findViewById(R.id.tv_save);
        this.codeView = contentView.findViewById(R.id.tv_code);
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        // The greeting is written only when a local self user exists. Otherwise the layout's own
        // text stays.
        if (selfUser != null) {
            this.nicknameView.setText("Hi,我是" + selfUser.getNickName());
        }
        // codeView is already bound above, so setInviteCode can write the code as soon as this
        // async result arrives.
        MainRepository.getInstance().fetchUserInfo().observeOn(SchedulerProvider.mainThread()).as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this))).subscribe(this::loadInviteCode, ServiceLocator.get(Logger.class)::error);
        this.shareImageView = contentView.findViewById(R.id.share_img);
        this.qrImageView = contentView.findViewById(R.id.share_img_qr);
        final ImageView imageView = this.shareImageView;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The listener removes itself on the first layout pass, so it runs only once. It then sets
        // the banner height to 40% of the screen height: a 2400 px tall screen gives 960 px, and
        // FIT_XY stretches the image to fill that box.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
            public void onGlobalLayout() {
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = (int) (ShareDialog.this.getResources().getDisplayMetrics().heightPixels * 0.4d);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = height;
                imageView.setLayoutParams(layoutParams);
            }
        });
        if (this.shareImageView != null) {
            loadBanners();
        }
        if (this.qrImageView != null) {
            loadQrCode(selfUser);
        }
        // These four buttons share this fragment's onClick, which goes through the throttle and
        // then onThrottleClick. saveView gets its own listener below.
        this.weixinView.setOnClickListener(this);
        this.friendCircleView.setOnClickListener(this);
        this.qqView.setOnClickListener(this);
        this.linkView.setOnClickListener(this);
        // The share card container. Its drawing is what gets saved as a JPEG.
        final ConstraintLayout constraintLayout = contentView.findViewById(R.id.ll_share_img);
        this.saveView.setOnClickListener(new ThrottleClickListener() {
            private void saveBitmap(Bitmap bitmap, Boolean granted) throws Exception {
                // Writes only when the permission result is Boolean.TRUE. A false or null result
                // falls through to the no-permission debug log at the end.
                if (Boolean.TRUE.equals(granted)) {
                    String packageNameWithUnderscores = ShareDialog.this.requireActivity().getPackageName().replace(".", "_");
                    // Fills the template. YMD becomes the formatted local time, NOW becomes the
                    // current millis mod 1000 without zero padding, and PK becomes the package
                    // name with dots turned into underscores. For example, package a.b with millis
                    // ending in 042 gives a name ending "_42_a_b.jpg".
                    String fileName = "Screenshot_YMD-NOW_PK.jpg".replace("YMD", new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date())).replace("NOW", System.currentTimeMillis() % 1000 + "").replace("PK", packageNameWithUnderscores);
                    String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                    int sdkVersion = Build.VERSION.SDK_INT;
                    // Prefer DCIM/Camera, then DCIM/Screenshots, when the folder exists
                    if (sdkVersion >= Build.VERSION_CODES.Q) {
                        String cameraPath = absolutePath + File.separator + "Camera";
                        if (!new File(cameraPath).exists()) {
                            String screenshotsPath = absolutePath + File.separator + Environment.DIRECTORY_SCREENSHOTS;
                            if (new File(screenshotsPath).exists()) {
                                absolutePath = screenshotsPath;
                            }
                        } else {
                            absolutePath = cameraPath;
                        }
                    }
                    // Below Q, or on Q and above when neither subfolder exists, the file goes
                    // straight into the DCIM root.
                    String filePath = absolutePath + File.separator + fileName;
                    File file = new File(filePath);
                    try {
                        // Saves as JPEG at quality 100. An IOException from opening, writing,
                        // flushing or closing lands in the catch, which logs the path and message
                        // at debug level and skips the scan and the MediaStore insert.
                        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        ServiceLocator.get(Logger.class).info("截图已保存到相册~" + filePath);
                        // Asks the media scanner to index the written file. The completion
                        // callback only logs.
                        MediaScannerConnection.scanFile(ShareDialog.this.requireContext(), new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override // android.media.MediaScannerConnection.OnScanCompletedListener
                            public void onScanCompleted(String path, Uri uri) {
                                Log.d("TAG", "扫描完成后的回调方法: ");
                            }
                        });
                        // On Q and above, also inserts a MediaStore images row with the file's
                        // display name, the JPEG MIME type and DCIM as the relative path. Both
                        // branches return, so the later debug log runs only when permission is
                        // missing.
                        if (sdkVersion >= Build.VERSION_CODES.Q) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_display_name", file.getName());
                            contentValues.put("mime_type", "image/jpeg");
                            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                            ShareDialog.this.requireActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            return;
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        ServiceLocator.get(Logger.class).debug("保存截图失败" + filePath + " " + e.getMessage());
                        return;
                    }
                }
                ServiceLocator.get(Logger.class).debug("保存截图失败,无读写权限");
            }

            @Override // app.util.ThrottleClickListener
            public int getThrottleInterval() {
                return ThrottleClickUtils.defaultThrottleInterval(this);
            }

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ThrottleClickUtils.performThrottleClick(this, view);
            }

            @Override // app.util.ThrottleClickListener
            public void onThrottleClick(View view) {
                // Draws the card into a canvas backed by the view's drawing-cache bitmap now, at
                // click time. The same bitmap is handed to saveBitmap only after the permission
                // result arrives.
                constraintLayout.setDrawingCacheEnabled(true);
                final Bitmap drawingCache = constraintLayout.getDrawingCache();
                Canvas canvas = new Canvas();
                canvas.setBitmap(drawingCache);
                constraintLayout.draw(canvas);
                // Requests STORAGE with both flags false. The result is observed on the main
                // thread and disposed on the activity's ON_DESTROY.
                ServiceLocator.get(MessageService.class).requestPermission(new PermissionRequest("STORAGE", false, false)).observeOn(SchedulerProvider.mainThread()).as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(ShareDialog.this.requireActivity(), Lifecycle.Event.ON_DESTROY))).subscribe(granted -> saveBitmap(drawingCache, granted));
            }
        });
        return new AlertDialog.Builder(requireActivity()).setView(contentView).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Throws if no dialog exists at this point. The window wraps its content's height, fills
        // the width and sits at the bottom, with 40% background dim.
        Dialog dialog = getDialog();
        Objects.requireNonNull(dialog);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        // Uses a transparent window background in place of the default dialog background.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes != null) {
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.dimAmount = 0.4f;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
        }
    }

    @Override // app.util.ThrottleClickListener
    public void onThrottleClick(View view) {
        // Dispatches on view id. Each of the three share ids dismisses first, then starts a share
        // whose failure message is logged at info level and whose success does nothing. tv_link
        // copies the link and dismisses only after the URL arrives. Any other id, including
        // tv_save, which has its own listener, does nothing here.
        int id = view.getId();
        if (id == R.id.tv_weixin) {
            dismiss();
            ShareUtil.shareLinkWithIconToSession(new PaymentManager.ShareCallback() {
                @Override // sdk.PaymentManager.ShareCallback
                public void onFailure(int errorCode, String errorMessage) {
                    ServiceLocator.get(Logger.class).info(errorMessage);
                }

                @Override // sdk.PaymentManager.ShareCallback
                public void onSuccess() {
                }
            });
        } else if (id == R.id.tv_friend_circle) {
            dismiss();
            ShareUtil.shareLinkWithIconToTimeline(new PaymentManager.ShareCallback() {
                @Override // sdk.PaymentManager.ShareCallback
                public void onFailure(int errorCode, String errorMessage) {
                    ServiceLocator.get(Logger.class).info(errorMessage);
                }

                @Override // sdk.PaymentManager.ShareCallback
                public void onSuccess() {
                }
            });
        } else if (id == R.id.tv_qq) {
            dismiss();
            ShareUtil.shareLinkToQQ(requireActivity(), new PaymentManager.ShareCallback() {
                @Override // sdk.PaymentManager.ShareCallback
                public void onFailure(int errorCode, String errorMessage) {
                    ServiceLocator.get(Logger.class).info(errorMessage);
                }

                @Override // sdk.PaymentManager.ShareCallback
                public void onSuccess() {
                }
            });
        } else if (id == R.id.tv_link) {
            copyShareLink();
        }
    }

    /**
     * Stores the code as given and shows it after a label prefix. A null code shows nothing after
     * the label, and before codeView is bound only the field changes.
     */
    public final void setInviteCode(String code) {
        this.inviteCode = code;
        String codeText = "邀请码:" + (code == null ? "" : code);
        if (this.codeView != null) {
            this.codeView.setText(codeText);
        }
    }
}
