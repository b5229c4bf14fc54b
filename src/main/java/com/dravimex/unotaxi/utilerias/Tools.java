/*
 * Dialog helpers: imprime shows a message with one button, and respuestaCorrecta checks the first
 * element of a server reply list. A TRUE reply returns true. Otherwise it reports the error
 * through imprime and appends the caller's codigo in parentheses, so the dialog shows where the
 * failure arose.
 */
package com.dravimex.unotaxi.utilerias;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dravimex.unotaxi.R;

import java.util.ArrayList;

public class Tools {

    /**
     * Muestra un mensaje en un dialogo con el boton Aceptar.
     */
    public static void imprime(String mensaje, String titulo, Context contexto) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(contexto);
        dialogo.setTitle(titulo);
        dialogo.setMessage(mensaje);
        // The button only dismisses the dialog; show() does not block, so the caller carries on at
        // once.
        dialogo.setPositiveButton(contexto.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialogo.show();
    }

    /**
     * Indica si el servidor respondio "TRUE"; si no, muestra el mensaje de error con su codigo.
     */
    public static boolean respuestaCorrecta(ArrayList<Object> respuesta, String codigo, Context contexto) {
        // An empty list gives a retry message such as "(7:01:01)", and a server error gives
        // "(7:01:404)". The error_else and time_out replies append element 1, so they must carry a
        // second element. A first element matching none of the four strings returns false without
        // showing a dialog.
        if (respuesta.size() > 0) {
            String r = respuesta.get(0).toString();
            if (r.equals(contexto.getString(R.string.response_true))) {
                return true;
            } else if (r.equals(contexto.getString(R.string.response_server_error))) {
                imprime(contexto.getString(R.string.str_server_error) + " (" + codigo + ":404)", "", contexto);
            } else if (r.equals(contexto.getString(R.string.response_server_error_else))) {
                imprime(contexto.getString(R.string.str_server_error) + " (" + codigo + ":" + respuesta.get(1) + ")", "", contexto);
            } else if (r.equals(contexto.getString(R.string.response_time_out))) {
                imprime(contexto.getString(R.string.fallo_conexion) + " (" + codigo + ":" + respuesta.get(1) + ")", "", contexto);
            }
        } else {
            imprime(contexto.getString(R.string.str_instente_mas_tarde) + " (" + codigo + ":01)", "", contexto);
        }
        return false;
    }
}
