package beldevan.cdigitalunachi.core.activity;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.core.thread.KMClearDirectoryRun;
import beldevan.cdigitalunachi.core.thread.KMCopyDBRun;
import beldevan.cdigitalunachi.core.util.KMDimensioner;
import beldevan.cdigitalunachi.core.util.KMPreferences;
import beldevan.cdigitalunachi.core.util.KMTypeFaces;
import beldevan.cdigitalunachi.core.widget.KMProgressCircle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class KMSplashScreen extends KMBase {

    /**
     * NONE adds no title view; each other value selects which title layout init inflates into
     * _lytLogo.
     */
    public enum TypeLayoutSplashScreen{NONE, TITLE, TITLE_IMG_HORIZ, TITLE_IMG_VERT}

    /**
     * Holding the activity only weakly lets it be collected during the two-second wait instead of
     * being kept alive by this thread.
     */
    private static class SplashThread extends Thread{
        private final WeakReference<KMSplashScreen> splashScreen;

        public SplashThread(KMSplashScreen reference) {
            splashScreen = new WeakReference<>(reference);
        }

        @Override
        public void run() {

            // Setup runs only on the first launch, when the mainboard directory does not yet
            // exist; later launches skip straight to the delete step and the delay. Every get()
            // before the delay assumes the activity is still reachable, and it returns null once
            // the activity has been collected.
            File mainFile = new File(splashScreen.get()._mainboard.getPath());
            if(!mainFile.exists()){
                // mkdirs also creates missing parent folders, so the exists check fails on every
                // later launch and this block is skipped.
                mainFile.mkdirs();
                // _dynamic stays true unless setArrayLanguagueApplication was called; in that case
                // the device language code is stored as is.
                if(splashScreen.get()._dynamic)
                    KMPreferences.saveStringPreference(splashScreen.get().getBaseContext(), "kmandy.framework.activated.language", Locale.getDefault().getLanguage());
                else {
                    // When a language array was set, the mainboard maps the device language
                    // against that array resource and saves the result.
                    splashScreen.get()._mainboard.saveLanguageDetectApplication(splashScreen.get()._mainboard.getLanguague(Locale.getDefault().getLanguage(), splashScreen.get().aIdArray), splashScreen.get().aIdArray);
                }

                Log.e("PATH", mainFile.getPath());

                // Each pair is (preference key, folder name under the mainboard folder); for
                // example ("db", "sql") creates <main>/sql, stores its absolute path under "db"
                // and makes it the database target.
                for(Pair<String, String> path: splashScreen.get()._paths){
                    File file = new File(mainFile.getPath() + File.separator + path.second);
                    file.mkdir();
                    KMPreferences.saveStringPreference(splashScreen.get(), path.first, file.getAbsolutePath());
                    // addPathSql overwrites _pathDB, so if several folder names contain "sql" the
                    // last one in the list wins.
                    if(path.second.contains("sql"))
                        splashScreen.get().addPathSql(file.getAbsolutePath());
                }

                // The copy needs both an asset manager and a target folder, set either by
                // addPathSql before run or by the loop above.
                if(splashScreen.get()._assetManager != null && !splashScreen.get()._pathDB.isEmpty()){
                    KMCopyDBRun run = new KMCopyDBRun(splashScreen.get(), splashScreen.get()._assetManager, splashScreen.get()._pathDB);
                    // run() is called directly, so the copy finishes on this thread before the
                    // delete step and the wait.
                    run.run();
                }
            }

            // Unlike the setup above, this clearing step runs on every launch whenever a delete
            // path was given.
            if(!splashScreen.get()._pathDelete.isEmpty()){
                KMClearDirectoryRun run = new KMClearDirectoryRun(splashScreen.get()._pathDelete, splashScreen.get()._all);
                run.run();
            }

            try {
                sleep(2000L);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the thread still goes on to the callback
                // and the next activity.
                e.printStackTrace();
            }

            // The user may have left the splash during the delay and the activity been collected;
            // then there is nothing left to finish.
            KMSplashScreen screen = splashScreen.get();
            if(screen == null)
                return;

            if(screen._callback != null){
                // The callback runs on the splash thread, before the next activity is started.
                screen._callback.onFinish();
            }

            // Without a target activity the splash screen stays open after the callback.
            if(screen._activityGoto != null){
                screen.startActivity(new Intent(screen, screen._activityGoto));
                screen.finish();
            }
        }
    }

    protected ImageView _applogo;
    protected RelativeLayout _lytLogo;
    /**
     * _txtAppTitle is set only by init for a layout other than NONE; setAppTitle ignores calls
     * while it is null.
     */
    protected TextView _txtAppTitle, _txtCopyRight;

    /**
     * Raw Class of the activity started once the wait ends; null means no navigation.
     */
    private Class _activityGoto = null;
    private AssetManager _assetManager = null;
    private KMProgressCircle _progress;
    /**
     * Empty strings mean not configured, which is what the thread's isEmpty checks test for.
     */
    private String _pathDB = "", _pathDelete = "";
    /**
     * Flag passed to KMClearDirectoryRun together with _pathDelete.
     */
    private boolean _all = false;
    private TypeLayoutSplashScreen _typelayout = TypeLayoutSplashScreen.NONE;
    /**
     * Created in onCreate, so addPathsFolder can only be used after onCreate has run.
     */
    private ArrayList<Pair<String, String>> _paths;
    private SplashThread _splashrun;
    private boolean _dynamic = true;
    /**
     * Stays -1 until setArrayLanguagueApplication; it is only read when _dynamic is false.
     */
    private int aIdArray = -1;

    private Callback _callback = null;

    public interface Callback{
        public void onFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _layout = getInflater(R.layout.layout_splashscreen, null, false);
        setContentView(_layout);

        _lytLogo = (RelativeLayout)_layout.findViewById(R.id.lytLogo);
        _progress = (KMProgressCircle)_layout.findViewById(R.id.progressSplashScreen);
        _txtCopyRight = (TextView)_layout.findViewById(R.id.txtCopyRight);
        _txtCopyRight.setTypeface(KMTypeFaces.getTypeFace(getBaseContext(), "fonts/Roboto-Light.ttf"));
        // Date.toString ends with the year, so the last space-separated token is the current year.
        String year = new Date().toString().split(" ")[new Date().toString().split(" ").length-1];
        // The application name shown is the label the package manager loads for this app.
        _txtCopyRight.setText("Copyright \u00a9, " + year + " - " + getApplicationInfo().loadLabel(getPackageManager()));

        // With the default NONE layout this adds no view; setTypeLayoutSplashScreen calls init
        // again once a type is chosen.
        init();

        // The thread is only created here; run() starts it after configuration.
        _splashrun = new SplashThread(this);
        _paths = new ArrayList<Pair<String, String>>();
    }

    public void setBackgroundColor(int color){
        _layout.setBackgroundColor(color);
    }

    public void setOnCallbackSplashScreen(Callback callback){
        try{
            _callback = callback;
        } catch (ClassCastException e){
            throw new ClassCastException("Activity must implement KMSplashScreen Interfaces Callback...");
        }
    }

    public void setProgressColor(int colorRGB){
        _progress.setBarColor(colorRGB);
    }

    public void setTypeLayoutSplashScreen(TypeLayoutSplashScreen typeLayout){
        _typelayout = typeLayout;
        // Each call inflates and adds another title view to _lytLogo without removing earlier
        // ones.
        init();
    }

    private void init(){

        // All variants center the logo container in its parent; only the margins differ.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        if(_typelayout == TypeLayoutSplashScreen.TITLE){

            //*** Title
            View vTitle = getInflater(R.layout.layout_title_splash, null, false);
            _txtAppTitle = (TextView) vTitle.findViewById(R.id.txtAppTitle);
            _txtAppTitle.setTypeface(KMTypeFaces.getTypeFace(getBaseContext(), "fonts/Roboto-Bold.ttf"));
            params.setMargins(KMDimensioner.dpToPx(16, getBaseContext()), KMDimensioner.dpToPx(150, getBaseContext()), KMDimensioner.dpToPx(16, getBaseContext()), KMDimensioner.dpToPx(100, getBaseContext()));
            _lytLogo.setLayoutParams(params);
            _lytLogo.addView(vTitle);
        }else if(_typelayout == TypeLayoutSplashScreen.TITLE_IMG_HORIZ){

            //*** Title Image Horizontal
            View vTitle = getInflater(R.layout.layout_title_image_horiz_splash, null, false);
            _txtAppTitle = (TextView) vTitle.findViewById(R.id.txtAppTitle);
            _txtAppTitle.setTypeface(KMTypeFaces.getTypeFace(getBaseContext(), "fonts/Roboto-Bold.ttf"));
            _applogo = (ImageView)vTitle.findViewById(R.id.applogo);
            params.setMargins(KMDimensioner.dpToPx(16, getBaseContext()), KMDimensioner.dpToPx(150, getBaseContext()), KMDimensioner.dpToPx(16, getBaseContext()), KMDimensioner.dpToPx(100, getBaseContext()));
            _lytLogo.setLayoutParams(params);
            _lytLogo.addView(vTitle);
        }else if(_typelayout == TypeLayoutSplashScreen.TITLE_IMG_VERT){

            //*** Title Image Vertical
            View vTitle = getInflater(R.layout.layout_title_image_vert_splash, null, false);
            _txtAppTitle = (TextView) vTitle.findViewById(R.id.txtAppTitle);
            _txtAppTitle.setTypeface(KMTypeFaces.getTypeFace(getBaseContext(), "fonts/Roboto-Bold.ttf"));
            _applogo = (ImageView)vTitle.findViewById(R.id.applogo);
            // The vertical variant keeps 16dp side margins but no top or bottom margin.
            params.setMargins(KMDimensioner.dpToPx(16, getBaseContext()), 0, KMDimensioner.dpToPx(16, getBaseContext()), 0);
            _lytLogo.setLayoutParams(params);
            _lytLogo.addView(vTitle);
        }
    }

    /*
        Ruta, All
     */
    public void addPathDeleteInitApp(String path, boolean all){
        // Only one delete path is kept; a later call replaces both the path and the flag.
        _pathDelete = path;
        _all = all;
    }

    /*
        AssertManager
     */
    public void addAssertManager(AssetManager assetManager){ _assetManager = assetManager; }

    /*
        Agrega Path SQL
     */
    public void addPathSql(String path){ _pathDB = path; }

    /*
        Agrega Paths del aplicativo
     */
    public void addPathsFolder(String path, String prefKey){
        // The key goes first so the thread reads path.first as the preference key and path.second
        // as the folder name.
        _paths.add(Pair.create(prefKey, path));
    }

    /*
        Dibuja Copyrigth
     */
    public void setCopyRigth(String text, String app_name){
        String year = new Date().toString().split(" ")[new Date().toString().split(" ").length-1];
        _txtCopyRight.setText(text + "\nCopyright \u00a9, " + year + " - " + app_name);
    }

    /*
        Dibuja Logo
     */
    public void setAppLogo(int idres){
        // Only the two image layouts find an applogo view, so otherwise this call does nothing.
        if(_applogo != null)
            _applogo.setImageResource(idres);
    }

    /*
        Dibuja Title de la Aplicación
     */
    public void setAppTitle(String text){
        if(_txtAppTitle != null)
            _txtAppTitle.setText(text);
    }

    /*
        Ejecuta el Runnable
     */
    public void run(){
        // Call this after every setter; Thread.start throws IllegalThreadStateException if run()
        // is called a second time.
        _splashrun.start();
    }

    /*
        Proxima Activity
     */
    public void setActivityGotot(Class activity){ _activityGoto = activity; }

    /*
        Setteo del array de lenguaje, si no lo setea el sistema utiliza el lenguaje por defecto preestablecido
     */
    public void setArrayLanguagueApplication(int array){
        // Switches first-launch language setup from storing the device language to the mainboard's
        // array-based mapping.
        aIdArray = array;
        _dynamic = false;
    }

    /*
        Optenemos Keyhash
     */
    public String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        // Stays null when the lookup throws or the package reports no signatures.
        String key = null;
        try {

            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            // Every signature's hash is logged, but only the last one is returned.
            for (Signature signature : packageInfo.signatures) {
                // "SHA" gives SHA-1, a 20-byte digest, so the Base64 text is 28 characters plus
                // the trailing newline that Base64.DEFAULT adds.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }
}
