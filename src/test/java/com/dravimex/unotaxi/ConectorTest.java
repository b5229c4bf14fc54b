/*
 * Tests conectorServicePHP directly against the server Entorno starts. They cover a full trip from
 * request to coupon payment, cancellation, passenger data and settings, and the error and fallback
 * paths. Server addresses are static fields of the connector, changed by reflection through fija,
 * which remembers each field's first value; restauraDirecciones puts those values back after every
 * test. Each call returns a list whose element 0 is a status such as "TRUE", "TimeOut" or
 * "SERVER_ERROR", followed by its data.
 */
package com.dravimex.unotaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravimex.unotaxi.utilerias.DataHelper;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;
import com.google.android.gms.maps.model.LatLng;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** conectorServicePHP: las llamadas de viaje que solo usa la pantalla principal y los caminos de error de todas. */
@RunWith(RobolectricTestRunner.class)
public class ConectorTest {

    private static final String LAT = "19.4326", LANG = "-99.1332";
    /**
     * Original value per field name, filled only the first time a field is changed in a test.
     */
    private final Map<String, Object> direcciones = new HashMap<>();
    private conectorServicePHP con;

    @Before
    public void prepara() {
        // Entorno arranca el servidor antes de que conectorServicePHP lea su direccion
        Application app = Entorno.app();
        con = new conectorServicePHP(app);
    }

    @After
    public void restauraDirecciones() throws Exception {
        // The fields are static, so they are set with a null receiver.
        for (Map.Entry<String, Object> d : direcciones.entrySet()) {
            campo(d.getKey()).set(null, d.getValue());
        }
    }

    @Test
    public void viajeDeLaSolicitudAlFinPagadoConCupon() throws Exception {
        Entorno.registra();
        // With no trip open, the second element is "FALSE".
        assertEquals(Arrays.asList("TRUE", "FALSE"), con.checkIfInserto(LAT, LANG));
        assertFalse(con.checkIfAcepto(""));
        Entorno.fugaSoloSeRegistra();

        List<LatLng> antes = taxisEnMapa();
        String idViaje = solicita();
        assertNotEquals("0", idViaje);
        // Requesting again while a trip is open returns the same id.
        assertEquals(idViaje, solicita());
        // The driver data is slash-separated; fields 10 and 11 are read as the taxi's latitude and
        // longitude, and field 0 is later passed as the shift id.
        String[] chofer = ((String) con.atendidoX(idViaje).get(1)).split("/");
        LatLng taxi = new LatLng(Double.parseDouble(chofer[10]), Double.parseDouble(chofer[11]));
        List<LatLng> despues = taxisEnMapa();
        assertFalse(despues.contains(taxi));
        // The map count drops by one only if the assigned taxi was listed before the request.
        assertEquals(antes.size() - (antes.contains(taxi) ? 1 : 0), despues.size());
        assertEquals(Arrays.asList("TRUE", despues.size()), con.lanzaViajeDirecto(idViaje, "1", "9", LAT, LANG));
        assertTrue(con.checkIfAcepto(idViaje));
        // With the trip accepted, the third element is the trip id as an Integer.
        assertEquals(Arrays.asList("TRUE", "TRUE", Integer.valueOf(idViaje)), con.checkIfInserto(LAT, LANG));

        ArrayList<Object> espera = null;
        int faltan = Integer.MAX_VALUE;
        // Polls at most 20 times until arrival. Element 2 must shrink strictly on each call and
        // end at 0, with the taxi at the passenger's position. If the taxi has already arrived on
        // the first check, espera stays null and the next assert fails.
        for (int i = 0; i < 20 && !con.checkIfLlego(idViaje); i++) {
            espera = con.esperaTaxi(idViaje, LAT, LANG);
            assertTrue((Integer) espera.get(2) < faltan);
            faltan = (Integer) espera.get(2);
        }
        assertEquals(Arrays.asList("TRUE", LAT + "," + LANG, 0), espera);

        assertEquals(Arrays.asList("TRUE", true), con.iniciaTrayecto(idViaje, LAT, LANG));
        // Once the trip starts, the second element changes to "TRUE1".
        assertEquals(Arrays.asList("TRUE", "TRUE1", Integer.valueOf(idViaje)), con.checkIfInserto(LAT, LANG));
        assertEquals(Arrays.asList("TRUE", true), con.actualizaVerificacion("19.4340", "-99.1350", "datos"));
        // The position update just sent must be the last point of the trip's route.
        JSONArray ruta = ((JSONObject) con.historialList(idViaje).get(1)).getJSONArray("lista");
        assertEquals("19.4340,-99.1350", ruta.getString(ruta.length() - 1));

        // An emergency reads as not attended until emergencia is called.
        assertEquals(Arrays.asList("TRUE", false), con.emergenciaAtendida(idViaje));
        assertEquals(Arrays.asList("TRUE", true), con.emergencia(idViaje));
        assertEquals(Arrays.asList("TRUE", true), con.emergenciaAtendida(idViaje));

        // "0" means no coupon applies. After redeeming, the answer starts with "2@" and the coupon
        // code, and paying with it closes the trip.
        assertEquals("0", con.finTrayectoVerificaCupon(idViaje, chofer[0], LAT, LANG).get(1));
        con.canjeaCodigoCupon("QWER", "UNOTAXI20");
        String cupon = (String) con.finTrayectoVerificaCupon(idViaje, chofer[0], LAT, LANG).get(1);
        assertTrue(cupon, cupon.startsWith("2@UNOTAXI20@"));
        assertEquals(Arrays.asList("TRUE", "TRUE"), con.finTrayectoCupon(idViaje, chofer[0], LAT, LANG, "QWER", "2"));
        assertEquals(Arrays.asList("TRUE", "FALSE"), con.checkIfInserto(LAT, LANG));
        assertEquals("0", con.finTrayectoVerificaCupon(idViaje, chofer[0], LAT, LANG).get(1));
    }

    @Test
    public void unViajeCanceladoDejaDeEstarEnCursoYNoSeCancelaDosVeces() throws Exception {
        Entorno.registra();
        String primero = solicita();
        // A passenger cancel ends the trip, so a later driver-side cancel of the same trip returns
        // false.
        assertEquals(Arrays.asList("TRUE", true), con.cancelarServicioPasajero(primero, LAT, LANG));
        assertEquals(Arrays.asList("TRUE", "FALSE"), con.checkIfInserto(LAT, LANG));
        assertFalse(con.checkIfAcepto(primero));
        assertEquals(Arrays.asList("TRUE", false), con.cancelarServicio(primero, "501"));

        String segundo = solicita();
        assertNotEquals(primero, segundo);
        // The second request is accepted at once. After the driver-side cancel, the passenger
        // cancel and the start both return false.
        assertTrue(con.checkIfAcepto(segundo));
        assertFalse("El viaje cancelado no esta aceptado", con.checkIfAcepto(primero));
        assertEquals(Arrays.asList("TRUE", true), con.cancelarServicio(segundo, "501"));
        assertEquals(Arrays.asList("TRUE", false), con.cancelarServicioPasajero(segundo, LAT, LANG));
        assertEquals(Arrays.asList("TRUE", false), con.iniciaTrayecto(segundo, LAT, LANG));
    }

    @Test
    public void losDatosYAjustesDelPasajeroVienenDelServidor() throws Exception {
        Entorno.registra("Rosa Díaz", Entorno.telefonoNuevo());
        // Comma-separated profile of the newly registered passenger.
        assertEquals(Arrays.asList("TRUE", "Rosa Díaz,,0000/00/00,1"), con.consultaDatos());
        assertEquals(Arrays.asList("TRUE", "TRUE"), con.setFirstLocation(LAT, LANG));
        assertEquals(Arrays.asList("TRUE", true), con.updateGCM_ID("token-nuevo"));
        assertTrue(con.mensajero("gcm-admin", "clave"));
        // A blank id is rejected.
        assertFalse(con.mensajero(" ", "clave"));

        assertEquals(Arrays.asList("TRUE", 3000), con.getDistanciaSolicitud());
        assertEquals(120, ((JSONObject) con.timersPasajero().get(1)).getInt("tiempoEsperaSolicitud"));
        assertEquals(Arrays.asList("TRUE", "2016-03-01"), con.getFechaInicio());
        assertTrue(((String) con.getMensajeRecomendacion().get(1)).startsWith("¡Recomienda UnoTaxi"));

        // The image comes Base64-encoded; bytes 1 to 3 of a PNG file spell "PNG". An unknown id
        // gives an empty string.
        byte[] imagen = Base64.getDecoder().decode((String) con.consultaImagen("11").get(1));
        assertEquals("PNG", new String(imagen, 1, 3, StandardCharsets.US_ASCII));
        assertEquals(Arrays.asList("TRUE", ""), con.consultaImagen("999"));
    }

    @Test
    public void sinServidorHayTimeOutYUnErrorInternoTraeSuCodigo() throws Exception {
        // This query gets an HTTP 500, reported as "SERVER_ERROR_ELSE" with the code, and leaves
        // DataHelper's count at zero.
        assertEquals(Arrays.asList("SERVER_ERROR_ELSE", 500), con.obtenerListaPublicidad("@", LAT, LANG));
        assertEquals(0, new DataHelper(Entorno.app()).getCount());

        String cerrado;
        // The socket is bound to get a free port and then closed, so nothing listens there.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            cerrado = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        // All five address fields are redirected so no alternate can answer.
        for (String d : new String[]{"DIRECCION", "DIRECCION_PASAJERO_2", "DIRECCION_VIAJE", "DIRECCION_VIAJE_2",
                "DIRECCION_ADMIN_2"}) {
            fija(d, cerrado + "Servicio.php");
        }
        // A failed connection is reported as "TimeOut" with "04"; checkIfInserto instead returns
        // an empty list and mensajero returns false.
        assertEquals(Arrays.asList("TimeOut", "04"), con.getFechaInicio());
        assertEquals(Arrays.asList("TimeOut", "04"), con.iniciaTrayecto("1001", LAT, LANG));
        assertEquals(Collections.emptyList(), con.checkIfInserto(LAT, LANG));
        assertFalse(con.mensajero("gcm-admin", "clave"));
    }

    @Test
    public void conRespuesta404SeUsaUnaVezLaDireccionAlterna() throws Exception {
        String base = System.getProperty("unotaxi.servidor");
        // After a 404 from the main address the connector retries once on the alternate and then
        // keeps the alternate as DIRECCION.
        fija("DIRECCION", base + "NoExiste.php");
        assertEquals(Arrays.asList("TRUE", "2016-03-01"), con.getFechaInicio());
        assertEquals(base + "Pasajero.php", campo("DIRECCION").get(null));

        fija("DIRECCION", base + "NoExiste.php");
        fija("DIRECCION_PASAJERO_2", base + "TampocoExiste.php");
        // When both addresses give 404, only "SERVER_ERROR" comes back.
        assertEquals(Collections.singletonList("SERVER_ERROR"), con.getFechaInicio());

        fija("DIRECCION_PASAJERO_2", base + "Pasajero.php");
        fija("DIRECCION", base + "Pasajero.php");
        Object eventos = con.obtenerCartelera().get(1);
        fija("DIRECCION", base + "NoExiste.php");
        // The billboard fetched through the alternate must hold as many events as the direct
        // fetch.
        Object alterna = con.obtenerCartelera().get(1);
        assertTrue("La cartelera por la direccion alterna trae " + alterna, alterna instanceof ArrayList);
        assertEquals(((List<?>) eventos).size(), ((List<?>) alterna).size());
    }

    @Test
    public void laSolicitudLlevaLaHoraDelDiaEnVeinticuatroHoras() throws Exception {
        // El telefono en una zona donde ahora son las 14 horas
        TimeZone zona = TimeZone.getDefault();
        // Offset that makes local time 14 hours: at 09 UTC, 14 - 9 = 5 gives "GMT+05:00", and at
        // 23 UTC, -9 gives "GMT-09:00".
        int hora = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - hora)));
        AtomicReference<String> peticion = new AtomicReference<>();
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/", ex -> {
            peticion.set(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // Answers 500 with no body; the test needs only the request body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        servidor.start();
        try {
            fija("DIRECCION_VIAJE", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/Viaje.php");
            con.solicitarTaxis("ABCD", LAT, LANG, "Zócalo", "0", "5", "80", "0", "1", "1", LAT, LANG);
            // The event time must be in 24-hour form, so it contains " 14:".
            assertTrue(new JSONObject(peticion.get()).getString("fechaEvento").contains(" 14:"));
        } finally {
            TimeZone.setDefault(zona);
            servidor.stop(0);
        }
    }

    private String solicita() throws Exception {
        // Element 1 of the answer is the trip id as a String, or "0" when no trip is created.
        return (String) con.solicitarTaxis("ABCD", LAT, LANG, "Zócalo", "0", "5", "80", "0", "1", "1", LAT, LANG)
                .get(1);
    }

    @SuppressWarnings("unchecked")
    private List<LatLng> taxisEnMapa() throws Exception {
        ArrayList<Object> r = con.taxisInMap(LAT, LANG);
        List<LatLng> taxis = (List<LatLng>) r.get(2);
        // Element 1 is the count of taxis and must equal the size of the position list in element
        // 2.
        assertEquals(r.get(1), taxis.size());
        return taxis;
    }

    private static Field campo(String nombre) throws Exception {
        Field f = conectorServicePHP.class.getDeclaredField(nombre);
        // The address fields are private, so access has to be enabled before reading or writing
        // them.
        f.setAccessible(true);
        return f;
    }

    private void fija(String nombre, String valor) throws Exception {
        Field f = campo(nombre);
        // putIfAbsent keeps the value from before the first change, even if a test changes the
        // same field twice.
        direcciones.putIfAbsent(nombre, f.get(null));
        f.set(null, valor);
    }
}
