/*
 * Backs a ViewPager2 with a caller-supplied list of fragments. The list is held by reference, so
 * it fixes both the page count and the fragment at each position.
 */
package app.ui.user;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class UserPagerAdapter extends FragmentStateAdapter {
    public List<Fragment> fragments;
    public UserPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<Fragment> fragments) {
        super(fragmentManager, lifecycle);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the existing instance from the list instead of building one. Positions run from
        // 0 to size minus one.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
