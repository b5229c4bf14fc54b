/*
 * Registers a ten-digit phone number with the server through conectorServicePHP.insertaMonitor,
 * together with a random four-letter code from Operaciones. A tap on the add button runs
 * agregarRespaldo, and any exception it throws is only printed. A successful insert opens
 * CopyOfRegistroRespaldo and closes this screen; any other outcome shows a dialog through Tools.
 */
package com.dravimex.unotaxi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dravimex.unotaxi.utilerias.Operaciones;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import java.util.ArrayList;

public class RegistroRespaldo extends AppCompatActivity {

    private EditText telefono;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_respaldo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        telefono = (EditText) findViewById(R.id.txtTelefonoRespaldo);
        Button agregar = (Button) findViewById(R.id.btnAgregarRespaldo);
        agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    agregarRespaldo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void agregarRespaldo() throws Exception {
        // Non-digits are stripped before counting, so "(55) 1234-5678" becomes "5512345678" and
        // passes the exact ten-digit check.
        String numero = telefono.getText().toString().replaceAll("[^0-9]", "");
        if (numero.length() != 10) {
            Tools.imprime("numero de 10 digitos", "", this);
            return;
        }
        conectorServicePHP con = new conectorServicePHP(getApplicationContext());
        ArrayList<Object> respuesta = con.insertaMonitor(numero, new Operaciones(getApplicationContext()).generaCodigo());
        // "7:01" tags any error dialog; after a TRUE reply, element 1 must be a Boolean saying
        // whether the insert took effect.
        if (Tools.respuestaCorrecta(respuesta, "7:01", this)) {
            if ((Boolean) respuesta.get(1)) {
                Intent i = new Intent();
                i.setClass(this, CopyOfRegistroRespaldo.class);
                startActivity(i);
                finish();
            } else {
                Tools.imprime(getString(R.string.str_no_se_completo_accion), "", this);
            }
        }
    }
}
