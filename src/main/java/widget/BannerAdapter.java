/*
 * Feeds the server's banner list into a carousel of the banner library. The adapter binds each
 * banner's image into the library's image holder. The nested listener, attached to the carousel
 * separately, turns a tap into navigation to that banner's URL through the app navigator. The two
 * share nothing but the banner objects the carousel hands them.
 */
package widget;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

import app.navigation.AppNavigator;
import app.util.ImageLoader;

/**
 * Shows the server's banners (home, moments and messages tabs) as pictures in a carousel.
 */
public class BannerAdapter extends BannerImageAdapter<BannersBean.BannerBean> {

    public BannerAdapter(List<BannersBean.BannerBean> banners) {
        super(banners);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannersBean.BannerBean data, int position, int size) {
        // CENTER_CROP fills the whole slide and crops the overflow, so images of other aspect
        // ratios leave no empty bars.
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().load(holder.imageView.getContext(), data.getImage(), holder.imageView, null);
    }

    /**
     * Opens the page of a tapped banner; a banner without one does nothing.
     */
    public static class BannerClickListener implements OnBannerListener<BannersBean.BannerBean> {
        public final Activity activity;

        public BannerClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void OnBannerClick(BannersBean.BannerBean data, int position) {
            if (!TextUtils.isEmpty(data.getUrl())) {
                AppNavigator.getInstance().openUrl(activity, data.getUrl());
            }
        }
    }
}
