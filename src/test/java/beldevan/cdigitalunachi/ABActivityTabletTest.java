/*
 * Drives the tablet search screen under Robolectric at a tablet-sized configuration. Each test
 * starts a local WebService through StandIn, types a phrase on the home screen that
 * ABActivityInitTest launches, presses a button there and builds ABActivityTablet from the intent
 * that click recorded. The helpers share the service, screen and tablet fields, which open sets.
 * press and waitLoading block until the latest dialog has closed, so later assertions read settled
 * views. Type counts come from the labels of the type buttons and titles from the rows of
 * lytResult.
 */
package beldevan.cdigitalunachi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import beldevan.cdigitalunachi.activity.ABActivityTablet;
import beldevan.cdigitalunachi.util.ABKeys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import webservice.WebService;

/** The tablet search screen (sw600dp) against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class ABActivityTabletTest {

    /**
     * The order here fixes the order of the labels panel() returns, which the count assertions
     * compare against.
     */
    private static final int[] TYPES = {R.id.btnTesis, R.id.btnArticles, R.id.btnRepository, R.id.btnOther, R.id.btnJournal};

    /**
     * Set by open, or directly in the cut-reply test, and stopped after every test.
     */
    private WebService service;
    /**
     * Kept so a test can drive the lifecycle itself, as the leaving-the-screen test does with
     * pause, stop and destroy.
     */
    private ActivityController<ABActivityTablet> screen;
    /**
     * Every view lookup goes through this activity, so open must have run before view, panel or
     * titles are called.
     */
    private Activity tablet;

    /**
     * Every test assigns service before it ends, so stop has an instance to act on.
     */
    @After
    public void stop() {
        service.stop();
    }

    /**
     * The first page holds 20 of the 21 results for "derecho", so the second page holds one, as
     * the next test checks.
     */
    @Test
    public void resumeCountsTheTypesAndSearchListsTheResults() throws Exception {
        open("derecho", R.id.btnSearch);
        assertEquals(asList("Tesis  (6)", "Artículos  (5)", "Repositorio  (3)", "Otros  (4)", "Periódico  (3)"), panel());
        assertEquals("21 results for \"derecho\"", ((TextView) view(R.id.txtResultValueTotal)).getText().toString());
        assertEquals(20, titles().size());

        // A new search after paging starts again at the first page.
        press(view(R.id.actionPaginatorNext));
        ((EditText) view(R.id.editSearch)).setText("Constitución");
        // The search is pressed while the second page is showing; the paginator must come back to
        // page one.
        press(view(R.id.btnSearch));
        // The paginator text is current page, the localized "de" word and page count, so "1 de 1"
        // for the four results.
        assertEquals("1 " + tablet.getString(R.string.de) + " 1", ((TextView) view(R.id.paginatorText)).getText().toString());
        assertEquals(4, titles().size());

        ((EditText) view(R.id.editSearch)).setText("zzz");
        // A phrase with no matches hides every type button and shows the empty layout instead of
        // rows.
        press(view(R.id.btnSearch));
        for (int type : TYPES) {
            assertEquals(View.GONE, view(type).getVisibility());
        }
        assertEquals(View.VISIBLE, view(R.id.lytEmpty).getVisibility());
        // titles() returns an empty list both when lytResult is hidden and when it has no
        // children.
        assertEquals(0, titles().size());
    }

    @Test
    public void aTypeAndTheDateButtonsNarrowTheResults() throws Exception {
        open("derecho", R.id.btnSearch);
        // 21 results at 20 per page leave a single title on page two.
        press(view(R.id.actionPaginatorNext));
        assertEquals(1, titles().size());
        // Pressing the thesis type shows its 6 results, the same figure as the "Tesis  (6)" label.
        press(view(R.id.btnTesis));
        assertEquals(6, titles().size());

        // First day of the previous month; on 2024-03-15 this is 2024-02-01, so the range runs to
        // 2024-02-29.
        LocalDate month = LocalDate.now().withDayOfMonth(1).minusMonths(1);
        // First day of the previous year; on 2024-03-15 this is 2023-01-01, so the range runs to
        // 2023-12-31.
        LocalDate year = LocalDate.now().withDayOfYear(1).minusYears(1);
        press(view(R.id.btnUltimoMes));
        // The expected count is asked of the service itself through countBetween, so the assertion
        // holds on whatever day the test runs.
        assertEquals(StandIn.countBetween(tablet, month, month.plusMonths(1).minusDays(1)), titles().size());
        press(view(R.id.btnUltimoAnno));
        assertEquals(StandIn.countBetween(tablet, year, year.plusYears(1).minusDays(1)), titles().size());
        // Three years end with last year; on any day of 2024 the range is 2021-01-01 to
        // 2023-12-31.
        press(view(R.id.btnThreeAnno));
        assertEquals(StandIn.countBetween(tablet, year.minusYears(2), year.plusYears(1).minusDays(1)), titles().size());

        // On October 31, last month is September, not rolled over into October.
        StandIn.clickOn(LocalDate.of(2024, 10, 31), view(R.id.btnUltimoMes));
        // clickOn only clicks, so the wait that press would add has to be done here.
        waitLoading();
        // Under a mocked October 31 the previous month must be September 1 to 30, with no overflow
        // past the 30 days of September.
        assertEquals(StandIn.countBetween(tablet, LocalDate.of(2024, 9, 1), LocalDate.of(2024, 9, 30)), titles().size());
    }

    @Test
    public void advancedTabSearchesByTheFilterRowsAndDates() throws Exception {
        // The advanced link opens the screen with its advanced layout shown.
        open("derecho", R.id.btnAdvancedSearchLink);
        assertEquals(View.VISIBLE, view(R.id.lytSearchAdvanced).getVisibility());

        // Operator 0 leaves row 0 on its default operator; only the field dialog is used.
        filter(0, R.id.rbFieldTitle, "constitución", 0);
        // Adding a row shows no loading dialog, so a plain click is used instead of press.
        view(R.id.btnAddFilters).performClick();
        filter(1, R.id.rbFieldAuthor, "Quintero", R.id.rbOperatorNot);
        // The picker's month is zero-based, so 0 is January and 11 is December: the range is
        // 2021-01-01 to 2025-12-31.
        date(R.id.btnDateStart, 2021, 0, 1);
        date(R.id.btnDateEnd, 2025, 11, 31);
        press(view(R.id.btnAdvancedSearch));
        // Only these two titles pass both the title row and the negated author row inside the date
        // range.
        assertEquals(asList("Control de constitucionalidad de las leyes en Centroamérica",
                "Sentencias de la Sala Constitucional 2015-2020"), titles());
    }

    @Test
    public void localRepositoryTabShowsItsCountsAndDocuments() throws Exception {
        // The phrase is changed to "derecho" without pressing search before switching to the tab.
        open("de", R.id.btnSearch);
        ((EditText) view(R.id.editSearch)).setText("derecho");
        // Index 2 is the third tab of the top tab layout.
        press(tab(R.id.tabLayoutTop, 2));
        // Zero counts are shown with one space and a different word than the other labels, so the
        // exact strings matter.
        assertEquals(asList("Tesis  (1)", "Artículo (0)", "Repositorio  (1)", "Otros  (2)", "Periódico (0)"), panel());
        assertEquals(asList("Reglamento estudiantil", "Derecho agrario y tenencia de la tierra",
                "guia_derecho_penal.docx", "La Constitución explicada"), titles());
        // The Wikipedia panel stays hidden on this tab.
        assertEquals(View.GONE, view(R.id.lytWikipedia).getVisibility());

        ((ViewGroup) view(R.id.lytResult)).getChildAt(0).findViewById(R.id.txtTitle).performClick();
        // Clicking the first row's title starts a view of the preview URL, built from the basic
        // URL with resource 101.
        assertEquals(ABKeys.getUrlBasic(tablet) + "repository/files/previewZoom?resource=101",
                shadowOf(tablet).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageTabsSwitchPagesAndTheAdShowsOnceAfterTheFirstResults() throws Exception {
        open("derecho", R.id.btnSearch);
        // The ad panel and its image are shown after the first results.
        assertEquals(View.VISIBLE, view(R.id.rlyPublisch).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.mImagePublicsh).getVisibility());
        // Waits until the service has counted one print for ad "1"; the next line then checks that
        // it is still exactly one.
        StandIn.waitFor(() -> service.getPrints("1") == 1);
        assertEquals(1, service.getPrints("1"));
        // Once closed, the ad stays hidden after a later search.
        view(R.id.btnClosePublisch).performClick();
        press(view(R.id.btnSearch));
        assertEquals(View.GONE, view(R.id.rlyPublisch).getVisibility());

        ViewPager pager = (ViewPager) view(R.id.viewPager);
        // The second page tab selects pager item 1, whose video list has 3 entries.
        tab(R.id.tabLayoutViewPage, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, ((RecyclerView) view(R.id.recyclerVideo)).getAdapter().getItemCount());
        tab(R.id.tabLayoutViewPage, 2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The first link on the third page starts a view of a fixed address.
        view(R.id.link1).performClick();
        assertEquals("http://sjf.scjn.gob.mx/iusElectoral/paginas/tesis.aspx", shadowOf(tablet).getNextStartedActivity().getDataString());
        tab(R.id.tabLayoutViewPage, 0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void anUnreachableServiceClosesTheLoadingAndKeepsWhatWasShown() throws Exception {
        open("derecho", R.id.btnSearch);
        // With the service stopped, the next search's request fails.
        service.stop();
        ((EditText) view(R.id.editSearch)).setText("agua");
        // press still returns because the loading dialog closes after the failure.
        press(view(R.id.btnSearch));
        // The counts and the 20 titles of the earlier search stay on screen.
        assertEquals("Tesis  (6)", panel().get(0));
        assertEquals(20, titles().size());
    }

    @Test
    public void anAdReplyCutShortLeavesTheAdEmptyAndLaterResultsShow() throws Exception {
        // The home screen is launched here instead of through open(phrase, button), so its server
        // setting can be pointed elsewhere before the search.
        Activity home = ABActivityInitTest.launch();
        // Sets service so the @After stop has an instance, and so the tablet can be pointed back
        // to it later.
        service = StandIn.start(home);
        // A server whose every reply ends after its headers and one byte of the body.
        try (ServerSocket cut = new ServerSocket(0)) {
            new Thread(() -> {
                // Serves calls one at a time until accept fails.
                while (true) {
                    try (Socket call = cut.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(call.getInputStream()));
                        // Reads request header lines up to the blank line that ends them; the body
                        // is ignored.
                        for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) { }
                        // The headers promise 100 bytes but only one is written before the socket
                        // closes, so every reply ends early.
                        call.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n[".getBytes());
                    } catch (IOException closed) {
                        // Reached once the server socket is closed, which ends the thread.
                        return;
                    }
                }
            }).start();
            // Every request of the first search goes to the server that cuts its replies.
            StandIn.point(home, cut.getLocalPort());
            open(home, "derecho", R.id.btnSearch);
        }
        // Points the tablet back at the working service for the next search.
        StandIn.point(tablet, service.getPort());
        press(view(R.id.btnSearch));
        assertEquals(20, titles().size());
        // With a complete reply the ad panel is shown.
        assertEquals(View.VISIBLE, view(R.id.rlyPublisch).getVisibility());
    }

    @Test
    public void leavingTheScreenWhileTheLoaderWaitsToCloseFailsNoThread() throws Exception {
        open("derecho", R.id.btnSearch);
        List<Throwable> failures = new ArrayList<>();
        // The previous handler is kept so it can be restored whatever the outcome.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects failures from any thread, including background work that outlives the activity.
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
        try {
            ((EditText) view(R.id.editSearch)).setText("Constitución");
            // A plain click is used so the loading dialog may still be waiting to close when the
            // screen is torn down.
            view(R.id.btnSearch).performClick();
            // Waits for the four results without waiting for the dialog.
            assertTrue(StandIn.waitFor(() -> titles().size() == 4));
            // Destroys the activity while the loading dialog may still be pending close.
            screen.pause().stop().destroy();
            // Gives any delayed close 1.5 s to run and fail on the destroyed screen.
            Thread.sleep(1500);
            // No thread may have failed.
            assertEquals(asList(), failures);
        } finally {
            // Restores the handler so later tests report failures as usual.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Starts the home screen and a service, then hands both to the two-argument open.
     */
    private void open(String phrase, int button) throws Exception {
        Activity home = ABActivityInitTest.launch();
        service = StandIn.start(home);
        open(home, phrase, button);
    }

    /** Types the phrase on the home screen, presses its button and opens the screen it starts. */
    private void open(Activity home, String phrase, int button) throws Exception {
        ((EditText) home.findViewById(R.id.editSearch)).setText(phrase);
        home.findViewById(button).performClick();
        // Robolectric records the started intent without starting the activity, so it is read back
        // here.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The home screen must have chosen the tablet activity for this configuration.
        assertEquals(ABActivityTablet.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, which starts the first search.
        screen = Robolectric.buildActivity(ABActivityTablet.class, intent).setup();
        tablet = screen.get();
        // Waits for the first search's loading dialog to close.
        waitLoading();
    }

    /** Presses the view and waits until the result page's loading dialog has closed. */
    private static void press(View view) throws InterruptedException {
        view.performClick();
        waitLoading();
    }

    /**
     * Must follow the click that shows the loading dialog, since it takes the latest dialog at
     * call time.
     */
    private static void waitLoading() throws InterruptedException {
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waits up to about 10 s.
        StandIn.waitFor(() -> !loading.isShowing());
        // Fails the test if the dialog is still showing after the wait.
        assertFalse(loading.isShowing());
    }

    /** Fills filter row i: picks its field (and operator) in their dialogs and types the value. */
    private void filter(int row, int field, String value, int operator) {
        // Filter rows are children of lytListFilters in the order they were added.
        View line = ((ViewGroup) view(R.id.lytListFilters)).getChildAt(row);
        choose(line.findViewById(R.id.btnFilters), field);
        // Operator 0 means keep the row's default operator.
        if (operator != 0) {
            choose(line.findViewById(R.id.btnOprators), operator);
        }
        ((EditText) line.findViewById(R.id.editPhrase)).setText(value);
    }

    /**
     * The click opens a choice dialog, and ABActivityPhoneTest.choose picks the option in it.
     */
    private static void choose(View button, int option) {
        button.performClick();
        ABActivityPhoneTest.choose(option);
    }

    private void date(int button, int year, int month, int day) {
        view(button).performClick();
        // The picker the click opened is the latest dialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero-based, as DatePicker expects.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the positive button's listener runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return tablet.findViewById(id);
    }

    /**
     * Takes the tab layout's first child and then its child at index, the tab view that gets
     * clicked.
     */
    private View tab(int tabs, int index) {
        return ((ViewGroup) ((ViewGroup) view(tabs)).getChildAt(0)).getChildAt(index);
    }

    private List<String> panel() {
        List<String> texts = new ArrayList<>();
        for (int type : TYPES) {
            // Each type button's first child is the TextView with its label and count.
            texts.add(((TextView) ((ViewGroup) view(type)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    /** The titles the result page shows. */
    private List<String> titles() {
        ViewGroup list = (ViewGroup) view(R.id.lytResult);
        List<String> titles = new ArrayList<>();
        // The visibility check makes a hidden list yield no titles.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return titles;
    }
}
