package app.family;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.ui.message.family.FamilyDetailActivity;
import com.evdarex.sliao.ui.message.family.FamilyMemberListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.model2.VisitRecordList;
import app.upload.MediaFile;
import app.user2.MainRepository;

/** A new family's detail screen and member list, as its founder sees them. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Test
    public void aNewFamilyShowsItsNameAndMemberCountAndListsItsFounder() throws Exception {
        long owner = AppDriver.login("13900000041", "User 13900000041", 0);
        File cover = new File(AppDriver.app().getCacheDir(), "cover.png");
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        long familyId = AppDriver.get(MainRepository.getInstance().createFamily("Early Birds", new MediaFile(cover.getPath()))).getId();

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
}
