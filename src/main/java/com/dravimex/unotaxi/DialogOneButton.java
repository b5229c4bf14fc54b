/*
 * Shows a message as a one-button dialog that cannot be cancelled, and runs trip-state actions
 * chosen by the message's index (0 to 4). onCreate first finishes any earlier instance and runs
 * metodoPrimario for the index. For 0, 2 and 4, metodoPrimario starts background tasks that change
 * MapaUsuario_V2's static views and flags, rewrite the ViajeEnCurso table through ConexionBD or
 * call the server. onCreate then builds the dialog. Tapping its button runs defineMetodosDialog
 * for the same index, dismisses the dialog and finishes the activity. The static one_button and
 * dialogOneButton fields are shared across instances so that a newer dialog replaces an older one.
 */
package com.dravimex.unotaxi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.Operaciones;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class DialogOneButton extends Activity {

    /**
     * Server connector created in onCreate; the background tasks use it for atendidoX and
     * finTrayecto.
     */
    conectorServicePHP con;
    Operaciones check;

    /**
     * Label put back on the request button when FinTrayectoNot resets the map screen.
     */
    private static String SOLICITAR_TAXI = "Solicitar Taxi";
    /**
     * Most recently created instance; a new instance finishes it so only one of these dialogs
     * stays open.
     */
    public static Activity one_button;
    /**
     * One static intent reused for every local broadcast; each send overwrites its "accion" extra.
     */
    private static Intent iBroadcast = new Intent("mensaje");
    /**
     * Kept static so that a later instance, or this one's button handler, can dismiss the dialog
     * currently shown.
     */
    private static android.app.AlertDialog dialogOneButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before any content is attached, which requestFeature
        // requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        check = new Operaciones(getApplicationContext());
        con = new conectorServicePHP(getApplicationContext());

        // Only one instance of this dialog activity is kept alive at a time
        if (one_button != null) {
            if (dialogOneButton != null) {
                dialogOneButton.dismiss();
            }
            one_button.finish();
        }
        one_button = this;
        // metodoPrimario runs before dialogImage, so its background tasks are already running
        // while the dialog is on screen; failures while starting them are only logged.
        BeanMensaje msg = (BeanMensaje) getIntent().getSerializableExtra("msg");
        try {
            metodoPrimario(msg.getIndice());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogImage(msg);

    }

    /**
     * Builds and shows the dialog from the message's sender text. The index is captured as final
     * so the click handler can pass it to defineMetodosDialog.
     */
    public void dialogImage(BeanMensaje datos) {
        final String texto = datos.getSender();
        final int x = datos.getIndice();
        String textoAMostrar = texto + "\n";

        View view = getLayoutInflater().inflate(R.layout.custome_dialog_one_button, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        TextView dialogContent = (TextView) view.findViewById(R.id.txtDialogText);
        Button boton = (Button) view.findViewById(R.id.btnAceptarDialog);
        dialogContent.setText(textoAMostrar);

        builder.setView(view);
        // Not cancellable, so back or an outside tap cannot close it; only the button ends the
        // activity.
        builder.setCancelable(false);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index action runs first; only then are the dialog and the activity closed,
                // so the action still runs inside a live activity.
                defineMetodosDialog(x);
                dialogOneButton.dismiss();
                finish();
            }
        });
        // Stored before show() so the handler above and any newer instance can dismiss it.
        dialogOneButton = builder.create();
        dialogOneButton.show();

    }

    @Override
    public void finish() {
        super.finish();
        // Only adds an info log each time the activity finishes.
        Log.i("derp", "who is calling me?");
    }

    /**
     * Action for the button tap, by index: 0 dismisses the map's progress dialog, 1 may show the
     * trip buttons, 2 stops the map timer and hides the trip code, 3 stops the timer, 4 stops the
     * timer and opens the rating screen. Any other index does nothing.
     */
    private void defineMetodosDialog(int key) {
        switch (key) {
            case 2:
                if (MapaUsuario_V2.timer != null) {
                    MapaUsuario_V2.timer.cancel();
                }
                MapaUsuario_V2.banderaChat=false;
                MapaUsuario_V2.codigoViaje.setVisibility(View.INVISIBLE);
                break;
            case 0:
                if (MapaUsuario_V2.pd != null) {
                    MapaUsuario_V2.pd.dismiss();
                }
                break;
            case 1:
                try {
                    // verificarViaje returns the stored trip status as text, or "" when there is
                    // no row or the read fails. "2" is the status written by
                    // ConsultaDatosDelChoferNot once a driver has accepted.
                    if (verificarViaje().equals("2")) {
                        if (MapaUsuario_V2.botonSolicita != null
                                && MapaUsuario_V2.botonCancelaViaje != null
                                && MapaUsuario_V2.botonIniciaViaje != null) {
                            MapaUsuario_V2.botonSolicita.setVisibility(Button.INVISIBLE);
                            MapaUsuario_V2.botonCancelaViaje.setVisibility(Button.VISIBLE);
                            MapaUsuario_V2.botonIniciaViaje.setVisibility(Button.VISIBLE);
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                if (MapaUsuario_V2.timer != null) {
                    MapaUsuario_V2.timer.cancel();
                }
                try {
                    enviaCalificarServicio();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 3:
                if (MapaUsuario_V2.timer != null) {
                    MapaUsuario_V2.timer.cancel();
                }
                break;
        }
    }

    /**
     * Work started as soon as the dialog opens, by index: 0 fetches driver data, 2 starts the
     * trip, 3 stops the map timer, 4 ends the trip. Index 1 has no entry here and only acts on
     * tap.
     */
    private void metodoPrimario(int key) {
        switch (key) {
            case 0:
                try {
                    // Driver data is fetched only while the map activity's static reference is
                    // null.
                    if (MapaUsuario_V2.activity_map == null) {
                        new ConsultaDatosDelChoferNot().execute();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 2:
                try {
                    new IniciaViajeNot().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                if (MapaUsuario_V2.timer != null) {
                    MapaUsuario_V2.timer.cancel();
                }
                break;
            case 4:
                try {
                    new FinTrayectoNot().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Moves the app into the "trip in progress" state. The UI thread switches the map screen to a
     * single "end trip" button. The background thread replaces the stored trip with status 3.
     */
    class IniciaViajeNot extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (MapaUsuario_V2.timer != null) {
                MapaUsuario_V2.timer.cancel();
            }
            // All view updates share one try block, so the first failure, for example a null view,
            // skips the remaining updates.
            try {
                MapaUsuario_V2.obtieneDireccion = false;
                MapaUsuario_V2.botonCancelaViaje.setVisibility(View.INVISIBLE);
                MapaUsuario_V2.botonIniciaViaje.setVisibility(View.INVISIBLE);
                MapaUsuario_V2.botonSolicita.setVisibility(View.VISIBLE);
                MapaUsuario_V2.alerta.setVisibility(View.VISIBLE);
                MapaUsuario_V2.locationTaxi.setVisibility(View.INVISIBLE);
                MapaUsuario_V2.botonSolicita.setBackgroundResource(R.drawable.button_yellow);
                MapaUsuario_V2.botonSolicita.setText("Terminar Viaje");
                MapaUsuario_V2.imgMapaC.setVisibility(View.INVISIBLE);
                MapaUsuario_V2.mueveMapa = false;
                MapaUsuario_V2.map.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                eliminar();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Uses the trip id held by MapaUsuario_V2, which must parse as an integer in
            // altaViajesNewTable.
            altaViajesNewTable(MapaUsuario_V2.idViaje, MapaUsuario_V2.datosChofer, "3");
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cleared only after the trip row has been rewritten.
            MapaUsuario_V2.enviaMensaje = false;
        }

    }

    /**
     * Asks the server who accepted the trip. On success it stores the driver data as the current
     * trip with status 2.
     */
    class ConsultaDatosDelChoferNot extends AsyncTask<String, Void, ArrayList<Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Object> doInBackground(String... params) {

            ArrayList<Object> resultado = new ArrayList<Object>();
            conectorServicePHP c = new conectorServicePHP(DialogOneButton.this);
            // Stays 0 if the local trip id cannot be read, so the query is then sent for "0".
            int idv = 0;
            try {
                idv = c.getidViaje();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If this call throws, resultado stays an empty list and onPostExecute does
                // nothing.
                resultado = con.atendidoX(idv + "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultado;

        }

        @Override
        protected void onPostExecute(ArrayList<Object> resultado) {
            super.onPostExecute(resultado);

            // Element 0 is the status string and element 1 the driver data. The error responses
            // are matched but no action is taken for them.
            if (resultado.size() > 0) {

                String r = resultado.get(0).toString();

                if (r.equals(getString(R.string.response_true))) {

                    String datosChofer = resultado.get(1).toString();
                    try {
                        // The trip id comes from shared preferences here, not from MapaUsuario_V2.
                        altaViajesNewTable(getSharedPreferencesMethodIdViaje(), datosChofer, "2");
                    } catch (ArrayIndexOutOfBoundsException e) {

                    }


                } else if (r.equals(getString(R.string.response_server_error))) {

                } else if (r.equals(getString(R.string.response_server_error_else))) {


                } else if (r.equals(getString(R.string.response_time_out))) {

                }
            }
        }


    }

    /**
     * Ends the current trip. The UI thread first resets the map screen and broadcasts accion "5".
     * The background thread clears stored locations, reports the end to the server and deletes the
     * stored trip and its messages. The location service is then restarted with its flag set.
     */
    class FinTrayectoNot extends AsyncTask<String, Void, ArrayList<Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            checkStrickMode();

            try {

                if (MapaUsuario_V2.map != null) {
                    MapaUsuario_V2.map.clear();
                }
                if (MapaUsuario_V2.timer != null) {
                    MapaUsuario_V2.timer.cancel();
                }
                // The grouped view resets run only when all of the listed views exist, so a partly
                // built map screen is left untouched.
                if (MapaUsuario_V2.datos != null
                        && MapaUsuario_V2.imgChofer != null
                        && MapaUsuario_V2.groupRadio != null
                        && MapaUsuario_V2.codigoViaje != null
                        && MapaUsuario_V2.imgMapaC != null
                        && MapaUsuario_V2.alerta != null
                        && MapaUsuario_V2.locationMe != null) {
                    MapaUsuario_V2.datos.setVisibility(View.INVISIBLE);
                    MapaUsuario_V2.imgChofer.setImageResource(R.mipmap.ic_chofer_default);
                    MapaUsuario_V2.imgChofer.setVisibility(View.INVISIBLE);
                    MapaUsuario_V2.groupRadio.setVisibility(View.INVISIBLE);
                    MapaUsuario_V2.codigoViaje.setVisibility(View.INVISIBLE);
                    MapaUsuario_V2.imgMapaC.setVisibility(View.VISIBLE);
                    MapaUsuario_V2.alerta.setVisibility(View.INVISIBLE);
                    MapaUsuario_V2.locationMe.setVisibility(View.INVISIBLE);
                    MapaUsuario_V2.lnrDireccion.setVisibility(View.VISIBLE);
                    MapaUsuario_V2.imgMapaC.setVisibility(View.VISIBLE);
                    MapaUsuario_V2.mueveMapa = false;
                }
                // Response counter and address lookup are reset even when the views above were
                // skipped.
                MapaUsuario_V2.contadorRespuesta = 0;
                MapaUsuario_V2.obtieneDireccion = true;
                if (MapaUsuario_V2.botonSolicita != null) {
                    MapaUsuario_V2.botonSolicita.setBackgroundResource(R.drawable.button_yellow);
                    MapaUsuario_V2.botonSolicita.setText(SOLICITAR_TAXI);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            enviaDialog();
        }


        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            try {
                vaciaT_Coordenadas();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fallback code sent to the server when check.generaCodigo throws.
            String code = "AAAA";
            ArrayList<Object> resultado = new ArrayList<Object>();
            try {
                code = check.generaCodigo();
            } catch (Exception e1) {
                code = "AAAA";
                e1.printStackTrace();
            }
            try {

                // Sends the trip, the workday id, the last position known to MyLocationService and
                // the generated code. The server's answer is returned but not read in
                // onPostExecute.
                resultado = con.finTrayecto(MapaUsuario_V2.idViaje, MapaUsuario_V2.idJornada, MyLocationService.lat, MyLocationService.lang, code);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Local trip and message data are deleted after the server call, whether or not it
            // succeeded.
            try {
                eliminar();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                eliminaMensajes();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return resultado;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> result) {
            super.onPostExecute(result);
            LanzaEnviaPosActual(true);
        }
    }

    /**
     * Empties the stored locations table; failures are logged and ignored.
     */
    private void vaciaT_Coordenadas() {
        checkStrickMode();
        ConexionBD c = null;
        try {
            c = new ConexionBD(getApplicationContext());
            c.eliminaTablaLocaciones();
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes read and unread messages. The connection is closed after the try, so it closes even
     * when a delete fails.
     */
    private void eliminaMensajes() throws IllegalStateException, IOException, JSONException {
        checkStrickMode();
        ConexionBD con = new ConexionBD(getApplicationContext());
        try {
            con.deleteMensajes();
            con.deleteMensajesNoLeidos();
        } catch (Exception e) {
            e.printStackTrace();
        }

        con.close();
    }

    /**
     * On qualifying API levels, installs StrictMode policies that only log violations. The thread
     * policy applies to whichever thread calls this, UI or background.
     */
    private void checkStrickMode() {
        if (version()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());
        }
    }

    /**
     * True on API levels above HONEYCOMB (11), that is, 12 and later.
     */
    private boolean version() {
        boolean valor = false;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB) {
            valor = true;
        }
        return valor;
    }

    /**
     * Starts MyLocationService with the BanderaPosicion flag; FinTrayectoNot passes true.
     */
    public void LanzaEnviaPosActual(boolean termina) {
        Intent i;
        try {
            i = new Intent();
            i.putExtra("BanderaPosicion", termina);
            i.setClass(getApplicationContext(), MyLocationService.class);
            startService(i);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("EnviaPos", "" + e);
        }
    }

    private void enviaCalificarServicio() {
        Intent in = new Intent();
        // Passes the current trip id to the rating screen.
        in.putExtra("id", MapaUsuario_V2.idViaje);
        in.setClass(getApplicationContext(), CalificarServicio.class);
        startActivity(in);
    }

    /**
     * Writes one ViajeEnCurso row, after first clearing the previous trip with eliminar. For
     * example ("57", data, "3") stores IdServicio 57 and estatusViaje 3. Both ids must be numeric
     * strings or Integer.parseInt throws. Returns true only when the insert reports success.
     */
    private boolean altaViajesNewTable(String id, String dat, String estatusViaje) {
        checkStrickMode();
        boolean valor = false;
        eliminar();
        ConexionBD con = new ConexionBD(this);
        ContentValues datos = new ContentValues();
        datos.put("IdServicio", Integer.parseInt(id));
        datos.put("DatosViaje", dat);
        datos.put("estatusViaje", Integer.parseInt(estatusViaje));

        boolean res = con.registrarUsuario("ViajeEnCurso", datos);
        Log.e(res + " res", res + " res");
        Log.e(res + " res", res + " res");
        Log.e(res + " res", res + " res");
        Log.e(res + " res", res + " res");
        Log.e(res + " res", res + " res");
        Log.e(res + " res", res + " res");

        if (res) {
            valor = true;
            con.close();
        }

        return valor;
    }

    /**
     * Deletes the stored trip with a short-lived connection.
     */
    private void eliminar() {
        ConexionBD on = new ConexionBD(getApplicationContext());

        on.deleteViaje();
        on.close();
    }

    /**
     * Reads the first ViajeEnCurso row's status. An int 2 becomes "2" by appending it to the empty
     * string.
     */
    private String verificarViaje() throws IllegalStateException, IOException, JSONException {
        checkStrickMode();
        String s = "";
        ConexionBD con = null;

        try {

            con = new ConexionBD(getApplicationContext());
            Cursor datos = con.extraerDatosGeneral("ViajeEnCurso", new String[]{"estatusViaje"});
            if (datos.moveToNext()) {
                s = s + datos.getInt(0);
                datos.close();
                con.close();
            } else {
                datos.close();
                con.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing table, reports "" just as an empty table does.
            s = "";
        }
        return s;
    }

    /**
     * Reads the trip id saved under key "iVjD" in the "Untx" preferences file; returns "" if it
     * was never saved.
     */
    private String getSharedPreferencesMethodIdViaje() {
        String MY_PREFS_NAME = "Untx";
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        return prefs.getString("iVjD", "");
    }

    private void enviaDialog() {

        try {
            // Sends local action "mensaje" with accion "5"; whatever receivers are registered for
            // it handle the end-of-trip notice.
            iBroadcast.putExtra("accion", "5");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(iBroadcast);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
