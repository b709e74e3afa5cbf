/*
 * Runs on an IntentService worker thread and reads the current position from GPSTracker. If a
 * position is available, it posts usage statistics to the JSON-RPC method appStatisticsSave. The
 * payload holds the stored sex and birth-date preferences and the coordinates as the consumption
 * location. It also sends the same coordinates as the download location until the server first
 * returns result true; after that, the download fields are sent empty. The coordinates are saved
 * to the lat and lng preferences before the call. RPC and JSON errors are logged and dropped.
 */
package beldevan.cdigitalunachi.common;

import beldevan.cdigitalunachi.core.util.KMPreferences;
import beldevan.cdigitalunachi.rpc.JSONRPCClient;
import beldevan.cdigitalunachi.rpc.JSONRPCException;
import beldevan.cdigitalunachi.rpc.JSONRPCParams;
import beldevan.cdigitalunachi.util.ABKeys;
import beldevan.cdigitalunachi.util.GPSTracker;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGPS extends IntentService
{
    public static final String TAG = "ServiceGPS";
    public ServiceGPS() {
        super(ServiceGPS.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A new tracker is made for each intent; its canGetLocation answer decides whether
        // anything is sent at all.
        gps = new GPSTracker(getBaseContext());
        Log.e("onHandleIntent", "Yes");
        if(gps.canGetLocation()){

            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            Log.e(TAG, "Your Location is - \nLat: " + latitude + "\nLong: " + longitude);

            executeService(String.valueOf(latitude),String.valueOf(longitude));
        }else{
            Log.e(TAG, "No location");
        }

    }

    GPSTracker gps;
    @SuppressLint("LongLogTag")
    private void executeService(String matriz_lat, String matriz_lng){
        // Definir servidor remoto.

        //Iniciar JSONRPCServer
        JSONRPCClient client = JSONRPCClient.create(ABKeys.getUrl(getBaseContext()),
                JSONRPCParams.Versions.VERSION_2);

        // Both timeouts are 50000 ms. IntentService handles intents one at a time, so a stalled
        // call delays any queued ones.
        client.setConnectionTimeout(50000);
        client.setSoTimeout(50000);

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("sexo", KMPreferences.getStringPreference(getBaseContext(), ".user.sex",
                    "M"));
            jsonObj.put("edad", KMPreferences.getStringPreference(getBaseContext(),
                    "beldevan.cdigitalunachi.user.brith.date", ""));

            // Valide si es un a primera ejecucion capturar datos de descargar.

            KMPreferences.getBooleanPreference(getBaseContext(),
                    "beldevan.cdigitalunachiapp.init", false);

            // A false flag means no save has succeeded yet, so the download location is included;
            // the flag turns true only after a true result below.
            if (!KMPreferences.getBooleanPreference(getBaseContext(), "beldevan.cdigitalunachiapp.init", false))
            {
                jsonObj.put("descarga_latitud", matriz_lat);
                jsonObj.put("descarga_longitud", matriz_lng);
            }else{
                jsonObj.put("descarga_latitud", "");
                jsonObj.put("descarga_longitud", "");
            }

            jsonObj.put("consumo_latitud", matriz_lat);
            jsonObj.put("consumo_longitud", matriz_lng);


            KMPreferences.saveStringPreference(getApplicationContext(), "lat", String.valueOf(matriz_lat));
            KMPreferences.saveStringPreference(getApplicationContext(), "lng", String.valueOf(matriz_lng));

            JSONObject params = new JSONObject();
            // The whole payload travels as one JSON string under key "0", not as a nested object,
            // e.g. {"0":"{\"sexo\":\"M\",...}"}.
            params.put("0", jsonObj.toString());


            Log.e("jsonObj", jsonObj.toString());

            // Obtenr respueta de la peticion JSON-RPC
            JSONObject response = client.callJSONObject("appStatisticsSave", params);

            // getBoolean throws JSONException if "result" is missing or not boolean-like, which
            // lands in the catch below and leaves the flag unset.
            Boolean result = response.getBoolean("result");

            if ( result )
            {
                KMPreferences.saveBooleanPreference(getBaseContext(),
                        "beldevan.cdigitalunachiapp.init", true);
            }

            Log.e("Result",response.toString());

        }catch (JSONRPCException ex){
            Log.e("ServiceGPS - JSONRPCException",ex.toString());
        }catch (JSONException ex){
            Log.e("ServiceGPS - JSONException",ex.toString());
        }
    }

}
