package authpage;

import android.app.Activity;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * The carrier one-tap login page of a screen: which page style it uses and whether its privacy
 * box is ticked, kept in step with the screen's own agreement box.
 */
public class AuthPageHelper {

    /**
     * 1 is the full-screen page.
     */
    public final int pageType;
    public final Activity activity;
    public final PhoneNumberAuthHelper authHelper;
    public boolean privacyChecked;

    public AuthPageHelper(int pageType, Activity activity, PhoneNumberAuthHelper authHelper) {
        this.pageType = pageType;
        this.activity = activity;
        this.authHelper = authHelper;
    }

    public static AuthPageHelper create(int pageType, Activity activity, PhoneNumberAuthHelper authHelper) {
        return new AuthPageHelper(pageType, activity, authHelper);
    }

    /**
     * Ticks or clears the page's privacy box; animated asks for the box to be shown changing.
     */
    public void updateAgreement(boolean animated, boolean checked) {
        privacyChecked = checked;
    }
}
