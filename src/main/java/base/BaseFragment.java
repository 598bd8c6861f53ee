package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments: inflates {@link #getLayoutId()}, hands the view to
 * {@link #loadData(View)}, finds views, makes room for the status bar on request and registers
 * with the default event bus on request until the view is destroyed.
 */
public class BaseFragment extends Fragment {

    public boolean eventBusRegistered;

    /**
     * The layout this fragment shows; 0 when the subclass creates its view itself.
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * The view that is moved below the status bar when the status bar is enabled, or null to pad
     * the whole view.
     */
    public View getStatusBarView() {
        return null;
    }

    /**
     * The fragment's header view, if it has one.
     */
    public View getHeaderView() {
        return null;
    }

    /**
     * Whether a child of the given parent may intercept touches; false unless a subclass says so.
     */
    public boolean isChildInterceptable(ViewGroup parent) {
        return false;
    }

    /**
     * Called from onViewCreated with the new view, to bind views and start loading.
     */
    public void loadData(View view) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getLayoutId() != 0) {
            return inflater.inflate(getLayoutId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData(view);
    }

    @Override
    public void onDestroyView() {
        setEventBusEnabled(false);
        super.onDestroyView();
    }

    /**
     * Finds a view in this fragment's view.
     */
    public <T extends View> T findView(int id) {
        return requireView().findViewById(id);
    }

    /**
     * Same as {@link #findView(int)}.
     */
    public <T extends View> T findViewById(int id) {
        return findView(id);
    }

    /**
     * Registers this fragment with the default event bus, or unregisters it.
     */
    public void setEventBusEnabled(boolean enabled) {
        if (enabled && !eventBusRegistered) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        } else if (!enabled && eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
    }

    /**
     * When enabled, moves the status bar view (or the whole view) below the status bar.
     */
    public void setStatusBarEnabled(boolean enabled) {
        if (!enabled || getView() == null) {
            return;
        }
        View statusBarView = getStatusBarView();
        if (statusBarView != null) {
            ImmersionBar.setTitleBar(this, statusBarView);
        } else {
            View view = requireView();
            view.setPadding(view.getPaddingLeft(), ImmersionBar.getStatusBarHeight(this),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * The status bar font this fragment wants (true for dark), or null to leave it to the
     * activity.
     */
    public Boolean isStatusBarDarkFont() {
        return null;
    }

    /**
     * Applies isStatusBarDarkFont to the status bar; does nothing while it is null.
     */
    public void refreshStatusBar() {
        Boolean darkFont = isStatusBarDarkFont();
        if (darkFont != null) {
            ImmersionBar.with(this).statusBarDarkFont(darkFont).init();
        }
    }

    /** Same as {@link #setStatusBarEnabled(boolean)}. */
    public void setImmersionEnabled(boolean enabled) {
        setStatusBarEnabled(enabled);
    }

    /** Same as {@link #setStatusBarEnabled(boolean)}. */
    public void setFitsStatusBar(boolean enabled) {
        setStatusBarEnabled(enabled);
    }

    /** Same as {@link #setStatusBarEnabled(boolean)}. */
    public void setFitStatusBar(boolean enabled) {
        setStatusBarEnabled(enabled);
    }
}
