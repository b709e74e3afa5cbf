/*
 * Form for entering the search server's host, port and protocol. The Test button builds the
 * webservice URL from the form and runs JsonRPCCheckConnection, passing this activity (an
 * IJsonRPCResult) and request code 1. The reply is handled in resultJsonRPC or resultJsonRPCError.
 * The Next button stores the host, the port and a registered flag in preferences, then closes the
 * form. Those same preferences prefill the fields on creation, and the protocol choice lives only
 * in a preference that the radio group updates.
 */
package beldevan.cdigitalunachi.activity;

import beldevan.cdigitalunachi.R;
import beldevan.cdigitalunachi.common.IJsonRPCResult;
import beldevan.cdigitalunachi.core.activity.KMBase;
import beldevan.cdigitalunachi.core.util.KMPreferences;
import beldevan.cdigitalunachi.util.JsonRPCCheckConnection;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ABRegisterServer extends KMBase implements IJsonRPCResult {

    private RadioGroup _radiogroupHttp;
    private CdigitalRegisterServerEvent _event;
    private Button _btnTest;
    private Button _btnNextServer;
    ImageView btnBackServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _event = new CdigitalRegisterServerEvent(this);
        // Reset to http on every creation, so URLs use http until chbHttps is checked.
        KMPreferences.saveBooleanPreference(getBaseContext(), "beldevan.cdigitalunachi.protocol.http", true);

        _layout = getInflater(R.layout.lyt_registerserver, null, false);
        _layout.setBackgroundColor(Color.WHITE);
        setContentView(_layout);

        _btnTest = (Button) _layout.findViewById(R.id.btnTest);
        _btnTest.setOnClickListener(_event);

        _btnNextServer = (Button) _layout.findViewById(R.id.btnNextServer);
        _btnNextServer.setOnClickListener(_event);

        _radiogroupHttp = (RadioGroup) _layout.findViewById(R.id.radiogroupHttp);
        _radiogroupHttp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int id) {
                if (id == R.id.chbHttp) {
                    KMPreferences.saveBooleanPreference(getBaseContext(), "beldevan.cdigitalunachi.protocol.http", true);
                }else if (id == R.id.chbHttps) {
                    KMPreferences.saveBooleanPreference(getBaseContext(), "beldevan.cdigitalunachi.protocol.http", false);
                }
            }
        });

        btnBackServer = (ImageView) _layout.findViewById(R.id.btnBackServer);
        btnBackServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        ((EditText)_layout.findViewById(R.id.editServer)).setText(KMPreferences.getStringPreference(getBaseContext(), "beldevan.cdigitalunachi.server.txt.register", ""));
        ((EditText)_layout.findViewById(R.id.editPort)).setText(KMPreferences.getStringPreference(getBaseContext(), "beldevan.cdigitalunachi.port.txt.register", ""));


        // Long press opens a sample search directly
        _btnNextServer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // This activity is not finished, so back returns to the server form.
                Intent dlgIntent = new Intent(ABRegisterServer.this, ABActivityPhone.class);
                dlgIntent.putExtra("phrase.search", "a");

                startActivity(dlgIntent);

                return true;
            }
        });
    }

    /**
     * Treats the reply as a success only when its result field reads exactly "true". The Test
     * button is then disabled and relabelled, and it stays that way for the rest of this screen.
     * Any other value, text that is not JSON, or a reply without result shows the server error
     * toast instead. In those last two cases the log line is skipped.
     */
    @SuppressLint("LongLogTag")
    public void resultJsonRPC(String jsonData, int requestCode) {
        try {
            JSONObject json = new JSONObject(jsonData);

            if(json.getString("result").equals("true")){
                _btnTest.setEnabled(false);
                _btnTest.setBackgroundResource(R.drawable.button_rounded_disable);
                _btnTest.setText(getString(R.string.button_testing));
            }else{
                Toast.makeText(ABRegisterServer.this, R.string.server_error, Toast.LENGTH_SHORT).show();
            }

            Log.e("RegisterServer - resultJsonRPC", json.getString("result"));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(ABRegisterServer.this, R.string.server_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An error reported by the check is logged and shows the same toast as a failed reply.
     */
    @SuppressLint("LongLogTag")
    public void resultJsonRPCError(String error, int requestCode) {
        Log.e("RegisterServer -  resultJsonRPCError", error);
        Toast.makeText(ABRegisterServer.this, R.string.server_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * One listener serves both buttons and tells them apart by view id. The form fields are read
     * through the weak reference to the activity.
     */
    private class CdigitalRegisterServerEvent implements View.OnClickListener {
        private WeakReference<ABRegisterServer> _obj = null;

        public CdigitalRegisterServerEvent(ABRegisterServer obj){
            _obj = new WeakReference<ABRegisterServer>(obj);
        }

        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnNextServer:
                    String serverNextServer = ((EditText) _obj.get().findViewById(R.id.editServer)).getText().toString();
                    String portNextServer = ((EditText) _obj.get().findViewById(R.id.editPort)).getText().toString();
                    // Only the host is required, and an empty port is stored as an empty string.
                    // Saving marks the server as registered, which ABActivityInit checks before
                    // searching.
                    if(serverNextServer.isEmpty()) {
                        Toast.makeText(ABRegisterServer.this, R.string.server_field, Toast.LENGTH_SHORT).show();
                    }else{
                        KMPreferences.saveBooleanPreference(_obj.get(), "beldevan.cdigitalunachi.server.register", true);
                        KMPreferences.saveStringPreference(_obj.get(), "beldevan.cdigitalunachi.server.txt.register", serverNextServer);
                        KMPreferences.saveStringPreference(_obj.get(), "beldevan.cdigitalunachi.port.txt.register", portNextServer);
                        // Saving does not require a successful Test. finish() returns to the
                        // screen that opened this form.
                        finish();
                    }
                    break;
                case R.id.btnTest:
                    String serverDir = ((EditText) _obj.get().findViewById(R.id.editServer)).getText().toString();
                    String port = ((EditText) _obj.get().findViewById(R.id.editPort)).getText().toString();

                    if(serverDir.isEmpty()) {
                        Toast.makeText(ABRegisterServer.this, R.string.server_field, Toast.LENGTH_SHORT).show();
                    }else{
                        String url = "";
                        url = "http://" + serverDir + (port.isEmpty() ? "" : ":" + port) + "/" + "webservice/v/1";

                        if(!KMPreferences.getBooleanPreference(_obj.get(), "beldevan.cdigitalunachi.protocol.http", false)) {
                            url = "https://" + serverDir + (port.isEmpty() ? "" : ":" + port) + "/" + "webservice/v/1";
                        }

                        JsonRPCCheckConnection jsonRPC = new JsonRPCCheckConnection(_obj.get(), url, 1);
                        jsonRPC.execute();
                    }
                       break;
            }
        }
    }
}
