/*
 * Robolectric tests drive the launcher screen through first-run registration, the location
 * permission, empty and filled searches, and the advanced-search link. device prepares the
 * application, and launch finds the launcher activity in the manifest and starts it with location
 * granted. Each check reads what the screen left behind: the snackbar or latest toast, the latest
 * dialog, saved KMPreferences values, and the next activity or service the shadow recorded. The
 * init preference decides whether the registration dialog appears, and it becomes true only after
 * the service's first run.
 */
package beldevan.cdigitalunachi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executors;

import beldevan.cdigitalunachi.activity.ABActivityInit;
import beldevan.cdigitalunachi.activity.ABActivityPhone;
import beldevan.cdigitalunachi.activity.ABActivityTablet;
import beldevan.cdigitalunachi.common.ServiceGPS;
import beldevan.cdigitalunachi.core.util.KMPreferences;
import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class ABActivityInitTest {

    /**
     * The app as a fresh process on a device without Google Play services, as Robolectric's is:
     * the Facebook SDK's advertising-id lookup can't bind (and so doesn't wait forever on a pool
     * thread), and background tasks that earlier tests queued don't hold this test's back.
     */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // A single daemon thread runs queued AsyncTasks one at a time in submission order. Because
        // it is a daemon, it never keeps the JVM alive when a task is still blocked.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        return app;
    }

    /** Starts the manifest's launcher activity with its location permission granted. */
    static Activity launch() throws ClassNotFoundException {
        Application app = device();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity, so the test fails before building anything.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible. Idling
        // the main looper afterwards runs anything those steps posted.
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

        // With the search field still empty, the click must show the search_empty snackbar, start
        // no activity and leave home open.
        home.findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView snackbar = home.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(home.getString(R.string.search_empty), snackbar.getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void deniedLocationIsRequestedAndGrantingBuildsHome() {
        device();
        // Built without granting the permission, so the activity asks for it and has not yet
        // inflated the search layout.
        ABActivityInit home = Robolectric.buildActivity(ABActivityInit.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(home.findViewById(R.id.editSearch));

        // Calls the result callback directly with request code 1 and grant result 0, which is
        // PackageManager.PERMISSION_GRANTED; after that the search field exists.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertNotNull(home.findViewById(R.id.editSearch));
    }

    /**
     * Works only for support AlertDialogs. Idling afterwards lets the button's handler finish any
     * work it posted to the main thread.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each getNextStartedService call removes one intent from the shadow's queue. This drains the
     * queue up to the ServiceGPS intent, so a second call sees only services started later.
     */
    private static boolean startedServiceGPS(Activity home) {
        for (Intent i; (i = shadowOf(home).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ServiceGPS.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstRunRegistersSexAndBirthDateAndStartsTheService() throws Exception {
        Activity home = launch();
        Dialog register = ShadowDialog.getLatestDialog();
        register.findViewById(R.id.rbf).performClick();
        register.findViewById(R.id.rlybrithDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 5 shows as 6. The label reads
        // day-month-year and the saved preference reads year-month-day.
        picker.updateDate(1990, 5, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5-6-1990", ((TextView) register.findViewById(R.id.brithDate)).getText().toString());

        click(register, DialogInterface.BUTTON_POSITIVE);
        assertEquals("F", KMPreferences.getStringPreference(home, ".user.sex", ""));
        assertEquals("1990-6-5", KMPreferences.getStringPreference(home, "beldevan.cdigitalunachi.user.brith.date", ""));
        assertTrue(startedServiceGPS(home));

        // The service's first call carries the download location, and only then is the flag set.
        assertFalse(KMPreferences.getBooleanPreference(home, "beldevan.cdigitalunachiapp.init", false));
        // ServiceGPSTest.locate and runService make one pass of the service against the WebService
        // started here, which is stopped before its recorded statistics are read.
        WebService service = StandIn.start(home);
        ServiceGPSTest.locate(home);
        ServiceGPSTest.runService();
        service.stop();
        assertEquals("16.75", service.getStatistics().get(0).get("descarga_latitud"));
        assertTrue(KMPreferences.getBooleanPreference(home, "beldevan.cdigitalunachiapp.init", false));
    }

    @Test
    public void registerWithoutDateAsksAgainAndRejectCloses() throws Exception {
        Activity home = launch();
        Dialog first = ShadowDialog.getLatestDialog();
        // Confirming without a birth date shows the brithdate toast and a new dialog instance,
        // while the init flag stays false.
        click(first, DialogInterface.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.brithdate), ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
        assertFalse(KMPreferences.getBooleanPreference(home, "beldevan.cdigitalunachiapp.init", false));

        // Rejecting closes the dialog, finishes the launcher and starts no ServiceGPS.
        click(again, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(home.getString(R.string.register_data_app), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isShowing());
        assertTrue(home.isFinishing());
        assertFalse(startedServiceGPS(home));
    }

    @Test
    public void laterRunSkipsTheDialogAndStartsTheService() throws Exception {
        // Saving the init flag before launch puts the app on the returning-user path: no dialog,
        // and the service starts at once.
        KMPreferences.saveBooleanPreference(RuntimeEnvironment.getApplication(), "beldevan.cdigitalunachiapp.init", true);
        Activity home = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(startedServiceGPS(home));
    }

    /**
     * Types a phrase and submits it either by the keyboard's search action or by the button.
     * Either way home must finish, and the next activity must carry the phrase under
     * "phrase.search"; getNextStartedActivity removes that intent from the queue.
     */
    private static Intent search(Activity home, boolean keyboard) {
        ((EditText) home.findViewById(R.id.editSearch)).setText("derecho civil");
        if (keyboard) {
            ((EditText) home.findViewById(R.id.editSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            home.findViewById(R.id.btnSearch).performClick();
        }
        assertTrue(home.isFinishing());
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("derecho civil", opened.getStringExtra("phrase.search"));
        return opened;
    }

    @Test
    public void searchOpensThePhoneScreenWithThePhrase() throws Exception {
        assertEquals(ABActivityPhone.class.getName(), search(launch(), false).getComponent().getClassName());
        assertEquals(ABActivityPhone.class.getName(), search(launch(), true).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void searchOnATabletOpensTheTabletScreen() throws Exception {
        assertEquals(ABActivityTablet.class.getName(), search(launch(), false).getComponent().getClassName());
    }

    @Test
    public void advancedLinkOpensTheAdvancedTab() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.btnAdvancedSearchLink).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ABActivityPhone.class.getName(), opened.getComponent().getClassName());
        // Reading with default 0 makes a missing "advanced" extra fail the check.
        assertEquals(1, opened.getIntExtra("advanced", 0));
        assertTrue(home.isFinishing());
    }
}
