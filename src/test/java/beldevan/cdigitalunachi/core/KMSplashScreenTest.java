/*
 * Robolectric test of the splash screen's start-up work. A configured splash subclass runs, and a
 * latch counts down when its callback fires. That happens between about one and five seconds after
 * setup. By then the folders under the main board are made, their paths are saved in preferences,
 * the sql asset is copied, and the delete path has been emptied. The screen then starts the chosen
 * next activity. A second launch empties the delete path again but does not copy back the removed
 * sql file.
 */
package beldevan.cdigitalunachi.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.StandIn;
import beldevan.cdigitalunachi.core.activity.KMSplashScreen;
import beldevan.cdigitalunachi.core.util.KMFile;
import beldevan.cdigitalunachi.core.util.KMPreferences;

@RunWith(RobolectricTestRunner.class)
public class KMSplashScreenTest {

    /**
     * Static, because the activity is built by reflection. The test sets both fields before
     * building it, and onCreate reads them.
     */
    static AssetManager assets;
    static File temp;

    public static class Splash extends KMSplashScreen {
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // All configuration comes before run(), which starts the work using these settings.
            setTypeLayoutSplashScreen(TypeLayoutSplashScreen.TITLE_IMG_HORIZ);
            setAppTitle("Unach");
            setAppLogo(R.drawable.image_placeholder);
            // Each call names a folder and the preference key that receives its path, for example
            // "path.sql" for main board/sql.
            addPathsFolder("sql", "path.sql");
            addPathsFolder("img", "path.img");
            addAssertManager(assets);
            // With false, the test expects the temp folder itself to remain, with all of its
            // contents removed.
            addPathDeleteInitApp(temp.getPath(), false);
            setOnCallbackSplashScreen(finished::countDown);
            setActivityGotot(CoreScreensTest.Defaults.class);
            run();
        }
    }

    /** The app's assets as an asset manager holding the test's sql/core.sql. */
    static AssetManager sqlAssets(File zip) throws Exception {
        // The entry sits under assets/ so the asset manager sees it as sql/core.sql. The zip is
        // closed before loading so its directory is written.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             InputStream sql = KMSplashScreenTest.class.getResourceAsStream("/sql/core.sql")) {
            out.putNextEntry(new ZipEntry("assets/sql/core.sql"));
            KMFile.copyFile(sql, out);
        }
        return new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(zip.getPath())).build();
    }

    @Test
    public void firstLaunchSetsUpFoldersAndEveryLaunchClearsTheDeletePath() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        assets = sqlAssets(new File(cache, "assets.zip"));
        temp = new File(cache, "temp");
        new File(temp, "old").mkdirs();
        KMFile.writeStringAsFile("x", temp + "/old/a.txt");

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The callback has not fired within the first second but fires within the next four.
        assertFalse(splash.finished.await(1, TimeUnit.SECONDS));
        assertTrue(splash.finished.await(4, TimeUnit.SECONDS));
        File main = new File(splash.getMainboard().getPath());
        String sql = KMPreferences.getStringPreference(splash, "path.sql", "");
        assertEquals(new File(main, "sql").getAbsolutePath(), sql);
        assertTrue(new File(KMPreferences.getStringPreference(splash, "path.img", "")).isDirectory());
        assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/sql/core.sql").toURI()).toPath()),
                Files.readAllBytes(new File(sql, "core.sql").toPath()));
        assertTrue(temp.isDirectory());
        // Both the old subfolder and its file are gone, and temp is left empty.
        assertEquals(0, temp.list().length);
        assertEquals("Unach", ((TextView) splash.findViewById(R.id.txtAppTitle)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.applogo)).getDrawable());
        assertTrue(StandIn.waitFor(splash::isFinishing));
        assertEquals(CoreScreensTest.Defaults.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The sql file is deleted before the second launch, and that launch does not copy it back,
        // while b.txt in temp is still removed.
        new File(sql, "core.sql").delete();
        KMFile.writeStringAsFile("y", temp + "/b.txt");
        Splash later = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(later.finished.await(5, TimeUnit.SECONDS));
        assertFalse(new File(sql, "core.sql").exists());
        assertEquals(0, temp.list().length);
    }
}
