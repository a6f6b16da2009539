/*
 * Checks one pass of ParallelJobsCheckerThread over two stored jobs, where only one job's required
 * package is installed at a high enough version. startIfDue runs the pass in the background, so
 * the test waits until the finished job leaves the stored list. It then checks the single done
 * report sent to the server and that the other job was kept.
 */
package ir.tapsell.tapsellvideosdk.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import ir.tapsell.tapsellvideosdk.VideoSdkTestBase;
import ir.tapsell.tapsellvideosdk.utils.SharedPrefrencesHandler;

import org.junit.Test;

import java.util.Map;
import java.util.UUID;

public class ParallelJobsCheckerThreadTest extends VideoSdkTestBase {

    /**
     * Both ids equal the catalogue ids of SuggestionServer, so the done report refers to a
     * suggestion the server knows.
     */
    private static final UUID DONE = UUID.fromString("2f0d6c3e-55a1-4c3b-9e0a-6b1f3a9d7c11");
    private static final UUID WAITING = UUID.fromString("8b7e41a2-0c9d-4f55-a3e6-d2c4b8e1f902");

    /**
     * Registers the package with Robolectric's shadow package manager, so a package lookup finds
     * it at the given versionCode.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(unity.getPackageManager()).installPackage(info);
    }

    @Test
    public void aJobWhosePackageIsInstalledAtTheVersionIsReportedAndDropped() throws Exception {
        SharedPrefrencesHandler prefs = SharedPrefrencesHandler.getInstance(unity);
        UUID callToAction = UUID.randomUUID();
        // Worked case: "PackageExist 3" with version 4 installed is expected to be met, while the
        // farm job's "PackageExist 5" with the same version 4 is not.
        prefs.addNewParallelJobChecker("PackageExist 3 com.example.spacerace", DONE, callToAction);
        prefs.addNewParallelJobChecker("PackageExist 5 com.example.farm", WAITING, UUID.randomUUID());
        install("com.example.spacerace", 4);
        install("com.example.farm", 4);

        ParallelJobsCheckerThread.startIfDue(unity);
        // The disappearance of DONE is the only sign that the background pass has finished, so the
        // server's records are read only after it.
        await(() -> !prefs.getParallelJobCheckers().contains(DONE.toString()));

        Map<String, Object> report = server.received("api/v1/suggestiondone/").get(0);
        assertEquals(DONE.toString(), report.get("suggestionId"));
        assertEquals(callToAction.toString(), report.get("callToActionId"));
        // Exactly one report, so the unmet farm job must not have been reported.
        assertEquals(1, server.received("api/v1/suggestiondone/").size());

        assertTrue(prefs.getParallelJobCheckers().contains(WAITING.toString()));
    }
}
