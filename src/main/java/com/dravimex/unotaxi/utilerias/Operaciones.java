/*
 * Stateless helpers: the constructor ignores its Context, checkNow asks ConnectivityManager for
 * the active network, and generaCodigo builds the short code RegistroRespaldo sends.
 */
package com.dravimex.unotaxi.utilerias;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Random;

public class Operaciones {

    private static final String LETRAS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int LONGITUD_CODIGO = 4;
    public Operaciones(Context contexto) {
    }

    /**
     * Verifica si hay una red conectada.
     */
    public boolean checkNow(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        // With no active network the info is null, so this returns false instead of failing.
        return red != null && red.isConnected();
    }

    /**
     * Genera el codigo corto aleatorio (con la forma "AAAA").
     */
    public String generaCodigo() {
        Random random = new Random();
        StringBuilder codigo = new StringBuilder();
        // Each of the four letters is drawn independently from 26, giving 456,976 codes; repeats
        // across calls can occur.
        for (int i = 0; i < LONGITUD_CODIGO; i++) {
            codigo.append(LETRAS.charAt(random.nextInt(LETRAS.length())));
        }
        return codigo.toString();
    }
}
