/*
 * Starts the app at Bienvenido and follows it one screen at a time, printing the class name and
 * the visible texts of each screen. Before the first screen it prints the server value and passes
 * the app's permissions to Entorno.permisos, then calls Entorno.instalaPlayServices. siguiente
 * then stands in for the system: it runs the services each screen starts and opens the next
 * activity it asks for. The walk stops when a screen asks for nothing within the wait.
 */
package com.dravimex.unotaxi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/**
 * Arranca la aplicacion como lo haria el telefono: servidor sustituto en 127.0.0.1, permisos concedidos,
 * Google Play services instalado, Bienvenido como actividad de inicio; abre cada actividad y servicio que
 * la aplicacion pide y escribe lo que muestra cada pantalla. Se corre con: mvn -B test -Dtest=IniciaUnoTaxi
 */
@RunWith(RobolectricTestRunner.class)
public class IniciaUnoTaxi {

    @Test
    public void arranca() throws Exception {
        System.out.println("Servidor: " + Entorno.SERVIDOR);
        Entorno.permisos(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        Entorno.instalaPlayServices();
        // setup() drives the activity through create, start and resume, so its views exist before
        // the first print.
        Activity pantalla = Robolectric.buildActivity(Bienvenido.class).setup().get();
        while (pantalla != null) {
            muestra(pantalla);
            pantalla = siguiente(pantalla);
        }
    }

    /** Hace de sistema: corre los servicios pedidos y abre la siguiente actividad que se pida. */
    @SuppressWarnings("unchecked")
    private Activity siguiente(Activity actual) throws Exception {
        ShadowApplication sistema = shadowOf(Entorno.app());
        // 50 rounds of 100 ms give each screen up to 5 simulated seconds. If nothing has opened by
        // then, null is returned and the loop in arranca ends.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent servicio;
            // Queued services are drained on every round. Those that are not IntentService
            // subclasses are removed from the queue but never run.
            while ((servicio = sistema.getNextStartedService()) != null) {
                Class<?> clase = Class.forName(servicio.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(clase)) {
                    Robolectric.buildIntentService((Class<IntentService>) clase, servicio).handleIntent();
                }
            }
            // An intent with no component is consumed here and skipped, so the wait goes on for a
            // later explicit one.
            Intent pedida = shadowOf(actual).getNextStartedActivity();
            if (pedida != null && pedida.getComponent() != null) {
                return Robolectric.buildActivity((Class<Activity>) Class.forName(pedida.getComponent().getClassName()),
                        pedida).setup().get();
            }
        }
        return null;
    }

    private void muestra(Activity pantalla) {
        System.out.println("== " + pantalla.getClass().getSimpleName());
        textos(pantalla.getWindow().getDecorView());
    }

    private void textos(View vista) {
        // A view that is not VISIBLE hides its whole subtree as well.
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            // Buttons, check boxes and edit fields are TextView subclasses, so they print here
            // too. An empty field prints its hint in brackets, which shows as "[null]" if it has
            // no hint.
            String valor = texto.getText().length() > 0 ? texto.getText().toString() : "[" + texto.getHint() + "]";
            System.out.println("   " + valor);
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
