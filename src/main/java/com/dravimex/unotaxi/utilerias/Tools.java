package com.dravimex.unotaxi.utilerias;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dravimex.unotaxi.R;

public class Tools {

    /**
     * Muestra un mensaje en un dialogo con el boton Aceptar.
     */
    public static void imprime(String mensaje, String titulo, Context contexto) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);
        dialogo.setTitle(titulo);
        dialogo.setMessage(mensaje);
        dialogo.setPositiveButton(contexto.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialogo.show();
    }
}
