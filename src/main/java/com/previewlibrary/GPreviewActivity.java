package com.previewlibrary;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.evdarex.uikit.activity.BaseActivity;
import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's copy of the preview library's screen, built on the app's BaseActivity: pages through
 * the images GPreviewBuilder passed, one ImageView per page, starting at the asked index. The
 * pager lies under the subclass's layout, whose views show over the images.
 */
public class GPreviewActivity extends BaseActivity {
    public List<IThumbViewInfo> imgUrls = new ArrayList<>();
    /** The page shown now. */
    public int currentIndex;
    public ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before the window is made.
        if (getThemeStyle() > 0) {
            setTheme(getThemeStyle());
        }
        super.onCreate(savedInstanceState);
    }

    /** The theme of the preview window; 0 keeps the manifest's theme. */
    public int getThemeStyle() {
        return 0;
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        List<IThumbViewInfo> paths = getIntent().getParcelableArrayListExtra(GPreviewBuilder.KEY_IMAGE_PATHS);
        if (paths != null) {
            imgUrls = paths;
        }
        currentIndex = getIntent().getIntExtra(GPreviewBuilder.KEY_POSITION, 0);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GPreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(view -> transformOut());
                Glide.with(GPreviewActivity.this).load(imgUrls.get(position).getUrl()).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }
        });
        ((ViewGroup) findViewById(android.R.id.content)).addView(viewPager, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.setCurrentItem(currentIndex, false);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public List<IThumbViewInfo> getImgUrls() {
        return imgUrls;
    }

    /** Closes the preview. */
    public void transformOut() {
        finish();
    }
}
