/*
 * Passenger map screen that requests, cancels and starts a trip. The trip state (idViaje,
 * idJornada, chofer, datosChofer) and the views live in public static fields, which other code
 * such as the tests reads and sets directly. A request calls solicitarTaxis and then atendidoX. It
 * saves the trip id in shared preferences and the driver data in the local ViajeEnCurso table.
 * Cancel and start send whatever idViaje currently holds. The options menu only opens other
 * screens. Every server call runs inside the click handler, and failures are caught there.
 */
package com.dravimex.unotaxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.Operaciones;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.Timer;

public class MapaUsuario_V2 extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    public static Activity activity_map = null;
    public static Timer timer;
    public static ProgressDialog pd;
    public static GoogleMap map;
    public static Button botonSolicita, botonCancelaViaje, botonIniciaViaje;
    public static TextView codigoViaje, datos;
    public static ImageView alerta, locationTaxi, locationMe, imgMapaC, imgChofer;
    public static RadioGroup groupRadio;
    public static LinearLayout lnrDireccion;
    public static boolean banderaChat = false, obtieneDireccion = true, mueveMapa = true, enviaMensaje = false;
    public static int contadorRespuesta = 0;
    /**
     * idViaje stays "" until a request succeeds, so cancelling or starting before that sends an
     * empty trip id.
     */
    public static String idViaje = "", idJornada = "", chofer = "", datosChofer = "";

    private conectorServicePHP con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity_map = this;
        // Created once per screen from the application context and reused by all three button
        // handlers.
        con = new conectorServicePHP(getApplicationContext());

        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaUsuario)).getMap();
        botonSolicita = (Button) findViewById(R.id.btnSolicitaTaxi);
        botonCancelaViaje = (Button) findViewById(R.id.btnCancelaViaje);
        botonIniciaViaje = (Button) findViewById(R.id.btnIniciaViaje);
        codigoViaje = (TextView) findViewById(R.id.txtCodigoViaje);
        datos = (TextView) findViewById(R.id.txtDatosChofer);
        alerta = (ImageView) findViewById(R.id.imgAlerta);
        locationTaxi = (ImageView) findViewById(R.id.imgLocationTaxi);
        locationMe = (ImageView) findViewById(R.id.imgLocationMe);
        imgMapaC = (ImageView) findViewById(R.id.imgMapaC);
        imgChofer = (ImageView) findViewById(R.id.imgChofer);
        groupRadio = (RadioGroup) findViewById(R.id.rgTipoPago);
        lnrDireccion = (LinearLayout) findViewById(R.id.lnrDireccion);

        botonSolicita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                solicitaTaxi();
            }
        });
        botonCancelaViaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelaViaje();
            }
        });
        botonIniciaViaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciaViaje();
            }
        });
    }

    @Override
    protected void onDestroy() {
        activity_map = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mapa_usuario, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> pantalla;
        // Each known item only chooses the screen class; the shared startActivity below launches
        // it. Unknown ids go to the superclass and return its result.
        switch (item.getItemId()) {
            case R.id.menuHistorial:
                pantalla = Historial.class;
                break;
            case R.id.menuCupones:
                pantalla = ListaCupones.class;
                break;
            case R.id.menuCartelera:
                pantalla = ListaCartelera.class;
                break;
            case R.id.menuPerfil:
                pantalla = MiPerfil.class;
                break;
            case R.id.menuRespaldos:
                pantalla = CopyOfRegistroRespaldo.class;
                break;
            case R.id.menuMonitoreo:
                pantalla = MapaMonitor_v2.class;
                break;
            case R.id.menuChat:
                pantalla = ChatTaxisActivity.class;
                break;
            case R.id.menuAcercaDe:
                pantalla = AcercaDe.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, pantalla));
        return true;
    }

    private void solicitaTaxi() {
        try {
            // A fresh code is generated for each request and sent as the first argument.
            String codigo = new Operaciones(getApplicationContext()).generaCodigo();
            ArrayList<Object> respuesta = con.solicitarTaxis(codigo, MyLocationService.lat, MyLocationService.lang, "",
                    MyLocationService.direccionEnGrados, MyLocationService.accuracy, "", MyLocationService.velocidad,
                    "1", "1", MyLocationService.lat, MyLocationService.lang);
            if (Tools.respuestaCorrecta(respuesta, "3:01", this)) {
                // A "0" in element 1 means no trip was created; returning here leaves idViaje and
                // the stored data untouched.
                if (respuesta.get(1).toString().equals("0")) {
                    Tools.imprime(getString(R.string.str_no_se_completo_accion), "", this);
                    return;
                }
                idViaje = respuesta.get(1).toString();
                // The trip id is also written to the "Untx" preferences under "iVjD", so it
                // persists outside this static field.
                SharedPreferences.Editor editor = getSharedPreferences("Untx", Context.MODE_PRIVATE).edit();
                editor.putString("iVjD", idViaje);
                // commit() writes synchronously, so the preference is stored before the driver
                // lookup starts.
                editor.commit();
                ArrayList<Object> chofer = con.atendidoX(idViaje);
                if (Tools.respuestaCorrecta(chofer, "3:02", this)) {
                    datosChofer = chofer.get(1).toString();
                    // The driver data is slash-separated, with the shift id first and the driver
                    // second. For example "7/12/…" gives idJornada "7" and chofer "12". Fewer than
                    // two fields throws ArrayIndexOutOfBoundsException, which the catch below
                    // handles.
                    String[] campos = datosChofer.split("/");
                    idJornada = campos[0].trim();
                    // Qualified because the local list named chofer hides the static field.
                    MapaUsuario_V2.chofer = campos[1].trim();
                    ConexionBD bd = new ConexionBD(this);
                    // The old row is removed first so the table holds only the trip just
                    // requested.
                    bd.deleteViaje();
                    ContentValues viaje = new ContentValues();
                    // A non-numeric trip id throws NumberFormatException here. By then idViaje and
                    // the preference have already been updated.
                    viaje.put("IdServicio", Integer.parseInt(idViaje));
                    viaje.put("DatosViaje", datosChofer);
                    viaje.put("estatusViaje", 2);
                    bd.registrarUsuario("ViajeEnCurso", viaje);
                    bd.close();
                }
            }
        } catch (Exception e) {
            // Any failure in the chain shows the same message. Steps already done are not undone,
            // such as storing idViaje.
            e.printStackTrace();
            Tools.imprime(getString(R.string.str_no_se_completo_accion), "", this);
        }
    }

    private void cancelaViaje() {
        try {
            ArrayList<Object> respuesta = con.cancelarServicioPasajero(idViaje, MyLocationService.lat, MyLocationService.lang);
            // The motives screen opens only when the server accepts and element 1 is Boolean true;
            // the trip id travels as "idViajeOtro".
            if (Tools.respuestaCorrecta(respuesta, "3:03", this) && (Boolean) respuesta.get(1)) {
                Intent i = new Intent();
                i.putExtra("idViajeOtro", idViaje);
                i.setClass(this, CancelaServicioMotivos.class);
                startActivity(i);
            }
        } catch (Exception e) {
            // Failures here are only logged; no message is shown.
            e.printStackTrace();
        }
    }

    private void iniciaViaje() {
        try {
            // Only Tools.respuestaCorrecta sees the answer; the screen does not change either way.
            Tools.respuestaCorrecta(con.iniciaTrayecto(idViaje, MyLocationService.lat, MyLocationService.lang), "3:04", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
