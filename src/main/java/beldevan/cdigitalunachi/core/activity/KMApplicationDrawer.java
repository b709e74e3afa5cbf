/*
 * Activity base that builds a drawer screen. onCreate inflates the drawer layout and sets up the
 * toolbar, root, main content and app bar through inherited helpers. It also wires the
 * NavigationView so a tapped item becomes the single checked one and is reported to a registered
 * INavigationItemSelected before the drawer closes. A drawer listener keeps _openDrawer in step
 * with the drawer so back-key handling can close it. Subclasses add content, menu items, header
 * and footer views, and an optional TabLayout with ViewPager; the tab methods need viewTabLayout
 * first or they throw. The selected tab page is saved and restored across instance state.
 */
package beldevan.cdigitalunachi.core.activity;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.core.util.KMDimensioner;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public class KMApplicationDrawer extends KMCoreApplication
{
	public static final String NAVIGATION_ITEM_SELECTED = "kmandy.framework.navigation.item.selected";
	/**
	 * Bundle key for the selected tab index, written in onSaveInstanceState and read in
	 * onRestoreInstanceState.
	 */
	public static final String POSITION_PAGES 			= "kmandy.framework.position.pages";
	
	
	protected DrawerLayout   _drawerLayout;
    protected NavigationView _navigationView;
    protected LinearLayout 	 _navFooter;
    
    /**
     * Last checked navigation item; it stays null until onResume picks the first item or the user
     * taps one.
     */
    protected MenuItem _menuItem = null;
    /**
     * Mirrors the drawer's open state through the listener set in onCreate; onKeyUp reads it to
     * decide whether back closes the drawer.
     */
    private boolean _openDrawer  = false; 
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Inflater Main layout
		this._layout = this.getInflater (R.layout.layout_application_drawer, null, false);

		//Set Content View Main
		this.setContentView(this._layout);

		//Init toolbar
		this.initToolbarApplication(R.id.toolbar);

		//Init _drawerLayout Layout
		this._drawerLayout = (DrawerLayout)this._layout.findViewById(R.id.drawerLayout);
		// Only the open and close events are used; the flag they set lets the back key close the
		// drawer instead of leaving the screen.
		this._drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
				
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				_openDrawer = true;
				
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				_openDrawer = false;
				
			}
		});
		
		//Activate actionBar
		this.activatedSupportActionBar(true);
		this.initRootLayoutApplication(R.id.rootLayout);
		this.initMainLayoutApplication(R.id.maincontent);
		
		//Nav Footer
		this._navFooter 	  = (LinearLayout)this._layout.findViewById(R.id.nav_footer);
		//Init NavigationView
		this._navigationView = (NavigationView)this.findViewById(R.id.navigation);
		this._navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			
			@Override
			public boolean onNavigationItemSelected(MenuItem item) 
			{
				// Unchecks the previous item first so only the tapped one shows as checked;
				// tapping B after A leaves just B checked.
				if( null != _menuItem )
				  _menuItem.setChecked(false);
				
				item.setChecked(true);
				
				//Save Last selected
				_menuItem = item; 

				//Communicate  with instance Activty
				if(null != _mCallbacks)
				{
					// Both overloads are called, first with the item and then with its id. The
					// drawer closes only when a callback is registered, so without one it stays
					// open after a tap.
					_mCallbacks.onNavItemSelected(_menuItem);
					 _mCallbacks.onNavItemSelected(_menuItem.getItemId());
					//Cerrar Drawer
					_drawerLayout.closeDrawers();
				}
				
				// Returning true tells NavigationView the selection is handled, so the item shows
				// as selected.
				return true;
			}
		});
		
		
		//Init appBarLayout
		this.initAppBarLayout(R.id.appbarlayut);
		this.initMainLayoutApplication(R.id.maincontent);
		
	}
	
	/*************************************************************************************************************/
	@Override
	protected void onResume() {
		super.onResume();
		// With an empty menu, _menuItem stays null, so the next tap has nothing to uncheck.
		if ( null != this._navigationView.getMenu() )
		{	
		  // The first item is selected only until the user selects one, which stays on resume.
		  if( this._navigationView.getMenu().size() >= 1 && null == _menuItem )
		  {
		      this._navigationView.getMenu().getItem(0).setChecked(true);
		      _menuItem = this._navigationView.getMenu().getItem(0);
		      
		      
		      
		  }// size menu items
			
		}//if navigation menu.
	}
	 /**************************************************************************************************************
	 * Add view to the navigation footer.
	 * @param view
	 */
	public void addNavigationFooterView(View view)
	{
		// The footer is made visible only once a view is added; if the layout has no footer, this
		// does nothing.
		if ( null != this._navFooter )
		{
			this._navFooter.addView(view);
			this._navFooter.setVisibility(View.VISIBLE);
		}
	}// addNavigationFooterView

	
	/**
	 * Metodo para añadir vistas principales ....
	 * @param view
	 */
	public void addMainContent(View view)
	{
		
		//Instacia de tipo lineal layout ...
		if ( null != this._maincontentLY )
		{
			// The linear container wins when both exist; if initMainLayoutApplication set neither,
			// the call throws.
			this._maincontentLY.addView(view);
			
		//Instacia de tipo relative Layout  
		}else if( null != this._maincontentRY){
			this._maincontentRY.addView(view);
			
		}else{
            throw new NullPointerException("No instance layout main content...");
		}
	}// addMainContent


	/**
	 * Metodo para intanciar layout_tab, caso de uso aplicaciones que necesiten TabLayout
	 */
	 public void viewTabLayout()
	 {
		 // Stores the TabLayout and ViewPager in inherited fields that the tab methods below
		 // require, so this must run before them.
		 View view = this.getInflater(R.layout.layout_tab, null, false);
		 this._tabLayout = (TabLayout)view.findViewById(R.id.tabLayout);
		 this._viewPager = (ViewPager)view.findViewById(R.id.viewPager);
		 
		 //Add view...
		 this.addMainContent(view);
	 }// ViewTabLayout
	
	
	/**
	 * Metodo para agregar un pageAdper al viewpage
	 */
	public void addPagerAdapterTabLayout(PagerAdapter pagerAdapter)
	{
		// viewTabLayout sets the TabLayout and ViewPager together, so checking the TabLayout also
		// covers the pager.
		if ( null != this._tabLayout )
		{
			this._viewPager.setAdapter(pagerAdapter);
			// Runs after the adapter is set, so the tabs are built from that adapter's pages.
			this._tabLayout.setupWithViewPager(this._viewPager);
			
		}else{
		  throw new NullPointerException("TabLayout instance is null...");
		}
	}


    // MODE_FIXED | MODE_SCROLLABLE
	public void setTabLayoutMode(Integer mode)
	{
		if(null != this._tabLayout)
		{
			this._tabLayout.setTabMode(mode);
		}else{
			throw new NullPointerException("TabLayout instance is null...");
		}
	}/****************************************************************************************************************************************/
	
    //GRAVITY_CENTER | GRAVITY_FILL
	public void setTabLayoutGravity(Integer gravity)
	{
		if(null != this._tabLayout)
		{
			this._tabLayout.setTabGravity(gravity);
		}else{
			throw new NullPointerException("TabLayout instance is null...");
		}
	}/****************************************************************************************************************************************/
	
	
	/**
	 * Set appbar height
	 * @param height in dp
	 */
	public void setAppBarLayoutHeight(Integer height)
	{
		// The height is given in dp and converted to pixels with the base context; the width is
		// match-parent. The new params replace the app bar's previous ones, so any other layout
		// settings on it are lost.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				KMDimensioner.dpToPx(height, super.getBaseContext()));
		
		this._appbarlayut.setLayoutParams(params);
	}
	
	
	
	/****************************************************************************************************/
	/**Interface de comunicacion entre el Activity implemento del servicio ***********/
	public  interface INavigationItemSelected
	{
		 /**
		  * Called on every item tap with the MenuItem, just before the id overload.
		  */
		 public void onNavItemSelected(MenuItem menuItem);
		 /**
		  * Receives the tapped item's id right after the MenuItem overload.
		  */
		 public void onNavItemSelected(final Integer resourceValueID);
		 
	}// INavigationItemSelected
	

	/**********************************************************************************/
	private INavigationItemSelected _mCallbacks = null;

	/**
	 * on intefaceNavigationItemSelected
	 */
	public void setIntefaceNavigationItemSelected(AppCompatActivity context)
	{
		try{
			// An activity that does not implement the interface raises ClassCastException, which
			// is rethrown with a clearer message. A null argument casts fine and clears the
			// callback.
			this._mCallbacks = (INavigationItemSelected)context;
		
		}catch(ClassCastException ex)
		{
			throw new ClassCastException("Activity must implement INavigationItemSelected...");
		}
	}
	
	
	
	/**
	 * Add MenuItem navigationView ...
	 * @param menuItem
	 */
	public void addMenuNavigationView(MenuItem menuItem)
	{
		// Only the id and title are copied into a new item under group id R.string.group_01; the
		// passed item's icon and checkable state are not carried over.
		this._navigationView.getMenu()
		                                                       .add(R.string.group_01, menuItem.getItemId(), Menu.NONE, menuItem.getTitle());
	}// addMenuNavigationView



	/**********************************************************************************************************/
	/**
	 *
	 * @param menuResourceID
	 */
	public  void onCreateNaigationViewMenu(final int menuResourceID)
	{
		Menu menu = _navigationView.getMenu();
		MenuInflater menuInflater = this.getMenuInflater();
		// Inflated items are appended to whatever the menu already holds, so calling this twice
		// duplicates them.
		menuInflater.inflate(menuResourceID, menu);
	}/*************************************************************************************/
	
	
	
	
	/**
	 * Add View Head navigation view
	 * @param view
	 */
	public void addNavigationHearderView(View view)
	{
		if ( null != this._navigationView )
		{
			this._navigationView.addHeaderView(view);
		}
	}// addNavigationHearderView


	/*******************************************************************************************************************/

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case android.R.id.home:
				// The toolbar's home button opens the drawer from the start edge instead of
				// navigating back.
				this._drawerLayout.openDrawer(GravityCompat.START);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onBackPressed() {

		// Back first closes an open search view and otherwise falls through to default handling.
		if(  null != this._searchView )
		{
            if(this._searchView.isSearchOpen())
			    this._searchView.closeSearch();
			else
                super.onBackPressed();
		}else{
		  super.onBackPressed();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(null != this._tabLayout )
		{
			// Saved only when tabs were set up. Restore reads the key under the same condition,
			// and getInt gives 0, the first page, if the key is missing.
			outState.putInt(POSITION_PAGES, this._tabLayout.getSelectedTabPosition());
		}
			
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);
		if(null != this._tabLayout && this._viewPager != null)
		{
		   this._viewPager.setCurrentItem(savedInstanceState.getInt(POSITION_PAGES));
		}

	}

	/**
	 * On key up action
	 */


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// On release of the back key, an open search closes first, then an open drawer; only when
		// neither is open does the parent handle the key.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			//Validamos que este abierto caso de uso abrir
			//cerrar el SerachView simpre que sea necesatio.
			if ( null != this._searchView && this._searchView.isSearchOpen())
			{
				 this._searchView.closeSearch();
			}else if ( this._openDrawer ){
				this._drawerLayout.closeDrawers();
			  }
			 else{
			     return super.onKeyUp(keyCode, event); // Siempre enviar else al padre.
			 }
		}else{
		    return super.onKeyUp(keyCode, event); //Siempre enviar else al padre.
		}
		// Reached only after closing the search or the drawer; returning true keeps the parent
		// from also acting on the back key.
		return true;
	}
	
}
