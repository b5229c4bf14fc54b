/*
 * Runs the passenger's trip under Robolectric against the server that conectorServicePHP talks to.
 * solicita requests a taxi from MapaUsuario_V2, and aviso replays notices by opening
 * DialogOneButton with a BeanMensaje whose index selects the case. Each test then checks the
 * static fields of MapaUsuario_V2, the SharedPreferences, the ViajeEnCurso table and what the
 * server reports. State is shared through statics of MapaUsuario_V2 and MyLocationService, which
 * are reset before each test, and through the local database, which guardaViaje writes and
 * viajeEnCurso reads. Tests that need a trip and a driver call solicita first.
 */
package com.dravimex.unotaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/** El viaje: MapaUsuario_V2, MyLocationService, los avisos de DialogOneButton y DialogMensajes. */
@RunWith(RobolectricTestRunner.class)
public class ViajeTest {

    /**
     * Runs before each test. The fields set here are static, so a trip, driver or timer left by an
     * earlier test would otherwise carry into the next one.
     */
    @Before
    public void prepara() {
        Entorno.permisos(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // sinViajeDelServidorNoGuardaNadaYAvisa clears these to get a request that the server
        // refuses, so the other tests rely on this fixed position being served.
        MyLocationService.lat = "19.4326";
        MyLocationService.lang = "-99.1332";
        MapaUsuario_V2.activity_map = null;
        MapaUsuario_V2.timer = null;
        MapaUsuario_V2.idViaje = "";
        MapaUsuario_V2.idJornada = "";
        MapaUsuario_V2.chofer = "";
        MapaUsuario_V2.datosChofer = "";
    }

    @Test
    public void elMenuAbreCadaPantalla() {
        MapaUsuario_V2 mapa = Robolectric.buildActivity(MapaUsuario_V2.class).setup().get();
        // Each menu id is paired by index with the activity it must start, so both arrays need the
        // same length and order.
        int[] opciones = {R.id.menuHistorial, R.id.menuCupones, R.id.menuCartelera, R.id.menuPerfil,
                R.id.menuRespaldos, R.id.menuMonitoreo, R.id.menuChat, R.id.menuAcercaDe};
        Class<?>[] pantallas = {Historial.class, ListaCupones.class, ListaCartelera.class, MiPerfil.class,
                CopyOfRegistroRespaldo.class, MapaMonitor_v2.class, ChatTaxisActivity.class, AcercaDe.class};
        for (int i = 0; i < opciones.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the activity started by its own click.
            assertTrue(shadowOf(mapa).clickMenuItem(opciones[i]));
            assertEquals(pantallas[i].getName(), shadowOf(mapa).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void solicitarTaxiGuardaElViajeYElChoferQueAsignoElServidor() throws Exception {
        // solicita has already pressed the request button, so the server holds an active trip for
        // the registered user.
        MapaUsuario_V2 mapa = solicita().get();
        conectorServicePHP con = new conectorServicePHP(mapa);
        // The id the server reports as the user's active trip must match both the static field and
        // the copy kept in SharedPreferences "Untx" under "iVjD".
        assertEquals(String.valueOf(con.getidViaje()), MapaUsuario_V2.idViaje);
        assertEquals(MapaUsuario_V2.idViaje, mapa.getSharedPreferences("Untx", Context.MODE_PRIVATE).getString("iVjD", ""));
        // Element 1 of atendidoX is the '/'-joined driver text built by
        // ServidorUnoTaxi.atendidoXChofer, whose field 0 is the jornada and field 1 the driver id;
        // for example "7/12/..." gives idJornada "7" and chofer "12".
        String datos = con.atendidoX(MapaUsuario_V2.idViaje).get(1).toString();
        assertEquals(datos, MapaUsuario_V2.datosChofer);
        assertEquals(datos.split("/")[0], MapaUsuario_V2.idJornada);
        assertEquals(datos.split("/")[1], MapaUsuario_V2.chofer);
        // The local ViajeEnCurso row is read back as id|driver text|status, and an accepted trip
        // is stored with status 2.
        assertEquals(MapaUsuario_V2.idViaje + "|" + datos + "|2", viajeEnCurso());
    }

    @Test
    public void sinViajeDelServidorNoGuardaNadaYAvisa() throws Exception {
        // The test expects the server to assign no trip when there are no coordinates. On that
        // answer nothing may be saved locally, and the dialog must show str_no_se_completo_accion.
        MyLocationService.lat = "";
        MyLocationService.lang = "";
        MapaUsuario_V2 mapa = solicita().get();
        assertEquals("", MapaUsuario_V2.idViaje);
        assertEquals("", mapa.getSharedPreferences("Untx", Context.MODE_PRIVATE).getString("iVjD", ""));
        assertNull(viajeEnCurso());
        assertEquals(mapa.getString(R.string.str_no_se_completo_accion), Entorno.mensaje(Entorno.dialogo()));
    }

    @Test
    public void cancelarViajeAbreLosMotivosYSinViajeActivoNoLosAbre() throws Exception {
        MapaUsuario_V2 mapa = solicita().get();
        String viaje = MapaUsuario_V2.idViaje;
        MapaUsuario_V2.botonCancelaViaje.performClick();
        // The started CancelaServicioMotivos screen carries the cancelled trip's id in the extra
        // "idViajeOtro".
        Intent motivos = shadowOf(mapa).getNextStartedActivity();
        assertEquals(CancelaServicioMotivos.class.getName(), motivos.getComponent().getClassName());
        assertEquals(viaje, motivos.getStringExtra("idViajeOtro"));
        // The server's cancelar sets state 3, which activo() rejects, so ObtenerIdViajeActivo
        // answers 0.
        assertEquals(0, new conectorServicePHP(mapa).getidViaje());

        // With no active trip left, a second click must start no screen, and
        // getNextStartedActivity then gives null.
        MapaUsuario_V2.botonCancelaViaje.performClick();
        assertNull(shadowOf(mapa).getNextStartedActivity());
    }

    @Test
    public void iniciarViajeLoPoneEnTrayecto() throws Exception {
        MapaUsuario_V2 mapa = solicita().get();
        // Starting the trip makes the server's iniciarTrayecto set state 52. VerificaInsertoViaje
        // then answers "TRUE1" with the trip id in respuesta, which the test reads at indices 1
        // and 2 of checkIfInserto's list.
        MapaUsuario_V2.botonIniciaViaje.performClick();
        ArrayList<Object> estado = new conectorServicePHP(mapa).checkIfInserto("19.4326", "-99.1332");
        assertEquals("TRUE1", estado.get(1));
        assertEquals(MapaUsuario_V2.idViaje, estado.get(2).toString());
    }

    @Test
    public void elServicioGuardaLaUbicacionHastaQueLaBanderaLoDetiene() {
        // startCommand(0, 1) delivers the first intent with start id 1; BanderaPosicion false
        // keeps the service listening for fixes.
        ServiceController<MyLocationService> servicio = Robolectric.buildService(MyLocationService.class,
                new Intent().putExtra("BanderaPosicion", false)).create().startCommand(0, 1);
        LocationManager gps = (LocationManager) Entorno.app().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to the registered listeners. Idling the main looper runs
        // any callbacks posted there before the static coordinates are read.
        shadowOf(gps).simulateLocation(ubicacion(19.427, -99.1677, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("19.427", MyLocationService.lat);
        assertEquals("-99.1677", MyLocationService.lang);

        // A new start command with BanderaPosicion true makes the service stop itself. A later fix
        // at another place and time must then leave lat at 19.427.
        servicio.withIntent(new Intent().putExtra("BanderaPosicion", true)).startCommand(0, 2);
        assertTrue(shadowOf(servicio.get()).isStoppedBySelf());
        shadowOf(gps).simulateLocation(ubicacion(19.5, -99.2, 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("19.427", MyLocationService.lat);
    }

    @Test
    public void avisoDeTaxiAceptadoConLaPantallaPrincipalCerradaGuardaElViaje() throws Exception {
        // The main screen is built, used to request a taxi and destroyed, and the local trip row
        // is deleted, so only the dialog can write the row that this test then looks for.
        solicita().pause().stop().destroy();
        new ConexionBD(Entorno.app()).deleteViaje();
        DialogOneButton dialogo = aviso(0, "Un taxi acepto tu viaje");
        // The dialog shows the sender text followed by a newline.
        assertEquals("Un taxi acepto tu viaje\n", texto());
        // The test does not expect the row at once; it waits for it through Entorno.espera.
        Entorno.espera(() -> viajeEnCurso() != null);
        // The connector takes the dialog as its context because the main activity has been
        // destroyed.
        String datos = new conectorServicePHP(dialogo).atendidoX(MapaUsuario_V2.idViaje).get(1).toString();
        assertEquals(MapaUsuario_V2.idViaje + "|" + datos + "|2", viajeEnCurso());
    }

    @Test
    public void avisoDeTaxiEnCaminoMuestraCancelarEIniciarSoloConElViajeAceptado() throws Exception {
        // Notice 0 (accepted) comes before notice 1 (on the way). The second half shows that
        // notice 1 swaps the buttons this way only when the stored status is 2.
        solicita();
        aviso(0, "Un taxi acepto tu viaje");
        aceptar();
        aviso(1, "Tu taxi va en camino");
        aceptar();
        assertEquals(View.INVISIBLE, MapaUsuario_V2.botonSolicita.getVisibility());
        assertEquals(View.VISIBLE, MapaUsuario_V2.botonCancelaViaje.getVisibility());
        assertEquals(View.VISIBLE, MapaUsuario_V2.botonIniciaViaje.getVisibility());

        // The stored status is rewritten to 3 and a fresh screen is built; the same notice must
        // then leave the request button visible and the start button hidden.
        guardaViaje(3);
        Robolectric.buildActivity(MapaUsuario_V2.class).setup();
        aviso(1, "Tu taxi va en camino");
        aceptar();
        assertEquals(View.VISIBLE, MapaUsuario_V2.botonSolicita.getVisibility());
        assertEquals(View.INVISIBLE, MapaUsuario_V2.botonIniciaViaje.getVisibility());
    }

    @Test
    public void avisoDeViajeIniciadoGuardaEstatusTres() throws Exception {
        solicita();
        // With status 2 stored, notice 2 relabels the request button "Terminar Viaje". It later
        // rewrites the row with status 3, which the test waits for.
        guardaViaje(2);
        aviso(2, "Tu viaje inicio");
        assertEquals("Terminar Viaje", MapaUsuario_V2.botonSolicita.getText().toString());
        Entorno.espera(() -> viajeEnCurso() != null && viajeEnCurso().endsWith("|3"));
        assertEquals(MapaUsuario_V2.idViaje + "|" + MapaUsuario_V2.datosChofer + "|3", viajeEnCurso());
    }

    @Test
    public void avisoTresDetieneElTimerDeLaPantallaPrincipal() {
        // java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled,
        // so the exception proves that notice 3 cancelled MapaUsuario_V2.timer.
        MapaUsuario_V2.timer = new Timer();
        aviso(3, "Tu taxi llego");
        assertThrows(IllegalStateException.class, () -> MapaUsuario_V2.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void avisoDeFinDeViajeLoTerminaLimpiaTodoYAbreLaCalificacion() throws Exception {
        solicita();
        ConexionBD bd = new ConexionBD(Entorno.app());
        // Besides the trip with status 3, one chat message and one stored coordinate are added, so
        // the test can check that notice 4 empties all three tables.
        guardaViaje(3);
        ContentValues fila = new ContentValues();
        fila.put("c_mensajes", "Ya voy");
        bd.registrarUsuario("Chat_Pasajero", fila);
        fila = new ContentValues();
        fila.put("locacion", "19.4326,-99.1332");
        bd.registrarUsuario("t_coordenadas", fila);

        DialogOneButton dialogo = aviso(4, "Tu viaje termino");
        // The one-element array lets the lambda given to Entorno.espera store the intent it found,
        // because lambdas may capture only effectively final locals.
        Intent[] servicio = new Intent[1];
        // getNextStartedService removes the intent it returns, so the polling continues until a
        // service start appears.
        Entorno.espera(() -> (servicio[0] = shadowOf(Entorno.app()).getNextStartedService()) != null);
        assertEquals(MyLocationService.class.getName(), servicio[0].getComponent().getClassName());
        // BanderaPosicion true is the flag that, as
        // elServicioGuardaLaUbicacionHastaQueLaBanderaLoDetiene shows, makes the service stop
        // itself.
        assertTrue(servicio[0].getBooleanExtra("BanderaPosicion", false));
        Entorno.fugaSoloSeRegistra();
        // The server must report no active trip for the user, which means notice 4 ended it there
        // as well.
        assertEquals(0, new conectorServicePHP(dialogo).getidViaje());
        // Each of the three tables must have no rows; the table name serves as the assertion
        // message.
        for (String tabla : new String[]{"ViajeEnCurso", "Chat_Pasajero", "t_coordenadas"}) {
            Cursor c = bd.extraerDatosGeneral(tabla, null);
            assertFalse(tabla, c.moveToNext());
            c.close();
        }
        bd.close();
        // The rating screen is started from the dialog only after the dialog is accepted.
        aceptar();
        assertEquals(CalificarServicio.class.getName(),
                shadowOf(dialogo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialogoDeMensajeAgregaElEstatusDelViaje() {
        // DialogMensajes appends " R" and the stored status to its text, so with status 2 "Tu taxi
        // llego" becomes "Tu taxi llego R2".
        guardaViaje(2);
        Intent intent = new Intent(Entorno.app(), DialogMensajes.class).putExtra("KEY", "Tu taxi llego");
        Robolectric.buildActivity(DialogMensajes.class, intent).setup();
        assertEquals("Tu taxi llego R2", texto());
        Entorno.fugaSoloSeRegistra();
    }

    /** Usuario registrado, pantalla principal abierta y taxi solicitado en la Ciudad de Mexico. */
    private ActivityController<MapaUsuario_V2> solicita() throws Exception {
        Entorno.registra();
        ActivityController<MapaUsuario_V2> mapa = Robolectric.buildActivity(MapaUsuario_V2.class).setup();
        // The request goes out with the coordinates set in prepara. The controller is returned so
        // callers can get the activity or drive its lifecycle.
        MapaUsuario_V2.botonSolicita.performClick();
        return mapa;
    }

    /**
     * Builds DialogOneButton from a BeanMensaje passed as the extra "msg". The index selects which
     * notice the dialog handles, and the sender is the text it shows.
     */
    private DialogOneButton aviso(int indice, String texto) {
        BeanMensaje msg = new BeanMensaje();
        msg.setIndice(indice);
        msg.setSender(texto);
        Intent intent = new Intent(Entorno.app(), DialogOneButton.class).putExtra("msg", msg);
        return Robolectric.buildActivity(DialogOneButton.class, intent).setup().get();
    }

    /**
     * Clicks the dialog's accept button, then idles the main looper so any work it posted runs
     * before the caller asserts.
     */
    private void aceptar() {
        Entorno.dialogo().findViewById(R.id.btnAceptarDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String texto() {
        return ((TextView) Entorno.dialogo().findViewById(R.id.txtDialogText)).getText().toString();
    }

    /**
     * Replaces the local trip with one row built from the static trip id, the driver text and the
     * given status. deleteViaje runs first, so viajeEnCurso reads this row.
     */
    private void guardaViaje(int estatus) {
        ConexionBD bd = new ConexionBD(Entorno.app());
        bd.deleteViaje();
        ContentValues viaje = new ContentValues();
        viaje.put("IdServicio", MapaUsuario_V2.idViaje);
        viaje.put("DatosViaje", MapaUsuario_V2.datosChofer);
        viaje.put("estatusViaje", estatus);
        bd.registrarUsuario("ViajeEnCurso", viaje);
        bd.close();
    }

    /** "IdServicio|DatosViaje|estatusViaje" del viaje guardado, o null. */
    private String viajeEnCurso() {
        ConexionBD bd = new ConexionBD(Entorno.app());
        Cursor c = bd.extraerDatosGeneral("ViajeEnCurso", new String[]{"IdServicio", "DatosViaje", "estatusViaje"});
        // Only the first row counts. Id and status are read as integers and the driver text as a
        // string, then joined with '|', for example "1001|7/12/...|2".
        String viaje = c.moveToNext() ? c.getInt(0) + "|" + c.getString(1) + "|" + c.getInt(2) : null;
        c.close();
        bd.close();
        return viaje;
    }

    /**
     * Builds a GPS fix at the given place, with an elapsed-realtime timestamp of segundo seconds.
     */
    private static Location ubicacion(double lat, double lang, int segundo) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lang);
        // The long literal keeps the product in 64 bits: 10 seconds is 10,000,000,000 ns, which is
        // beyond int's maximum of 2,147,483,647.
        l.setElapsedRealtimeNanos(segundo * 1000000000L);
        return l;
    }
}
