package beldevan.cdigitalunachi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ABActivityInitTest {

    /** Starts the manifest's launcher activity with its location permission granted. */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsHomeAndRefusesAnEmptySearch() throws Exception {
        Activity home = launch();
        assertNotNull((EditText) home.findViewById(R.id.editSearch));
        assertNotNull((ImageView) home.findViewById(R.id.btnBackServer));
        assertNotNull((TextView) home.findViewById(R.id.btnAdvancedSearchLink));

        home.findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView snackbar = home.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(home.getString(R.string.search_empty), snackbar.getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
