/*
 * Robolectric tests open ABActivityPhone on top of a launched home screen, with a WebService from
 * StandIn.start. They follow what a user sees on the video and link pages, on a result card's
 * translate button, and on the advertising panel. search saves the user's sex before building the
 * phone screen; the ad tests expect ad 1 for "M" and ad 2 for "F". Asynchronous results are
 * awaited with StandIn.waitFor, whose outcome is asserted, and the WebService counts prints and
 * touches per ad id.
 */
package beldevan.cdigitalunachi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import beldevan.cdigitalunachi.activity.ABActivityPhone;
import beldevan.cdigitalunachi.core.util.KMPreferences;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.WebService;

/** The phone search screen's video and link pages, the translate button and the ad panel. */
@RunWith(RobolectricTestRunner.class)
public class ABActivityPhonePagesTest {

    /**
     * Set by search, which every test calls, and stopped by stop after each test.
     */
    private WebService service;

    @After
    public void stop() {
        service.stop();
    }

    /** Opens the app, points it at the stand-in and starts the phone screen as the home screen does. */
    private ABActivityPhone search(String phrase, String sex) throws Exception {
        Activity home = ABActivityInitTest.launch();
        service = StandIn.start(home);
        KMPreferences.saveStringPreference(home, ".user.sex", sex);
        Intent intent = new Intent(home, ABActivityPhone.class).putExtra(ABActivityPhone.PHRASE, phrase);
        return Robolectric.buildActivity(ABActivityPhone.class, intent).setup().get();
    }

    /**
     * A TabLayout's first child is its strip of tab views, so position picks which tab to click.
     */
    private static void tapTab(Activity activity, int tabLayout, int position) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(tabLayout)).getChildAt(0)).getChildAt(position).performClick();
    }

    /**
     * Pops the next started activity and expects a plain ACTION_VIEW on the given address.
     */
    private static void assertOpens(Activity activity, String address) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(address, started.getDataString());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void videoPageListsThePhrasesVideosAndATapOpensOne() throws Exception {
        ABActivityPhone phone = search("derecho", "M");
        tapTab(phone, R.id.tabLayoutBottom, 2);
        RecyclerView videos = phone.findViewById(R.id.recyclerVideo);
        assertTrue(StandIn.waitFor(() -> videos.getChildCount() > 0));

        // Bottom tab 2 here, and top tab 3 below, each move the same pager to the matching item.
        assertEquals(2, ((ViewPager) phone.findViewById(R.id.viewPager)).getCurrentItem());
        // The adapter must hold three videos even if fewer rows are laid out as children.
        assertEquals(3, videos.getAdapter().getItemCount());
        assertEquals("Clase: introducción al derecho constitucional", text(videos.getChildAt(0), R.id.txtTitleVideo));
        ImageView thumbnail = videos.getChildAt(0).findViewById(R.id.imgVideoYoutube);
        // The click is made only after the thumbnail has been replaced by a loaded bitmap.
        assertTrue(StandIn.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable));
        thumbnail.performClick();
        assertOpens(phone, "https://www.youtube.com/watch?v=vd-constitucional-1");
    }

    @Test
    public void linksPageOpensEachLink() throws Exception {
        ABActivityPhone phone = search("derecho", "M");
        tapTab(phone, R.id.tabLayoutTop, 3);

        assertEquals(3, ((ViewPager) phone.findViewById(R.id.viewPager)).getCurrentItem());
        phone.findViewById(R.id.link1).performClick();
        assertOpens(phone, "http://sjf.scjn.gob.mx/iusElectoral/paginas/tesis.aspx");
        phone.findViewById(R.id.link2).performClick();
        assertOpens(phone, "http://www.dof.gob.mx/busqueda_avanzada.php?pb=S&cod_orga=TODOS");
    }

    @Test
    public void translateWritesTheTranslationOnTheCard() throws Exception {
        ABActivityPhone phone = search("agua", "M");
        ViewGroup results = phone.findViewById(R.id.lytResult);
        assertTrue(StandIn.waitFor(() -> results.getChildCount() == 2));
        // The first card hides its translate button and the second shows it, so the button's
        // presence varies by result.
        assertEquals(View.GONE, results.getChildAt(0).findViewById(R.id.btnTranslatation).getVisibility());
        View card = results.getChildAt(1);
        assertEquals("Water rights and rural communities", text(card, R.id.txtTitle));

        View translate = card.findViewById(R.id.btnTranslatation);
        assertEquals(View.VISIBLE, translate.getVisibility());
        translate.performClick();
        assertTrue(StandIn.waitFor(() -> text(card, R.id.txtTitleTraducir).length() > 0));
        assertEquals("Agua derechos y rurales comunidades", text(card, R.id.txtTitleTraducir));
        // The translated description must equal the card's own description text.
        assertEquals(text(card, R.id.txtDescription), text(card, R.id.txtDescriptionTraducir));

        // Rows of a type search translate as well.
        phone.findViewById(R.id.btnOther).performClick();
        // Tapping btnOther replaces the list with that type's single row, whose translate button
        // must work as well.
        assertTrue(StandIn.waitFor(() -> results.getChildCount() == 1));
        View other = results.getChildAt(0);
        other.findViewById(R.id.btnTranslatation).performClick();
        assertTrue(StandIn.waitFor(() -> text(other, R.id.txtTitleTraducir).length() > 0));
        assertEquals("Agua derechos y rurales comunidades", text(other, R.id.txtTitleTraducir));
    }

    @Test
    public void pictureAdShowsOnceCountsPrintAndTouchAndCloses() throws Exception {
        ABActivityPhone phone = search("derecho", "M");
        View panel = phone.findViewById(R.id.rlyPublisch);
        // The print counter for ad 1 reaching one means the panel was shown and counted.
        assertTrue(StandIn.waitFor(() -> service.getPrints("1") == 1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.lytTextPublicshed).getVisibility());

        ImageView picture = phone.findViewById(R.id.mImagePublicsh);
        assertTrue(StandIn.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable));
        picture.performClick();
        assertOpens(phone, "http://biblioteca.example.edu/catalogo");
        // The touch is counted asynchronously, so it too is awaited.
        assertTrue(StandIn.waitFor(() -> service.getTouches("1") == 1));

        phone.findViewById(R.id.btnClosePublisch).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        ViewGroup results = phone.findViewById(R.id.lytResult);
        // Keeping the old first card lets the wait tell when the new search has replaced the list.
        // The closed panel must then stay hidden, and no second print may be counted.
        View before = results.getChildAt(0);
        phone.findViewById(R.id.btnSearch).performClick();
        assertTrue(StandIn.waitFor(() -> results.getChildCount() > 0 && results.getChildAt(0) != before));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, service.getPrints("1"));
    }

    @Test
    public void textAdShowsItsTitleAndDescriptionAndOpens() throws Exception {
        ABActivityPhone phone = search("derecho", "F");
        assertTrue(StandIn.waitFor(() -> service.getPrints("2") == 1));
        View textAd = phone.findViewById(R.id.lytTextPublicshed);
        assertEquals(View.VISIBLE, textAd.getVisibility());
        // A text ad hides the picture view and shows its own title and description instead.
        assertEquals(View.GONE, phone.findViewById(R.id.mImagePublicsh).getVisibility());
        assertEquals("Maestría en Derecho Procesal", text(textAd, R.id.txtTitlePublisched));
        assertEquals("Inscripciones abiertas para el próximo semestre.", text(textAd, R.id.txtDescriptionPublisched));
        textAd.performClick();
        assertOpens(phone, "https://posgrado.example.edu");
    }
}
