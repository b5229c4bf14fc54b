/*
 * Shows on a Google map where the monitored taxis are, refreshing every 30 seconds. A static Timer
 * fires TaskMonitoreo, which moves to the UI thread to start VerificaMonitoreoActualizaUbicacion.
 * That task fetches positions off the main thread and hands a list of BeanMonitoreo to addMarker,
 * which redraws one taxi marker per entry. The flag field separates the first load from later
 * polls: only the first load shows a progress dialog, and an empty first result closes the screen
 * through a blocking dialog, while later empty results only show a message. Polling stops when a
 * result list comes back empty or when the activity is destroyed.
 */
package com.dravimex.unotaxi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.dravimex.unotaxi.utilerias.Operaciones;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MapaMonitor_v2 extends ActionBarActivity {
    Button salir;
    /**
     * Static, so it is shared across instances of this activity. btnTimerMonitoreo replaces it,
     * and onDestroy or an empty marker list cancels it.
     */
    private static Timer timerMonitor;
    private TaskMonitoreo myTaskMonitoreo;

    Button boton;
    GoogleMap map;
    LatLng punto;
    LatLng punto2;
    Marker m;

    PopupWindow popupWindow;


    public static String codigo;
    public static String nombre;
    public static String auto;
    public static String placas;
    public static String jornada;
    public static String licencia;

    public static int alerta = 0;
    private ImageView imageView;
    private double latFin;
    private double langFin;


    Timer timer;


    public static String viaje;
    private String idViaje="";
    public String nameGlobe ="";

    private double latPanico=0.0;
    private double langPanico=0.0;
    private double latPanicoA=0.0;
    private double langPanicoA=0.0;
    public double langTemp;
    public double latTemp;
    public double latInicio;
    public double langInicio;

    public static String usuarioMonitoreado;
    public static String vehiculo;
    public static String chofer;
    public static String ubicacionIF;
    public static String telefono;


    /**
     * Every bean drawn by addMarker is appended here on each poll.
     */
    private ArrayList<BeanMonitoreo> marcadores = new ArrayList<BeanMonitoreo>();
    String latitud;
    String longitud;
    ImageView accion;

    String latitud1;
    String longitud1;

    Operaciones ope;
    RadioButton datosMonitos;
    ImageView imgChofer;

    /**
     * True until the first list reaches addMarker. While it is true, a request shows a progress
     * dialog, and an empty list ends the activity instead of only warning.
     */
    private boolean flag = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mapa_monitor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaMonitor);
        // getMap may return null when the map is not available, so the UI settings are applied
        // only when a map came back.
        map = fm.getMap();
        if( map != null ){
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(false);

            // la ubicacion propia solo se muestra con permiso; el monitoreo no la necesita
            if( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ){
                map.setMyLocationEnabled( true );
            }
        }
        // Starts polling once the screen is built; the first request runs one second later.
        btnTimerMonitoreo();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops future runs of TaskMonitoreo. An AsyncTask already started still runs
        // to its end.
        if (timerMonitor != null) {
            timerMonitor.cancel();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean resultado;
        switch (id)
        {
            case android.R.id.home :
                finish();
                resultado = true;
                break;
            default:
                resultado = super.onOptionsItemSelected(item);
        }

        return resultado;
    }





    //aqui va la parte de los marcadores...se agrega
    private void addMarker(ArrayList<BeanMonitoreo> resultado) {
        // Clearing first means each poll leaves only the latest positions on the map, instead of
        // stacking markers from earlier rounds.
        map.clear();//limpia el mapa

        if(resultado.size()>0){
            // Each entry becomes one marker. addMarcador moves the camera every time, so with
            // three taxis the view ends centred on the third.
            for(int i=0; i<resultado.size(); i++){
                //agrega el marcador UBICACION DEL CHOFER
                marcadores.add(resultado.get(i)); // introduce el marcador en un arreglo de tipo BeanMonitoreo
                addMarcador(resultado.get(i).getNombre(),resultado.get(i).getLocacion(), resultado.get(i).getStatus()); // lanza el metodo que serealizara el despliegue del marcador en el mapa
            }

        }else{
            // An empty list stops polling on this screen; only onCreate schedules the timer again.
            if (timerMonitor != null) {
                timerMonitor.cancel();
            }

            // On the first load, an empty list closes the activity through a non-cancelable
            // dialog. On later polls it only shows a message and leaves the map cleared.
            if (flag) {
                imprimeFalseTermina(getString(R.string.sin_actividad_monitoreo), "");
            }else{
                Tools.imprime(getString(R.string.sin_actividad_monitoreo), "", this);
            }
        }
        // Set once the first list has been handled, whether it was empty or not, so later polls
        // run without a progress dialog.
        flag = false;
    }

    private void addMarcador(String nombre, LatLng punto, int status) {
        String estado = "";
        // Status 52 labels the marker as in transit and 2 as trip finished; any other status
        // leaves the snippet empty.
        if (status == 52) {
            estado = "En trayecto";
        }else if (status == 2){
            estado = "Termino Viaje";
        }
        map.addMarker(new MarkerOptions()
                .position(punto)
                .title(nombre)
                .snippet(estado)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_taxi)));

        // The camera animates to every marker as it is added, so after a full list it rests on the
        // last one, at zoom level 18.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(punto, 18));

    }

    public void btnTimerMonitoreo(){
        //llamamos al metodo TaskMonitoreo para actualizar la ubicacion cada 30 segundos
        timerMonitor =new Timer();
        myTaskMonitoreo = new TaskMonitoreo();
        // The first run comes after 1000 ms, then one every 30000 ms, on the Timer's own
        // background thread.
        timerMonitor.schedule(myTaskMonitoreo, 1000, 30000);
    }

    //Task que consulta el monitoreo en el hilo de la interfaz
    class TaskMonitoreo extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {

                    // A new task instance is needed on every tick, because an AsyncTask can be
                    // executed only once.
                    new VerificaMonitoreoActualizaUbicacion().execute("");
                }
            });
        }
    }

    /**
     * Shows a non-cancelable dialog whose only button closes the activity. BadTokenException is
     * caught because the dialog can be requested after the activity's window is gone.
     */
    private void imprimeFalseTermina(String message, String title) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(message)
                    .setTitle(title);
            dialog.setCancelable(false);

            dialog.setPositiveButton(getString(R.string.aceptar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
            dialog.show();
        } catch (WindowManager.BadTokenException b) {
            b.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the monitoring data off the main thread and routes the outcome. A success list goes
     * to addMarker, known error statuses become a message, and an empty or malformed answer leads
     * to the dialog that closes the screen.
     */
    public class VerificaMonitoreoActualizaUbicacion extends AsyncTask<String, Void, ArrayList<Object>> {
        ProgressDialog pdM;


        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            conectorServicePHP con = new conectorServicePHP(
                    getApplicationContext());

            ArrayList<Object> respuesta = new ArrayList<Object>();

            try {
                // Any IO, JSON or state failure is printed and leaves the empty list, which
                // onPostExecute treats as no activity.
                respuesta = con.monitorearPasajero_v3();

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();

            }

            return respuesta;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Only the first request shows a dialog; later polls update the map without one.
                if (flag) {
                    pdM = new ProgressDialog(MapaMonitor_v2.this);
                    pdM.setMessage("Cargando...");
                    pdM.setCancelable(false);
                    pdM.show();
                }

            } catch (WindowManager.BadTokenException b) {
                b.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Object> resultado) {

            try {
                // pdM stays null when flag was false, hence the check.
                if (pdM != null) {
                    pdM.dismiss();
                }


                // Element 0 is a status string compared against resource values. Element 1 carries
                // the bean list on success, or an error detail otherwise. A status that matches
                // none of the four branches is ignored.
                if (resultado.size() > 0) {
                    String r = resultado.get(0).toString();

                    ArrayList<BeanMonitoreo> b = new ArrayList<BeanMonitoreo>();


                    if (r.equals(getString(R.string.response_true))) {
                        // A wrong element type raises ClassCastException, here or inside
                        // addMarker. It is caught below and closes the screen just as an empty
                        // answer does.
                        b = (ArrayList<BeanMonitoreo>) resultado.get(1);
                        addMarker(b);

                    } else if (r.equals(getString(R.string.response_server_error))) {
                        // The suffix is fixed here. The next two branches append element 1
                        // instead, so a detail of 500 shows as (10:37:500).
                        Tools.imprime(getString(R.string.str_server_error) + " (10:37:404)", "", MapaMonitor_v2.this);
                    } else if (r.equals(getString(R.string.response_server_error_else))) {
                        Tools.imprime(getString(R.string.str_server_error) + " (10:37:" + resultado.get(1) + ")", "", MapaMonitor_v2.this);
                    } else if (r.equals(getString(R.string.response_time_out))) {
                        Tools.imprime(getString(R.string.fallo_conexion) + " (10:37:" + resultado.get(1) + ")", "", MapaMonitor_v2.this);
                    }
                }else{
                    // An empty list, including one left by a failed request, ends the activity
                    // whatever the value of flag.
                    imprimeFalseTermina(getString(R.string.sin_actividad_monitoreo), "");
                }
            } catch (ClassCastException c) {
                c.printStackTrace();
                imprimeFalseTermina(getString(R.string.sin_actividad_monitoreo), "");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
