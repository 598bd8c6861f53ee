package app.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.ui.message.family.FamilyDetailActivity;
import com.evdarex.sliao.ui.message.family.FamilyMemberListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.config.AutoSizeHelper;
import app.error2.CodedException;
import app.http.HttpClientManager;
import app.inject.ServiceLocator;
import app.model2.VisitRecordList;
import app.store.ServerConfigManager;
import app.upload.MediaFile;
import app.user2.ConfigManager;
import app.user2.LoginManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import config.ConfigProvider;
import io.reactivex.Single;

/** A new family's detail screen and member list, as its founder sees them. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /** Runs the main looper until the Single has its value; rethrows its error. */
    static <T> T await(Single<T> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        assertTrue("no answer in time", until(() -> result.get() != null));
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /** Logs in with an SMS code the way the login screen does; returns the user's id. */
    static long login(String phone) {
        AutoSizeHelper.getInstance().setEnabled(true);
        HttpClientManager.getInstance().setBaseUrl(ServerConfigManager.getInstance().getServerConfig().getData().getApiServer());
        ServerConfigBean config = await(ConfigManager.getInstance().fetchServerConfig(ServiceLocator.get(ConfigProvider.class)));
        HttpClientManager.getInstance().setBaseUrl(config.getData().getApiServer());
        await(ConfigManager.getInstance().loadAllConfigs());
        await(ConfigManager.getInstance().fetchVerifyCode(phone, null, null));
        try {
            await(LoginManager.getInstance().loginByPhoneCode(phone, AppDriver.server.lastSmsCode(phone)));
        } catch (AssertionError newUser) {
            // A new account has no sex yet (-100): the set-sex screen registers one, then logs in.
            assertEquals(-100, ((CodedException) newUser.getCause()).getCode());
            await(LoginManager.getInstance().loginByPhoneNumber("User " + phone, 0, "", null, null, 946684800000L, null, null, null));
        }
        return SelfRepository.getInstance().getSelfUser().getUserId();
    }

    /** Runs the main looper, its clock moving on, until the condition holds or 15 s have passed. */
    static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            AppDriver.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void aNewFamilyShowsItsNameAndMemberCountAndListsItsFounder() throws Exception {
        long owner = login("13900000041");
        File cover = new File(AppDriver.app().getCacheDir(), "cover.png");
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        long familyId = await(MainRepository.getInstance().createFamily("Early Birds", new MediaFile(cover.getPath()))).getId();

        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), FamilyDetailActivity.class);
        intent.putExtras(FamilyDetailActivity.buildArguments(familyId));
        FamilyDetailActivity detail = (FamilyDetailActivity) driver.open(intent);
        assertTrue("the name shows: " + detail.tvFamilyName.getText(), until(() -> "Early Birds".contentEquals(detail.tvFamilyName.getText())));
        assertTrue(detail.tvFamilyNumTitle.getText().toString(), detail.tvFamilyNumTitle.getText().toString().endsWith(": 1"));
        detail.finish();

        intent = new Intent(AppDriver.app(), FamilyMemberListActivity.class);
        intent.putExtras(FamilyMemberListActivity.buildArguments(familyId, true, false));
        FamilyMemberListActivity members = (FamilyMemberListActivity) driver.open(intent);
        assertTrue("the founder is listed", until(() -> {
            if (members.fragments.isEmpty()) {
                return false;
            }
            FamilyMemberListFragment page = (FamilyMemberListFragment) members.fragments.get(0);
            if (page.managedMemberAdapter == null) {
                return false;
            }
            for (VisitRecordList.VisitRecord member : page.managedMemberAdapter.getData()) {
                if (member.getUser().getUserId() == owner) {
                    return true;
                }
            }
            return false;
        }));
        members.finish();
    }
}
