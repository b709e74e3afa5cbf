/*
 * Lets the activity close only after a second back-key release or home tap within about four
 * seconds of the first. The first press sets _doubleBack, shows a toast and schedules a one-second
 * repeating timer task that clears the flag on its fifth run.
 */
package beldevan.cdigitalunachi.core.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class KMCoreApplication extends KMBase
{

	protected volatile boolean _doubleBack;
	protected String _pressMsgExit = "Presione nuevamente para salir";
	protected volatile Timer _timer;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Daemon timer, so it does not keep the process alive; it is replaced after each cancel
		// because a cancelled Timer cannot schedule again.
		_timer = new Timer( true );
		_doubleBack = false;
	}

	public void setPressAgainToExit( String msg )
	{
		_pressMsgExit = msg;
	}

	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		final int id = item.getItemId();

		if( id == android.R.id.home )
		{
			goToExit();
		}

		return true;
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			goToExit();
		}

		return true;
	}

	protected void goToExit()
	{
		if( !_doubleBack )
		{
			_doubleBack = true;

			Toast.makeText( getApplicationContext(), _pressMsgExit, Toast.LENGTH_LONG ).show();

			runTimer();
		}
		else
		{
			finish();
		}
	}


	private void runTimer()
	{
		TimerTask clock = new TimerTask()
		{
			int secondsActive = 0;

			@Override
			public void run()
			{
				// The runs at 0, 1, 2 and 3 seconds raise the count to 4; the run at 4 seconds
				// clears the flag and cancels the timer, so the task stops.
				if( secondsActive >= 4 )
				{
					_timer.cancel();
					_timer.purge();

					_timer = new Timer( true );
					// Written from the timer thread and read on the UI thread; the field is
					// volatile, so the UI thread sees the reset.
					_doubleBack = false;
					secondsActive = 0;
				}

				secondsActive++;
			}
		};

		if( _doubleBack )
		{
			_timer.schedule( clock, 0, 1000 );
		}
	}

	@Override
	protected void onDestroy()
	{
		_timer.cancel();
		_timer.purge();
		super.onDestroy();

	}
}
