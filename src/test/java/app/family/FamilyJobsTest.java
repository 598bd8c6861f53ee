package app.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.common.CommonModifyActivity;
import com.evdarex.sliao.ui.message.MessageHelpActivity;
import com.evdarex.sliao.ui.message.MessageNoticeActivity;
import com.evdarex.sliao.ui.message.family.FamilyApplyListActivity;
import com.evdarex.sliao.ui.message.family.CreateFamilyActivity;
import com.evdarex.sliao.ui.message.family.FamilyChatActivity;
import com.evdarex.sliao.ui.message.family.FamilyDetailActivity;
import com.evdarex.sliao.ui.message.family.FamilyMemberListActivity;
import com.evdarex.sliao.ui.message.family.FamilyRankListActivity;
import com.evdarex.sliao.ui.message.family.FamilySearchActivity;
import com.evdarex.sliao.ui.message.family.FamilySettingActivity;
import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.common.CacheKeys;
import app.model2.FamilyList;

import app.model2.VisitRecordList;
import app.upload.MediaFile;
import app.user2.MainRepository;
import app.user2.ShopManager;

/** Families: home list and search, detail, members, settings, group chat, ranks, applications and role gates. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest extends JobsTestBase {

    /** Creates a family of the logged-in user, as the create screen does; returns its id. */
    static long createFamily(String name) throws Exception {
        File cover = new File(AppDriver.app().getCacheDir(), "cover.png");
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return AppDriver.get(MainRepository.getInstance().createFamily(name, new MediaFile(cover.getPath()))).getId();
    }

    /** Opens the family's group chat as AppNavigator.toFamilyChat does. */
    static FamilyChatActivity openChat(AppDriver driver, long familyId, String name) {
        Intent intent = new Intent(AppDriver.app(), FamilyChatActivity.class);
        intent.putExtras(FamilyChatActivity.newArguments(familyId, name));
        return (FamilyChatActivity) driver.open(intent);
    }

    /** The family as the server stand-in holds it. */
    static Map<String, Object> family(long familyId) {
        synchronized (AppDriver.server.state) {
            for (Map<String, Object> family : AppDriver.server.state.families) {
                if (family.get("id").equals(familyId)) {
                    return family;
                }
            }
        }
        return null;
    }

    /** A new family's detail screen and member list, as its founder sees them. */
    @Test
    public void aNewFamilyShowsItsNameAndMemberCountAndListsItsFounder() throws Exception {
        long owner = login("13900000041");
        long familyId = createFamily("Early Birds");

        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), FamilyDetailActivity.class);
        intent.putExtras(FamilyDetailActivity.buildArguments(familyId));
        FamilyDetailActivity detail = (FamilyDetailActivity) driver.open(intent);
        assertTrue("the name shows: " + detail.tvFamilyName.getText(), AppDriver.until(() -> "Early Birds".contentEquals(detail.tvFamilyName.getText())));
        assertTrue(detail.tvFamilyNumTitle.getText().toString(), detail.tvFamilyNumTitle.getText().toString().endsWith(": 1"));
        detail.finish();

        intent = new Intent(AppDriver.app(), FamilyMemberListActivity.class);
        intent.putExtras(FamilyMemberListActivity.buildArguments(familyId, true, false));
        FamilyMemberListActivity members = (FamilyMemberListActivity) driver.open(intent);
        assertTrue("the founder is listed", AppDriver.until(() -> {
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

    /** The founder renames the family in its settings; the open family chat takes the new name. */
    @Test
    public void aNameSavedInTheSettingsRenamesTheOpenFamilyChat() throws Exception {
        login("13900000042");
        long familyId = createFamily("Old Name");
        AppDriver driver = new AppDriver(null);
        FamilyChatActivity chat = openChat(driver, familyId, "Old Name");
        Intent intent = new Intent(AppDriver.app(), FamilySettingActivity.class);
        intent.putExtras(FamilySettingActivity.createBundle(familyId));
        FamilySettingActivity settings = (FamilySettingActivity) driver.open(intent);
        assertTrue("the founder's rows show", AppDriver.until(() -> settings.familyNameLayout.hasOnClickListeners()));
        settings.familyNameLayout.performClick();
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        CommonModifyActivity modify = (CommonModifyActivity) driver.open(edit);
        modify.nameInput.setText("New Name");
        driver.click(modify.saveView);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertTrue("the chat title: " + chat.chatLayout.getTitleBar().getMiddleTitle().getText(),
                AppDriver.until(() -> "New Name".contentEquals(chat.chatLayout.getTitleBar().getMiddleTitle().getText())));
        assertEquals("New Name", family(familyId).get("name"));
        settings.finish();
        chat.finish();
    }

    /** A text written in the family chat is sent to the family's group. */
    @Test
    public void textInTheFamilyChatIsSentToTheFamilyGroup() throws Exception {
        login("13900000043");
        long familyId = createFamily("Chatters");
        FamilyChatActivity chat = openChat(new AppDriver(null), familyId, "Chatters");
        chat.chatLayout.getInputLayout().getInputText().setText("hi all");
        chat.chatLayout.getInputLayout().sendButton.performClick();
        String group = CacheKeys.buildFamilyCode(familyId);
        assertTrue("the relay holds the group message", AppDriver.until(() -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.imMessages.stream()
                        .anyMatch(m -> group.equals(m.get("groupId")) && String.valueOf(m.get("elem")).contains("hi all"));
            }
        }));
        chat.finish();
    }

    /** From the message hub, another user finds the family on the family home list and by its id in the search. */
    @Test
    public void aFamilyIsListedOnTheFamilyHomeAndFoundByItsId() throws Exception {
        login("13900000044");
        long familyId = createFamily("Findable");
        login("13900000045");
        AppDriver driver = new AppDriver(null);
        MessageHelpActivity hub = (MessageHelpActivity) driver.open(new Intent(AppDriver.app(), MessageHelpActivity.class));
        assertTrue("the message hub shows", driver.await(() -> hub.greetFragment != null && hub.greetFragment.familyLayout != null, 10000));
        driver.click(hub.greetFragment.familyLayout);
        assertTrue("the family home opens", driver.await(() -> driver.current() instanceof HomeFamilyActivity, 10000));
        HomeFamilyActivity home = (HomeFamilyActivity) driver.current();
        assertTrue("the family is listed", AppDriver.until(() -> {
            for (FamilyList.FamilyItem item : home.adapter.getData()) {
                if (item.getId() == familyId) {
                    return true;
                }
            }
            return false;
        }));
        driver.click(home.searchIcon);
        assertTrue("the search opens", driver.await(() -> driver.current() instanceof FamilySearchActivity, 10000));
        FamilySearchActivity search = (FamilySearchActivity) driver.current();
        search.searchInput.setText(String.valueOf(familyId));
        driver.click(search.searchButton);
        assertTrue("the detail opens", driver.await(() -> driver.current() instanceof FamilyDetailActivity
                && ((FamilyDetailActivity) driver.current()).familyId == familyId, 15000));
        driver.current().finish();
        search.finish();
        home.finish();
        hub.finish();
    }

    /**
     * Family rules: a user below level 5 gets the limit dialog instead of the create screen; a plain
     * member can't remove others nor open the applications from a notice link, a manager can
     * remove; the founder can't just leave.
     */
    @Test
    public void familyGatesFollowLevelAndRole() throws Exception {
        login("13900000046");
        AppDriver driver = new AppDriver(null);
        HomeFamilyActivity home = (HomeFamilyActivity) driver.open(new Intent(AppDriver.app(), HomeFamilyActivity.class));
        driver.click(home.createFamilyText);
        assertTrue("the level limit shows", home.limitDialog != null && home.limitDialog.isShowing());
        assertFalse(driver.await(() -> driver.reached(CreateFamilyActivity.class), 500));
        home.finish();

        long familyId = createFamily("Ruled");
        long first = login("13900000047");
        AppDriver.get(MainRepository.getInstance().signIn(familyId));
        long second = login("13900000048");
        AppDriver.get(MainRepository.getInstance().signIn(familyId));
        login("13900000047");
        assertTrue(AppDriver.result(MainRepository.getInstance().kickOutMember(familyId, second)) instanceof Throwable);
        MessageNoticeActivity notices = (MessageNoticeActivity) driver.open(new Intent(AppDriver.app(), MessageNoticeActivity.class));
        notices.onFamilyApplyClick(familyId);
        assertTrue("a member's apply link is refused", driver.await(() -> AppDriver.app().getString(R.string.app_family_apply_no_authority).equals(AppDriver.toastText()), 5000));
        assertFalse(driver.reached(FamilyApplyListActivity.class));
        notices.finish();
        login("13900000046");
        AppDriver.get(MainRepository.getInstance().addFamilyManager(familyId, first));
        assertTrue(AppDriver.result(MainRepository.getInstance().quitFamily(familyId)) instanceof Throwable);
        login("13900000047");
        AppDriver.get(MainRepository.getInstance().kickOutMember(familyId, second));
        assertEquals(2, ((List<?>) family(familyId).get("members")).size());
    }

    /** A member's gift to the founder in the family puts the member on top of its wealth rank. */
    @Test
    public void aGiftInTheFamilyPutsTheGiverOnTopOfItsWealthRank() throws Exception {
        long owner = login("13900000049");
        long familyId = createFamily("Generous");
        long giver = AppDriver.login("13900000050", "Big Giver", 1);
        AppDriver.get(MainRepository.getInstance().signIn(familyId));
        AppDriver.get(ShopManager.getInstance().createPayOrder("com.xiayueapp.love", 2, 1, null));
        AppDriver.server.markOrderPaid(AppDriver.lastOrder(giver));
        AppDriver.get(MainRepository.getInstance().fetchGiftList(familyId, Collections.singletonList(owner), 2, 1));

        Intent intent = new Intent(AppDriver.app(), FamilyRankListActivity.class);
        intent.putExtras(FamilyRankListActivity.buildArguments(familyId));
        FamilyRankListActivity ranks = (FamilyRankListActivity) new AppDriver(null).open(intent);
        assertTrue("the giver tops the wealth rank", AppDriver.until(() -> ranks.getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof FamilyRankFragment && ((FamilyRankFragment) page).rankType == 0
                        && "Big Giver".contentEquals(((TextView) ((FamilyRankFragment) page).headerView.findViewById(R.id.tv_user_name)).getText()))));
        ranks.finish();
    }

    /** The founder's settings show the family's switches as saved; a changed switch is saved. */
    @Test
    public void familySwitchesShowAsSavedAndAChangedOneIsSaved() throws Exception {
        login("13900000051");
        long familyId = createFamily("Switches");
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), FamilySettingActivity.class);
        intent.putExtras(FamilySettingActivity.createBundle(familyId));
        FamilySettingActivity settings = (FamilySettingActivity) driver.open(intent);
        assertTrue("public, auto-join", AppDriver.until(() -> settings.publicFamilyToggle.checked && settings.noCheckJoinToggle.checked));
        assertFalse(settings.prohibitVisitorSpikingToggle.checked || settings.topMessageToggle.checked || settings.noDisturbToggle.checked);
        driver.click(settings.noCheckJoinToggle);
        driver.click(settings.topMessageToggle);
        assertTrue("saved", AppDriver.until(() -> Boolean.FALSE.equals(family(familyId).get("isEnter"))));
        settings.finish();

        FamilySettingActivity again = (FamilySettingActivity) driver.open(intent);
        assertTrue("shown as saved", AppDriver.until(() -> !again.noCheckJoinToggle.checked && again.topMessageToggle.checked
                && again.publicFamilyToggle.checked));
        again.finish();
    }

    /** The founder ignores an application on the applications screen; the applicant stays out. */
    @Test
    public void anIgnoredApplicationLeavesTheApplicantOutside() throws Exception {
        login("13900000052");
        long familyId = createFamily("Picky");
        login("13900000053");
        AppDriver.get(MainRepository.getInstance().fetchFamilyJoinRequests(familyId));
        login("13900000052");
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), FamilyApplyListActivity.class);
        intent.putExtras(FamilyApplyListActivity.createArguments(familyId));
        FamilyApplyListActivity applications = (FamilyApplyListActivity) driver.open(intent);
        assertTrue("the application is listed", AppDriver.until(() -> applications.adapter.getData().size() == 1));
        applications.memberList.measure(0, 0);
        applications.memberList.layout(0, 0, 1000, 2000);
        driver.click(applications.memberList.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_no_agree));
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("ignored", AppDriver.until(() -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.familyApplications.stream().anyMatch(a -> a.get("familyId").equals(familyId) && a.get("state").equals(2));
            }
        }));
        assertEquals(1, ((List<?>) family(familyId).get("members")).size());
        applications.finish();
    }
}
