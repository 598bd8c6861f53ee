/*
 * Decides which badge the gift button shows, a discount or a new-gift mark, and forwards the
 * button's clicks. It ties itself to the owner's lifecycle: on create it computes the badge state
 * and registers with the repository client, and on destroy it unregisters. While registered, each
 * BooleanHolder event triggers a full recomputation from MainRepository and SelfRepository, so the
 * event's own value is never read.
 */
package app.chat.input;

import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.sliao.ui.message.widget.DiscountView;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.holder.BooleanHolder;

public class GiftDiscountController {

    public final DiscountView discountView;
    public final ImageView newBadge;

    public GiftDiscountController(
            LifecycleOwner lifecycleOwner,
            View container,
            DiscountView discountView,
            ImageView newBadge,
            View.OnClickListener onClickListener
    ) {
        this.discountView = discountView;
        this.newBadge = newBadge;

        // A lifecycle observer added late still receives the events up to the current state, so
        // ON_CREATE fires even if the owner is already created.
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) this::onLifecycleChanged);

        container.setOnClickListener(new GiftClickListener(onClickListener));
    }

    private void onLifecycleChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            refreshGiftState();

            MainRepository.getInstance().getClient().register(this);
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            MainRepository.getInstance().getClient().unregister(this);
        }
    }

    public static void onGiftClick(View.OnClickListener listener, View v) {
        // The click is recorded before the listener runs, whether or not a listener was supplied.
        MainRepository.getInstance().markGiftEntryClicked();

        if (listener != null) {
            listener.onClick(v);
        }
    }

    public final void refreshGiftState() {
        // With audio enabled, only the new-gift badge shows, whatever the user's profile or the
        // hall config.
        if (MainRepository.getInstance().isAudioEnabled()) {
            discountView.setVisibility(View.GONE);
            newBadge.setVisibility(View.VISIBLE);

            return;
        }

        // The discount is shown only to certified, real-person users of gender 0.
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        if (selfUser != null && selfUser.getGender() == 0) {
            ConfigBean hallConfig = MainRepository.getInstance().getCachedHallConfig();
            boolean isCertified = selfUser.getIsCertified() && selfUser.getIsRealPerson();
            // Example: a discount of 0.8 with a certified, real-person user shows the badge with
            // 0.8. A value of 1.0 or more, a missing config or an uncertified user hides both
            // badges.
            if (hallConfig == null || hallConfig.getGiftFemaleDiscount() >= 1.0f || !isCertified) {
                discountView.setVisibility(View.GONE);
                newBadge.setVisibility(View.GONE);
            } else {
                discountView.setDiscount(hallConfig.getGiftFemaleDiscount());
                discountView.setVisibility(View.VISIBLE);
                newBadge.setVisibility(View.GONE);
            }
        } else {
            discountView.setVisibility(View.GONE);
            newBadge.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIsNewGiftChanged(BooleanHolder event) {
        refreshGiftState();
    }
}
