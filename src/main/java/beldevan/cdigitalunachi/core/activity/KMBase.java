package beldevan.cdigitalunachi.core.activity;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.core.util.KMMainBoard;
import beldevan.cdigitalunachi.core.widget.KMMaterialSearchView;
import beldevan.cdigitalunachi.log.KMLog;
import beldevan.cdigitalunachi.log.KMLogWrapper;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

/**
 * Base activity for screens built on an inflated layout held in _layout; the init* helpers only
 * look views up inside that layout and do nothing while it is null.
 */
public class KMBase extends AppCompatActivity
{

	/**
	 * Request code used to start KMSearchView; onActivityResult only forwards a query when the
	 * result comes back with this code.
	 */
	private static final int FOR_RESULT = 1;
	/**
	 * Extra key under which KMSearchView returns the submitted query text.
	 */
	public static final String KEYS_FOR_RESULT = "kmandy.framework.for.result";

	/**
	 * Shared click and search listener; it holds this activity only through a weak reference.
	 */
	protected KMandyBaseEvent event;
	protected KMMainBoard _mainboard;
	protected ISearchView _mCallbacksSearch = null;
	protected IFloatingActionButton _mCallbacksFAB = null;
	protected View _layout;
	protected Toolbar _toolbar;
	protected LinearLayout _maincontentLY;
	protected RelativeLayout _maincontentRY;
	protected FrameLayout _maincontentFY;
	protected CoordinatorLayout _rootLayout;
	protected ActionBar _actionBar;
	protected CollapsingToolbarLayout _collapsingToolbarLayout;
	protected FloatingActionButton _fabBtn;
	protected KMMaterialSearchView _searchView;
	protected TabLayout _tabLayout;
	protected ViewPager _viewPager;
	protected AppBarLayout _appbarlayut;

	/**
	 * Constructor KMBase.
	 */
	public KMBase()
	{
		_fabBtn = null;
		_searchView = null;
		_tabLayout = null;
		_viewPager = null;
		_appbarlayut = null;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Created before any init* call, because createFloatinActionButton attaches this listener
		// to the button.
		event = new KMandyBaseEvent( this );

		// Built from the application context rather than the activity.
		_mainboard = KMMainBoard.getInstance( getApplicationContext() );

		// These references are cleared on every create, so a subclass must run the init* helpers
		// again after the layout is inflated.
		_layout = null;
		_toolbar = null;
		_rootLayout = null;
		_maincontentLY = null;
		_maincontentRY = null;
		_actionBar = null;
		_collapsingToolbarLayout = null;

		// Logging is set up last, so KMLog calls made before super.onCreate returns go through
		// whatever node was set earlier.
		initializeLogging();
	}

	/** Set a logging implementation. */
	public void initializeLogging()
	{
		// Wraps Android's native log framework.
		KMLogWrapper logWrapper = new KMLogWrapper();

		// Using Log, front-end to the logging chain, emulates android.util.log method signatures.
		KMLog.setLogNode( logWrapper );

		// Now that we're all setup, we can just call our logger anywhere in our application!
		KMLog.i( KMBase.class.getName(), "Ready" );
	}

	//  **********************************************************************
	//
	// 															PUBLIC METHODS
	// ___________________________________________________________________________________________________ ACTIVITY TITLE

	protected void setActivityTitle( String title )
	{
		// The collapsing toolbar takes precedence; without it, initToolbarApplication must have
		// run first, otherwise _actionBar is null here.
		if( _collapsingToolbarLayout != null )
		{
			_collapsingToolbarLayout.setTitle( title );
		}
		else
		{
			_actionBar.setDisplayShowTitleEnabled( true );
			_actionBar.setTitle( title );
		}
	}

	// ___________________________________________________________________________________________________ TOOLBAR

	/**
	 * This Method initialice the toolbar application
	 *
	 * @param id Just set Id view from @view String parameters
	 */
	protected void initToolbarApplication( final Integer id )
	{
		// Does nothing until a subclass has assigned _layout, and the action bar is left unset as
		// well.
		if( _layout != null )
		{
			_toolbar = (Toolbar) _layout.findViewById( id );
			setSupportActionBar( _toolbar );
			_actionBar = getSupportActionBar();
			// Every toolbar starts with the drawer icon; a subclass can replace it by calling
			// setHomeAsUpIndicator afterwards.
			setHomeAsUpIndicator( R.drawable.ic_menu_drawer );
		}
	}


	/**
	 * This method sets a drawable resource as the home-as-up indicator
	 * in the toolbar
	 *
	 * @param resId resId Integer as a parameter for use in toolbar
	 */
	protected void setHomeAsUpIndicator( final Integer resId )
	{
		// Calls made before initToolbarApplication are ignored.
		if( _actionBar != null )
		{
			_actionBar.setHomeAsUpIndicator( resId );
		}
	}

	// ___________________________________________________________________________________________________ ROOT LAYOUT

	/**
	 * The layout from the current view that is bound to this activity
	 *
	 * @param id Just set Id view from @view String parameters
	 */
	protected void initRootLayoutApplication( final Integer id )
	{
		if( _layout != null )
		{
			_rootLayout = (CoordinatorLayout) _layout.findViewById( id );
		}
	}

	/**
	 * This method initialice the collapsing layout in The current view
	 * that is bound to this activity
	 *
	 * @param id Just set Id view from @string parameter
	 */
	protected void initCollapsingToolbarLayout( final Integer id )
	{
		if( _layout != null )
		{
			_collapsingToolbarLayout= (CollapsingToolbarLayout) _layout.findViewById( id );
		}
	}

	// ___________________________________________________________________________________________________ MAIN LAYOUT

	/**
	 * This methods is especific from The view current that display thar content of a view
	 *
	 * @param id Just set Id view from @id String parameters
	 */
	protected void initMainLayoutApplication( final Integer id )
	{
		if( _layout != null )
		{
			// Only one of the three content fields is set, chosen by the runtime type of the view;
			// any other type, or an id that is not found, leaves all three unchanged.
			if( _layout.findViewById( id ) instanceof RelativeLayout )
			{
				_maincontentRY = (RelativeLayout) _layout.findViewById( id );
			}
			else if( _layout.findViewById( id ) instanceof LinearLayout )
			{
				_maincontentLY = (LinearLayout) _layout.findViewById( id );
			}
			else if( _layout.findViewById( id ) instanceof FrameLayout )
			{
				_maincontentFY = (FrameLayout) _layout.findViewById( id );
			}
		}
	}

	// ___________________________________________________________________________________________________ GENERIC LAYOUT

	/**
	 * This methods is especific from view current implementados
	 *
	 * @param id Just set Id view from @id String parameters
	 */
	protected void initAppBarLayout( final Integer id )
	{
		if( _layout != null )
		{
			_appbarlayut = (AppBarLayout) _layout.findViewById( id );
		}
	}

	/** @return KMMainBoard */
	public KMMainBoard getMainboard()
	{
		return _mainboard;
	}

	/**
	 * This method is veri necessary whether you rgar a view that need be to dynamics
	 * that is to say that the view is how express its form composed of other views
	 *
	 * @param child View
	 */
	protected void addLayout( final View child )
	{
		// The child is attached to _layout itself, not to the main content view, and only when
		// _layout is one of these three types.
		if( _layout != null )
		{
			if( _layout instanceof RelativeLayout )
			{
				(( RelativeLayout ) _layout).addView( child );
			}
			else if( _layout instanceof LinearLayout )
			{
				(( LinearLayout ) _layout).addView( child );
			}
			else if( _layout instanceof FrameLayout )
			{
				(( FrameLayout ) _layout).addView( child );
			}
		}
	}

	// ___________________________________________________________________________________________________ INFLATER

	/**
	 * Inflates a layout resource with the LayoutInflater of this application
	 *
	 * @param  resource id set the file layout are requiring
	 * @param  root is the layout parent
	 * @param  flag whether the inflated view is attached to root
	 * @return view inflater instance from LayoutInflater of this application
	 */
	protected View getInflater( final int resource, final ViewGroup root, final boolean flag )
	{
		final LayoutInflater inflater = LayoutInflater.from( this );

		return inflater.inflate( resource, root, flag );
	}


	// ___________________________________________________________________________________________________ SNAKBAR

	/**
	 * Simple Snakbar Action
	 *
	 * @param view view into the activity, this name view helps to display a information view
	 * @param title CharSequence this name is represent the message that is in the componente view
	 */
	protected void addActionSnackbar( View view, CharSequence title, int duration )
	{
		Snackbar.make( view, title, duration).show();
	}

	/**
	 * Advanced Snackbar Action
	 *
	 * @param view is view into the activity, this name view helps to display a information in the composicion view
	 * @param title CharSequence this name is represent the message that is in the view component
	 * @param duration int the period in that the views is visible
	 * @param titleAction CharSequencethis parameter represent with name has the action view
	 * @param event OnClickListener the eventclick related with the view that show information
	 */
	protected void addActionSnackbar( View view, CharSequence title, int duration, CharSequence titleAction, View.OnClickListener event )
	{
		Snackbar.make( view, title, duration ).setAction( titleAction, event ).show();
	}

	/**
	 * This Method is a advanced snakbar where is not necessary pass the parameter onViewParent because
	 * is defined implicit
	 *
	 * @param title CharSequence this name represent a message that shows related with the view
	 * @param duration int the period that it remains visible the message snakbar
	 * @param titleAction CharSequence the name display in a view to display in the snaksbar
	 * @param event OnClickListener the event click that is produces when click in the snaksbar message
	 */
	protected void addActionSnackbar( final CharSequence title, final int duration, final CharSequence titleAction, final View.OnClickListener event )
	{
		// Prefers the CoordinatorLayout so the snackbar can interact with its children; otherwise
		// it is anchored on _layout, which must not be null.
		if( _rootLayout != null )
		{
			Snackbar.make( _rootLayout, title, duration ).setAction( titleAction, event ).show();
		}
		else
		{
			Snackbar.make( _layout, title, duration ).setAction( titleAction, event ).show();
		}
	}

	/**
	 * Simple Snakbar Action
	 *
	 * @param title CharSequence this name is represent the message that is in the componente view
	 * @param duration int the parameter that define the visible time a view in the app
	 */
	protected void addActionSnackbar( final CharSequence title, final int duration )
	{
		if( _rootLayout != null )
		{
			Snackbar.make( _rootLayout, title, duration ).show();
		}
		else
		{
			Snackbar.make( _layout, title, duration ).show();
		}
	}

	// ___________________________________________________________________________________________________ KEYBOARD

	@Override
	public boolean dispatchTouchEvent( final MotionEvent ev )
	{
		// On each touch-down the soft keyboard is hidden while it is accepting text; the event is
		// still passed on so the touched view gets it.
		if( ev.getAction() == MotionEvent.ACTION_DOWN )
		{
			if( (( InputMethodManager ) getSystemService( INPUT_METHOD_SERVICE )).isAcceptingText() )
			{
				hiddenKeyboard();
			}
		}
		return super.dispatchTouchEvent( ev );
	}


	/**
	 * This method is utilice for close the keyboard when is display
	 */
	protected void hiddenKeyboard()
	{
		// Focus can be null when no view holds it, and then no keyboard is open for a view.
		if( getCurrentFocus() != null )
		{
			( ( InputMethodManager ) getSystemService( INPUT_METHOD_SERVICE ) ).hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 0 );
		}
	}

	// ___________________________________________________________________________________________________ ACTION BAR ENCABEZADO

	/**
	 * This method control the activation of the actionbar
	 *
	 * @param option boolean when contain value true is activated the flag
	 */
	protected void activatedSupportActionBar( final boolean option )
	{
		// Assumes a support action bar has been set, for example by initToolbarApplication.
		getSupportActionBar().setHomeButtonEnabled( option );
		getSupportActionBar().setDisplayHomeAsUpEnabled( option );
	}

	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		// Handling is left to subclasses.
		return super.onOptionsItemSelected( item );
	}

	// ___________________________________________________________________________________________________ SEARCH

	protected void openSearchView()
	{
		// KMSearchView is launched only after setOnSearch has registered a callback, so
		// onActivityResult can forward the query.
		if( _mCallbacksSearch != null )
		{
			startActivityForResult( new Intent( KMBase.this, KMSearchView.class ), FOR_RESULT );
		}
		else
		{
			addActionSnackbar( "Activity must implement ISearch...", 2000 );
		}
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// Cancelled searches return early, so the data is read only for RESULT_OK.
		if( resultCode == RESULT_CANCELED )
			return;

		if( requestCode == FOR_RESULT && resultCode == RESULT_OK )
		{
			// Relies on KMSearchView always putting this extra before it returns RESULT_OK.
			final String searchWrd = data.getStringExtra( KEYS_FOR_RESULT );
			_mCallbacksSearch.onQueryTextSubmit( searchWrd );
		}
	}

	// ___________________________________________________________________________________________________ FLOATING ACTION BUTTON

	/**
	 * parameter the activity that is instance
	 *
	 * @param activity the Activity
	 */
	public void setOnClickFloatingActionButton( final AppCompatActivity activity )
	{
		try
		{
			// The cast checks the given activity, which is usually this one, and a failure is
			// thrown again with a clearer message.
			_mCallbacksFAB = ( IFloatingActionButton ) activity;
			createFloatinActionButton();
		}
		catch( final ClassCastException e )
		{
			throw new ClassCastException( "Activity must implement IFloatingActionButton..." );
		}
	}

	private void createFloatinActionButton()
	{
		// The layout must contain a view with id fabBtn; clicks on it go to the shared event
		// listener.
		_fabBtn = ( FloatingActionButton ) _layout.findViewById( R.id.fabBtn );
		_fabBtn.setOnClickListener( event );
		_fabBtn.setVisibility( View.VISIBLE );
	}

	public interface IFloatingActionButton
	{
		void onClickFloatinActionButton();
	}

	// ___________________________________________________________________________________________________ SEARCH

	/**
	 * Activity runnable is configured in order to the activity is instance
	 * pass as a parameter
	 *
	 * @param activity Activity
	 */
	public void setOnSearch( final AppCompatActivity activity )
	{
		try
		{
			_mCallbacksSearch = ( ISearchView ) activity;
		}
		catch( final ClassCastException e )
		{
			throw new ClassCastException( "Activity must implement ISearch..." );
		}
	}

	/**
	 * Interface question search
	 */
	public interface ISearchView
	{
		/** Obtain a value submit for search */
		void onQueryTextSubmit( String searchSubmitQuestion );

		/** Obtain a value for asnyc is about change text in search view */
		void onQueryTextChange( String onQueryTextChanged );

		/** She is called when if you executed the visibility of the search view is performed */
		void onSearchViewShown();

		/** She is called when if you executed the hidden of the search view is performed */
		void onSearchViewClosed();
	}


	//  **********************************************************************
	//
	// 															CLASS EVENTS
	// _________________________________________________________________________________________________ KMBE

	/**
	 * I call to hand the events of click produced by the views of the application
	 */
	protected class KMandyBaseEvent implements View.OnClickListener, KMMaterialSearchView.OnQueryTextListener,
	KMMaterialSearchView.SearchViewListener
	{

		/**
		 * A weak reference lets the activity be collected while views still hold this listener;
		 * each callback dereferences it without a null check.
		 */
		private WeakReference<KMBase> obj;

		public KMandyBaseEvent( KMBase _struct )
		{
			obj = new WeakReference<KMBase>( _struct );
		}

		@Override
		public void onClick( View v )
		{
			// A click on the floating action button goes to the IFloatingActionButton registered
			// by setOnClickFloatingActionButton.
			if( v.getId() == R.id.fabBtn && obj.get()._mCallbacksFAB != null )
			{
				obj.get()._mCallbacksFAB.onClickFloatinActionButton();
			}
		}

		@Override
		public boolean onQueryTextSubmit( String query )
		{
			if( obj.get()._mCallbacksSearch != null )
			{
				obj.get()._mCallbacksSearch.onQueryTextSubmit( query );
			}

			// Returning false leaves default handling to the search view.
			return false;
		}

		@Override
		public boolean onQueryTextChange( String newText )
		{
			if( obj.get()._mCallbacksSearch != null )
			{
				obj.get()._mCallbacksSearch.onQueryTextChange( newText );
			}
			return false;
		}

		@Override
		public void onSearchViewShown()
		{
			if( obj.get()._mCallbacksSearch != null )
			{
				obj.get()._mCallbacksSearch.onSearchViewShown();
			}
		}

		@Override
		public void onSearchViewClosed()
		{
			if( obj.get()._mCallbacksSearch != null )
			{
				obj.get()._mCallbacksSearch.onSearchViewClosed();
			}
		}
	}

}
