/*
 * Links a ViewPager2 to a MagicIndicator by registering a page-change callback that passes the
 * scroll state, scroll offsets and selected position straight to the indicator. The callback is
 * not returned to the caller, so it stays registered on the pager.
 */
package app.indicator;

import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.sliao.magicindicator.MagicIndicator;

public class ViewPagerHelper {

    public static void bind(final MagicIndicator indicator, ViewPager2 viewPager) {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

        });
    }

}
