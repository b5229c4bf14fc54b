/*
 * Runs on the IntentService worker thread for each started intent, asks InstanceID for a token for
 * the configured sender id with scope "GCM", and publishes it in a local broadcast.
 */
package com.dravimex.unotaxi;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

/**
 * Obtiene el token de registro de notificaciones y lo envia a Bienvenido.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            // Receivers of "key_envia_registro" get "accion_registro" set to "1" and the token in
            // "accion_gcm"; on any exception nothing is sent and only a debug log is written.
            Intent registro = new Intent("key_envia_registro");
            registro.putExtra("accion_registro", "1");
            registro.putExtra("accion_gcm", token);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registro);
        } catch (Exception e) {
            Log.d(TAG, "No se obtuvo el token de registro", e);
        }
    }
}
