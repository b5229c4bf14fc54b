package com.dravimex.unotaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.StrictMode;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lo que pone el telefono del usuario en las pruebas: el servidor sustituto en 127.0.0.1 (antes de que
 * conectorServicePHP lea su direccion), permisos, Google Play services y un usuario registrado.
 */
final class Entorno {

    static final String SERVIDOR = servidor.ServidorUnoTaxi.iniciar();
    private static int telefonos = 0;
    /** Peticiones al servidor hechas desde el hilo principal, que en el telefono bloquean la pantalla. */
    static final AtomicInteger redEnHiloPrincipal = new AtomicInteger();

    static {
        // Every connection that asks the default ProxySelector passes through select. That makes
        // it a counter of requests made on the main looper's thread. Returning NO_PROXY sends
        // those requests straight to the server.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    redEnHiloPrincipal.incrementAndGet();
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            // A failed connection is left to the caller to report; nothing is retried here.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private Entorno() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void permisos(String... permisos) {
        shadowOf(app()).grantPermissions(permisos);
    }

    static void instalaPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Un telefono de 10 digitos que ninguna otra prueba usa. */
    static synchronized String telefonoNuevo() {
        // This is synchronized because the counter is shared. The first call gives "5570000001".
        // The result stays at 10 digits while fewer than 30000000 numbers have been handed out.
        return "55" + String.format("%08d", 70000000 + ++telefonos);
    }

    /** Registra al usuario en el servidor como lo hace la app y lo guarda en la base local. */
    static int registra(String nombre, String telefono) throws Exception {
        conectorServicePHP con = new conectorServicePHP(app());
        con.insertUser(nombre, telefono, "1", "QWER", "", "token", "marca", "modelo", "operador", "Android", "1.0",
                "spPasajeroINSERT_iOS_Mensajero01", "19.4326", "-99.1332");
        // This runs after insertUser, the same order the app uses. Element 1 of the result is
        // taken as the user id, and the cast throws if it is not an Integer.
        ArrayList<Object> r = con.verificaCodigo(nombre, telefono, "1", "QWER", "token", "marca", "modelo", "operador",
                "Android", "1.0");
        int id = (Integer) r.get(1);
        ConexionBD bd = new ConexionBD(app());
        ContentValues usuario = new ContentValues();
        usuario.put("ID", id);
        usuario.put("Usuario", nombre);
        // The local row is what makes the activities act as this user. A later registra call
        // replaces who the test is acting as.
        bd.registrarUsuario("usuarios", usuario);
        bd.close();
        return id;
    }

    static int registra() throws Exception {
        return registra("Pasajero Prueba", telefonoNuevo());
    }

    /** Corre el hilo principal hasta que se cumpla la condicion (tareas en segundo plano y timers incluidos). */
    static void espera(Callable<Boolean> condicion) throws Exception {
        // The limit is 20 seconds of real time, because background threads run on the wall clock,
        // not on the paused looper.
        long limite = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idle(), so anything those threads posted back has
            // already run.
            if (condicion.call()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                fail("La condicion no se cumplio a tiempo");
            }
            // This short sleep lets background threads make progress before the next idle().
            Thread.sleep(20);
        }
    }

    static AlertDialog dialogo() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Pulsa un boton del ultimo dialogo; el dialogo entrega la pulsacion por el hilo principal. */
    static void pulsa(int boton) {
        dialogo().getButton(boton).performClick();
        // Without this idle() the click handler has not run yet when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String mensaje(AlertDialog dialogo) {
        return shadowOf(dialogo).getMessage().toString();
    }

    /** Una fuga que StrictMode detecte se registra en el log y no termina la app. */
    static void fugaSoloSeRegistra() {
        // This reads the private "mask" field of the VmPolicy by reflection, so it depends on that
        // framework field name.
        int mascara = ReflectionHelpers.getField(StrictMode.getVmPolicy(), "mask");
        assertEquals(0, mascara & StrictMode.PENALTY_DEATH);
    }

    /** Cambia una direccion de conectorServicePHP y devuelve la anterior para restaurarla. */
    static String direccion(String campo, String valor) {
        // The old value is read before it is overwritten, so callers can put it back in a finally
        // block.
        String anterior = ReflectionHelpers.getStaticField(conectorServicePHP.class, campo);
        ReflectionHelpers.setStaticField(conectorServicePHP.class, campo, valor);
        return anterior;
    }
}
