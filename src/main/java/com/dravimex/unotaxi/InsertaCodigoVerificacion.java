/*
 * Confirms a passenger's registration. The data passed in the launching Intent and the code the
 * user typed go to the server through conectorServicePHP.verificaCodigo. If the server answers
 * with a user id above zero, the id and name are written to the local "usuarios" table and the
 * phone to "phone", then SplashActivity opens and this screen finishes. An id of zero or less
 * shows codigo_incorrecto and leaves the user here to try again.
 */
package com.dravimex.unotaxi;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import java.util.ArrayList;

public class InsertaCodigoVerificacion extends AppCompatActivity {

    private EditText codigo;
    /**
     * Copied once from the Intent extras in onCreate and sent unchanged to the server; an absent
     * extra stays null.
     */
    private String usuario, telefono, sexo, regid, marca, modelo, operatorName, sO, versionApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inserta_codigo_verificacion);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent i = getIntent();
        usuario = i.getStringExtra("usuario");
        telefono = i.getStringExtra("telefono");
        sexo = i.getStringExtra("sexo");
        regid = i.getStringExtra("regid");
        marca = i.getStringExtra("marca");
        modelo = i.getStringExtra("modelo");
        operatorName = i.getStringExtra("operatorName");
        sO = i.getStringExtra("sO");
        versionApp = i.getStringExtra("versionApp");

        codigo = (EditText) findViewById(R.id.txtCodigoVerificacion);
        Button verificar = (Button) findViewById(R.id.btnVerificarCodigo);
        verificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the network call or from casting its answer is caught here,
                // so a failed check shows the error text tagged " (2:01:03)" instead of ending the
                // activity.
                try {
                    verificaCodigo();
                } catch (Exception e) {
                    e.printStackTrace();
                    Tools.imprime(getString(R.string.error_alregistrar_mas_tarde) + " (2:01:03)", "Error", InsertaCodigoVerificacion.this);
                }
            }
        });
    }

    private void verificaCodigo() throws Exception {
        conectorServicePHP con = new conectorServicePHP(getApplicationContext());
        // Trimming keeps stray spaces around the typed code out of the request.
        ArrayList<Object> respuesta = con.verificaCodigo(usuario, telefono, sexo, codigo.getText().toString().trim(),
                regid, marca, modelo, operatorName, sO, versionApp);
        if (Tools.respuestaCorrecta(respuesta, "2:01", this)) {
            // Element 1 is read only after Tools.respuestaCorrecta accepts the list; a value that
            // is not an Integer throws ClassCastException, which reaches the click listener's
            // catch.
            int idUsuario = (Integer) respuesta.get(1);
            if (idUsuario > 0) {
                registraUsuario(idUsuario);
            } else {
                Tools.imprime(getString(R.string.codigo_incorrecto), "", this);
            }
        }
    }

    private void registraUsuario(int idUsuario) {
        ConexionBD con = new ConexionBD(this);
        ContentValues datos = new ContentValues();
        datos.put("ID", idUsuario);
        datos.put("Usuario", usuario);
        con.registrarUsuario("usuarios", datos);
        ContentValues phone = new ContentValues();
        phone.put("telefono", telefono);
        con.registrarUsuario("phone", phone);
        // The database is closed before navigating, and finish() drops this screen so Back does
        // not return to code entry.
        con.close();

        Intent i = new Intent();
        i.setClass(this, SplashActivity.class);
        startActivity(i);
        finish();
    }
}
