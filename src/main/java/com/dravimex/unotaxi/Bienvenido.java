/*
 * Runs the startup check: it reads any saved user from the local database, makes sure a location
 * permission is granted, and then either opens SplashActivity for a known user or starts push
 * registration for a new one. For a new user, RegistrationIntentService is started and a repeating
 * timer counts until a local broadcast brings back the registration id, which is passed on to
 * MainActivity. If no broadcast arrives before the count runs out, a dialog closes the screen.
 * onCreate also reads the stored database type and inserts "Pro" when none is stored yet.
 */
package com.dravimex.unotaxi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class Bienvenido extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Number of timer ticks spent waiting for the registration broadcast; only verificaConteo
     * changes it, and it is never reset.
     */
    private int contadorGCM = 0;
    private String regid;
    /**
     * Request code that onRequestPermissionsResult uses to tell the location request apart from
     * other permission requests.
     */
    private static final int REQUEST_LOCATION = 0;

    /**
     * Created only on the new-user path in btnTimer, so it stays null for a known user; every
     * cancel call checks for null first.
     */
    Timer timerBienvenido;
    MyTimerTask myTimerTaskBienvenido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bienvenido);

        //Verificamos si Usuario ya estaba registrado.
        try {
            // verificar ends by calling enviar, so this single call decides which screen comes
            // next.
            verificar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //CONSULTA SI EXISTE TIPO DE BDD PARA CAMBIAR EL TITULO
        try {
            consultaIFhasTipoBD();
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * Obteniendo el registrationID para despues crear una referencia hacia un destino.
         * SOLO SI EL USUARIO SE LOGUEA POR PRIMERA VEZ.
         */
        IntentFilter iff = new IntentFilter("key_envia_registro");
        iff.setPriority(1000);
        // The receiver stays registered from here until onDestroy, so a registration result is
        // caught whenever it arrives while this screen exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, iff);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops pending ticks from posting verificaConteo, and with it the
        // timeout dialog, after the activity is gone.
        if (timerBienvenido != null)
            timerBienvenido.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
        super.onDestroy();
    }

    /**
     * Any failure while reading the table still ends in enviar(""), so a broken or missing user
     * table is handled like a first launch.
     */
    private void verificar() throws IllegalStateException, IOException, JSONException {
        try {
            ConexionBD con = new ConexionBD(this);
            String usuario = "";

            Cursor datos = con.extraerDatosGeneral("usuarios", new String[]{"ID", "Usuario"});

            // Keeps column 0 (ID) of the last row; with no rows, usuario stays "" and the new-user
            // path runs.
            while (datos.moveToNext()) {
                usuario = datos.getString(0);
            }
            enviar(usuario);
            datos.close();
            con.close();
        } catch (Exception e) {
            e.printStackTrace();
            enviar("");
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; every other status, such as missing or
     * out of date, leads to the unsupported-device dialog.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Both location permissions must be denied before permissions are requested; one granted
     * permission is enough to go on. After a request, onRequestPermissionsResult calls verificar
     * again, which comes back here.
     */
    public void enviar(String dato) {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestLocationPermission();
        } else {
            if (dato.equals("")) {
                if (checkPlayServices()) {
                    //REGISTRO GCM SOLO POR LA PRIMERA VEZ
                    onStartService();
                    //Iniciamos el actualizador de conteo que nos ayuda a estar escuchando la respuesta del GCM a unotaxi
                    //Si tras varios ciclos no obtiene respuesta el GCM alerta de error y se cierra la app
                    btnTimer();
                } else {
                    alerataGooglePlay();
                }
            } else {
                // A non-empty id means the user is already registered, so registration is skipped
                // and this screen closes behind SplashActivity.
                Intent i = new Intent();
                i.setClass(this, SplashActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    //INICIO DE GCM
    public void onStartService() {
        Intent i = new Intent(this, RegistrationIntentService.class);
        startService(i);
    }

    /**
     * Both branches send the same request for coarse and fine location under REQUEST_LOCATION; the
     * answer arrives in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                && ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    // BOTON DEL TIMER
    public void btnTimer() {
        timerBienvenido = new Timer();
        myTimerTaskBienvenido = new MyTimerTask();
        // First tick after 1 s, then one every 2 s: counts 1 to 7 land at 1, 3, … 13 s, and the
        // tick at 15 s finds 7 and shows the timeout.
        timerBienvenido.schedule(myTimerTaskBienvenido, 1000, 2000);
    }

    //DIALOGO DE SALIDA SI NO RECIBE EL GCM CORRECTAMENTE
    public void alertOutTiempo() {
        // The dialog cannot be dismissed with back; its only button finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Mostraremos un TextView personalizado dentro del diálogo
        TextView myMsg = new TextView(this);
        // Establecemos el texto de alerta
        myMsg.setText("El tiempo de respuesta se ha agotado, verifique que su conexión a Internet este disponible.");
        // Establecemos la gravedad del texto de alerta a centrado
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        // Establecemos la vista del diálogo personalizada
        builder.setView(myMsg);
        builder.setCancelable(false).setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                finish();
            }
        });
        AlertDialog alertaFin = builder.create();
        alertaFin.show();
    }

    //CLASE DEL TIMER QUE EN CADA CICLO INCREMENTA EL CONTEO DE ESPERA
    //DE LA RESPUESTA DEL GCM.
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so the check is posted to the UI thread,
            // where the counter is read and the dialog can be shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    verificaConteo();
                }
            });
        }
    }

    /**
     * The limit is checked before incrementing, so the eighth tick (count already 7) raises the
     * alert instead of counting.
     */
    private void verificaConteo() {
        if (contadorGCM >= 7) {
            if (timerBienvenido != null)
                timerBienvenido.cancel();
            alertOutTiempo();
        } else {
            contadorGCM++;
        }
    }

    /**
     * Expects "accion_registro" as a numeric string; a value that is not a number throws inside
     * the try and is ignored, and any value other than 1 leaves the timer running toward the
     * timeout.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            if (i.hasExtra("accion_registro")) {
                try {
                    // Recive desde el servicio RegistrationIntentService el resultado exitoso
                    int numActividad = Integer.parseInt(i.getStringExtra("accion_registro"));
                    if (numActividad == 1) {
                        regid = i.getStringExtra("accion_gcm");
                        registrarActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Stops the timeout first so no alert appears over the next screen, then hands the received id
     * to MainActivity under "registroID".
     */
    private void registrarActivity() {
        if (timerBienvenido != null)
            timerBienvenido.cancel();

        Intent in = new Intent();
        in.putExtra("registroID", regid);
        in.setClass(this, MainActivity.class);
        startActivity(in);
        finish();
    }

    public void alerataGooglePlay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Unlike the timeout dialog this one can be cancelled; dismissing it with back leaves the
        // activity open instead of finishing it.
        builder.setMessage(getString(R.string.dispositivo_no_soportado)).setCancelable(true).setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                finish();
            }
        });

        AlertDialog alertaFin = builder.create();
        alertaFin.show();
    }

    ////////////////////////////////////////////////////////////////////
    ///////////////////////// QUERY / INSERT////////////////////////////
    ////////////////////////////////////////////////////////////////////
    private void consultaIFhasTipoBD() {
        // getCountTipoBd returns "Pro", "Demo" or something else; only "Demo" changes the title,
        // and any other value stores "Pro" through altaTipoBdd.
        ConexionBD con = new ConexionBD(this);
        String tipo = con.getCountTipoBd();
        if (tipo.equals("Pro")) {
            con.close();
        } else if (tipo.equals("Demo")) {
            setTitle("UnoTaxiDemo");
            con.close();
        } else {
            altaTipoBdd("Pro");
            con.close();
        }
    }

    /**
     * Returns whatever registrarUsuario reports for inserting the row into TipoBD, and closes the
     * connection on both outcomes.
     */
    public boolean altaTipoBdd(String bd) {
        ConexionBD con = new ConexionBD(this);
        boolean resultado = true;
        ContentValues datos = new ContentValues();
        datos.put("bd", bd);

        if (con.registrarUsuario("TipoBD", datos)) {
            con.close();
        } else {
            con.close();
            resultado = false;
        }
        return resultado;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            Log.i("TAG", "Received response for contact permissions request.");
            // On a grant the whole check runs again from verificar, so the user row is read again
            // before enviar decides the next screen.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Permiso concedido, se vuelve a verificar el usuario.
                try {
                    verificar();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Permission request was denied.
                imprimewithoutPermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Not cancellable; accepting finishes the activity, so the app cannot continue without a
     * location permission.
     */
    private void imprimewithoutPermission() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.without_location_permission));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
    }
}
