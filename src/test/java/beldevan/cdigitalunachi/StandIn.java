package beldevan.cdigitalunachi;

import beldevan.cdigitalunachi.core.util.KMPreferences;

import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.mockito.MockedStatic;

import beldevan.cdigitalunachi.rpc.JSONRPCClient;
import beldevan.cdigitalunachi.rpc.JSONRPCParams;
import beldevan.cdigitalunachi.util.ABKeys;
import webservice.WebService;

/**
 * Test helper: starts the web service stand-in (stubs/webservice) on 127.0.0.1 at a free port and
 * points the app's server setting at it, saved as ABRegisterServer saves it. The caller stops it.
 */
public final class StandIn {

    private StandIn() {
    }

    public static WebService start(Context context) throws IOException {
        WebService service = WebService.start(0);
        point(context, service.getPort());
        return service;
    }

    public static void point(Context context, int port) {
        // These keys match the ones ABRegisterServer saves. http is set because the service
        // answers plain HTTP only.
        KMPreferences.saveBooleanPreference(context, "beldevan.cdigitalunachi.server.register", true);
        KMPreferences.saveStringPreference(context, "beldevan.cdigitalunachi.server.txt.register", "127.0.0.1");
        KMPreferences.saveStringPreference(context, "beldevan.cdigitalunachi.port.txt.register", String.valueOf(port));
        KMPreferences.saveBooleanPreference(context, "beldevan.cdigitalunachi.protocol.http", true);
    }

    /**
     * Runs the main looper, 50 ms at a time, until the condition holds, for at most about 10 s;
     * returns whether it held.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 × 50 ms = 10 s. idleFor advances the looper's clock, and sleep gives real
        // threads time to progress.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The condition is checked once more, so a condition that holds at the last moment still
        // counts.
        return condition.getAsBoolean();
    }

    /** How many documents the service itself finds for "derecho" between the two days. */
    public static int countBetween(Context context, LocalDate from, LocalDate to) throws Exception {
        // Dates are sent unpadded as d/M/yyyy, for example 5/3/2018.
        JSONObject args = new JSONObject().put("phrase", "derecho").put("page", "1").put("type", "1000")
                .put("dateI", date(from)).put("dateE", date(to));
        // The arguments travel as a JSON string under key "0", and the answer's count is read from
        // result.
        return JSONRPCClient.create(ABKeys.getUrl(context), JSONRPCParams.Versions.VERSION_2)
                .callJSONObject("searchPhraseService", new JSONObject().put("0", args.toString()))
                .getJSONObject("result").getInt("count");
    }

    /** Clicks the button on the given day: Calendar.getInstance() gives that day during the click. */
    public static void clickOn(LocalDate day, View button) {
        // The static mock applies only on this thread and inside this try. CALLS_REAL_METHODS
        // keeps the other Calendar statics real.
        try (MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
            // GregorianCalendar months are zero-based, hence the -1. The time of day is midnight.
            clock.when(Calendar::getInstance).thenReturn(new GregorianCalendar(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()));
            button.performClick();
        }
    }

    private static String date(LocalDate day) {
        return day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear();
    }
}
