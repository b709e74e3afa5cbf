/*
 * Robolectric tests work ABActivityPhone as a user would against a WebService from StandIn.start:
 * basic search and paging, the info page's per-type counts and date ranges, advanced search with
 * filter rows, and the local repository tab. open launches home, starts the service and the phone
 * screen, then waits for cards or the empty layout. The phone, cards and total fields it sets are
 * what every check reads. assertResults compares the total line and card count against a page size
 * of 20. choose and pickDate drive the field, operator and date dialogs, idling the main looper so
 * their handlers run.
 */
package beldevan.cdigitalunachi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import beldevan.cdigitalunachi.activity.ABActivityPhone;
import beldevan.cdigitalunachi.util.ABKeys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

import webservice.WebService;

/** The phone search screen against the web service stand-in, as a user works it. */
@RunWith(RobolectricTestRunner.class)
public class ABActivityPhoneTest {

    private WebService service;
    private ABActivityPhone phone;
    private ViewGroup cards;
    private TextView total;

    /**
     * service can still be null if open failed before StandIn.start returned.
     */
    @After
    public void stop() {
        if (service != null) {
            service.stop();
        }
    }

    /** Opens the search screen as the home screen does and waits for the first page of results. */
    private void open(String phrase, boolean advanced) throws Exception {
        Activity home = ABActivityInitTest.launch();
        service = StandIn.start(home);
        Intent intent = new Intent(home, ABActivityPhone.class).putExtra(ABActivityPhone.PHRASE, phrase);
        if (advanced) {
            intent.putExtra("advanced", 1);
        }
        phone = Robolectric.buildActivity(ABActivityPhone.class, intent).setup().get();
        cards = phone.findViewById(R.id.lytResult);
        total = phone.findViewById(R.id.txtResultValueTotal);
        assertTrue(StandIn.waitFor(() -> cards.getChildCount() > 0 || shown(R.id.lytEmpty)));
    }

    private boolean shown(int id) {
        return phone.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(phone.getWindow().getDecorView(), id);
    }

    /**
     * Fills result_total's # with the count and @ with the phrase; for example, 21 and derecho
     * give the text the total view must show.
     */
    private String totalFor(int count, String phrase) {
        return phone.getString(R.string.result_total).replace("#", String.valueOf(count)).replace("@", phrase);
    }

    /** Waits until the results page shows the total and that many cards (at most one page). */
    private void assertResults(int count, String phrase) throws Exception {
        String expected = totalFor(count, phrase);
        StandIn.waitFor(() -> total.getText().toString().equals(expected) && cards.getChildCount() == Math.min(count, 20));
        assertEquals(expected, total.getText().toString());
        assertEquals(Math.min(count, 20), cards.getChildCount());
    }

    /** Taps an option of the open field or operator dialog, then its OK button. */
    static void choose(int option) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickDate(int button, int year, int month, int day) {
        phone.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is 1-based here and converted to DatePicker's zero-based month, so 12 becomes 11.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void basicSearchShowsTotalWikipediaAndPagesAndAnEmptyState() throws Exception {
        open("derecho", false);
        assertResults(21, "derecho");
        assertTrue(shown(R.id.lytWikipedia));
        assertTrue(text(R.id.txtValueWikipedia).startsWith("El derecho es"));
        assertEquals("El derecho de acceso a la información pública en los municipios", text(cards.getChildAt(0), R.id.txtTitle));

        // 21 results leave one card on page 2, which the paginator shows as 2, the de string, and
        // 2. The Wikipedia panel shows only on page 1.
        phone.findViewById(R.id.actionPaginatorNext).performClick();
        assertTrue(StandIn.waitFor(() -> cards.getChildCount() == 1));
        assertEquals("2 " + phone.getString(R.string.de) + " 2", text(R.id.paginatorText));
        assertEquals(View.GONE, phone.findViewById(R.id.lytWikipedia).getVisibility());

        phone.findViewById(R.id.actionPaginatorPrevious).performClick();
        assertTrue(StandIn.waitFor(() -> cards.getChildCount() == 20));
        assertTrue(shown(R.id.lytWikipedia));

        // A new phrase searched after paging starts at its first page.
        phone.findViewById(R.id.actionPaginatorNext).performClick();
        assertTrue(StandIn.waitFor(() -> cards.getChildCount() == 1));
        ((EditText) phone.findViewById(R.id.editSearch)).setText("constitucion");
        phone.findViewById(R.id.btnSearch).performClick();
        assertResults(4, "constitucion");

        ((EditText) phone.findViewById(R.id.editSearch)).setText("zzz");
        // A phrase with no results shows lytEmpty, clears the cards and hides the total.
        phone.findViewById(R.id.btnSearch).performClick();
        assertTrue(StandIn.waitFor(() -> shown(R.id.lytEmpty)));
        assertEquals(0, cards.getChildCount());
        assertEquals(View.GONE, total.getVisibility());
    }

    @Test
    public void infoPageCountsTypesAndSearchesByTypeAndDate() throws Exception {
        open("derecho", false);
        TextView tesis = phone.findViewById(R.id.txtValueTesis);
        // Each type button's label ends with its count in parentheses once the counts arrive.
        assertTrue(StandIn.waitFor(() -> tesis.getText().toString().endsWith("(6)")));
        assertTrue(text(R.id.txtValueArticles).endsWith("(5)"));
        assertTrue(text(R.id.txtValueRepository).endsWith("(3)"));
        assertTrue(text(R.id.txtValueOther).endsWith("(4)"));
        assertTrue(text(R.id.txtValueJournal).endsWith("(3)"));

        // A type tapped while the results show page 2 lists that type from its first page.
        phone.findViewById(R.id.actionPaginatorNext).performClick();
        assertTrue(StandIn.waitFor(() -> cards.getChildCount() == 1));
        phone.findViewById(R.id.btnTesis).performClick();
        assertResults(6, "derecho");

        // Moving to day 1 before subtracting a month keeps the range whole. From the 31st,
        // minusMonths(1) would land on the 30th of a 30-day month, whereas day 1 minus one month
        // is always the 1st, and plusMonths(1).minusDays(1) then gives that month's last day.
        LocalDate month = LocalDate.now().withDayOfMonth(1).minusMonths(1);
        int lastYear = LocalDate.now().getYear() - 1;
        phone.findViewById(R.id.btnUltimoMes).performClick();
        assertResults(StandIn.countBetween(phone, month, month.plusMonths(1).minusDays(1)), "derecho");
        phone.findViewById(R.id.btnUltimoAnno).performClick();
        // Last year runs from its first to its last day, and three years reach back to lastYear -
        // 2. StandIn.countBetween gives the expected count for each range.
        assertResults(StandIn.countBetween(phone, LocalDate.of(lastYear, 1, 1), LocalDate.of(lastYear, 12, 31)), "derecho");
        phone.findViewById(R.id.btnThreeAnno).performClick();
        assertResults(StandIn.countBetween(phone, LocalDate.of(lastYear - 2, 1, 1), LocalDate.of(lastYear, 12, 31)), "derecho");

        // On October 31, last month is September, not rolled over into October.
        StandIn.clickOn(LocalDate.of(2024, 10, 31), phone.findViewById(R.id.btnUltimoMes));
        assertResults(StandIn.countBetween(phone, LocalDate.of(2024, 9, 1), LocalDate.of(2024, 9, 30)), "derecho");
    }

    @Test
    public void advancedSearchSendsTheFilterRowsAndDates() throws Exception {
        open("derecho", true);
        // Advances the main looper's clock by 100 ms so work posted with a delay runs before the
        // advanced panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shown(R.id.lytSearchAdvanced));
        ViewGroup rows = phone.findViewById(R.id.lytListFilters);
        assertEquals(1, rows.getChildCount());

        // The delete button shows only when there is more than one row, and clearing the search
        // leaves a single row.
        phone.findViewById(R.id.btnAddFilters).performClick();
        assertEquals(2, rows.getChildCount());
        assertTrue(shown(R.id.btnDeleteFilters));
        phone.findViewById(R.id.btnDeleteFilters).performClick();
        assertEquals(1, rows.getChildCount());
        assertEquals(View.GONE, phone.findViewById(R.id.btnDeleteFilters).getVisibility());
        phone.findViewById(R.id.btnAddFilters).performClick();
        phone.findViewById(R.id.btnClearSearch).performClick();
        assertEquals(1, rows.getChildCount());
        phone.findViewById(R.id.btnAddFilters).performClick();

        // Author "Quintero" or author "Guerra", published from 2019 to 2024.
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            row.findViewById(R.id.btnFilters).performClick();
            choose(R.id.rbFieldAuthor);
            assertEquals(phone.getString(R.string.field_author), text(row, R.id.txtField));
            ((EditText) row.findViewById(R.id.editPhrase)).setText(i == 0 ? "Quintero" : "Guerra");
        }
        // Only the second row's operator is set, to Or, which the row labels "O".
        rows.getChildAt(1).findViewById(R.id.btnOprators).performClick();
        choose(R.id.rbOperatorOr);
        assertEquals("O", text(rows.getChildAt(1), R.id.txtConditional));
        pickDate(R.id.btnDateStart, 2019, 1, 1);
        pickDate(R.id.btnDateEnd, 2024, 12, 31);
        // Dates display as day/month/year with no zero padding.
        assertEquals("1/1/2019", text(R.id.txtDateStart));
        assertEquals("31/12/2024", text(R.id.txtDateEnd));

        phone.findViewById(R.id.btnAdvancedSearch).performClick();
        // Two documents match, and they come in the order checked below.
        assertResults(2, "derecho");
        assertEquals("La reforma de la Constitución y el poder constituyente", text(cards.getChildAt(0), R.id.txtTitle));
        assertEquals("Water rights and rural communities", text(cards.getChildAt(1), R.id.txtTitle));
    }

    @Test
    public void localRepositoryTabListsTheRepositoryDocumentsAndTheirCounts() throws Exception {
        open("derecho", false);
        // The repository tab is opened from page 2. Its list of 4 documents replaces the results
        // and hides the total.
        phone.findViewById(R.id.actionPaginatorNext).performClick();
        assertTrue(StandIn.waitFor(() -> cards.getChildCount() == 1));
        TabLayout tabs = phone.findViewById(R.id.tabLayoutTop);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        assertTrue(StandIn.waitFor(() -> cards.getChildCount() == 4));
        assertEquals("Reglamento estudiantil", text(cards.getChildAt(0), R.id.txtTitle));
        assertEquals("guia_derecho_penal.docx", text(cards.getChildAt(2), R.id.txtTitle));
        assertEquals(View.GONE, cards.getChildAt(2).findViewById(R.id.txtPor).getVisibility());
        assertEquals(View.GONE, total.getVisibility());

        // The type counts are recomputed for the repository list, and a type with no documents
        // hides its button, as btnArticles does here.
        TextView tesis = phone.findViewById(R.id.txtValueTesis);
        assertTrue(StandIn.waitFor(() -> tesis.getText().toString().endsWith("(1)")));
        assertTrue(text(R.id.txtValueRepository).endsWith("(1)"));
        assertTrue(text(R.id.txtValueOther).endsWith("(2)"));
        assertEquals(View.GONE, phone.findViewById(R.id.btnArticles).getVisibility());

        cards.getChildAt(0).findViewById(R.id.txtTitle).performClick();
        Intent preview = shadowOf(phone).getNextStartedActivity();
        // Tapping the title opens a preview address built from ABKeys.getUrlBasic plus the
        // repository path, with the first document's resource id 101.
        assertEquals(ABKeys.getUrlBasic(phone) + "repository/files/previewZoom?resource=101", preview.getDataString());
    }
}
