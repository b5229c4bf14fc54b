/*
 * Fills two text views from one slash-separated string passed in the "idViaje" extra: the driver
 * name and a formatted taxi summary.
 */
package com.dravimex.unotaxi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * Muestra los datos del chofer y del taxi recibidos de atendidoX, separados por '/'.
 */
public class InformacionTaxi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacion_taxi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The extra must be present and split into at least nine fields; field 7 is the name, and
        // fields 2, 3, 4, 5 and 8, each trimmed, fill datos_taxi in that order.
        String[] datos = getIntent().getStringExtra("idViaje").split("/");
        ((TextView) findViewById(R.id.txtNombreChofer)).setText(datos[7].trim());
        ((TextView) findViewById(R.id.txtDatosTaxi)).setText(getString(R.string.datos_taxi,
                datos[2].trim(), datos[3].trim(), datos[4].trim(), datos[5].trim(), datos[8].trim()));
    }
}
