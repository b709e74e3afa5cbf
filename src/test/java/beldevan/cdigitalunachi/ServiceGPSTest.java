/*
 * Runs ServiceGPS under Robolectric with fine location granted, a local WebService and two saved
 * user preferences, then checks what the service posted and whether it set the init flag.
 * runService and locate are static and package-level, so other tests in the package can reuse
 * them.
 */
package beldevan.cdigitalunachi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import beldevan.cdigitalunachi.common.ServiceGPS;
import beldevan.cdigitalunachi.core.util.KMPreferences;
import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class ServiceGPSTest {

    /**
     * Key of the flag that is set after the statistics are sent.
     */
    private static final String INIT = "beldevan.cdigitalunachiapp.init";

    private Application app;
    private WebService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants fine location so the service can read the location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = StandIn.start(app);
        // Sex and birth date are sent as the "sexo" and "edad" fields.
        KMPreferences.saveStringPreference(app, ".user.sex", "F");
        KMPreferences.saveStringPreference(app, "beldevan.cdigitalunachi.user.brith.date", "1990-6-5");
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** Hands the service its start command and waits until its worker has handled it. */
    static void runService() {
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(ServiceGPS.class).create().startCommand(0, 1);
        // The service does its work on a background looper, so every looper but the main one is
        // idled until that work is done.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Puts the device at 16.75, -93.11 by GPS. */
    static void locate(Context context) {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(16.75);
        here.setLongitude(-93.11);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service reads this last known GPS location.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void sendsTheStatisticsWithTheLocationAndSetsTheInitFlag() {
        locate(app);
        runService();

        // Exactly one statistics record is sent, with the fixed coordinates in both its download
        // and use latitude fields.
        assertEquals(1, service.getStatistics().size());
        Map<String, String> sent = service.getStatistics().get(0);
        assertEquals("F", sent.get("sexo"));
        assertEquals("1990-6-5", sent.get("edad"));
        assertEquals("16.75", sent.get("descarga_latitud"));
        assertEquals("16.75", sent.get("consumo_latitud"));
        assertEquals("-93.11", sent.get("consumo_longitud"));
        assertTrue(KMPreferences.getBooleanPreference(app, INIT, false));
    }

    @Test
    public void sendsNothingWithoutALocation() {
        // With no known location nothing is sent and the init flag stays false.
        runService();
        assertTrue(service.getStatistics().isEmpty());
        assertFalse(KMPreferences.getBooleanPreference(app, INIT, false));
    }
}
