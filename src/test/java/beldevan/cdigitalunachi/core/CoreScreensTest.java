/*
 * Robolectric tests that drive the core screen classes through small subclasses. Helpers press
 * back, run the main looper and let the drawer slide. The tests check the title and floating
 * button of both layouts, content and fragment placement, and the order in which back closes the
 * search, then the drawer, then asks to exit. They also check navigation menu callbacks and the
 * tab pager adapter's titles and counts. Work posted to the main looper runs only when a helper
 * idles it, so each check that follows posted work comes after idle, back or settle.
 */
package beldevan.cdigitalunachi.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.core.activity.KMApplication;
import beldevan.cdigitalunachi.core.activity.KMApplicationDrawer;
import beldevan.cdigitalunachi.core.activity.KMCoreApplication;
import beldevan.cdigitalunachi.core.fragment.KMTabPagesAdapter;
import beldevan.cdigitalunachi.core.util.KMDimensioner;
import beldevan.cdigitalunachi.core.widget.KMMaterialSearchView;
import beldevan.cdigitalunachi.core.widget.KMTabPage;

@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {

    /**
     * Exposes the protected setActivityTitle and hiddenKeyboard to the tests and counts floating
     * button clicks, so the test can register the activity as its own click listener.
     */
    public static class Defaults extends KMApplication implements KMApplication.IFloatingActionButton {
        int fabClicks;
        void title(String title) { setActivityTitle(title); }
        void hideKeyboard() { hiddenKeyboard(); }
        public void onClickFloatinActionButton() { fabClicks++; }
    }

    /**
     * The instance initializer sets the layout type before setup runs onCreate, so this screen is
     * built with the other layout, which has no collapsing toolbar.
     */
    public static class First extends Defaults {
        { _typeLayout = KMLayoutApplication.LAYOUT_FIRTS; }
    }

    /**
     * Bare core screen, used only to test the press-back-twice-to-exit window.
     */
    public static class Exit extends KMCoreApplication { }

    /**
     * Both selection overloads add to one list in call order, so the test can tell that, for each
     * item, the MenuItem overload runs before the id overload.
     */
    public static class Drawer extends KMApplicationDrawer implements KMApplicationDrawer.INavigationItemSelected {
        final List<Object> selected = new ArrayList<>();
        public void onNavItemSelected(MenuItem menuItem) { selected.add(menuItem.getTitle()); }
        public void onNavItemSelected(Integer id) { selected.add(id); }
        /**
         * Puts a fresh, shown search view into the protected field that back handling reads,
         * without adding it to the layout, so the next back press finds an open search.
         */
        KMMaterialSearchView openSearch() {
            _searchView = new KMMaterialSearchView(this, null);
            _searchView.showSearch();
            return _searchView;
        }
    }

    /**
     * Runs every task on the main looper that is due at the current fake time.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Activity back handling reacts to the key-up of a tracked key-down, so both events are sent.
     * The idle then lets any toast or snackbar posted by the handler appear.
     */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Lets the drawer slide to rest: the frames a screen would draw. */
    static void settle(DrawerLayout drawer) {
        // 50 steps of 20 ms give one second of looper time, and each computeScroll advances the
        // drawer's slide one frame.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /**
     * Clicks every ImageButton child of the toolbar, which includes its navigation (home) button.
     */
    static void clickHome(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
    }

    @Test
    public void applicationBuildsBothLayoutsAndTakesContentAndBack() {
        // Default layout: the title goes to the collapsing toolbar, and the toolbar still gets a
        // navigation icon.
        Defaults defaults = Robolectric.buildActivity(Defaults.class).setup().get();
        defaults.title("Inicio");
        // With no view focused there is no keyboard to hide, and nothing fails.
        defaults.hideKeyboard();
        assertEquals("Inicio", ((CollapsingToolbarLayout) defaults.findViewById(R.id.collapsingToolbarLayout)).getTitle());
        assertNotNull(((Toolbar) defaults.findViewById(R.id.toolbar)).getNavigationIcon());
        // A click only counts after the activity is registered as the floating button listener.
        defaults.setOnClickFloatingActionButton(defaults);
        defaults.findViewById(R.id.fabBtn).performClick();
        assertEquals(1, defaults.fabClicks);

        // With the other layout there is no collapsing toolbar, and the title lands on the Toolbar
        // itself.
        First first = Robolectric.buildActivity(First.class).setup().get();
        assertNull(first.findViewById(R.id.collapsingToolbarLayout));
        Toolbar toolbar = first.findViewById(R.id.toolbar);
        first.title("Primera");
        assertEquals("Primera", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());

        LinearLayout main = first.findViewById(R.id.maincontent);
        View view = new View(first);
        // The view is appended to maincontent first, so the fragment's view, added once idle runs
        // the fragment transaction, is child 1.
        first.addMainContent(view);
        first.addFragment(KMTabPage.newInstance(4));
        idle();
        assertSame(main, view.getParent());
        assertEquals("Fragment #4", ((TextView) main.getChildAt(1)).getText().toString());

        // With no back target set, back shows this snackbar and leaves the screen running.
        back(first);
        assertEquals("Add Activity Class Goto Back", ((TextView) first.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(first.isFinishing());
    }

    @Test
    public void secondBackWithinTheWindowExitsAndLaterIsArmedAgain() throws Exception {
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        // The first press only shows the toast, and a second press right after finishes the
        // screen.
        back(exit);
        assertEquals("Presione nuevamente para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(exit.isFinishing());
        back(exit);
        assertTrue(exit.isFinishing());

        Exit later = Robolectric.buildActivity(Exit.class).setup().get();
        back(later);
        // Sleeping 4.5 s of real time puts the second press outside the exit window, so it shows a
        // toast again instead of finishing. That makes three toasts in this test.
        Thread.sleep(4500);
        back(later);
        assertFalse(later.isFinishing());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void drawerOpensFromHomeAndBackClosesSearchThenDrawerFirst() {
        Drawer screen = Robolectric.buildActivity(Drawer.class).setup().get();
        // Lets the drawer's posted setup run before the home click.
        idle();
        DrawerLayout drawer = screen.findViewById(R.id.drawerLayout);
        clickHome((Toolbar) screen.findViewById(R.id.toolbar));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        KMMaterialSearchView search = screen.openSearch();
        // Back closes the open search first and leaves the drawer open. The next back closes the
        // drawer without a toast, and only the third shows the exit toast.
        back(screen);
        assertFalse(search.isSearchOpen());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        back(screen);
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(0, ShadowToast.shownToastCount());
        back(screen);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void drawerNavigatesAndShowsTabPages() {
        Drawer screen = Robolectric.buildActivity(Drawer.class).setup().get();
        // The screen must be registered as its own listener before the menu actions report
        // anything.
        screen.setIntefaceNavigationItemSelected(screen);
        screen.addMenuNavigationView(new RoboMenuItem(7).setTitle("Uno"));
        screen.addMenuNavigationView(new RoboMenuItem(8).setTitle("Dos"));
        Menu menu = ((NavigationView) screen.findViewById(R.id.navigation)).getMenu();
        // Each action checks its item and unchecks the previous one, so only id 8 stays checked.
        menu.performIdentifierAction(7, 0);
        menu.performIdentifierAction(8, 0);
        assertFalse(menu.findItem(7).isChecked());
        assertTrue(menu.findItem(8).isChecked());
        assertEquals("[Uno, 7, Dos, 8]", screen.selected.toString());

        screen.viewTabLayout();
        // A default adapter gives three tabs, Tab1 to Tab3. Page views are added as pages are
        // made, so after selecting tab 2 the pager's last child is the third page.
        screen.addPagerAdapterTabLayout(new KMTabPagesAdapter(screen.getSupportFragmentManager(), screen));
        idle();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Tab2", tabs.getTabAt(1).getText());
        assertEquals("Fragment #1", ((TextView) pager.getChildAt(0)).getText().toString());
        tabs.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Fragment #3", ((TextView) pager.getChildAt(pager.getChildCount() - 1)).getText().toString());

        KMTabPagesAdapter icons = new KMTabPagesAdapter(screen.getSupportFragmentManager(), screen);
        // ICON_TEXT titles carry one ImageSpan at the start, followed by the text. ICON titles are
        // a single space carrying the image.
        icons.setTabStylePages(KMTabPagesAdapter.TabStyle.ICON_TEXT);
        Spanned title = (Spanned) icons.getPageTitle(0);
        assertTrue(title.toString().endsWith("Tab1"));
        assertEquals(1, title.getSpans(0, 1, ImageSpan.class).length);
        icons.setTabStylePages(KMTabPagesAdapter.TabStyle.ICON);
        title = (Spanned) icons.getPageTitle(1);
        assertEquals(" ", title.toString());
        assertEquals(1, title.getSpans(0, 1, ImageSpan.class).length);

        // Built tab by tab, text-only tabs count their titles; with icons, only tabs with both count.
        KMTabPagesAdapter texts = new KMTabPagesAdapter(screen.getSupportFragmentManager(), screen);
        // In DINAMYC mode the adapter's tabs come from the add calls instead of the defaults.
        texts.setTabPagesMode(KMTabPagesAdapter.TabMode.DINAMYC);
        for (String name : new String[]{"Tesis", "Artículos", "Videos", "Enlaces"}) texts.addTextTab(name);
        screen.addPagerAdapterTabLayout(texts);
        idle();
        assertEquals(4, tabs.getTabCount());
        assertEquals("Tesis", tabs.getTabAt(0).getText());
        assertEquals("Enlaces", tabs.getTabAt(3).getText());

        KMTabPagesAdapter built = new KMTabPagesAdapter(screen.getSupportFragmentManager(), screen);
        built.setTabPagesMode(KMTabPagesAdapter.TabMode.DINAMYC);
        built.setTabStylePages(KMTabPagesAdapter.TabStyle.ICON_TEXT);
        built.addTextTab("Uno");
        built.addIconTab(R.drawable.ic_action_action_search);
        built.addIconTab(R.drawable.ic_action_voice_search);
        assertEquals(1, built.getCount());
        // The two leading spaces come before the tab's text in this style.
        assertEquals("  Uno", built.getPageTitle(0).toString());

        // The height is given in dp and set in pixels through dpToPx.
        screen.setAppBarLayoutHeight(100);
        assertEquals(KMDimensioner.dpToPx(100, screen), screen.findViewById(R.id.appbarlayut).getLayoutParams().height);
    }
}
