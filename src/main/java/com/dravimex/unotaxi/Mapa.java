/*
 * Shows one trip on a map: the "id" extra selects the trip and the "descripcion" extra fills the
 * header label. onCreate sets up the map and starts ConsultaViaje, which fetches the route history
 * and then the driver record off the UI thread. It hands them, route first, to marcarRuta and
 * atendidoMonitor on the UI thread. marcarRuta filters the "lat,lng" strings into the shared
 * puntos list, copies them into rectOptions, and draws the polyline, the start and end markers and
 * the camera move. Tapping the driver label opens InformacionTaxi with the raw driver record that
 * atendidoMonitor kept in datos.
 */
package com.dravimex.unotaxi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mapa extends AppCompatActivity{

    conectorServicePHP con;
    GoogleMap map;
    double lat,lang,lat1,lang1;
    /**
     * Polyline geometry filled by addPoints and drawn once by marcarRuta.
     */
    PolylineOptions rectOptions= new PolylineOptions();
    /**
     * Coordinates for the start and end markers; they stay 0.0 until marcarRuta parses an entry.
     */
    double latInicio=0.0,langInicio=0.0,latFin=0.0,langFin=0.0;
    /**
     * Distinct route points in first-seen order, filled only through verificarPunto.
     */
    List<LatLng> puntos=new ArrayList<>();
    private TextView datosMonitos;
    private ImageView locatio;
    /**
     * datos keeps the whole driver record string as received; nameGlobe is the label text built
     * from one of its fields.
     */
    private String nameGlobe,datos;
    public String idViaje;
    private TextView description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        con=new conectorServicePHP(getApplicationContext());
        datosMonitos= (TextView) findViewById(R.id.txtDatosH);
        description= (TextView) findViewById(R.id.txtViajeH);
        description.setText(getIntent().getStringExtra("descripcion"));
        // Read before ConsultaViaje starts, because both background queries take this trip id.
        idViaje=getIntent().getStringExtra("id");


        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaExtra);
        map = fm.getMap();
        if (map != null) {
            // Without any location permission the rest of the setup is skipped
            if ((PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) && (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                // Returning here also skips registering the click listener and starting
                // ConsultaViaje, so without either permission no route or driver data is loaded.
                return;
            }
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
        }

        datosMonitos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick already runs on the UI thread, so runOnUiThread executes detalles
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       detalles();
                    }
                });
            }
        });


        // Started last, after the views and map are set up, because onPostExecute writes into
        // both.
        new ConsultaViaje().execute();

    }

    /**
     * Element 0 is the status string and element 1 a "/"-separated record; on success the trimmed
     * field at index 7 plus the str_datosChofer text becomes the label. datos is assigned before
     * index 7 is read, so with fewer than eight fields it still keeps the record while the thrown
     * exception is only printed and the label stays unchanged. An empty list or any other status
     * changes nothing.
     */
    public void atendidoMonitor(ArrayList<Object> resultado) throws IllegalStateException, IOException, JSONException {
        Log.i("IDVIAJE  ", idViaje + " este es el IDVIAJE");
        try {
            if (resultado.size()>0) {
                if (resultado.get(0).toString().equals(getString(R.string.response_true))) {
                    String[] arreglo=resultado.get(1).toString().split("/");
                    datos=resultado.get(1).toString();
                    nameGlobe=arreglo[7].trim()+"\n"+getString(R.string.str_datosChofer);
                    datosMonitos.setText(nameGlobe);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logs, without crashing, disk reads, disk writes and network use on the calling thread, and
     * leaked SQLite objects in the VM.
     */
    public static void enableStrictMode(final Context context) {

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .build());
    }

    /**
     * Returns "Pro" or "Demo" on an exact match of the stored database type and "" for any other
     * value, closing the connection on every path.
     */
    private String consultaIFhasTipoBD(){
        String tipoBD="";
        String dato="";
        ConexionBD con=new ConexionBD(getApplicationContext());
        tipoBD=con.getCountTipoBd();
        if(tipoBD.equals("Pro")) {
            dato="Pro";
            con.close();
        }else if(tipoBD.equals("Demo")){
            dato="Demo";
            con.close();
        }else {
            dato="";
            con.close();
        }
        return dato;
    }

    /**
     * The status in element 0 selects the branch; on success element 1 must be a JSONObject whose
     * "lista" array holds "lat,lng" strings. Parsed entries become a 5-pixel polyline with markers
     * at start and end, and the camera moves to the start. Failure statuses pass a message tagged
     * with a code to Tools.imprime; a status matching none of them shows nothing.
     */
    public void marcarRuta(ArrayList <Object> parametros) throws IllegalStateException,IOException,JSONException{
        try {
            String elemento="";
            Log.e("marcarRuta", parametros.toString());
            Log.e("marcarRuta", parametros.toString());
            Log.e("marcarRuta", parametros.toString());
            Log.e("marcarRuta", parametros.toString());
            Log.e("marcarRuta", parametros.toString());
            Log.e("marcarRuta", parametros.toString());
            Log.e("marcarRuta", parametros.toString());
            Log.e("marcarRuta", parametros.toString());
            Log.e("marcarRuta", parametros.toString());


            // ConsultaViaje leaves ruta as an empty list when historialList throws, and that case
            // ends up in the else branch.
            if (parametros.size() > 0) {
                if (parametros.get(0).toString().equals(getString(R.string.response_true))) {
                    JSONArray listaHistorial = ((JSONObject) parametros.get(1)).getJSONArray("lista");

                    if (listaHistorial.length() > 0) {

                        // Consecutive duplicate entries are skipped
                        for(int i=0;i<listaHistorial.length();i++){
                            // elemento is the last entry that parsed, so only an exact repeat of
                            // it is skipped.
                            if(!elemento.equals(listaHistorial.get(i).toString())){
                            String[] tmp = listaHistorial.get(i).toString().split(",");
                                try {
                                    // An entry without a comma or with non-numeric parts throws
                                    // here; the inner catch drops just that entry and the loop
                                    // goes on.
                                    LatLng punto=new LatLng(Double.parseDouble(tmp[0]), Double.parseDouble(tmp[1]));
                                    verificarPunto(punto);

                                if (tmp.length >= 1) {
                                    Log.i("Locaciones ", tmp[0] + " " + tmp[1]);
                                    // The start comes only from index 0; if that entry fails to
                                    // parse, the start marker stays at 0.0, 0.0.
                                    if (i==0){
                                        latInicio =Double.parseDouble(tmp[0]);
                                        langInicio=Double.parseDouble(tmp[1]);
                                    } else {
                                        // The end set here from the second-to-last index is
                                        // overwritten by addPoints with the last stored point.
                                        if (i==listaHistorial.length()-2){
                                            latFin =Double.parseDouble(tmp[0]);
                                            langFin=Double.parseDouble(tmp[1]);
                                        }
                                    }
                                }
                                    // Set only after a successful parse, so a bad entry does not
                                    // suppress the one after it.
                                    elemento=listaHistorial.getString(i);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Trace: lista ["19.4,-99.1", "19.4,-99.1", "19.5,-99.2"] skips index 1 as
                        // a repeat, leaves two points, sets the start to 19.4,-99.1, and here the
                        // end becomes 19.5,-99.2. If no entry parsed, puntos is empty, addPoints
                        // throws and the outer catch shows the code 02 message.
                        addPoints();
                        // If the fragment returned no map, this throws and the outer catch reports
                        // code 02.
                        Polyline polyline = map.addPolyline(rectOptions);
                        polyline.setWidth(5);

                        addMarker2(latInicio, langInicio, "Inicio Viaje");
                        addMarker2(latFin, langFin, "Fin Viaje");
                        animateCamera();
                    }
                }else if (parametros.get(0).toString().equals(getString(R.string.response_server_error))) {
                    Tools.imprime(getString(R.string.str_server_error)+ " (9:36:404)", "",this);

                }else if (parametros.get(0).toString().equals(getString(R.string.response_server_error_else))) {
                    Tools.imprime(getString(R.string.str_server_error)+ " (9:36:"+parametros.get(1)+")", "",this);

                }else if (parametros.get(0).toString().equals(getString(R.string.response_time_out))) {
                    Tools. imprime(getString(R.string.fallo_conexion)+ " (9:36:"+parametros.get(1)+")", "",this);

                }
            } else {
                Tools.imprime(getString(R.string.str_instente_mas_tarde)+ " (9:36:01)", "",this);

            }
        }catch (Exception e){
            e.printStackTrace();
            Tools.imprime(getString(R.string.str_instente_mas_tarde)+ " (9:36:02)", "",this);
        }

    }
    /**
     * LatLng equality compares coordinates, so a point repeated anywhere in the list, not only
     * next to itself, is stored once, at its first position.
     */
    public void verificarPunto(LatLng point){
        if(!puntos.contains(point)) {
            puntos.add(point);
        }
    }
    /**
     * Needs at least one point, since get(size()-1) throws on an empty list.
     */
    public void addPoints(){
        for(int i=0;i<puntos.size();i++){
            rectOptions.add(puntos.get(i));
        }
        latFin =puntos.get(puntos.size()-1).latitude;
        langFin=puntos.get(puntos.size()-1).longitude;
    }

    public void addMarker2(double latitude, double longitude,String nombre) {
        LatLng point= new LatLng(latitude,longitude);
        map.addMarker(new MarkerOptions ().position(point).title(nombre).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_taxi)));
    }



    /**
     * True only above Honeycomb, that is API level 12 and later.
     */
    public boolean version(){
        boolean tipo=false;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB){
            tipo=true;
        }
        return tipo;
    }

    /**
     * The second animation replaces the zoom-only one, so the view ends at zoom 15 centred on the
     * trip start.
     */
    public void animateCamera (){
        final float DEFAULT_ZOOM = 16;
        CameraUpdate ZoomCam = CameraUpdateFactory.zoomTo(DEFAULT_ZOOM);
        map.animateCamera(ZoomCam);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latInicio, langInicio), 15));
    }

    /**
     * Sends the whole driver record under the "idViaje" key with "x" set to "0"; datos is still
     * null if the label is tapped before atendidoMonitor has stored it.
     */
    public void detalles(){
        Intent in= new Intent();
        in.putExtra("idViaje",datos);
        in.putExtra("x","0");
        in.setClass(this, InformacionTaxi.class);
        startActivity(in);
    }

    /**
     * Runs both service queries in sequence on a background thread, then passes their results to
     * the UI methods.
     */
    class ConsultaViaje extends AsyncTask<String, Void, Void> {
        /**
         * Both start as empty lists, so the UI methods see size 0 rather than null when a query
         * throws.
         */
        ArrayList<Object> ruta = new ArrayList<>();
        ArrayList<Object> chofer = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params) {
            try {
                ruta = con.historialList(idViaje);
                // Skipped when historialList throws, leaving chofer empty.
                chofer = con.atendidoX(idViaje);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void resultado) {
            super.onPostExecute(resultado);
            try {
                // marcarRuta catches its own errors, so a failed route still lets the driver label
                // be set.
                marcarRuta(ruta);
                atendidoMonitor(chofer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
