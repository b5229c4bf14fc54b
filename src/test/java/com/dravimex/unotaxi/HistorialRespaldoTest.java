/*
 * Exercises trip history, the route maps, taxi information, the monitoring map and backup contacts
 * under Robolectric, mostly against the local server that Entorno starts. The viaje helper builds
 * trips on that server through the connector in a fixed order: request, start, position updates,
 * and an optional finish. Tests then open a screen and wait with Entorno.espera until a background
 * load fills its list or map. Several tests reset Entorno.redEnHiloPrincipal just before opening a
 * screen and assert it is still 0, which shows the network calls ran off the main thread. The
 * static monitor Timer is cancelled after every test, and the nested Agenda provider serves
 * contacts under the contacts authority.
 */
package com.dravimex.unotaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.conectorServicePHP;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** Historial, mapas de viaje, datos del taxi, monitoreo y contactos de respaldo. */
@RunWith(RobolectricTestRunner.class)
public class HistorialRespaldoTest {

    /** Ruta que pasa dos veces por el mismo punto. */
    private static final String[] RUTA = {"19.4326,-99.1332", "19.434,-99.135", "19.436,-99.137", "19.434,-99.135",
            "19.438,-99.14"};
    /**
     * Slash-separated driver record: index 2 is the plates, 3 to 5 the car, 7 the driver's name
     * and 8 the phone, as the assertions below read them.
     */
    private static final String CHOFER = "501/11/A12-BCD/Nissan/Tsuru 2015/Rosa con blanco/T-0145/Juan Hernández Ruiz"
            + "/5540001111/CDMX-A1234567/19.436/-99.139";

    @Before
    public void prepara() {
        // Every test starts with location, contacts and account permissions granted; tests that
        // need a denial revoke them with denyPermissions.
        Entorno.permisos(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void detieneMonitoreo() {
        // MapaMonitor_v2 keeps its Timer in a static field, so without this cancel a timer from
        // one test would keep firing into the next; a null field is skipped.
        Timer timer = ReflectionHelpers.getStaticField(MapaMonitor_v2.class, "timerMonitor");
        if (timer != null) {
            timer.cancel();
        }
    }

    @Test
    public void historialMuestraYoEnLosPropiosYElNombreDeQuienMeTieneDeRespaldo() throws Exception {
        // The order matters: the first user adds miTelefono as a backup before its trip, and the
        // second user then registers with miTelefono, so the history holds one own trip and one
        // trip from the person who lists this user as backup.
        String miTelefono = Entorno.telefonoNuevo();
        Entorno.registra("Paola Ríos", Entorno.telefonoNuevo());
        new conectorServicePHP(Entorno.app()).insertaMonitor(miTelefono, "ABCD");
        String suyo = viaje(true, RUTA[0], RUTA[1]);
        Entorno.registra("Pasajero Prueba", miTelefono);
        viaje(true, RUTA[2], RUTA[3]);

        Entorno.redEnHiloPrincipal.set(0);
        Historial historial = Robolectric.buildActivity(Historial.class).setup().get();
        ListView lista = (ListView) historial.findViewById(R.id.lstHistorial);
        Entorno.espera(() -> lista.getAdapter().getCount() > 0);
        // The history load opened no connection from the main thread.
        assertEquals(0, Entorno.redEnHiloPrincipal.get());
        assertEquals(2, lista.getAdapter().getCount());
        // Own trips are labelled YO; trim removes any padding around the label.
        assertEquals("YO", ((BeanContactos) lista.getItemAtPosition(0)).getNombre().trim());
        BeanContactos fila = (BeanContactos) lista.getItemAtPosition(1);
        assertEquals("Paola Ríos", fila.getNombre());

        shadowOf(lista).performItemClick(1);
        Intent mapa = shadowOf(historial).getNextStartedActivity();
        assertEquals(MapaHistorial.class.getName(), mapa.getComponent().getClassName());
        assertEquals(suyo, mapa.getStringExtra("id"));
        // The description is the row's name, then " el ", then a second space, then the row's
        // telefono field.
        assertEquals("Paola Ríos el  " + fila.getTelefono(), mapa.getStringExtra("descripcion"));
    }

    @Test
    public void historialSinViajesLoAvisaYAceptarCierra() throws Exception {
        Entorno.registra();
        Historial historial = Robolectric.buildActivity(Historial.class).setup().get();
        // The empty-history alert is awaited because the history is fetched in the background.
        Entorno.espera(() -> Entorno.dialogo() != null);
        assertEquals(historial.getString(R.string.no_tiene_viajes), Entorno.mensaje(Entorno.dialogo()));
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        // Accepting the alert finishes the screen.
        assertTrue(historial.isFinishing());
    }

    @Test
    public void mapaHistorialDibujaLaRutaSinRepetirPuntosYAbreLosDatosDelChofer() throws Exception {
        Entorno.registra();
        String id = viaje(true, RUTA);
        // atendidoX returns at index 1 the driver record for the trip, in the same slash format as
        // CHOFER.
        String chofer = new conectorServicePHP(Entorno.app()).atendidoX(id).get(1).toString();
        Intent intent = new Intent(Entorno.app(), MapaHistorial.class).putExtra("descripcion", "YO  el  hoy")
                .putExtra("id", id);
        Entorno.redEnHiloPrincipal.set(0);
        MapaHistorial mapa = Robolectric.buildActivity(MapaHistorial.class, intent).setup().get();
        revisaRuta(mapa, chofer);

        mapa.findViewById(R.id.txtDatosH).performClick();
        Intent informacion = shadowOf(mapa).getNextStartedActivity();
        assertEquals(InformacionTaxi.class.getName(), informacion.getComponent().getClassName());
        // Tapping the driver text passes the whole driver record as the idViaje extra.
        assertEquals(chofer, informacion.getStringExtra("idViaje"));
        // The home action finishes the map screen.
        shadowOf(mapa).clickMenuItem(android.R.id.home);
        assertTrue(mapa.isFinishing());
    }

    @Test
    public void mapaSinBotonDeRegresoTambienDibujaLaRutaYElChofer() throws Exception {
        Entorno.registra();
        String id = viaje(true, RUTA);
        String chofer = new conectorServicePHP(Entorno.app()).atendidoX(id).get(1).toString();
        Intent intent = new Intent(Entorno.app(), Mapa.class).putExtra("descripcion", "YO  el  hoy").putExtra("id", id);
        Entorno.redEnHiloPrincipal.set(0);
        // Mapa must draw the same route and driver text as MapaHistorial.
        revisaRuta(Robolectric.buildActivity(Mapa.class, intent).setup().get(), chofer);
    }

    @Test
    public void unaEntradaIncompletaDelHistorialNoDescartaLasDemas() throws Exception {
        // Port 0 asks for a free port; this server replaces the passenger endpoint for this test
        // only.
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", ex -> {
            // "ayer/Beto/7" has three fields and "hoy/Ana/7/42" has four, so the first entry is
            // the incomplete one.
            byte[] cuerpo = "{\"Respuesta\":{\"parametros\":{\"lista\":[\"ayer/Beto/7\",\"hoy/Ana/7/42\"]}}}"
                    .getBytes("UTF-8");
            ex.sendResponseHeaders(200, cuerpo.length);
            ex.getResponseBody().write(cuerpo);
            ex.close();
        });
        servidor.start();
        String pasajero = Entorno.direccion("DIRECCION",
                "http://127.0.0.1:" + servidor.getAddress().getPort() + "/Pasajero.php");
        try {
            Historial historial = Robolectric.buildActivity(Historial.class).setup().get();
            ListView lista = (ListView) historial.findViewById(R.id.lstHistorial);
            Entorno.espera(() -> lista.getAdapter().getCount() > 0);
            // Only the four-field entry is listed; dropping the short entry does not drop the
            // rest.
            assertEquals(1, lista.getAdapter().getCount());
            assertEquals("Ana", ((BeanContactos) lista.getItemAtPosition(0)).getNombre());
            shadowOf(lista).performItemClick(0);
            // The fourth field of the entry, 42, becomes the trip id passed to the map.
            assertEquals("42", shadowOf(historial).getNextStartedActivity().getStringExtra("id"));
        } finally {
            Entorno.direccion("DIRECCION", pasajero);
            // The address is restored before the server stops, so later tests go back to the
            // shared server.
            servidor.stop(0);
        }
    }

    @Test
    public void informacionTaxiMuestraChoferPlacasAutoYTelefono() {
        Intent intent = new Intent(Entorno.app(), InformacionTaxi.class).putExtra("idViaje", CHOFER).putExtra("x", "0");
        InformacionTaxi informacion = Robolectric.buildActivity(InformacionTaxi.class, intent).setup().get();
        assertEquals("Juan Hernández Ruiz", texto(informacion, R.id.txtNombreChofer));
        assertEquals("Placas: A12-BCD\nTaxi: Nissan Tsuru 2015, Rosa con blanco\nTeléfono: 5540001111",
                texto(informacion, R.id.txtDatosTaxi));
    }

    @Test
    public void monitorMuestraEnTrayectoElViajeDeQuienMeTieneDeRespaldo() throws Exception {
        String miTelefono = Entorno.telefonoNuevo();
        Entorno.registra("Paola Ríos", Entorno.telefonoNuevo());
        conectorServicePHP con = new conectorServicePHP(Entorno.app());
        con.insertaMonitor(miTelefono, "ABCD");
        // The trip is not finished, so it stays in progress.
        String id = viaje(false, RUTA[0], RUTA[1]);
        Entorno.registra("Pasajero Prueba", miTelefono);
        try {
            MapaMonitor_v2 monitor = Robolectric.buildActivity(MapaMonitor_v2.class).setup().get();
            GoogleMap mapa = mapa(monitor, R.id.mapaMonitor);
            // Markers arrive from a background query, so the test waits until the first one
            // appears.
            Entorno.espera(() -> !mapa.getMarkers().isEmpty());
            assertEquals(1, mapa.getMarkers().size());
            Marker marcador = mapa.getMarkers().get(0);
            assertEquals("Paola Ríos", marcador.getTitle());
            assertEquals("En trayecto", marcador.getSnippet());
            // The marker sits at the last reported point: the trip started at RUTA[0] and got one
            // update, to RUTA[1].
            assertEquals(punto(RUTA[1]), marcador.getPosition());
        } finally {
            // Finishing the trip even when an assertion fails keeps it from showing as active in
            // later monitor tests.
            con.finTrayecto(id, "0", "19.44", "-99.14", "ABCD");
        }
    }

    @Test
    public void monitorSinViajesAvisaQueNoHayActividadYAceptarCierra() throws Exception {
        Entorno.registra();
        MapaMonitor_v2 monitor = Robolectric.buildActivity(MapaMonitor_v2.class).setup().get();
        // ProgressDialog extends AlertDialog, so the wait skips it to reach the message alert.
        Entorno.espera(() -> Entorno.dialogo() != null && !(Entorno.dialogo() instanceof ProgressDialog));
        assertEquals(monitor.getString(R.string.sin_actividad_monitoreo), Entorno.mensaje(Entorno.dialogo()));
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertTrue(monitor.isFinishing());
        // Even after an empty result the map carries no markers.
        assertTrue(mapa(monitor, R.id.mapaMonitor).getMarkers().isEmpty());
    }

    @Test
    public void respaldosSeMuestranConSuContactoYBorrarQuitaElElegidoYRecarga() throws Exception {
        String alicia = Entorno.telefonoNuevo(), beto = Entorno.telefonoNuevo(), sinContacto = Entorno.telefonoNuevo();
        Entorno.registra();
        conectorServicePHP con = new conectorServicePHP(Entorno.app());
        // Backups go to the server in the order Beto, the number with no contact, then Alicia.
        for (String telefono : new String[]{beto, sinContacto, alicia}) {
            con.insertaMonitor(telefono, "ABCD");
        }
        // Registers Agenda as the provider for ContactsContract.AUTHORITY, so the screen's contact
        // queries reach it.
        Agenda agenda = Robolectric.setupContentProvider(Agenda.class, ContactsContract.AUTHORITY);
        // Beto's contact number is stored with a +52 1 prefix, spaces and a dash, yet his row
        // shows the plain ten digits, so the match ignores that formatting.
        agenda.agrega("Beto Lara", "+52 1 " + beto.substring(0, 2) + " " + beto.substring(2, 6) + "-" + beto.substring(6));
        agenda.agrega("Alicia Mora", alicia);
        // Carlos is a contact but not a backup, and sinContacto is a backup with no contact;
        // neither is listed.
        agenda.agrega("Carlos Gil", Entorno.telefonoNuevo());

        CopyOfRegistroRespaldo respaldos = abreRespaldos(new Intent(Entorno.app(), CopyOfRegistroRespaldo.class));
        ListView lista = (ListView) respaldos.findViewById(R.id.gridView2);
        // Alicia is listed before Beto, although both the server and the contacts list hold Beto
        // first.
        assertEquals(Arrays.asList("Alicia Mora " + alicia, "Beto Lara " + beto), filas(lista));
        // Delete stays disabled until a row is selected.
        assertFalse(respaldos.findViewById(R.id.btnBorrar).isEnabled());
        shadowOf(lista).performItemClick(1);
        assertTrue(respaldos.findViewById(R.id.btnBorrar).isEnabled());
        respaldos.findViewById(R.id.btnBorrar).performClick();
        assertFalse(respaldosEnServidor().contains(beto));
        assertTrue(respaldosEnServidor().contains(alicia));

        // After deleting, the screen starts itself again; the recorded intent is built to check
        // the reloaded list.
        Intent recarga = shadowOf(respaldos).getNextStartedActivity();
        assertEquals(CopyOfRegistroRespaldo.class.getName(), recarga.getComponent().getClassName());
        respaldos = abreRespaldos(recarga);
        assertEquals(Arrays.asList("Alicia Mora " + alicia), filas((ListView) respaldos.findViewById(R.id.gridView2)));
        // The floating button opens the screen for adding a backup.
        respaldos.findViewById(R.id.fab).performClick();
        assertEquals(RegistroRespaldo.class.getName(),
                shadowOf(respaldos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sinRespaldosLoAvisaYOfreceAgregarlos() throws Exception {
        Entorno.registra();
        CopyOfRegistroRespaldo respaldos = Robolectric.buildActivity(CopyOfRegistroRespaldo.class).setup().get();
        Entorno.espera(() -> Entorno.dialogo() != null && !(Entorno.dialogo() instanceof ProgressDialog));
        assertEquals(respaldos.getString(R.string.no_tiene_respaldos), Entorno.mensaje(Entorno.dialogo()));
        // Accepting the no-backups alert opens the registration screen.
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RegistroRespaldo.class.getName(),
                shadowOf(respaldos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sinPermisoDeContactosLoPideYSiLoNieganAvisaYCierra() {
        String[] permisos = {Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS};
        shadowOf(Entorno.app()).denyPermissions(permisos);
        CopyOfRegistroRespaldo respaldos = Robolectric.buildActivity(CopyOfRegistroRespaldo.class).setup().get();
        // Robolectric records the request without answering it, so the denial is delivered by
        // calling onRequestPermissionsResult directly with request code 1.
        assertNotNull(shadowOf(respaldos).getLastRequestedPermission());
        respaldos.onRequestPermissionsResult(1, permisos,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(respaldos.getString(R.string.without_contacts_permission), Entorno.mensaje(Entorno.dialogo()));
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        // After a denial the alert's positive button finishes the screen.
        assertTrue(respaldos.isFinishing());
    }

    @Test
    public void unTelefonoDeDiezDigitosSeAgregaComoRespaldoYRegresaALaLista() throws Exception {
        Entorno.registra();
        String telefono = Entorno.telefonoNuevo();
        RegistroRespaldo registro = registraRespaldo(telefono);
        assertEquals(CopyOfRegistroRespaldo.class.getName(),
                shadowOf(registro).getNextStartedActivity().getComponent().getClassName());
        // A successful add returns to the list screen and finishes this one.
        assertTrue(registro.isFinishing());
        assertTrue(respaldosEnServidor().contains(telefono));
    }

    @Test
    public void unTelefonoMalFormadoNoSeEnviaYUnoRepetidoSeRechaza() throws Exception {
        Entorno.registra();
        String repetido = Entorno.telefonoNuevo(), otro = Entorno.telefonoNuevo();
        new conectorServicePHP(Entorno.app()).insertaMonitor(repetido, "ABCD");

        // A leading 1 makes eleven digits, which is rejected locally with the literal message, and
        // nothing is sent.
        RegistroRespaldo registro = registraRespaldo("1" + otro);
        assertEquals("numero de 10 digitos", Entorno.mensaje(Entorno.dialogo()));
        assertFalse(respaldosEnServidor().contains(otro));

        registro = registraRespaldo(repetido);
        // A number already stored is refused by the server, so the screen shows
        // str_no_se_completo_accion, starts nothing and stays open.
        assertEquals(registro.getString(R.string.str_no_se_completo_accion), Entorno.mensaje(Entorno.dialogo()));
        assertNull(shadowOf(registro).getNextStartedActivity());
        assertFalse(registro.isFinishing());
    }

    @Test
    public void elFiltroDejaLosQueEmpiezanConElTextoSinImportarMayusculas() throws Exception {
        AdaptadorContactos adaptador = adaptador("Ana Ruiz", "alberto Gil", "Beto Lara", "Lana Díaz");
        // Matching is by prefix and ignores case: "al" keeps only "alberto Gil", not "Lana Díaz",
        // which merely contains it.
        assertEquals(Arrays.asList("alberto Gil"), filtra(adaptador, "al"));
        // "a" keeps the names starting with a or A in their original order and leaves out "Lana
        // Díaz".
        assertEquals(Arrays.asList("Ana Ruiz", "alberto Gil"), filtra(adaptador, "a"));
        // An empty filter keeps every name.
        assertEquals(Arrays.asList("Ana Ruiz", "alberto Gil", "Beto Lara", "Lana Díaz"), filtra(adaptador, ""));
        // "z" keeps nothing, although "Díaz" contains a z, because only prefixes count.
        assertEquals(new ArrayList<String>(), filtra(adaptador, "z"));
    }

    @Test
    public void monitorSinPermisoDeUbicacionTambienConsultaLosViajes() throws Exception {
        shadowOf(Entorno.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Entorno.registra();
        MapaMonitor_v2 monitor = Robolectric.buildActivity(MapaMonitor_v2.class).setup().get();
        // Without location permission the map's my-location layer stays off, but trips are still
        // queried.
        assertFalse(mapa(monitor, R.id.mapaMonitor).isMyLocationEnabled());
        Entorno.espera(() -> Entorno.dialogo() != null && !(Entorno.dialogo() instanceof ProgressDialog));
        assertEquals(monitor.getString(R.string.sin_actividad_monitoreo), Entorno.mensaje(Entorno.dialogo()));
    }

    @Test
    public void alCerrarElMonitorSuTimerQuedaCancelado() {
        Robolectric.buildActivity(MapaMonitor_v2.class).setup().destroy();
        Timer timer = ReflectionHelpers.getStaticField(MapaMonitor_v2.class, "timerMonitor");
        try {
            // A cancelled Timer throws IllegalStateException on schedule, so reaching fail means
            // destroy left the timer running.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            fail("El timer sigue activo");
        } catch (IllegalStateException cancelado) {
        }
    }

    @Test
    public void sinConexionLosRespaldosMuestranElFallo() throws Exception {
        Entorno.registra();
        String direccion = Entorno.direccion("DIRECCION", "http://127.0.0.1:9/Pasajero.php");
        try {
            CopyOfRegistroRespaldo respaldos = abreRespaldos(new Intent(Entorno.app(), CopyOfRegistroRespaldo.class));
            // Reads the second dialog shown rather than the latest; its message must start with
            // fallo_conexion followed by a parenthesised code.
            assertTrue(Entorno.mensaje((AlertDialog) ShadowDialog.getShownDialogs().get(1))
                    .startsWith(respaldos.getString(R.string.fallo_conexion) + " (6:08:"));
        } finally {
            Entorno.direccion("DIRECCION", direccion);
        }
    }

    @Test
    public void sinPermisoDeContactosLoPideAunqueTengaElDeCuentas() {
        shadowOf(Entorno.app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        CopyOfRegistroRespaldo respaldos = Robolectric.buildActivity(CopyOfRegistroRespaldo.class).setup().get();
        // Holding GET_ACCOUNTS alone is not enough; the screen still asks for contacts.
        assertNotNull(shadowOf(respaldos).getLastRequestedPermission());
    }

    /** Pide un taxi en el primer punto, inicia ahi el trayecto, reporta los demas y, si termina, lo cierra en el ultimo. */
    private String viaje(boolean termina, String... puntos) throws Exception {
        conectorServicePHP con = new conectorServicePHP(Entorno.app());
        // Points are "lat,lng" strings; the trip is requested and started at the first point.
        String[] inicio = puntos[0].split(",");
        String id = con.solicitarTaxis("ABCD", inicio[0], inicio[1], "Centro", "0", "5", "90", "0", "1", "1", inicio[0],
                inicio[1]).get(1).toString();
        con.iniciaTrayecto(id, inicio[0], inicio[1]);
        for (int i = 1; i < puntos.length; i++) {
            String[] p = puntos[i].split(",");
            // When termina is true the last point closes the trip instead of being sent as a
            // position update.
            if (termina && i == puntos.length - 1) {
                con.finTrayecto(id, "0", p[0], p[1], "ABCD");
            } else {
                con.actualizaVerificacion(p[0], p[1], "");
            }
        }
        return id;
    }

    private void revisaRuta(AppCompatActivity pantalla, String chofer) throws Exception {
        GoogleMap mapa = mapa(pantalla, R.id.mapaExtra);
        // The route markers and the driver text arrive from separate loads, so the test waits for
        // both.
        Entorno.espera(() -> mapa.getMarkers().size() == 2 && !texto(pantalla, R.id.txtDatosH).isEmpty());
        // Relies on the caller resetting the counter just before building the screen.
        assertEquals(0, Entorno.redEnHiloPrincipal.get());
        assertEquals("YO  el  hoy", texto(pantalla, R.id.txtViajeH));
        assertEquals(1, mapa.getPolylines().size());
        // RUTA visits 19.434,-99.135 twice, at indices 1 and 3; the line keeps it once and ends at
        // RUTA[4], four points in all.
        assertEquals(Arrays.asList(punto(RUTA[0]), punto(RUTA[1]), punto(RUTA[2]), punto(RUTA[4])),
                mapa.getPolylines().get(0).getPoints());
        List<String> marcadores = new ArrayList<>();
        for (Marker m : mapa.getMarkers()) {
            marcadores.add(m.getTitle() + " " + m.getPosition());
        }
        // Exactly two markers exist, start at RUTA[0] and end at RUTA[4], in that order.
        assertEquals(Arrays.asList("Inicio Viaje " + punto(RUTA[0]), "Fin Viaje " + punto(RUTA[4])), marcadores);
        // The driver text is field 7 of the record, then str_datosChofer on a new line.
        assertEquals(chofer.split("/")[7] + "\n" + pantalla.getString(R.string.str_datosChofer),
                texto(pantalla, R.id.txtDatosH));
    }

    private static GoogleMap mapa(AppCompatActivity pantalla, int id) {
        return ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    private static LatLng punto(String punto) {
        String[] p = punto.split(",");
        return new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
    }

    private static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    private static CopyOfRegistroRespaldo abreRespaldos(Intent intent) throws Exception {
        CopyOfRegistroRespaldo respaldos = Robolectric.buildActivity(CopyOfRegistroRespaldo.class, intent).setup().get();
        ListView lista = (ListView) respaldos.findViewById(R.id.gridView2);
        // A non-null adapter shows the backup load has finished.
        Entorno.espera(() -> lista.getAdapter() != null);
        return respaldos;
    }

    private static List<String> filas(ListView lista) {
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            BeanContactos contacto = (BeanContactos) lista.getItemAtPosition(i);
            filas.add(contacto.getNombre() + " " + contacto.getTelefono());
        }
        return filas;
    }

    private static String respaldosEnServidor() throws Exception {
        // Index 1 of contactosPasajero is a JSON object; its lista array is turned into text, so
        // callers check it with String.contains.
        return ((JSONObject) new conectorServicePHP(Entorno.app()).contactosPasajero().get(1)).getJSONArray("lista")
                .toString();
    }

    private static RegistroRespaldo registraRespaldo(String telefono) {
        // The screen is opened with an empty contactos extra.
        Intent intent = new Intent(Entorno.app(), RegistroRespaldo.class).putExtra("contactos", "");
        RegistroRespaldo registro = Robolectric.buildActivity(RegistroRespaldo.class, intent).setup().get();
        ((EditText) registro.findViewById(R.id.txtTelefonoRespaldo)).setText(telefono);
        registro.findViewById(R.id.btnAgregarRespaldo).performClick();
        return registro;
    }

    private static AdaptadorContactos adaptador(String... nombres) {
        List<BeanContactos> contactos = new ArrayList<>();
        for (String nombre : nombres) {
            // Every contact gets the same phone, so only names decide what the filter keeps.
            contactos.add(new BeanContactos(nombre, "5512345678", R.mipmap.ic_taxi));
        }
        return new AdaptadorContactos(contactos, Entorno.app());
    }

    private static List<String> filtra(AdaptadorContactos adaptador, String texto) throws Exception {
        boolean[] listo = {false};
        // Filtering finishes later on the main thread; the listener sets the flag that espera
        // waits on before the adapter is read.
        adaptador.getFilter().filter(texto, cuantos -> listo[0] = true);
        Entorno.espera(() -> listo[0]);
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < adaptador.getCount(); i++) {
            nombres.add(adaptador.getItem(i).getNombre());
        }
        return nombres;
    }

    /** Agenda del telefono: contactos con un numero cada uno. */
    public static class Agenda extends ContentProvider {
        /**
         * Each entry is {id, name, number}, with ids counting up from 1 in the order added.
         */
        private final List<String[]> contactos = new ArrayList<>();

        void agrega(String nombre, String numero) {
            contactos.add(new String[]{String.valueOf(contactos.size() + 1), nombre, numero});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
            // Queries on Phone.CONTENT_URI return the number of the contact whose id equals the
            // first selection argument; any other URI lists every contact with HAS_PHONE_NUMBER
            // set to 1.
            boolean numeros = uri.equals(Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(numeros ? new String[]{Phone.CONTACT_ID, Phone.NUMBER}
                    : new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            for (String[] c : contactos) {
                if (!numeros) {
                    cursor.addRow(new Object[]{c[0], c[1], "1"});
                } else if (c[0].equals(argumentos[0])) {
                    cursor.addRow(new Object[]{c[0], c[2]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored: insert returns null, and delete and update report no rows changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String seleccion, String[] argumentos) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
            return 0;
        }
    }
}
