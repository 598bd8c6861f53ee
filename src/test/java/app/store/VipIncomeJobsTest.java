package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.ui.mine.MyIncomeActivity;
import com.evdarex.sliao.ui.mine.MyVipActivity;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.error2.CodedException;
import app.holder.NeedCertifyEvent;
import app.http.HttpClientManager;
import app.http.RequestBuilder;
import app.inject.ServiceLocator;
import app.notify.CertifyDialogManager;
import app.user2.ConfigManager;
import app.user2.LoginManager;
import app.user2.SelfRepository;
import config.ConfigProvider;
import io.reactivex.Single;
import sdk.PaymentManager;

/** VIP and income jobs: buying VIP stays unpaid, withdrawing without certification is refused. */
@RunWith(RobolectricTestRunner.class)
public class VipIncomeJobsTest {

    static final String PHONE = "13900000041";
    static long selfId;

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    static Object result(Single<?> single) {
        Object[] box = {null};
        single.subscribe(v -> box[0] = v, e -> box[0] = e);
        long end = System.currentTimeMillis() + 15000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            AppDriver.sleep(20);
        }
        assertNotNull("no answer in time", box[0]);
        return box[0];
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Single<T> single) {
        Object value = result(single);
        if (value instanceof Throwable) {
            throw new AssertionError((Throwable) value);
        }
        return (T) value;
    }

    /** Logs in once per JVM as WalletJobsTest does (splash config load, SMS-code login). */
    static void login() {
        if (selfId != 0) {
            return;
        }
        app.config.AutoSizeHelper.getInstance().setEnabled(true);
        HttpClientManager.getInstance().setBaseUrl(ServerConfigManager.getInstance().getServerConfig().getData().getApiServer());
        ServerConfigBean config = get(ConfigManager.getInstance().fetchServerConfig(ServiceLocator.get(ConfigProvider.class)));
        HttpClientManager.getInstance().setBaseUrl(config.getData().getApiServer());
        get(ConfigManager.getInstance().loadAllConfigs());
        get(ConfigManager.getInstance().fetchVerifyCode(PHONE, null, null));
        try {
            get(LoginManager.getInstance().loginByPhoneCode(PHONE, AppDriver.server.lastSmsCode(PHONE)));
        } catch (AssertionError unregistered) {
            get(LoginManager.getInstance().loginByPhoneNumber("Tom", 1, null, null, null, 631152000000L, null, null, null));
        }
        synchronized (AppDriver.server.state) {
            selfId = AppDriver.server.state.phones.get(PHONE);
        }
    }

    static String lastOrder() {
        synchronized (AppDriver.server.state) {
            String id = null;
            for (Map<String, Object> order : AppDriver.server.state.orders.values()) {
                if (order.get("userId").equals(selfId)) {
                    id = (String) order.get("orderId");
                }
            }
            return id;
        }
    }

    /** Watches the app's bus for the certification event. */
    public static class CertifyListener {
        final List<NeedCertifyEvent> events = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onNeedCertify(NeedCertifyEvent event) {
            events.add(event);
        }
    }

    @Test
    public void vipScreenShowsGoodsAndABoughtVipStaysUnpaid() {
        login();
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = PaymentManager.ALIPAY_PACKAGE;
        shadowOf(AppDriver.app().getPackageManager()).installPackage(alipay);
        AppDriver driver = new AppDriver(null);
        MyVipActivity vip = (MyVipActivity) driver.open(new Intent(AppDriver.app(), MyVipActivity.class));
        RecyclerView goods = vip.findViewById(R.id.rv_goods);
        assertTrue("VIP goods load", driver.await(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 0, 10000));

        driver.click(vip.findViewById(R.id.btn_confirm));
        Dialog channels = ShadowDialog.getLatestDialog();
        RecyclerView channelList = channels.findViewById(R.id.rv_title);
        assertTrue("pay channels load", driver.await(() -> channelList.getAdapter().getItemCount() > 0, 10000));
        channelList.measure(0, 0);
        channelList.layout(0, 0, 1000, 1000);
        driver.click(channelList.getLayoutManager().findViewByPosition(0));
        assertTrue("an order was created", driver.await(() -> lastOrder() != null, 10000));
        driver.idle();
        synchronized (AppDriver.server.state) {
            assertEquals(false, AppDriver.server.state.orders.get(lastOrder()).get("paid"));
            assertEquals(false, AppDriver.server.state.user(selfId).get("isVip"));
        }
        get(SelfRepository.getInstance().fetchVipInfo());
        assertFalse(SelfRepository.getInstance().isVip());
    }

    @Test
    public void withdrawWithoutCertificationIsRefusedWithTheCertifyGate() {
        login();
        CertifyListener listener = new CertifyListener();
        LoginManager.getInstance().getClient().register(listener);
        AppDriver driver = new AppDriver(null);
        MyIncomeActivity income = (MyIncomeActivity) driver.open(new Intent(AppDriver.app(), MyIncomeActivity.class));
        int logs;
        synchronized (AppDriver.server.state) {
            logs = AppDriver.server.state.coinLogs.size();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("num", 100L);
        Object outcome = result(RequestBuilder.create().setUrl("/api/trans/withdraw/apply").setParams(params).execute(Object.class));
        assertTrue(String.valueOf(outcome), outcome instanceof CodedException && ((CodedException) outcome).getCode() == 10);
        assertTrue("certification event", driver.await(() -> !listener.events.isEmpty(), 5000));
        assertTrue("certify dialog", driver.await(() -> CertifyDialogManager.getInstance().certifyDialogs.get(income) != null, 5000));
        synchronized (AppDriver.server.state) {
            assertEquals("no withdrawal recorded", logs, AppDriver.server.state.coinLogs.size());
        }
        LoginManager.getInstance().getClient().unregister(listener);
    }
}
