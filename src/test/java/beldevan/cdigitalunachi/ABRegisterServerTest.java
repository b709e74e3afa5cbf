/*
 * Checks ABRegisterServer, the screen that holds the server address and port. Each test saves both
 * under the preference keys the screen reads, then builds the activity so its fields load them.
 * The test helper presses Test and polls until a toast appears or the button is disabled,
 * returning the toast text or null.
 */
package beldevan.cdigitalunachi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import beldevan.cdigitalunachi.activity.ABActivityPhone;
import beldevan.cdigitalunachi.activity.ABRegisterServer;
import beldevan.cdigitalunachi.core.util.KMPreferences;
import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class ABRegisterServerTest {

    /**
     * These keys are the same ones StandIn.point writes.
     */
    private static final String SERVER = "beldevan.cdigitalunachi.server.txt.register";
    private static final String PORT = "beldevan.cdigitalunachi.port.txt.register";

    /**
     * Saves the address and port before building the activity, so its fields show them.
     */
    private static ABRegisterServer open(String server, String port) {
        Context app = ABActivityInitTest.device();
        KMPreferences.saveStringPreference(app, SERVER, server);
        KMPreferences.saveStringPreference(app, PORT, port);
        // setup runs create, start and resume, so the fields are filled when it returns.
        return Robolectric.buildActivity(ABRegisterServer.class).setup().get();
    }

    /** Presses Test and waits, in a bounded loop, for the answer to show. */
    private static String test(ABRegisterServer screen) throws InterruptedException {
        // Clears older toasts so only the answer to this press is read.
        ShadowToast.reset();
        screen.findViewById(R.id.btnTest).performClick();
        // Ends when a toast appears or the button is disabled; in the disabled case no toast may
        // exist and null is returned.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || !screen.findViewById(R.id.btnTest).isEnabled());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void testReachesTheServerOnlyByTheChosenProtocol() throws Exception {
        // Port 0 starts the service on a free port.
        WebService service = WebService.start(0);
        try {
            ABRegisterServer screen = open("127.0.0.1", String.valueOf(service.getPort()));
            // Checking HTTPS against the plain HTTP service gives the server error toast.
            screen.findViewById(R.id.chbHttps).performClick();
            assertEquals(screen.getString(R.string.server_error), test(screen));

            screen.findViewById(R.id.chbHttp).performClick();
            // With HTTP the button is disabled and shows the testing text, and no toast has
            // appeared yet.
            assertNull(test(screen));
            Button button = screen.findViewById(R.id.btnTest);
            assertFalse(button.isEnabled());
            assertEquals(screen.getString(R.string.button_testing), button.getText().toString());
        } finally {
            service.stop();
        }
    }

    @Test
    public void testRefusesAnEmptyOrUnreachableServer() throws Exception {
        // Gets a free port and closes its socket, so nothing listens on it.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ABRegisterServer screen = open("127.0.0.1", String.valueOf(closed));
        assertEquals(screen.getString(R.string.server_error), test(screen));
        // After a failed test the button is enabled again.
        assertTrue(screen.findViewById(R.id.btnTest).isEnabled());

        ((EditText) screen.findViewById(R.id.editServer)).setText("");
        // An empty address is refused with the server field message.
        assertEquals(screen.getString(R.string.server_field), test(screen));
    }

    @Test
    public void nextSavesTheServerAndBackCloses() {
        ABRegisterServer screen = open("127.0.0.1", "85");
        assertEquals("127.0.0.1", ((EditText) screen.findViewById(R.id.editServer)).getText().toString());
        assertEquals("85", ((EditText) screen.findViewById(R.id.editPort)).getText().toString());
        ((EditText) screen.findViewById(R.id.editServer)).setText("repo.example");
        ((EditText) screen.findViewById(R.id.editPort)).setText("8080");
        // Next saves both fields under the same keys and finishes the screen.
        screen.findViewById(R.id.btnNextServer).performClick();
        assertEquals("repo.example", KMPreferences.getStringPreference(screen, SERVER, ""));
        assertEquals("8080", KMPreferences.getStringPreference(screen, PORT, ""));
        assertTrue(screen.isFinishing());

        ABRegisterServer again = open("repo.example", "8080");
        // Back finishes the screen as well.
        again.findViewById(R.id.btnBackServer).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void longPressOnNextOpensASampleSearch() {
        // The port is empty; the long press does not depend on it.
        ABRegisterServer screen = open("repo.example", "");
        // A handled long press returns true and starts the phone search screen with phrase "a"
        // while this screen stays open.
        assertTrue(screen.findViewById(R.id.btnNextServer).performLongClick());
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ABActivityPhone.class.getName(), opened.getComponent().getClassName());
        assertEquals("a", opened.getStringExtra("phrase.search"));
        assertFalse(screen.isFinishing());
    }
}
