/*
 * Shows the user's trip history as a list and opens a trip on the map when its row is tapped.
 * onCreate starts ConsultaHistorial, which fetches the history from the server off the UI thread.
 * On the UI thread, obtenerHistorial then splits each "/"-separated entry into a list row plus
 * parallel name and trip-id lists, and the adapter is refreshed. Rows whose user id matches the
 * local user's are labelled "YO". Server errors appear as messages through Tools.imprime; an empty
 * history opens a dialog that closes the screen.
 */
package com.dravimex.unotaxi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Historial extends AppCompatActivity{

    private ListView lista2;
    /**
     * Backing list of the adapter. Rows are added after the adapter is set and only appear once
     * notifyDataSetChanged runs.
     */
    private ArrayList<BeanContactos> fecha = new ArrayList<BeanContactos>();
    private AdaptadorContactos adaptador;
    private conectorServicePHP con;
    public String idUsuario;
    private String decripcion;
    private String idEnvio;
    /**
     * Trip ids appended in parse order; the click handler reads them by list position.
     */
    private List<String> idViajes = new ArrayList<String>();
    private List<String> nombres = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        con = new conectorServicePHP(getApplicationContext());

        // Started before the adapter exists, but onPostExecute is posted to the main thread and
        // cannot run until onCreate has returned.
        new ConsultaHistorial().execute();

        lista2 = (ListView) findViewById(R.id.lstHistorial);
        adaptador = new AdaptadorContactos(fecha, getApplicationContext());
        lista2.setAdapter(adaptador);


        lista2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pariente, View view,
                                    int posicion, long id) {
                BeanContactos elegido = (BeanContactos) pariente.getItemAtPosition(posicion);
                decripcion = elegido.getNombre() + " el  " + elegido.getTelefono();
                // The chosen trip id and a description built from the row's two text fields are
                // passed on to MapaHistorial.
                idEnvio = idViajes.get(posicion);
                enviarMapa();

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean banderaEjecucion = false;

        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                banderaEjecucion = true;
                break;
            default:
                banderaEjecucion = super.onOptionsItemSelected(item);
        }

        return banderaEjecucion;
    }

    public void enviarMapa(){
        Intent in = new Intent();
        in.putExtra("descripcion", decripcion);
        in.putExtra("id", idEnvio);
        in.setClass(this, MapaHistorial.class);
        startActivity(in);
    }

    /**
     * Element 0 of parametros is the status and element 1 a JSONObject holding the "lista" array.
     * For the entry "d/N/12/57" when the local user id is "12", the code adds "57" to idViajes,
     * "YO" to nombres and a row "YO " dated "d". Entries missing a part are skipped silently.
     */
    public void obtenerHistorial(ArrayList<Object> parametros) throws IllegalStateException, IOException, JSONException {
        try {
            if (parametros.size() > 0) {
                if (parametros.get(0).toString().equals(getString(R.string.response_true))) {
                    JSONArray listaHistorial = ((JSONObject) parametros.get(1)).getJSONArray("lista");
                    idUsuario = obtenerIdUsuario();

                    if (listaHistorial.length() > 0 && listaHistorial!=null) {
                        for (int i = 0; i < listaHistorial.length(); i++) {
                            try {
                                // Entry format: fecha/nombre/idUsuario/idViaje
                                String[] temp = listaHistorial.get(i).toString().split("/");
                                idViajes.add(temp[3]);

                                if (idUsuario.equals(temp[2])) {
                                    nombres.add("YO");
                                    fecha.add(new BeanContactos("YO ", temp[0], R.mipmap.ic_taxi));
                                } else {
                                    nombres.add(temp[1]);
                                    fecha.add(new BeanContactos(temp[1], temp[0], R.mipmap.ic_taxi));
                                }

                            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                            }
                        }
                    } else {
                        // An empty history shows the dialog that closes the activity.
                        mostrarAlertDialog();

                    }

                } else if (parametros.get(0).toString().equals(getString(R.string.response_server_error))) {
                    // Each error message gets a fixed suffix; some suffixes include the value the
                    // server returned.
                    Tools.imprime(getString(R.string.str_server_error) + " (8:12:404)", "", Historial.this);

                } else if (parametros.get(0).toString().equals(getString(R.string.response_server_error_else))) {
                    Tools.imprime(getString(R.string.str_server_error) + " (8:12:" + parametros.get(1) + ")", "", Historial.this);

                } else if (parametros.get(0).toString().equals(getString(R.string.response_time_out))) {
                    Tools.imprime(getString(R.string.fallo_conexion) + " (8:12:" + parametros.get(1) + ")", "", Historial.this);

                }
            } else {
                // An empty result, which ConsultaHistorial produces when the request throws, ends
                // up here.
                Tools.imprime(getString(R.string.str_instente_mas_tarde) + " (8:12:01)", "", Historial.this);
            }
        } catch (NullPointerException e) {
            // A null met anywhere in parsing is treated as having no trips.
            mostrarAlertDialog();
        } catch (Exception e) {
            Tools.imprime(getString(R.string.str_instente_mas_tarde) + " (8:12:02)", "", Historial.this);

        }
    }

    private void mostrarAlertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.no_tiene_viajes));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                // The click handler finishes the activity first and then cancels the dialog.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Returns the ID of the last row read from the local users table, or "" when the table is
     * empty.
     */
    public String obtenerIdUsuario() throws IllegalStateException, IOException, JSONException {
        ConexionBD con = new ConexionBD(this);
        String respuesta = "";

        Cursor datos = con.extraerDatosGeneral("usuarios", new String[]{
                "ID",//0
                "Usuario",//1
        });
        while (datos.moveToNext()) {
            respuesta = datos.getString(0);

        }
        con.close();
        datos.close();

        return respuesta;
    }

    class ConsultaHistorial extends AsyncTask<String, Void, ArrayList<Object>> {

        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            // Stays empty if the request throws, which obtenerHistorial reports as a try-later
            // message.
            ArrayList<Object> resultado = new ArrayList<>();
            try {
                resultado = con.consultaHistorial();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultado;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> resultado) {
            super.onPostExecute(resultado);
            try {
                obtenerHistorial(resultado);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Refreshes the list after every outcome, so rows parsed before an error still appear.
            adaptador.notifyDataSetChanged();
        }
    }

}
