/*
 * Drives the family screens under Robolectric against the server state held by AppDriver.server,
 * and checks both what the screens show and what that state holds afterwards. Each test logs in
 * with login, which switches the current account, so every MainRepository call acts as whoever
 * logged in last; AppDriver.asUser sends a request as another user without switching. The helpers
 * build on this: createFamily and join act for the current account, and join leaves the founder
 * logged in. Tests read the live family maps through family(...), and they synchronize on
 * AppDriver.server.state whenever they write to it or read several entries from it.
 */
package app.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.common.CommonModifyActivity;
import com.evdarex.sliao.ui.common.web.WebActivity;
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
import com.evdarex.uikit.dialog.CommonLoadingDialog;
import com.google.gson.JsonParser;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.common.CacheKeys;
import app.model2.FamilyApplyList;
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
        // The create call takes a file path, so a real file is written into the app's cache
        // directory; only its path is passed on.
        File cover = new File(AppDriver.app().getCacheDir(), "cover.png");
        // Files.write creates or truncates the file, so later calls in the same run reuse the same
        // path.
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // AppDriver.get waits for the repository's result and returns it. The family is created
        // for the current account, so callers must log in first.
        return AppDriver.get(MainRepository.getInstance().createFamily(name, new MediaFile(cover.getPath()))).getId();
    }

    /** The user applies to join the family and its founder accepts, as the apply dialog and the applications screen do; returns the user's id. */
    static long join(long familyId, String phone, String founderPhone) {
        // From here the current account is the applicant, so the apply request goes out as that
        // user.
        long member = login(phone);
        AppDriver.get(MainRepository.getInstance().applyToFamily(familyId));
        // Reading and accepting applications are founder actions, so the session switches back.
        // The founder stays logged in after return, and callers that need the member must log in
        // again.
        login(founderPhone);
        // Reads one page of up to 20 applications, starting from a null cursor.
        for (FamilyApplyList.Comment application : AppDriver.get(MainRepository.getInstance().fetchApplyList(familyId, null, 20)).getComments()) {
            // Matching on user id accepts only this user's application and leaves other pending
            // ones alone; if the user appears more than once, each match is accepted.
            if (application.getUser().getUserId() == member) {
                AppDriver.get(MainRepository.getInstance().applyAgree(familyId, Collections.singletonList(application.getCommentId())));
            }
        }
        return member;
    }

    /** Opens the family's group chat as AppNavigator.toFamilyChat does. */
    static FamilyChatActivity openChat(AppDriver driver, long familyId, String name) {
        // The extras come from FamilyChatActivity.newArguments, so the chat gets the same
        // arguments as a real launch.
        Intent intent = new Intent(AppDriver.app(), FamilyChatActivity.class);
        intent.putExtras(FamilyChatActivity.newArguments(familyId, name));
        return (FamilyChatActivity) driver.open(intent);
    }

    /** The family as the server stand-in holds it. */
    static Map<String, Object> family(long familyId) {
        // Locks the state object that the tests also lock when they write to it, so the scan never
        // runs during one of those writes.
        synchronized (AppDriver.server.state) {
            for (Map<String, Object> family : AppDriver.server.state.families) {
                // familyId is boxed to a Long here, so only an id stored as a Long matches; an
                // Integer with the same value would not.
                if (family.get("id").equals(familyId)) {
                    return family;
                }
            }
        }
        // Callers chain .get on the result, so an unknown id fails the test with a
        // NullPointerException.
        return null;
    }

    /** A new family's detail screen and member list, as its founder sees them. */
    @Test
    public void aNewFamilyShowsItsNameAndMemberCountAndListsItsFounder() throws Exception {
        // The returned id is kept so the founder's row can be found later in the member list.
        long owner = login("13900000041");
        long familyId = createFamily("Early Birds");

        // The family home heads its list with the user's family, whose header opens the detail.
        AppDriver driver = new AppDriver(null);
        // A fresh AppDriver opens the home directly; the header is filled in only after its
        // request returns.
        HomeFamilyActivity home = (HomeFamilyActivity) driver.open(new Intent(AppDriver.app(), HomeFamilyActivity.class));
        TextView prestige = home.headerView.findViewById(R.id.tv_prestige_num);
        // Polls with until because the header loads asynchronously; a new family starts at 0
        // prestige.
        assertTrue("the header shows: " + prestige.getText(), AppDriver.until(() -> "Prestige: 0".contentEquals(prestige.getText())));
        driver.click(home.headerView.findViewById(R.id.vw_to_detail));
        assertTrue("the detail opens", driver.await(() -> driver.current() instanceof FamilyDetailActivity, 10000));
        FamilyDetailActivity detail = (FamilyDetailActivity) driver.current();
        // The detail's intent is kept so the same family can be reopened after the check-in.
        Intent intent = detail.getIntent();
        assertTrue("the name shows: " + detail.tvFamilyName.getText(), AppDriver.until(() -> "Early Birds".contentEquals(detail.tvFamilyName.getText())));
        assertEquals("ID: " + familyId, detail.tvFamilyId.getText().toString());
        assertEquals("Members: 1", detail.tvFamilyNumTitle.getText().toString());
        assertEquals("LV1", detail.tvLevelNum.getText().toString());
        assertEquals("the back button says Back once", List.of("Back"), AppDriver.drawnWords(detail.actionBar.getHeaderBack()));
        // The daily check-in adds experience once a day: the family reaches level 2 (from 10), the next level at 40.
        driver.click(detail.tvFamilySign);
        // Only the success string counts; any other toast means the check-in failed.
        assertTrue("checked in", AppDriver.until(() -> AppDriver.app().getString(R.string.app_activity_family_detail_family_toasty_successful).equals(AppDriver.toastText())));
        // The stored experience is a Long, so the expected value is written as 10L; an int 10
        // would box to Integer and fail assertEquals.
        assertEquals(10L, family(familyId).get("exp"));
        detail.finish();
        // Reopening with the saved intent reloads the family, so the level and the next threshold
        // reflect the new experience.
        FamilyDetailActivity again = (FamilyDetailActivity) driver.open(intent);
        assertTrue("level 2: " + again.tvLevelNum.getText(), AppDriver.until(() -> "LV2".contentEquals(again.tvLevelNum.getText())
                && "/40".contentEquals(again.tvNextExp.getText())));
        driver.click(again.tvFamilySign);
        // A second tap shows the other string, the one for a check-in already done today.
        assertEquals(AppDriver.app().getString(R.string.app_activity_family_detail_family_toasty), AppDriver.toastText());
        // AppDriver.result returns the Throwable instead of throwing, so the server's refusal can
        // be asserted directly.
        assertTrue("the server refuses a second check-in", AppDriver.result(MainRepository.getInstance().signIn(familyId)) instanceof Throwable);
        // Experience is unchanged at 10, so neither the second tap nor the direct call added any.
        assertEquals(10L, family(familyId).get("exp"));
        again.finish();
        // Back on the family home, which starts again: its header shows the new prestige.
        AppDriver.controllers.get(home).pause().stop().start().resume();
        assertTrue("the header is refreshed: " + prestige.getText(), AppDriver.until(() -> "Prestige: 10".contentEquals(prestige.getText())));
        home.finish();

        // The intent variable is reused for the member list; the detail's intent is no longer
        // needed.
        intent = new Intent(AppDriver.app(), FamilyMemberListActivity.class);
        intent.putExtras(FamilyMemberListActivity.buildArguments(familyId, true, false));
        FamilyMemberListActivity members = (FamilyMemberListActivity) driver.open(intent);
        assertTrue("the founder is listed", AppDriver.until(() -> {
            // The pages are added after the activity is created, so an empty list keeps the poll
            // going.
            if (members.fragments.isEmpty()) {
                return false;
            }
            FamilyMemberListFragment page = (FamilyMemberListFragment) members.fragments.get(0);
            // The adapter is created only once the page has loaded, so null also keeps the poll
            // going.
            if (page.managedMemberAdapter == null) {
                return false;
            }
            // Scans the rows by user id and not by position, so the founder can sit anywhere in
            // the list.
            for (VisitRecordList.VisitRecord member : page.managedMemberAdapter.getData()) {
                if (member.getUser().getUserId() == owner) {
                    return true;
                }
            }
            return false;
        }));
        // The founder's row shows the prestige the check-in brought.
        FamilyMemberListFragment page = (FamilyMemberListFragment) members.fragments.get(0);
        // AppDriver.shows searches the laid-out rows of the recycler for the text; the founder is
        // the only member, so the 10 prestige must be the founder's.
        assertTrue("the founder's prestige", AppDriver.until(() -> AppDriver.shows(page.recyclerView, "Prestige: 10")));
        members.finish();
    }

    /** The founder renames the family in its settings; the open family chat takes the new name. */
    @Test
    public void aNameSavedInTheSettingsRenamesTheOpenFamilyChat() throws Exception {
        // The founder logs in, so createFamily and the settings below act with the founder's
        // rights.
        login("13900000042");
        long familyId = createFamily("Old Name");
        AppDriver driver = new AppDriver(null);
        FamilyChatActivity chat = openChat(driver, familyId, "Old Name");
        // The labels are read from the title bar's left and right icons and joined with one space.
        assertEquals("the title bar's buttons say what they do", "Back More",
                AppDriver.word(chat.chatLayout.getTitleBar().getLeftIcon()) + " " + AppDriver.word(chat.chatLayout.getTitleBar().getRightIcon()));
        assertEquals("and the input row's", Arrays.asList("Album", "Camera", "Gift", "Emoji"), AppDriver.words(chat.chatLayout.getInputLayout().customViewsRow));
        Intent intent = new Intent(AppDriver.app(), FamilySettingActivity.class);
        intent.putExtras(FamilySettingActivity.createBundle(familyId));
        FamilySettingActivity settings = (FamilySettingActivity) driver.open(intent);
        // The name row gets a click listener only after the founder's settings have loaded, so the
        // test waits for it before clicking.
        assertTrue("the founder's rows show", AppDriver.until(() -> settings.familyNameLayout.hasOnClickListeners()));
        settings.familyNameLayout.performClick();
        // Robolectric records activities started for a result instead of running them, so the test
        // takes the recorded intent and opens the edit screen itself.
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        CommonModifyActivity modify = (CommonModifyActivity) driver.open(edit);
        modify.nameInput.setText("New Name");
        driver.click(modify.saveView);
        // Saving must finish the edit screen with RESULT_OK; the data travels in its result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // Hands the edit screen's result back to the settings as the system would; the rename
        // checks below depend on the settings handling this result.
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertTrue("the chat title: " + chat.chatLayout.getTitleBar().getMiddleTitle().getText(),
                AppDriver.until(() -> "New Name".contentEquals(chat.chatLayout.getTitleBar().getMiddleTitle().getText())));
        // The server's family map holds the new name as well as the chat title.
        assertEquals("New Name", family(familyId).get("name"));

        // The founder writes a notice, someone applies meanwhile; back on the settings, the rows open
        // with the saved name and notice, and the applications row counts one.
        settings.familyNoticeLayout.performClick();
        Intent noticeEdit = shadowOf(settings).getNextStartedActivityForResult().intent;
        // No notice has been saved yet, so the edit screen is handed an empty starting text.
        assertEquals("", noticeEdit.getStringExtra(CommonModifyActivity.dataKey));
        CommonModifyActivity notice = (CommonModifyActivity) driver.open(noticeEdit);
        notice.nameInput.setText("Meet on Fridays");
        driver.click(notice.saveView);
        shadowOf(settings).receiveResult(noticeEdit, Activity.RESULT_OK, shadowOf(notice).getResultIntent());
        assertTrue("notice saved", AppDriver.until(() -> "Meet on Fridays".equals(family(familyId).get("notice"))));
        // AppDriver.seeded returns the id of a preset user, and asUser makes the application as
        // that user while the founder stays logged in.
        AppDriver.asUser(AppDriver.seeded("Lily"), "/api/family/apply", "familyId=" + familyId);
        // Runs only the settings' onStart, which is where the test expects the application count
        // to be refreshed.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(settings);
        assertTrue("one application", AppDriver.until(() -> settings.applyNumText.getVisibility() == View.VISIBLE
                && "1".contentEquals(settings.applyNumText.getText())));
        // Each poll clicks again and takes the next recorded intent, so it reads the notice row as
        // it is after the latest reload.
        assertTrue("the notice row holds the notice", AppDriver.until(() -> {
            settings.familyNoticeLayout.performClick();
            return "Meet on Fridays".equals(shadowOf(settings).getNextStartedActivityForResult().intent.getStringExtra(CommonModifyActivity.dataKey));
        }));
        settings.familyNameLayout.performClick();
        // One click records one intent, so this reads exactly the intent started by the click
        // above.
        assertEquals("New Name", shadowOf(settings).getNextStartedActivityForResult().intent.getStringExtra(CommonModifyActivity.dataKey));
        settings.finish();
        chat.finish();
    }

    /** Two members chat in the family: a text written in the open chat reaches the other, whose text shows with the nickname. */
    @Test
    public void textInTheFamilyChatIsSentToTheFamilyGroup() throws Exception {
        login("13900000043");
        long familyId = createFamily("Chatters");
        // The preset user applies through the API and not through the UI; the founder is still the
        // current account.
        long leo = AppDriver.seeded("Leo");
        AppDriver.asUser(leo, "/api/family/apply", "familyId=" + familyId);
        // The new family has only this one application, so the first entry of the first page is
        // the preset user's.
        AppDriver.get(MainRepository.getInstance().applyAgree(familyId, Collections.singletonList(
                AppDriver.get(MainRepository.getInstance().fetchApplyList(familyId, null, 20)).getComments().get(0).getCommentId())));
        FamilyChatActivity chat = openChat(new AppDriver(null), familyId, "Chatters");
        // Requires a contrast ratio of at least 4.5 between the title's text and the background
        // behind it.
        assertTrue("the title reads on the chat's background", AppDriver.until(() -> AppDriver.contrast(chat.chatLayout.getTitleBar().getMiddleTitle()) >= 4.5));
        chat.chatLayout.getInputLayout().getInputText().setText("hi all");
        chat.chatLayout.getInputLayout().sendButton.performClick();
        // The IM group id and the user's IM code are both built by CacheKeys, the same way the app
        // builds them.
        String group = CacheKeys.buildFamilyCode(familyId);
        String leoCode = CacheKeys.buildUserCode(leo);
        // Polls the IM endpoint as the other member until a message holding the text arrives.
        assertTrue("Leo receives it", AppDriver.until(() -> AppDriver.asUser(leo, "/stub/im/poll", "user=" + leoCode).contains("hi all")));
        // Sends straight to the family's IM group as the other member, in the JSON shape the IM
        // endpoint takes.
        AppDriver.asUser(leo, "/stub/im/send", "{\"from\":\"" + leoCode + "\",\"groupId\":\"" + group
                + "\",\"elem\":{\"type\":1,\"text\":\"hello from Leo\"}}");
        MessageListAdapter list = (MessageListAdapter) chat.chatLayout.getMessageLayout().getAdapter();
        // Two items: the founder's own "hi all" and the reply that just arrived.
        assertTrue("Leo's text shows", AppDriver.until(() -> list.getItemCount() == 2));
        assertEquals("hello from Leo", list.getItem(1).getTimMessage().getTextElem().getText());
        // Robolectric does not lay views out by itself; without measure and layout,
        // findViewByPosition would find no row.
        chat.chatLayout.getMessageLayout().measure(0, 0);
        chat.chatLayout.getMessageLayout().layout(0, 0, 1000, 2000);
        ViewGroup row = (ViewGroup) chat.chatLayout.getMessageLayout().getLayoutManager().findViewByPosition(1);
        // The row's first child holds the sender's nickname.
        assertEquals("Leo", ((TextView) row.getChildAt(0)).getText().toString());
        // Muted for an hour, Leo can no longer send to the family chat.
        AppDriver.get(MainRepository.getInstance().muteFamilyMember(familyId, leo, 60 * 60 * 1000L));
        // The refusal is recognised by the code in the IM endpoint's response, not by a toast.
        assertTrue(AppDriver.asUser(leo, "/stub/im/send", "{\"from\":\"" + leoCode + "\",\"groupId\":\"" + group
                + "\",\"elem\":{\"type\":1,\"text\":\"still here\"}}").contains("10017"));
        chat.finish();
    }

    /**
     * From the message hub, another user finds the family on the family home list, opens its intro
     * banner, finds it by its id in the search and visits its chat.
     */
    @Test
    public void aFamilyIsListedOnTheFamilyHomeAndFoundByItsId() throws Exception {
        long founder = login("13900000044");
        long familyId = createFamily("Findable");
        // The family map is live server state, so the write happens under the same lock that the
        // reads use.
        synchronized (AppDriver.server.state) {
            family(familyId).put("exp", 95L);
        }
        // Logging in as a second account makes the rest of the test run as an outsider to the
        // family.
        long visitor = login("13900000045");
        AppDriver driver = new AppDriver(null);
        MessageHelpActivity hub = (MessageHelpActivity) driver.open(new Intent(AppDriver.app(), MessageHelpActivity.class));
        // The hub's family entry is created late, so the test waits for both the fragment and its
        // layout.
        assertTrue("the message hub shows", driver.await(() -> hub.greetFragment != null && hub.greetFragment.familyLayout != null, 10000));
        driver.click(hub.greetFragment.familyLayout);
        assertTrue("the family home opens", driver.await(() -> driver.current() instanceof HomeFamilyActivity, 10000));
        HomeFamilyActivity home = (HomeFamilyActivity) driver.current();
        assertTrue("the family is listed", AppDriver.until(() -> {
            for (FamilyList.FamilyItem item : home.adapter.getData()) {
                // The row's level icon follows the family's level: 95 experience is level 4.
                if (item.getId() == familyId && item.getRank() == 4) {
                    return true;
                }
            }
            return false;
        }));
        driver.click(home.topBanner);
        assertTrue("the intro page opens", driver.await(() -> driver.current() instanceof WebActivity, 10000));
        WebActivity intro = (WebActivity) driver.current();
        // The banner loads the intro file from the server's files path; Robolectric records the
        // last URL the web view was asked to load.
        assertEquals(AppDriver.server.url() + "/files/family_intro.html", shadowOf(intro.webView).getLastLoadedUrl());
        // The intro file is served from the server's own file map.
        assertTrue(new String(AppDriver.server.state.files.get("family_intro.html")).contains("Families"));
        intro.finish();
        driver.click(home.searchIcon);
        assertTrue("the search opens", driver.await(() -> driver.current() instanceof FamilySearchActivity, 10000));
        FamilySearchActivity search = (FamilySearchActivity) driver.current();
        // With its only member signed out, the family offers no visit; once the founder is back online it does.
        AppDriver.asUser(founder, "/api/user/passport/logout", "");
        // The search takes the numeric id as plain text.
        search.searchInput.setText(String.valueOf(familyId));
        driver.click(search.searchButton);
        // The family id is checked as well as the class, so a detail screen for some other family
        // does not pass.
        assertTrue("the detail opens", driver.await(() -> driver.current() instanceof FamilyDetailActivity
                && ((FamilyDetailActivity) driver.current()).familyId == familyId, 15000));
        FamilyDetailActivity detail = (FamilyDetailActivity) driver.current();
        // With the founder signed out, the join button shows and the visitor entry stays hidden.
        assertTrue("no visitor entry", AppDriver.until(() -> detail.btnApplyJoin.getVisibility() == View.VISIBLE
                && detail.tvVisitor.getVisibility() == View.GONE));
        synchronized (AppDriver.server.state) {
            // Sets the founder's online flag directly in the server state, under the lock.
            AppDriver.server.state.user(founder).put("online", 1);
        }
        // Replays the lifecycle so the detail reloads and sees the founder online again.
        AppDriver.controllers.get(detail).pause().stop().start().resume();
        // A visitor reads the family chat without joining the family.
        assertTrue("the visitor entry shows", AppDriver.until(() -> detail.tvVisitor.getVisibility() == View.VISIBLE));
        driver.click(detail.tvVisitor);
        assertTrue("the family chat opens", driver.await(() -> driver.current() instanceof FamilyChatActivity, 10000));
        // Visiting adds the visitor to the IM group but not to the family's member list, which
        // still holds only the founder.
        assertEquals(1, ((List<?>) family(familyId).get("members")).size());
        assertTrue(AppDriver.server.state.imGroups.get(CacheKeys.buildFamilyCode(familyId)).contains(CacheKeys.buildUserCode(visitor)));
        // The visitor's text reaches the family until the founder mutes the visitor; then the send is refused with its prompt.
        FamilyChatActivity chat = (FamilyChatActivity) driver.current();
        chat.chatLayout.getInputLayout().getInputText().setText("hello from a visitor");
        chat.chatLayout.getInputLayout().sendButton.performClick();
        String founderCode = CacheKeys.buildUserCode(founder);
        assertTrue("the founder receives it", AppDriver.until(() -> AppDriver.asUser(founder, "/stub/im/poll", "user=" + founderCode).contains("hello from a visitor")));
        // The founder mutes the visitor through the API; duration 3,600,000 ms is one hour.
        AppDriver.asUser(founder, "/api/family/member/mute", "familyId=" + familyId + "&userId=" + visitor + "&duration=3600000");
        chat.chatLayout.getInputLayout().getInputText().setText("muted now");
        chat.chatLayout.getInputLayout().sendButton.performClick();
        // The refused send must show the forbidden prompt as a toast.
        assertTrue("the muted visitor is told", AppDriver.until(() -> AppDriver.app().getString(R.string.app_im_send_failed_forbidden).equals(AppDriver.toastText())));
        // The muted text never reaches the founder's poll.
        assertFalse(AppDriver.asUser(founder, "/stub/im/poll", "user=" + founderCode).contains("muted now"));
        // The members page's Visitor tab lists the visitor, muted.
        Intent intent = new Intent(AppDriver.app(), FamilyMemberListActivity.class);
        intent.putExtras(FamilyMemberListActivity.buildArguments(familyId, true, false));
        FamilyMemberListActivity members = (FamilyMemberListActivity) driver.open(intent);
        // The Visitor tab's page is created on first selection, so the check below waits for a
        // second fragment.
        driver.click(members.rbVisitor);
        assertTrue("the visitor is listed, muted", AppDriver.until(() -> members.fragments.size() == 2
                && ((FamilyMemberListFragment) members.fragments.get(1)).memberAdapter != null
                && ((FamilyMemberListFragment) members.fragments.get(1)).memberAdapter.getData().stream()
                        .anyMatch(row -> row.getUser().getUserId() == visitor && row.isMuted())));
        // getCompoundDrawablesRelative returns start, top, end and bottom, so index 3 is the
        // drawable under the tab's text.
        android.graphics.drawable.Drawable mark = members.rbVisitor.getCompoundDrawablesRelative()[3];
        // The underline must be less than half the text size high, so it marks the text without
        // covering it.
        assertTrue("the chosen tab's word is underlined by a thin line, not covered", mark != null && mark.getIntrinsicHeight() < members.rbVisitor.getTextSize() / 2);
        members.finish();
        // Unmuted, the visitor is still refused once the family lets no visitors chat.
        AppDriver.asUser(founder, "/api/family/member/mute", "familyId=" + familyId + "&userId=" + visitor + "&duration=0");
        // Turns on the family's switch that keeps visitors from chatting, saved through the
        // settings endpoint.
        AppDriver.asUser(founder, "/api/family/setting/save", "familyId=" + familyId + "&isProhibit=true");
        // Though no longer muted, the visitor is refused with the same response code because of
        // the switch.
        assertTrue(AppDriver.asUser(visitor, "/stub/im/send", "{\"from\":\"" + CacheKeys.buildUserCode(visitor) + "\",\"groupId\":\""
                + CacheKeys.buildFamilyCode(familyId) + "\",\"elem\":{\"type\":1,\"text\":\"let me in\"}}").contains("10017"));
        chat.finish();
        detail.finish();
        search.finish();
        home.finish();
        hub.finish();
    }

    /**
     * Family rules: a user below level 5 gets the limit dialog instead of the create screen; a plain
     * member can't remove others nor open the applications from a notice link; the founder makes a
     * member a manager from the member's row, and a manager can remove; the founder can't just leave.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void familyGatesFollowLevelAndRole() throws Exception {
        login("13900000046");
        AppDriver driver = new AppDriver(null);
        HomeFamilyActivity home = (HomeFamilyActivity) driver.open(new Intent(AppDriver.app(), HomeFamilyActivity.class));
        // A new account is below level 5, so tapping create must show the limit dialog.
        driver.click(home.createFamilyText);
        // The dialog must already be showing when the click returns; this is not polled.
        assertTrue("the level limit shows", home.limitDialog != null && home.limitDialog.isShowing());
        // Waits half a second for a navigation that must not happen, so a late start of the create
        // screen is caught too.
        assertFalse(driver.await(() -> driver.reached(CreateFamilyActivity.class), 500));
        home.finish();

        long familyId = createFamily("Ruled");
        // Both joins leave the founder logged in, so the member actions below start with a login.
        long first = join(familyId, "13900000047", "13900000046");
        long second = join(familyId, "13900000048", "13900000046");
        // As a plain member, the first user must be refused both a removal and the applications
        // screen.
        login("13900000047");
        assertTrue(AppDriver.result(MainRepository.getInstance().kickOutMember(familyId, second)) instanceof Throwable);
        MessageNoticeActivity notices = (MessageNoticeActivity) driver.open(new Intent(AppDriver.app(), MessageNoticeActivity.class));
        // Calls the notice's family-apply handler directly, as a tap on that link in a notice
        // would.
        notices.onFamilyApplyClick(familyId);
        assertTrue("a member's apply link is refused", driver.await(() -> AppDriver.app().getString(R.string.app_family_apply_no_authority).equals(AppDriver.toastText()), 5000));
        assertFalse(driver.reached(FamilyApplyListActivity.class));
        notices.finish();
        // The founder logs back in for the mute, the role change and the removal.
        login("13900000046");
        // The founder mutes the first member and makes it a manager from its row in the member list, which
        // offers Unmute for the mute the server holds; a visitor's row is removed from the Visitor tab.
        AppDriver.get(MainRepository.getInstance().muteFamilyMember(familyId, first, 60 * 60 * 1000L));
        long visitor = AppDriver.seeded("Mia");
        // The preset user becomes a visitor through the visit endpoint, so the Visitor tab has one
        // row.
        AppDriver.asUser(visitor, "/api/family/visit", "familyId=" + familyId);
        Intent intent = new Intent(AppDriver.app(), FamilyMemberListActivity.class);
        intent.putExtras(FamilyMemberListActivity.buildArguments(familyId, true, false));
        FamilyMemberListActivity members = (FamilyMemberListActivity) driver.open(intent);
        FamilyMemberListFragment page = (FamilyMemberListFragment) members.fragments.get(0);
        // Three rows are the founder and the two members; role is set once the viewer's own rights
        // have loaded.
        assertTrue("the members are listed", AppDriver.until(() -> page.role != null && page.managedMemberAdapter.getData().size() == 3));
        // Finds the first member's row position; if the member were absent, getItem would run past
        // the end and throw.
        int row = 0;
        while (page.managedMemberAdapter.getItem(row).getUser().getUserId() != first) {
            row++;
        }
        // The recycler is measured and laid out by hand so the row's view exists for the click.
        page.recyclerView.measure(0, 0);
        page.recyclerView.layout(0, 0, 1000, 2000);
        driver.click(page.recyclerView.getLayoutManager().findViewByPosition(row).findViewById(R.id.tv_user_name));
        // The row menu is a popup window, and Robolectric keeps the latest one on the
        // application's shadow.
        View menu = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        assertTrue("Unmute, no Mute", menu.findViewById(R.id.fl_un_shut_up).getVisibility() == View.VISIBLE
                && menu.findViewById(R.id.fl_shut_up).getVisibility() == View.GONE);
        driver.click(menu.findViewById(R.id.fl_set_manager));
        // The server stores the role as an Integer, and the member's id is compared as a boxed
        // Long.
        assertTrue("a manager now", AppDriver.until(() -> ((List<Map<String, Object>>) family(familyId).get("members")).stream()
                .anyMatch(member -> member.get("userId").equals(first) && member.get("role").equals(2))));
        driver.click(members.rbVisitor);
        assertTrue("the visitor is listed", AppDriver.until(() -> members.fragments.size() == 2
                && ((FamilyMemberListFragment) members.fragments.get(1)).memberAdapter != null
                && ((FamilyMemberListFragment) members.fragments.get(1)).memberAdapter.getData().size() == 1));
        FamilyMemberListFragment visitors = (FamilyMemberListFragment) members.fragments.get(1);
        visitors.recyclerView.measure(0, 0);
        visitors.recyclerView.layout(0, 0, 1000, 2000);
        // The Visitor tab has exactly one row, so position 0 is the preset visitor.
        driver.click(visitors.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_user_name));
        driver.click(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.fl_kick_out));
        assertTrue("the visitor's row leaves", AppDriver.until(() -> visitors.memberAdapter.getData().isEmpty()));
        // Removing the visitor also takes the visitor out of the family's IM group.
        assertFalse(AppDriver.server.state.imGroups.get(CacheKeys.buildFamilyCode(familyId)).contains(CacheKeys.buildUserCode(visitor)));
        // Out of the chat group, the removed visitor may no longer write in it.
        assertTrue(AppDriver.asUser(visitor, "/stub/im/send", "{\"from\":\"" + CacheKeys.buildUserCode(visitor) + "\",\"groupId\":\""
                + CacheKeys.buildFamilyCode(familyId) + "\",\"elem\":{\"type\":1,\"text\":\"still here\"}}").contains("10017"));
        members.finish();
        // The founder's attempt to leave must come back as a failure.
        assertTrue(AppDriver.result(MainRepository.getInstance().quitFamily(familyId)) instanceof Throwable);
        login("13900000047");
        // Now a manager, the first member can remove the second member, which a plain member could
        // not do earlier.
        AppDriver.get(MainRepository.getInstance().kickOutMember(familyId, second));
        // Two members remain: the founder and the new manager.
        assertEquals(2, ((List<?>) family(familyId).get("members")).size());
    }

    /** A member's gift to the founder in the family puts the member on top of its wealth rank. */
    @Test
    public void aGiftInTheFamilyPutsTheGiverOnTopOfItsWealthRank() throws Exception {
        long owner = login("13900000049");
        long familyId = createFamily("Generous");
        // Creates the giver's account with the nickname the rank header must show, before join
        // logs in with the same phone.
        AppDriver.login("13900000050", "Big Giver", 1);
        join(familyId, "13900000050", "13900000049");
        // join left the founder logged in, so the giver logs in again; the call returns the
        // giver's id.
        long giver = AppDriver.login("13900000050", "Big Giver", 1);
        AppDriver.get(ShopManager.getInstance().createPayOrder("com.xiayueapp.love", 2, 1, null));
        // Marks the giver's latest order as paid before the gift is sent.
        AppDriver.server.markOrderPaid(AppDriver.lastOrder(giver));
        // The gift goes to the founder as its only recipient.
        AppDriver.get(MainRepository.getInstance().sendFamilyGift(familyId, Collections.singletonList(owner), 2, 1));

        Intent intent = new Intent(AppDriver.app(), FamilyRankListActivity.class);
        intent.putExtras(FamilyRankListActivity.buildArguments(familyId));
        FamilyRankListActivity ranks = (FamilyRankListActivity) new AppDriver(null).open(intent);
        // Picks the rank page whose rankType is 0, the page this test reads as the wealth rank,
        // and checks the name in its header.
        assertTrue("the giver tops the wealth rank", AppDriver.until(() -> ranks.getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof FamilyRankFragment && ((FamilyRankFragment) page).rankType == 0
                        && "Big Giver".contentEquals(((TextView) ((FamilyRankFragment) page).headerView.findViewById(R.id.tv_user_name)).getText()))));
        // The header shows the coins the giver spent.
        long coins;
        synchronized (AppDriver.server.state) {
            // Sums the coins of every gift log from the giver, under the lock, so the header must
            // match the server's total exactly.
            coins = AppDriver.server.state.giftLogs.stream().filter(log -> log.get("from").equals(giver)).mapToLong(log -> (Long) log.get("coins")).sum();
        }
        // Checked once, without polling, because the header has already loaded by the time the
        // name matched.
        assertTrue("the wealth value", ranks.getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof FamilyRankFragment && ((FamilyRankFragment) page).rankType == 0
                        && ("Wealth " + coins).contentEquals(((TextView) ((FamilyRankFragment) page).headerView.findViewById(R.id.tv_int_num)).getText())));
        ranks.finish();
        // The gift brought the giver prestige today, which puts the giver first among the members.
        VisitRecordList.VisitRecord first = AppDriver.get(MainRepository.getInstance().fetchFamilyMembers(familyId, 1, 20, 1)).getVisits().get(0);
        assertEquals(giver, first.getUser().getUserId());
        // Today's prestige from the gift is 1.
        assertEquals(1L, first.getExpValue());
    }

    /**
     * The founder's settings show the family's switches as saved; a changed switch is saved. A
     * private family is neither listed to an outsider nor found by its ID; public again, it lets the
     * outsider join at once as it takes members without review.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void familySwitchesShowAsSavedAndAChangedOneIsSaved() throws Exception {
        login("13900000051");
        long familyId = createFamily("Switches");
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), FamilySettingActivity.class);
        intent.putExtras(FamilySettingActivity.createBundle(familyId));
        FamilySettingActivity settings = (FamilySettingActivity) driver.open(intent);
        // A new family starts public with review on joining; the other three switches start off.
        assertTrue("public, joined after review", AppDriver.until(() -> settings.publicFamilyToggle.checked && !settings.noCheckJoinToggle.checked));
        assertFalse(settings.prohibitVisitorSpikingToggle.checked || settings.topMessageToggle.checked || settings.noDisturbToggle.checked);
        // Each switch sits in its row beside the word that says what it switches, with room above and below it, so two never touch.
        for (View toggle : new View[]{settings.publicFamilyToggle, settings.prohibitVisitorSpikingToggle, settings.noCheckJoinToggle,
                settings.topMessageToggle, settings.noDisturbToggle}) {
            // AppDriver.word must find a word in the switch's parent row.
            assertNotNull(AppDriver.word((View) toggle.getParent()));
            android.view.ViewGroup.MarginLayoutParams room = (android.view.ViewGroup.MarginLayoutParams) toggle.getLayoutParams();
            assertTrue("room around the switch", room.topMargin > 0 && room.bottomMargin > 0);
        }
        // Turns on joining without review, and below, pinning the chat to the top.
        driver.click(settings.noCheckJoinToggle);
        driver.click(settings.topMessageToggle);
        // Waits only for isEnter on the server; the pin switch is checked below when the settings
        // reopen.
        assertTrue("saved", AppDriver.until(() -> Boolean.TRUE.equals(family(familyId).get("isEnter"))));
        // Making the family private asks for confirmation, so the dialog's confirm button must be
        // clicked before anything is saved.
        driver.click(settings.publicFamilyToggle);
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("private", AppDriver.until(() -> Boolean.FALSE.equals(family(familyId).get("isPublic"))));
        settings.finish();

        // Reopening with the same intent reloads the switches from the server.
        FamilySettingActivity again = (FamilySettingActivity) driver.open(intent);
        assertTrue("shown as saved", AppDriver.until(() -> again.noCheckJoinToggle.checked && again.topMessageToggle.checked
                && !again.publicFamilyToggle.checked));
        again.finish();

        // An outsider finds the private family neither on the list nor by its ID.
        long outsider = login("13900000055");
        // The outsider's list request asks for up to 100 families, and the private family must be
        // absent from it.
        assertTrue(AppDriver.get(MainRepository.getInstance().loadFamilyList(1, 100)).getFamilies().stream().noneMatch(item -> item.getId() == familyId));
        FamilySearchActivity search = (FamilySearchActivity) driver.open(new Intent(AppDriver.app(), FamilySearchActivity.class));
        search.searchInput.setText(String.valueOf(familyId));
        driver.click(search.searchButton);
        // The search shows this toast and stays on the search screen.
        assertTrue("not found", AppDriver.until(() -> "family not found".equals(AppDriver.toastText())));
        assertFalse(driver.reached(FamilyDetailActivity.class));
        search.finish();
        // The owner's id is read from the family map, and the owner makes the family public again
        // through the API.
        AppDriver.asUser((Long) family(familyId).get("ownerId"), "/api/family/setting/save", "familyId=" + familyId + "&isPublic=true");
        intent = new Intent(AppDriver.app(), FamilyDetailActivity.class);
        intent.putExtras(FamilyDetailActivity.buildArguments(familyId));
        FamilyDetailActivity detail = (FamilyDetailActivity) driver.open(intent);
        assertTrue("the join entry shows", AppDriver.until(() -> detail.btnApplyJoin.getVisibility() == View.VISIBLE
                && AppDriver.app().getString(R.string.app_activity_family_detail_join_family).contentEquals(detail.btnApplyJoin.getText())));
        // With review off, joining takes the outsider straight into the family chat.
        driver.click(detail.btnApplyJoin);
        assertTrue("the family chat opens", driver.await(() -> driver.current() instanceof FamilyChatActivity, 10000));
        // Membership is checked on the server, not only by the chat opening.
        assertTrue("a member", ((List<Map<String, Object>>) family(familyId).get("members")).stream().anyMatch(member -> member.get("userId").equals(outsider)));
        driver.current().finish();
        detail.finish();
    }

    /**
     * A seeded user applies; the founder reads it in the notice inbox, sees the applicant's words on
     * the applications screen and ignores it; the applicant stays out.
     */
    @Test
    public void anIgnoredApplicationLeavesTheApplicantOutside() throws Exception {
        long founder = login("13900000052");
        // Called before the application is made, for the founder's account, which is the one whose
        // inbox is checked below.
        AppDriver.awaitPushes(founder);
        long familyId = createFamily("Picky");
        AppDriver.asUser(AppDriver.seeded("Mia"), "/api/family/apply", "familyId=" + familyId);
        AppDriver driver = new AppDriver(null);
        // noticeShows opens the inbox, polls for the text and closes the inbox again.
        assertTrue("the notice shows", noticeShows(driver, "Mia applied to join the family Picky"));
        Intent intent = new Intent(AppDriver.app(), FamilyApplyListActivity.class);
        intent.putExtras(FamilyApplyListActivity.createArguments(familyId));
        FamilyApplyListActivity applications = (FamilyApplyListActivity) driver.open(intent);
        assertTrue("the application is listed", AppDriver.until(() -> applications.adapter.getData().size() == 1));
        // The application's text is the greeting the preset user applied with.
        assertEquals("Hello, I am Mia", applications.adapter.getData().get(0).getText());
        applications.memberList.measure(0, 0);
        applications.memberList.layout(0, 0, 1000, 2000);
        // The ignore button asks for confirmation, and the next line clicks the dialog's confirm
        // button.
        driver.click(applications.memberList.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_no_agree));
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("ignored", AppDriver.until(() -> {
            synchronized (AppDriver.server.state) {
                // The application must be in state 2, the state this test reads as ignored, for
                // this family.
                return AppDriver.server.state.familyApplications.stream().anyMatch(a -> a.get("familyId").equals(familyId) && a.get("state").equals(2));
            }
        }));
        // The applicant is not added, so the founder is still the only member.
        assertEquals(1, ((List<?>) family(familyId).get("members")).size());
        applications.finish();
    }

    /**
     * The pushes of an accepted application, a removal and a dismissal show in the notice inbox of the
     * account they were sent to, which the user can clear.
     */
    @Test
    public void familyPushesShowInTheNoticeInbox() throws Exception {
        long user = login("13900000054");
        AppDriver.awaitPushes(user);
        long founder = AppDriver.seeded("Max");
        // The family is created through the raw API as the preset user, and its id is read from
        // the data object of the JSON reply.
        long harbor = JsonParser.parseString(AppDriver.asUser(founder, "/api/family/create", "name=Harbor"))
                .getAsJsonObject().getAsJsonObject("data").get("id").getAsLong();
        AppDriver.get(MainRepository.getInstance().applyToFamily(harbor));
        long application;
        synchronized (AppDriver.server.state) {
            // findFirst().get() throws if the user's application is missing, which fails the test
            // at this point.
            application = (Long) AppDriver.server.state.familyApplications.stream().filter(a -> a.get("userId").equals(user)).findFirst().get().get("id");
        }
        // The accept and the removal come from the founder, so each sends a push to the logged-in
        // user.
        AppDriver.asUser(founder, "/api/family/apply/agree", "familyId=" + harbor + "&applyIds=" + application);
        AppDriver.asUser(founder, "/api/family/member/kick", "familyId=" + harbor + "&userId=" + user);
        // The user founds and then dismisses a family of its own, which sends the third push.
        AppDriver.get(MainRepository.getInstance().dismissFamily(createFamily("Solo")));
        AppDriver driver = new AppDriver(null);
        assertTrue(noticeShows(driver, "Your application to the family Harbor was accepted"));
        assertTrue(noticeShows(driver, "You were removed from the family Harbor"));
        assertTrue(noticeShows(driver, "Solo was dismissed"));
        // The inbox visits in noticeShows must have cleared the unread count.
        assertTrue("the opened inbox marked them read: no unread dot", AppDriver.until(() -> app.store.NotifyManager.getInstance().getUnreadCount() == 0));
        // Another account signed in on the same device has an inbox of its own.
        login("13900000056");
        MessageNoticeActivity other = (MessageNoticeActivity) driver.open(new Intent(AppDriver.app(), MessageNoticeActivity.class));
        // A positive maxTextWidth together with loading being false shows that the inbox has
        // finished loading.
        assertTrue("its inbox has loaded", AppDriver.until(() -> other.maxTextWidth > 0 && !other.loading));
        assertTrue("without the other's notices", other.adapter.getData().isEmpty());
        other.finish();
        // Back on the first account, whose notices must all still be there.
        login("13900000054");
        // Reopened, the inbox lists all three; clearing empties it for good and leaves no loading dialog behind.
        MessageNoticeActivity notices = (MessageNoticeActivity) driver.open(new Intent(AppDriver.app(), MessageNoticeActivity.class));
        assertTrue("all three", AppDriver.until(() -> java.util.Arrays.asList("accepted", "removed", "dismissed").stream().allMatch(text ->
                notices.adapter.getData().stream().anyMatch(notice -> String.valueOf(notice.getContent()).contains(text)))));
        // The header image clears the inbox once the dialog is confirmed.
        driver.click(notices.actionBar.headerImage);
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("the inbox is cleared", AppDriver.until(() -> notices.adapter.getData().isEmpty()));
        // A loading dialog still showing after the clear would fail this check.
        assertFalse("no loading left over the inbox", driver.dialog() instanceof CommonLoadingDialog && driver.dialog().isShowing());
        notices.finish();
        // A fresh inbox loads from the server, so staying empty shows the clear was saved.
        MessageNoticeActivity reopened = (MessageNoticeActivity) driver.open(new Intent(AppDriver.app(), MessageNoticeActivity.class));
        assertTrue("reopened, it has loaded", AppDriver.until(() -> reopened.maxTextWidth > 0 && !reopened.loading));
        assertTrue("and stays empty", reopened.adapter.getData().isEmpty());
        reopened.finish();
    }

    /** A family link in a notice whose id is empty is a plain link: the tap leaves the user in the inbox. */
    @Test
    public void noticeFamilyLinkWithoutAnIdKeepsTheInboxOpen() {
        long user = login("13900000058");
        AppDriver.awaitPushes(user);
        // Publishes a notice whose family link has an empty id value.
        AppDriver.server.publishNotice("Meet the family <a href=\"app://family_detail?id=\">Harbor</a>");
        AppDriver driver = new AppDriver(null);
        MessageNoticeActivity notices = (MessageNoticeActivity) driver.open(new Intent(AppDriver.app(), MessageNoticeActivity.class));
        // The notice is rendered as text, with the link's words in place of its markup.
        assertTrue("the notice shows", AppDriver.until(() -> AppDriver.shows(notices.recyclerView, "Meet the family Harbor")));
        TextView content = notices.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_msg_notice_content);
        ((android.text.Spanned) content.getText()).getSpans(0, content.length(), android.text.style.ClickableSpan.class)[0].onClick(content);
        // Waits half a second for a family detail that must not open.
        assertFalse("no family opens", driver.await(() -> driver.reached(FamilyDetailActivity.class), 500));
        // The inbox must still be the current screen and must not be finishing.
        assertTrue("still in the inbox", driver.current() == notices && !notices.isFinishing());
        notices.finish();
    }

    /** Opens the notice inbox and waits until a notice holds the text. */
    static boolean noticeShows(AppDriver driver, String text) {
        // Opens a fresh inbox each time, so the list is loaded anew.
        MessageNoticeActivity notices = (MessageNoticeActivity) driver.open(new Intent(AppDriver.app(), MessageNoticeActivity.class));
        boolean shown = AppDriver.until(() -> notices.adapter.getData().stream().anyMatch(notice -> String.valueOf(notice.getContent()).contains(text)));
        // The inbox is finished whatever the result, so several calls in one test do not stack
        // screens.
        notices.finish();
        // Returns the result instead of asserting, so each caller gives its own assertion.
        return shown;
    }
}
