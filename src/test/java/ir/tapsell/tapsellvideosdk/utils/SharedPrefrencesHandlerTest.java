/*
 * Tests SharedPrefrencesHandler on its own, built directly on the Robolectric application rather
 * than through getInstance, so no server or activity is involved. The first test derives the done
 * list from three kinds of record (always-ok, package check and deadline) and then clears them by
 * id. The second checks that a suggestion keeps its first package check and that the generated
 * IMEI is stable.
 */
package ir.tapsell.tapsellvideosdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefrencesHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new handler for each test; Robolectric also starts each test with fresh shared
     * preferences, so records do not leak between the two tests.
     */
    private final SharedPrefrencesHandler prefs = new SharedPrefrencesHandler(context);

    /**
     * getAllDoneSuggestions returns a map whose "doneSuggestions" entry is a list; it is compared
     * as a set because the tests do not rely on its order.
     */
    @SuppressWarnings("unchecked")
    private HashSet<String> done() {
        return new HashSet<>((List<String>) prefs.getAllDoneSuggestions().get("doneSuggestions"));
    }

    @Test
    public void aSuggestionIsDoneWhenAlwaysOkItsPackageIsInstalledOrItsDeadlinePassed() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(context.getPackageManager()).installPackage(installed);
        prefs.saveNewAlwaysOk("watched");
        prefs.saveNewCheckPack("com.example.installed", "installedGame");
        prefs.saveNewCheckPack("com.example.absent", "absentGame");
        // A negative duration gives a deadline already passed, so "expired" counts as done, while
        // 60000 leaves "running" pending.
        prefs.saveDurationPassed("expired", -1000);
        prefs.saveDurationPassed("running", 60000);

        // "absentGame" is left out because its package is not installed, and "running" because its
        // deadline is still ahead.
        assertEquals(new HashSet<>(Arrays.asList("watched", "installedGame", "expired")), done());

        // removeDoneSuggestions takes one string, here the list's toString form "[watched,
        // installedGame, expired]". The listed ids must be dropped from all three kinds of record,
        // leaving only the pending ones.
        prefs.removeDoneSuggestions(Arrays.asList("watched", "installedGame", "expired").toString());
        assertEquals(Collections.emptySet(), done());
        assertEquals(Collections.singletonList("absentGame"), Arrays.asList(prefs.getCheckExistPack().keySet().toArray()));
        assertEquals(Collections.singleton("running"), prefs.getCheckDuratoinPassed().keySet());
    }

    @Test
    public void aSuggestionKeepsItsFirstPackageCheckAndTheImeiIsGeneratedOnce() {
        prefs.saveNewCheckPack("com.example.one", "game");
        prefs.saveNewCheckPack("com.example.two", "game");
        // The second saveNewCheckPack for "game" must not replace the first; the map goes from
        // suggestion to package.
        assertEquals(Collections.singletonMap("game", "com.example.one"), prefs.getCheckExistPack());

        String imei = prefs.getGeneratedImei();
        // The generated IMEI starts with 'G' and is kept after the first call, so a second call
        // returns the same value.
        assertEquals('G', imei.charAt(0));
        assertEquals(imei, prefs.getGeneratedImei());
    }
}
