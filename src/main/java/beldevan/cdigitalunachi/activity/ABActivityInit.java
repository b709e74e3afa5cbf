/*
 * Start screen that sets the app locale, seeds preferences, asks for fine location permission and,
 * once it is granted, builds the search screen. When a registered server is present and the init
 * flag is not yet stored, it shows a non-cancelable dialog that collects sex and birthdate. Those
 * values are stored before ServiceGPS is started. Once the flag is stored, later runs start the
 * service directly. Search and advanced search send the query as an extra to the phone or tablet
 * activity, chosen by a stored device flag, and then finish this activity. The server preferences
 * seeded here are the ones ABRegisterServer prefills and overwrites.
 */
package beldevan.cdigitalunachi.activity;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.common.ServiceGPS;
import beldevan.cdigitalunachi.core.util.KMDimensioner;
import beldevan.cdigitalunachi.core.util.KMPreferences;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class ABActivityInit extends ABActivityBase implements TextView.OnEditorActionListener, DatePickerDialog.OnDateSetListener {

    /**
     * Request code matched in onRequestPermissionsResult to recognise this permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    EditText editSearch;
    ImageView btnSearch, btnBackServer;
    TextView btnAdvancedSearchLink;

    /**
     * Defaults to M. It is kept across re-shown dialogs so that onRadioButtonSex can restore an F
     * choice.
     */
    String sexo = "M";
    LinearLayout viewLayout;
    /**
     * Empty until a date is picked. The accept button checks for empty to decide between storing
     * the data and showing the dialog again.
     */
    String brithdate = "";
    AlertDialog.Builder alertDialog= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied here, before initDefaults inflates the layout and reads strings.
        initDefaultsLanguague();
        // The publication flag is set on and the paginator is reset to page 1 on each creation.
        // initDefaults resets the paginator again.
        KMPreferences.saveBooleanPreference(getBaseContext(), "beldevan.cdigitalunachishow.publisch", true);
        KMPreferences.saveIntPreference(getBaseContext(), "beldevan.cdigitalunachi.paginator", 1);


        int orientation = getResources().getConfiguration().orientation;
        if(Configuration.ORIENTATION_LANDSCAPE == orientation) {
            Log.e("orientation", "Landscape");
        } else {
            Log.e("orientation", "Portrait");
        }

        // Preset server registration
        KMPreferences.saveBooleanPreference(ABActivityInit.this,"beldevan.cdigitalunachi.server.register", true);
        KMPreferences.saveStringPreference(ABActivityInit.this,"beldevan.cdigitalunachi.server.txt.register", "203.0.113.10");
        KMPreferences.saveStringPreference(ABActivityInit.this,"beldevan.cdigitalunachi.port.txt.register", "85");

    }

    @Override
    protected void onResume() {
        super.onResume();
        alertDialog = null;

        // Runtime permission checks apply only from API 23 (M), so older devices go straight to
        // initDefaults. This runs on each resume, so the screen is rebuilt every time it returns
        // to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                initDefaults();
            } else {
                requestPermission();
            }
        } else {
            initDefaults();
        }
    }

    private void initDefaultsLanguague() {
        String language = Locale.getDefault().getLanguage();
        Log.e("initDefaultsLanguague", language);

        // Any language other than Spanish falls back to English. For example, a device set to fr
        // gets en resources.
        String currentLanguage = (language.equals("es") ? "es":"en");

        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.locale = new Locale(currentLanguage);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(ABActivityInit.this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        // A request is made only when no rationale is due. If the system reports that a rationale
        // should be shown, nothing is requested and initDefaults is not reached on this resume.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is read, because a single permission was requested. On
                // denial the method only logs, and initDefaults is not called.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    initDefaults();
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Called on every resume that has the permission. Each time, the layout is inflated again,
     * listeners are attached again, and the paginator preferences are reset to page 1.
     */
    private void initDefaults() {
        if(KMPreferences.getBooleanPreference(getBaseContext(), "beldevan.cdigitalunachi.server.register", false)) {
            // The info dialog is shown until ServiceGPS stores the init flag; after that the GPS
            // service starts directly.
            if(!KMPreferences.getBooleanPreference(getBaseContext(), "beldevan.cdigitalunachiapp.init", false)) {
                onShowDialogInfo();
            } else {
                startService(new Intent(this, ServiceGPS.class));
                Log.e("initDefaults","Entro");
            }
        }

        KMPreferences.saveBooleanPreference(getBaseContext(), "beldevan.cdigitalunachiapp.status", false);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication(), Utility.getMetadataApplicationId(this));
        // The content view is set here rather than in onCreate, so the views looked up below exist
        // only after this line.
        _layout = getInflater(R.layout.lyt_activity_init, null, false);
        setContentView(_layout);
        _layout.setBackgroundColor(Color.WHITE);

        new AsyncTaskSplashScreen().execute();

        editSearch = (EditText) findViewById(R.id.editSearch);
        editSearch.setOnEditorActionListener(this);

        btnSearch = (ImageView) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearch();
            }
        });

        // Opens ABRegisterServer without finishing this activity. Back returns here, and onResume
        // runs initDefaults again.
        btnBackServer = (ImageView) _layout.findViewById(R.id.btnBackServer);
        btnBackServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dlgIntent = new Intent(ABActivityInit.this, ABRegisterServer.class);
                startActivity(dlgIntent);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        btnAdvancedSearchLink = (TextView) _layout.findViewById(R.id.btnAdvancedSearchLink);
        btnAdvancedSearchLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdvancedSearch();
            }
        });

        KMDimensioner.DimensionerDevice(getBaseContext(), this);
        // The key named screen.orientation actually stores the device type from R.bool.isTablet: 1
        // for tablet, 0 for phone. onSearch and onAdvancedSearch route on it.
        if (getResources().getBoolean(R.bool.isTablet)) {
            KMPreferences.saveIntPreference(ABActivityInit.this, "beldevan.cdigitalunachiscreen.orientation", 1);
        }else{
            KMPreferences.saveIntPreference(ABActivityInit.this,"beldevan.cdigitalunachiscreen.orientation", 0);
        }

        KMPreferences.saveBooleanPreference(getBaseContext(), "beldevan.cdigitalunachi.status.paginator", false);
        KMPreferences.saveIntPreference(getBaseContext(), "beldevan.cdigitalunachi.paginator", 1);
        KMPreferences.saveIntPreference(getBaseContext(), "beldevan.cdigitalunachi.tab.pages", 1);


        // Logs the Base64 hash of the signing certificate. The returned value is used only for
        // this log line.
        Log.e("Hashes", printKeyHash(this));
    }

    /**
     * Unlike onSearch, this accepts an empty query. The extra advanced=1 marks the request, and
     * finish() removes this screen so that back does not return to it.
     */
    private void onAdvancedSearch() {
        if(!KMPreferences.getBooleanPreference(getBaseContext(), "beldevan.cdigitalunachi.server.register", false)) {
            snackbarError(getString(R.string.register_server_message));
        }else {
            Intent dlgIntent = null;

            // The default of 0 routes to the phone activity when the device flag was never stored.
            if(KMPreferences.getIntPreference(ABActivityInit.this, "beldevan.cdigitalunachiscreen.orientation", 0 ) == 0) {
                dlgIntent = new Intent(ABActivityInit.this, ABActivityPhone.class);
                Log.e("Device","Phone");
            }else{
                dlgIntent = new Intent(ABActivityInit.this, ABActivityTablet.class);
                Log.e("Device","Tablet");
            }

            dlgIntent.putExtra("phrase.search", editSearch.getText().toString());
            dlgIntent.putExtra("advanced", 1);
            startActivity(dlgIntent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * Sleeps two seconds off the UI thread. onPreExecute and onPostExecute only call the
     * superclass, so nothing changes on screen when the task ends.
     */
    private class AsyncTaskSplashScreen extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

    }

    /**
     * Each call inflates a fresh layout into viewLayout, so onDateSet writes into the dialog
     * currently shown. setCancelable(false) leaves the two buttons as the only way to close it.
     */
    private void onShowDialogInfo() {
        AlertDialog.Builder dialog  = new AlertDialog.Builder(ABActivityInit.this, R.style.MyDialogTheme);
        dialog.setTitle(getString(R.string.register));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.lyt_dlg_info, null, false);
        viewLayout.setLayoutParams(lp);

        dialog.setView(viewLayout);
        dialog.setCancelable(false);
        onRadioButtonSex(viewLayout);
        onDialogDate(viewLayout);

        dialog.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // With no date picked, a toast is shown and the whole dialog is built again. The
                // chosen sex survives in sexo.
                if(!brithdate.isEmpty()) {
                    onSendData();
                }else{
                    Toast.makeText(getBaseContext(), getString(R.string.brithdate), Toast.LENGTH_LONG).show();
                    onShowDialogInfo();
                }
            }
        });

        dialog.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining finishes the activity, so nothing is stored and ServiceGPS is not
                // started.
                Toast.makeText(getBaseContext(), getString(R.string.register_data_app), Toast.LENGTH_LONG).show();
                dialog.cancel();
                finish();
            }
        });

        dialog.create().show();
    }

    /**
     * Stores the sex and the year-month-day birthdate, then starts ServiceGPS.
     */
    private void onSendData() {

        Log.e("onSendData","ok");
        KMPreferences.saveStringPreference(getBaseContext(), ".user.sex", sexo);
        KMPreferences.saveStringPreference(getBaseContext(), "beldevan.cdigitalunachi.user.brith.date", brithdate);

        startService(new Intent(this, ServiceGPS.class));
    }

    /**
     * The two buttons are checked and unchecked by hand rather than through a group, and each
     * click updates sexo. When the dialog is rebuilt with sexo set to F, the last block restores
     * that selection.
     */
    private void onRadioButtonSex(final View viewDlgInfo){

        RadioButton radioM = (RadioButton) viewDlgInfo.findViewById(R.id.rbm);
        radioM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                rb.setChecked(true);

                RadioButton radioF = (RadioButton) viewDlgInfo.findViewById(R.id.rbf);
                radioF.setChecked(false);

                sexo = "M";
            }
        });

        RadioButton radioF = (RadioButton) viewDlgInfo.findViewById(R.id.rbf);
        radioF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                rb.setChecked(true);
                RadioButton radioM = (RadioButton) viewDlgInfo.findViewById(R.id.rbm);
                radioM.setChecked(false);

                sexo = "F";
            }
        });

        if(!sexo.equals("M")){
            radioF = (RadioButton) viewDlgInfo.findViewById(R.id.rbf);
            radioF.setChecked(true);
            radioM = (RadioButton) viewDlgInfo.findViewById(R.id.rbm);
            radioM.setChecked(false);
        }
    }

    /**
     * The picker always opens at 1 January 1980, not at a previously chosen date; month is
     * zero-based, so 0 is January. The activity is the picker's listener, so the chosen date
     * arrives in onDateSet.
     */
    private void onDialogDate(View viewDlgInfo) {
        RelativeLayout rlybrithDate = (RelativeLayout) viewDlgInfo.findViewById(R.id.rlybrithDate);
        rlybrithDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = 1980;
                int month = 0;
                int day = 1;

                DatePickerDialog datePickerDialog;
                datePickerDialog = new DatePickerDialog(v.getContext(), R.style.MyDialogTheme, ABActivityInit.this, year, month, day);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Hashes each signing certificate with SHA (SHA-1) and Base64-encodes the result;
     * Base64.DEFAULT appends a line break. With several signatures only the last hash is returned.
     * Any exception is logged, and the method returns null unless a key was already computed.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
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

    /**
     * Requires a registered server and a non-empty query. The query is passed as phrase.search,
     * and this activity finishes so that back does not return here.
     */
    private void onSearch() {
        if(!KMPreferences.getBooleanPreference(getBaseContext(), "beldevan.cdigitalunachi.server.register", false)) {
            snackbarError(getString(R.string.register_server_message));
        }else {
            // The text is not trimmed, so a query made only of spaces counts as non-empty.
            if(!editSearch.getText().toString().isEmpty()) {

                Intent dlgIntent = null;

                if(KMPreferences.getIntPreference(ABActivityInit.this, "beldevan.cdigitalunachiscreen.orientation", 0 ) == 0) {
                    dlgIntent = new Intent(ABActivityInit.this, ABActivityPhone.class);
                    Log.e("Device","Phone");
                }else{
                    dlgIntent = new Intent(ABActivityInit.this, ABActivityTablet.class);
                    Log.e("Device","Tablet");
                }
                dlgIntent.putExtra("phrase.search", editSearch.getText().toString());
                startActivity(dlgIntent);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

            }else{
                snackbarError(getString(R.string.search_empty));
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int action, KeyEvent event) {

        // Only the action bits are compared, which strips the IME flag bits.
        if(action != 0){
            switch(action & EditorInfo.IME_MASK_ACTION){
                // Only the search action is handled; Done, Go and every other action fall through.
                case EditorInfo.IME_ACTION_SEARCH:
                    onSearch();
                    break;
            }
        }

        // Returning false lets the system also run its default handling for the action.
        return false;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Example: picking 5 March 1990 gives monthOfYear 2, so the text shows 5-3-1990 and the
        // stored value becomes 1990-3-5. Neither form is zero-padded.
        brithdate = (dayOfMonth)+"-"+(monthOfYear+1)+"-"+year;

        TextView txtBrithDate = (TextView) viewLayout.findViewById(R.id.brithDate);
        txtBrithDate.setText(brithdate);

        // Stored as year-month-day, shown as day-month-year
        brithdate = year+"-"+(monthOfYear+1)+"-"+(dayOfMonth);
    }

    private void onShowDialogConfigServer() {
        if(alertDialog == null) {
            alertDialog = new AlertDialog.Builder(ABActivityInit.this, R.style.MyDialogTheme);
            alertDialog.setTitle(getString(R.string.register_server));
            alertDialog.setMessage(getString(R.string.register_server_message));
            alertDialog.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent dlgIntent = new Intent(ABActivityInit.this, ABRegisterServer.class);
                    startActivity(dlgIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);

                }
            });

            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    KMPreferences.saveBooleanPreference(getBaseContext(), "beldevan.cdigitalunachi.server.register", false);
                    dialog.cancel();
                    finish();
                }
            });
            alertDialog.create().show();
        }
    }
}
