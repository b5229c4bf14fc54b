/*
 * Profile screen that loads the user's name, email and gender from the server into a form and
 * sends edits back. ConsultaDatosM runs once from onCreate and fills the fields. The update button
 * calls modificar, which derives a gender code and checks the email before starting
 * GusrdarModificacion. Both tasks reach the server through the single conectorServicePHP built in
 * onCreate. The save task reads the sexo and correo fields that modificar sets just before
 * starting it, and a confirmed save closes the activity.
 */
package com.dravimex.unotaxi;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class MiPerfil extends AppCompatActivity {
    private EditText usuario;
    private EditText email;
    private RadioButton m;
    private RadioButton f;
    private Button boton1;
    private conectorServicePHP con;

    private String sexo;
    private String correo = "";
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_perfil);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);


        // Both tasks share this connector, so it must exist before ConsultaDatosM starts below.
        con = new conectorServicePHP(getApplicationContext());


        email = (EditText) findViewById(R.id.txtEmailPerfil);
        usuario = (EditText) findViewById(R.id.txtUpdateUser);
        m = (RadioButton) findViewById(R.id.rbtUpdateMasculino);
        f = (RadioButton) findViewById(R.id.rbtUpdateFemenino);

        boton1 = (Button) findViewById(R.id.btnUpdate);

        boton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // IO and JSON failures are only printed; no message reaches the user.
                    modificar();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Runs after the views are bound, because onPostExecute writes into them.
        new ConsultaDatosM().execute("");


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean resultado;
        switch (id) {
            case android.R.id.home:
                finish();
                resultado = true;
                break;
            default:
                resultado = super.onOptionsItemSelected(item);
        }

        return resultado;
    }

    /**
     * Reads the local usuarios table. The loop overwrites on every row, so the result is the ID of
     * the last row returned, or an empty string when no rows come back.
     */
    private String obtenerIdUsuario() throws IllegalStateException,
            IOException, JSONException {


        ConexionBD con = new ConexionBD(this);
        String respuesta = "";

        Cursor datos = con.extraerDatosGeneral("usuarios", new String[]{
                "ID", "Usuario"});

        while (datos.moveToNext()) {
            respuesta = datos.getString(0);
        }

        con.close();
        datos.close();

        return respuesta;
    }


    public void modificar() throws IllegalStateException,
            IOException, JSONException {

        // The code follows the checked button's label rather than which widget is checked, because
        // ConsultaDatosM may swap the two labels. A checked button labelled masculino yields "1"
        // and femenino yields "0"; with nothing checked the code falls back to "0".
        if(m.getText().toString().equals(getString(R.string.masculino))&&m.isChecked()){
            sexo = "1";
        }else if(m.getText().toString().equals(getString(R.string.femenino))&&m.isChecked()){
            sexo = "0";
        }else if(f.getText().toString().equals(getString(R.string.masculino))&&f.isChecked()){
            sexo = "1";
        }else if(f.getText().toString().equals(getString(R.string.femenino))&&f.isChecked()){
            sexo = "0";
        }else{
            sexo = "0";
        }

        // A blank email skips validation. A filled one must pass isValidEmailAddress, otherwise
        // only an error message appears and nothing is sent.
        if (email.getText().toString().length() > 0) {
            // Stored in the field because GusrdarModificacion reads correo rather than a task
            // parameter.
            correo = email.getText().toString();
            if (isValidEmailAddress(correo)) {
                new GusrdarModificacion().execute(usuario
                        .getText().toString());
            } else {
                Tools.imprime(getString(R.string.error_invalid_email), "",
                        this);
            }
        } else {
            new GusrdarModificacion().execute(usuario.getText()
                    .toString());
        }

    }


    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }



    /**
     * Sends the edited profile and closes the screen only on a confirmed success.
     */
    class GusrdarModificacion extends AsyncTask<String, Void, ArrayList<Object>> {
        ProgressDialog pdg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pdg = new ProgressDialog(MiPerfil.this);
                pdg.setCancelable(false);
                pdg.setMessage(getString(R.string.guardando));
                pdg.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            ArrayList<Object> resultado = new ArrayList<Object>();
            try {

                // params[0] is the username. Email and gender come from the fields set by
                // modificar, and the date and the last argument are fixed values.
                resultado = con.updateUsuario(params[0], correo,
                        "0000/00/00", sexo, "");

            } catch (Exception e) {
                // A thrown exception leaves the empty list, which onPostExecute answers with the
                // try-later message.
                e.printStackTrace();
            }

            return resultado;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> resultado) {
            super.onPostExecute(resultado);
            if (pdg != null) {
                pdg.dismiss();
            }

            if (resultado.size() > 0) {
                // Success needs both the true status in element 0 and Boolean.TRUE in element 1. A
                // true status with any other element 1 falls through to the next branch.
                if (resultado.get(0).toString().equals(
                        getString(R.string.response_true)) && Boolean.TRUE.equals(resultado.get(1))) {
                    Toast.makeText(MiPerfil.this,
                            getString(R.string.modificacion_exitosa), Toast.LENGTH_LONG).show();
                    finish();
                } else if (Tools.respuestaCorrecta(resultado, "4:39", MiPerfil.this)) {
                    // El servidor respondio, pero no guardo el cambio
                    Tools.imprime(getString(R.string.str_no_se_completo_accion) + " (4:39:02)", "", MiPerfil.this);
                }
            } else {
                Tools.imprime(getString(R.string.str_instente_mas_tarde) + " (4:39:01)", "", MiPerfil.this);
            }
        }

    }



    /**
     * Loads the current profile once and writes it into the form.
     */
    class ConsultaDatosM extends AsyncTask<String, Void, ArrayList<Object>> {
        ProgressDialog pdg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pdg = new ProgressDialog(MiPerfil.this);
            pdg.setCancelable(false);
            pdg.setMessage(getString(R.string.cargando_perfil));
            pdg.show();

        }

        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            ArrayList<Object> resultado = new ArrayList<Object>();

            try {
                resultado = con.miPerfil();

            } catch (Exception e) {
                e.printStackTrace();
            }


            return resultado;

        }

        @Override
        protected void onPostExecute(ArrayList<Object> resultado) {
            super.onPostExecute(resultado);
            if (pdg != null) {
                pdg.dismiss();
            }

            if (resultado.size() > 0) {

                String response = resultado.get(0).toString();

                if (response.equals(getString(R.string.response_true))) {
                    // Element 1 is one comma-separated string: index 0 is the username, 1 the
                    // email and 3 the gender code, while index 2 is not read. A fourth field of "
                    // 1" parses to 1 after trim.
                    String arreglo[] = resultado.get(1).toString().split(",");

                    usuario.setText(arreglo[0]);
                    email.setText(arreglo[1]);
                    // 1 keeps f labelled femenino and m labelled masculino, 0 swaps the two
                    // labels, and any other number leaves them as laid out.
                    if (Integer.parseInt(arreglo[3].trim()) == 1)
                    {
                        f.setText(getString(R.string.femenino));
                        m.setText(getString(R.string.masculino));

                    } else if (Integer.parseInt(arreglo[3].trim()) == 0) {
                        m.setText(getString(R.string.femenino));
                        f.setText(getString(R.string.masculino));
                    }

                } else if (response.equals(getString(R.string.response_server_error))) {
                    // These branches follow the same status checks as the monitor screen, but they
                    // print the status resource itself, tagged with 4:38.
                    Tools.imprime(getString(R.string.response_server_error) + " (4:38:404)", "", MiPerfil.this);
                } else if (response.equals(getString(R.string.response_server_error_else))) {
                    Tools.imprime(getString(R.string.response_server_error_else) + " (4:38:" + resultado.get(1) + ")", "", MiPerfil.this);
                } else if (response.equals(getString(R.string.response_time_out))) {
                    Tools.imprime(getString(R.string.fallo_conexion) + " (4:38:" + resultado.get(1) + ")", "", MiPerfil.this);
                }
            } else {
                Tools.imprime(getString(R.string.str_instente_mas_tarde) + " (4:38:01)", "", MiPerfil.this);
            }
        }

    }

}
