/*
 * Builds a trip-rating form from categories downloaded from the server, with one label row and one
 * RatingBar row per category, and keeps a live average that is shown as the trip score. Each
 * rating change recomputes that average, shows or hides a fare field depending on the rating of
 * the "Tarifa adecuada" category, and remembers the rating of the "Calidad de la App" category. On
 * submit, the ratings, the average and an optional fare amount are sent for the current trip. A
 * high score together with a high app-quality rating offers to share the link the server returns;
 * every other outcome closes the screen.
 */
package com.dravimex.unotaxi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.Operaciones;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class CalificarServicio extends AppCompatActivity implements View.OnTouchListener {

    private TableLayout table;
    private Button calificar;
    /**
     * Summed ratings; promedioViaje resets it and halves it on each change, while finalizar only
     * adds to it.
     */
    private double totalCalificado = 0;
    /**
     * Grows by 5 for each category row; it is the divisor that turns summed ratings into the 0–10
     * based score.
     */
    private double totalEstrellas = 0;
    private TextView calificacionTxt;
    /**
     * Starts at 5, so submitting without touching any bar sends 5 as the trip score.
     */
    private double calificacionViaje = 5;
    /**
     * lista, listaID and listaDatos are filled in the same order; index i of lista and listaID
     * refer to the same category.
     */
    private List<RatingBar> lista = new ArrayList<>();
    private List<String> listaID = new LinkedList<>();
    private List<String> listaDatos = new LinkedList<>();

    private conectorServicePHP con;
    private Operaciones check;
    private boolean conn;

    ImageView imagenInfo;       //info
    EditText txtCobro;          //cobro
    private TextView cobro;

    /**
     * Both default to 0; if neither label arrives, the first row drives the fare field and,
     * because the tarifa test comes first in promedioViaje, calificacionCalidad keeps its starting
     * 5.
     */
    private int posicionTarifa = 0;
    private int posicionCalidad = 0;

    /**
     * Read by finalizar; only a value above 4.75 allows the share dialog.
     */
    private float calificacionCalidad = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calificar_servicio);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        check = new Operaciones(getApplicationContext());
        con = new conectorServicePHP(getApplicationContext());

        //info
        imagenInfo = (ImageView) findViewById(R.id.imgAyudaInfo);
        //table
        table = (TableLayout) findViewById(R.id.tblTable);
        //botones
        calificar = (Button) findViewById(R.id.btnCalificar);
        calificacionTxt = (TextView) findViewById(R.id.txtCalificacion);
        //cobro
        cobro = (TextView) findViewById(R.id.txtMensajeCobro);
        txtCobro = (EditText) findViewById(R.id.txtCobro);

        //OBENEMOS LA EVALUACION DE  LA BASE DE DATOS
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    generarEvaluacion();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        calificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finalizar();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        imagenInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print("La información obtenida será utilizada con el fin de brindar un mejor servicio.");
            }
        });
    }

    private void print(String mensaje) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(mensaje);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public void generarEvaluacion() throws IllegalStateException, IOException, JSONException {
        // With no connection nothing is built and no message is shown, so the form stays empty.
        conn = check.checkNow(getApplicationContext());

        if (conn) {
            ArrayList<Object> respuesta = con.consultaRubros();

            // Index 0 holds a status string compared with string resources; on success index 1
            // holds the category list.
            if (respuesta.size() > 0) {
                if (respuesta.get(0).toString().equals(getString(R.string.response_true))) {
                    // Entries are parsed only when the text contains a comma, so a reply with a
                    // single category builds no rows.
                    if (respuesta.get(1).toString().contains(",")) {
                        String[] tempR = respuesta.get(1).toString().split(",");

                        for (int i = 0; i < tempR.length; i++) {
                            // Each entry is "id/label"; e.g. "3/Puntualidad, 7/Tarifa adecuada"
                            // yields ids 3 and 7, posicionTarifa 1 and totalEstrellas 10. An entry
                            // without "/" throws on tempT[1], leaving the rows built so far.
                            String[] tempT = tempR[i].trim().split("/");
                            listaID.add(tempT[0].trim());

                            TableRow tr = new TableRow(this);
                            TableRow tr2 = new TableRow(this);
                            RatingBar rb = new RatingBar(this);
                            TextView tx = new TextView(this);

                            //PERMITE ENCONTRAR LAS POSICIONES DE LA TARIFA Y CALIDAD APP
                            //CONTIENE LA POSICION DE TARIFA
                            if (tempT[1].trim().equals("Tarifa adecuada")) {
                                posicionTarifa = i;
                            }
                            //CONTIENE LA POSICION DE CALIFICACION DE APP
                            if (tempT[1].trim().equals("Calidad de la App")) {
                                posicionCalidad = i;
                            }

                            tx.setText(tempT[1].trim());
                            tr.addView(tx);

                            rb.setRating(10);
                            if (rb != null) {
                                rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                        // Every rating change recomputes the score and the
                                        // fare-field visibility.
                                        promedioViaje();
                                    }
                                });
                            }

                            tr2.addView(rb);
                            table.addView(tr);
                            table.addView(tr2);
                            lista.add(rb);

                            totalEstrellas += 5.0;
                        }
                    }
                } else if (respuesta.get(0).toString().equals(getString(R.string.response_server_error))) {
                    Tools.imprime(getString(R.string.str_server_error) + " (13:31:404)", "", this);
                } else if (respuesta.get(0).toString().equals(getString(R.string.response_server_error_else))) {
                    Tools.imprime(getString(R.string.str_server_error) + " (13:31:" + respuesta.get(1).toString() + ")", "", this);
                } else if (respuesta.get(0).toString().equals(getString(R.string.response_time_out))) {
                    Tools.imprime(getString(R.string.fallo_conexion) + " (13:31:" + respuesta.get(1).toString() + ")", "", this);
                }
            } else {
                // An empty reply list means neither success nor a known error status.
                Tools.imprime(getString(R.string.str_instente_mas_tarde) + " (13:31:01)", "", this);
            }
        }
    }

    /**
     * Sends nothing and shows nothing when the connection check fails.
     */
    public void finalizar() throws IllegalStateException, IOException, JSONException {
        conn = check.checkNow(getApplicationContext());
        if (conn) {
            Operaciones ope = new Operaciones(getApplicationContext());

            // Payload is "<trip id>@" followed by id/rating pairs, taking the trip id from
            // MapaUsuario_V2.idViaje.
            String enviar = String.valueOf(MapaUsuario_V2.idViaje) + "@";
            listaDatos.clear();
            for (int i = 0; i < listaID.size(); i++) {
                // The cast truncates, so a 4.5 rating is sent as 4.
                int dato = (int) lista.get(i).getRating();
                listaDatos.add(listaID.get(i) + "/" + dato);
                totalCalificado += dato;
            }
            try {
                // String.valueOf on the list gives "[3/4, 7/5]"; removing the brackets yields
                // "3/4, 7/5", so the payload becomes e.g. "120@3/4, 7/5".
                String result = String.valueOf(listaDatos).replace("[", "").replace("]", "");
                enviar += result;

                double costo;

                try {
                    // An empty fare field sends 0, and text that does not parse as a double also
                    // falls back to 0.
                    if (txtCobro.getText().toString().equals("")) {
                        costo = 0;
                    } else {
                        costo = Double.parseDouble(txtCobro.getText().toString());
                    }

                } catch (Exception e) {
                    costo = 0;
                    e.printStackTrace();
                }
                // Sends the payload, a code from Operaciones.generaCodigo, the averaged score and
                // the fare, all as strings.
                ArrayList<Object> f = con.evaluarViaje(enviar, ope.generaCodigo(), calificacionViaje + "", costo + "");

                if (f.get(0).toString().equals(getString(R.string.response_true))) {
                    if (!f.get(1).toString().equals("")) {
                        // Sharing is offered only when the server returned a non-empty link, the
                        // score is at least 4.0 and the app-quality rating is above 4.75 (4.5 does
                        // not qualify); every other case closes the screen.
                        if (calificacionViaje >= 4.0) {
                            if (calificacionCalidad > 4.75) {
                                alertCompartir(f.get(1).toString());
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                // Exceptions from the request or from reading its reply, including an empty reply,
                // land here and show a retry message while keeping the screen open.
                e.printStackTrace();
                Tools.imprime(getString(R.string.str_instente_mas_tarde) + " (13:32:01)", "", this);
            }
        }
    }

    public void imprime(String mensaje, String titulo) {
        try {
            // Problems while showing the dialog, including BadTokenException, are printed and
            // swallowed, so a caller never sees them.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getApplicationContext());
            dialog.setMessage(mensaje).setTitle(titulo);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Muestra dialogo para Compartir
     */
    private void alertCompartir(final String urlToShare) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Establecemos el mensaje
            builder.setMessage(getString(R.string.compartir_experiencia_fb)).setCancelable(true).setPositiveButton(getString(R.string.compartir), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            compartir(urlToShare);
                        }
                    });
                }
            }).setNegativeButton(getString(R.string.ahora_no), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            });

            // Creamos un nuevo AlertDialog y lo mostramos
            AlertDialog Alerta = builder.create();
            Alerta.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out the mean rating: for n bars averaging a, the sum n·a halved and divided by 5n,
     * then multiplied by 10, equals a. Example: ratings 4 and 5 give 9, then 4.5, then
     * 4.5/10·100/10 = 4.50.
     */
    private void promedioViaje() {
        try {
            DecimalFormat form = new DecimalFormat("0.00");
            totalCalificado = 0;
            for (int i = 0; i < listaID.size(); i++) {

                // A fare rating of 4 or less shows the fare prompt, field and info icon; above 4
                // hides them again.
                if (i == posicionTarifa) {
                    if (lista.get(i).getRating() <= 4) {
                        cobro.setVisibility(View.VISIBLE);
                        txtCobro.setVisibility(View.VISIBLE);
                        imagenInfo.setVisibility(View.VISIBLE);
                    } else {
                        imagenInfo.setVisibility(View.INVISIBLE);
                        cobro.setVisibility(View.INVISIBLE);
                        txtCobro.setVisibility(View.INVISIBLE);
                    }
                } else if (i == posicionCalidad) {
                    calificacionCalidad = lista.get(i).getRating();
                }

                double dato = lista.get(i).getRating();
                totalCalificado += dato;
            }

            totalCalificado /= 2;

            // If no rows were built, totalEstrellas is 0 and the loop adds nothing, so this
            // divides 0.0 by 0.0.
            calificacionViaje = (totalCalificado / totalEstrellas)*100/10;

            calificacionTxt.setText(getString(R.string.calificacion_viaje) + form.format(calificacionViaje));

            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");
            Log.e("CALIFICACIóN " + calificacionViaje, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so touch events are never consumed and normal handling continues.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

        }

        return false;
    }

    /**
     * The shared text is the server link followed by a newline and a hashtag.
     */
    private void compartir(String urlToShare) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody = urlToShare + " \n #Unotaxi";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        startActivity(Intent.createChooser(sharingIntent, "Share using"));
        // Finishing right after starting the chooser closes this form while the chooser stays up
        // as its own activity.
        finish();
    }

    /**
     * Truncates the running total after each addition, so two 4.5 ratings give 4 and then 8, not
     * 9.
     */
    private void recorrelistas() {
        int suma = 0;
        for (int i = 0; i < lista.size(); i++) {
            float dato = lista.get(i).getRating();

            suma = (int) (dato + suma);
        }

        calificacionTxt.setText("Total: " + suma);
    }
}
