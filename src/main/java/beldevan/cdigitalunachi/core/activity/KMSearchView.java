/*
 * Shows a search screen that KMBase opens for a result, seeded with past queries stored as one
 * semicolon-joined preference. On submit it waits briefly in a background task, appends the query
 * to that preference if it is absent, and returns it under KMBase.KEYS_FOR_RESULT with RESULT_OK.
 * Closing the search with nothing submitted, or pressing back, finishes with RESULT_CANCELED.
 * Voice results fill the query field without submitting.
 */
package beldevan.cdigitalunachi.core.activity;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.core.util.KMPreferences;
import beldevan.cdigitalunachi.core.widget.KMMaterialSearchView;
import beldevan.cdigitalunachi.log.KMLog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;

public class KMSearchView extends AppCompatActivity
{

	/**
	 * Not referenced anywhere.
	 */
	private enum KMSearchViewType
	{
		SEARCH_VIEW_DEFAULTS,
		SEARCH_VIEW_USERDEFINE
	}

	public static final String KEY_SEARCH_SUGGESTIONS = "kmandy.framework.key.search.suggestions";

	private KMMaterialSearchView searchView;
	/**
	 * Last submitted query; it stays empty until a submit, which lets onSearchViewClosed tell a
	 * cancel from a pending result.
	 */
	private String result = "";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_default );

		searchView = ( KMMaterialSearchView ) findViewById( R.id.search_view );
		searchView.setVoiceSearch( false );
		searchView.setCursorDrawable( R.drawable.custom_cursor );
		searchView.setEllipsize( true );
		searchView.showSearch();

		final String preferences = KMPreferences.getStringPreference( getBaseContext(), KEY_SEARCH_SUGGESTIONS, "" );
		// An empty stored value splits to a single empty string, so the suggestion array then
		// holds one empty entry.
		final String[] vectorPreferences = preferences.split( ";" );
		searchView.setSuggestions( vectorPreferences );

		KMLog.e( "SERACHVIEW", "INIT KEY_SEARCH_SUGGESTIONS" );

		//Handle Search View

		searchView.setOnQueryTextListener( new KMMaterialSearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit( String query )
			{
				// Saved before the task starts because onSubmitQuery, run later on the UI thread,
				// reads this field rather than a parameter.
				result = query;
				new SearchBackgroundTask().execute();
				return false;
			}

			@Override
			public boolean onQueryTextChange( String newText )
			{
				return false;
			}
		} );

		searchView.setOnSearchViewListener( new KMMaterialSearchView.SearchViewListener()
		{

			@Override
			public void onSearchViewShown()
			{

			}

			@Override
			public void onSearchViewClosed()
			{
				// After a submit the result is non-empty, so closing the view then leaves
				// finishing to onSubmitQuery.
				if( result.isEmpty() )
				{
					setResult( RESULT_CANCELED );
					finish();
				}
			}

		} );


	}

	/**
	 * This method is utilice for close the keyboard when is display
	 */
	private void onClosedKeyboard()
	{
		if( ( ( InputMethodManager ) getSystemService( INPUT_METHOD_SERVICE ) ).isAcceptingText() )
		{
			( ( InputMethodManager ) getSystemService( INPUT_METHOD_SERVICE ) )
			.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 0 );
		}
	}

	@Override
	public void onBackPressed()
	{
		if( searchView.isSearchOpen() )
		{
			searchView.closeSearch();
			setResult( RESULT_CANCELED );
			finish();
		}
		else
		{
			setResult( RESULT_CANCELED );
			finish();
		}
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
	{
		// Only a successful voice request is handled here; the first recognised match goes into
		// the field with submit false, so the user still has to submit it.
		if( requestCode == KMMaterialSearchView.REQUEST_VOICE && resultCode == RESULT_OK )
		{
			final ArrayList<String> matches = data.getStringArrayListExtra( RecognizerIntent.EXTRA_RESULTS );
			if( matches != null && matches.size() > 0 )
			{
				final String searchWrd = matches.get(0);
				if( !TextUtils.isEmpty( searchWrd ) )
				{
					searchView.setQuery( searchWrd, false );
				}
			}

			return;
		}

		super.onActivityResult( requestCode, resultCode, data );
	}

	private class SearchBackgroundTask extends AsyncTask<Void, Void, Boolean>
	{
		final static int TASK_DURATION = 400; // in milliseconds

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			onClosedKeyboard();
		}

		@Override
		protected Boolean doInBackground( final Void... params )
		{
			try
			{
				// Fixed 400 ms pause before the result is returned; the keyboard is hidden first
				// in onPreExecute.
				Thread.sleep( TASK_DURATION );
			}
			catch( final InterruptedException e )
			{
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute( final Boolean result )
		{
			super.onPostExecute( result );
			onSubmitQuery();
		}
	}

	private void onSubmitQuery()
	{
		// Reuses the launching intent as the result data.
		final Intent return_search_view = getIntent();
		return_search_view.putExtra( KMBase.KEYS_FOR_RESULT, result );

		final String preferences = KMPreferences.getStringPreference( getBaseContext(), KEY_SEARCH_SUGGESTIONS, "" );

		if( !preferences.isEmpty() )
		{
			final String[] vectorPreferences = preferences.split( ";" );
			final ArrayList<String> list = new ArrayList<String>( Arrays.asList( vectorPreferences ) );

			// Exact-match check, so a query already stored, such as "a" in "a;b", is not appended
			// again, while a new "c" gives "a;b;c".
			if( list.indexOf( result ) == -1 )
			{
				final String separatorPreferences = preferences + ";" + result;
				KMPreferences.saveStringPreference( getBaseContext(), KEY_SEARCH_SUGGESTIONS, separatorPreferences );
			}
		}
		else
		{
			KMPreferences.saveStringPreference( getBaseContext(), KEY_SEARCH_SUGGESTIONS, result );
		}

		setResult( RESULT_OK, return_search_view );
		finish();
	}
}
