/*
 * Logs a timestamp for each activity lifecycle event in the app and detects when the app leaves
 * the foreground. Pausing any activity schedules a delayed runnable on a main-thread handler.
 * Creating, starting or resuming an activity cancels that runnable. If no activity comes up within
 * one second of a pause, the runnable logs an exit time. The handler is created in onCreate, which
 * runs before any activity callback reaches it.
 */
package beldevan.cdigitalunachi.activity;

import beldevan.cdigitalunachi.util.ABKeys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

public class MyApplication extends MultiDexApplication
        implements Application.ActivityLifecycleCallbacks
{

    @Override
    public void onCreate() {
        super.onCreate();
        //Definir listeners del Activity
        this.registerActivityLifecycleCallbacks(this);

        // Bound to the main looper, so the delayed runnable runs on the UI thread, where the
        // lifecycle callbacks also run.
        handler = new Handler(getMainLooper());
    }

    private Handler handler;


    @SuppressLint("LongLogTag")
    @Override
    public void onActivityStopped(Activity activity) {
        Log.e("Stop Activity Send Time start", ABKeys.getDataTimeString());
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.e("Destroy Activity Send Time start", ABKeys.getDataTimeString());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @SuppressLint("LongLogTag")
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        handler.removeCallbacks(runLogout);
        Log.e("Create Activity Send Time start", ABKeys.getDataTimeString());
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onActivityStarted(Activity activity) {
        handler.removeCallbacks(runLogout);

        Log.e("Init Activity Send Time start", ABKeys.getDataTimeString());
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResumed(Activity activity) {
        // App reopened
        handler.removeCallbacks(runLogout);

        Log.e("Resume Activity Send Time start", ABKeys.getDataTimeString());
    }

    // Runs one second after an activity is paused unless another activity comes up first
    private Runnable runLogout = new Runnable() {
        @Override
        public void run() {
            Log.e("Exit Send Time start", ABKeys.getDataTimeString());
        }
    };

    @Override
    public void onActivityPaused(Activity activity) {
        // Posts the same runnable instance that the other callbacks remove, and removeCallbacks
        // drops every pending post of it. For example, going from activity A to B pauses A and
        // then resumes B within the second, so the exit log never fires.
        handler.postDelayed(runLogout, 1000L);
    }

}
