/*
 * Robolectric tests for the rating screen, the cancellation reasons and the taxi chat, run against
 * the server that Entorno prepares. Trips are created by pressing the real buttons of
 * MapaUsuario_V2, so each flow also covers how that screen hands the trip id to the next one. A
 * failing server is simulated by pointing both the main and the alternate address of a kind at
 * CERRADO. The earlier address is restored in finally, so later tests are unaffected. Sends that
 * run in the background are awaited with Entorno.espera, and dialogs are read through
 * Entorno.dialogo.
 */
package com.dravimex.unotaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

/** Calificacion del servicio (CalificarServicio), motivos de cancelacion (CancelaServicioMotivos) y chat con el taxi. */
@RunWith(RobolectricTestRunner.class)
public class CalificaCancelaChatTest {

    /**
     * Loopback URL used to make every request to it fail.
     */
    private static final String CERRADO = "http://127.0.0.1:9/Viaje.php";

    @Before
    public void prepara() throws Exception {
        // Each test starts from a registered passenger.
        Entorno.registra();
        // These static fields outlive a single test; clearing them stops califica() and the chat
        // from picking up an earlier test's trip or driver.
        MapaUsuario_V2.idViaje = "";
        MapaUsuario_V2.chofer = "";
    }

    @Test
    public void muestraLosRubrosDelServidorElPromedioYLaCajaDeTarifa() {
        CalificarServicio califica = califica();
        TableLayout tabla = (TableLayout) califica.findViewById(R.id.tblTable);
        List<String> rubros = new ArrayList<>();
        // Rows come in pairs: the even row holds the label and the next row holds its RatingBar,
        // so the loop steps by two.
        for (int i = 0; i < tabla.getChildCount(); i += 2) {
            rubros.add(((TextView) ((TableRow) tabla.getChildAt(i)).getChildAt(0)).getText().toString());
            // Every rating must start at five stars.
            assertEquals(5f, ((RatingBar) ((TableRow) tabla.getChildAt(i + 1)).getChildAt(0)).getRating(), 0);
        }
        assertEquals(Arrays.asList("Puntualidad", "Amabilidad del conductor", "Limpieza del taxi", "Manejo seguro",
                "Tarifa adecuada", "Calidad de la App"), rubros);

        // Six ratings, five at 5 and one at 2, average (25 + 2) / 6 = 4.5, which the "0.00"
        // pattern shows as "4.50" after the label.
        barra(califica, "Puntualidad").setRating(2);
        assertEquals(califica.getString(R.string.calificacion_viaje) + new DecimalFormat("0.00").format(4.5),
                ((TextView) califica.findViewById(R.id.txtCalificacion)).getText().toString());

        // The fare box is hidden at the default 5, shown at 4 and hidden again at 4.5; only these
        // three values are checked.
        View[] caja = {califica.findViewById(R.id.txtMensajeCobro), califica.findViewById(R.id.txtCobro),
                califica.findViewById(R.id.imgAyudaInfo)};
        assertVisibles(false, caja);
        barra(califica, "Tarifa adecuada").setRating(4);
        assertVisibles(true, caja);
        barra(califica, "Tarifa adecuada").setRating(4.5f);
        assertVisibles(false, caja);
    }

    @Test
    public void calificarAltoEnviaLaCalificacionDelViajeYOfreceCompartirla() throws Exception {
        viajeTerminado();
        CalificarServicio califica = califica();
        // A single 4 gives an average of (25 + 4) / 6 ≈ 4.83, which must be high enough to offer
        // sharing.
        barra(califica, "Puntualidad").setRating(4);
        califica.findViewById(R.id.btnCalificar).performClick();

        assertNotNull("No ofrecio compartir", Entorno.dialogo());
        assertEquals(califica.getString(R.string.compartir_experiencia_fb), Entorno.mensaje(Entorno.dialogo()));
        assertEquals(califica.getString(R.string.compartir),
                Entorno.dialogo().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing share must start a chooser and close the rating screen.
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        Intent selector = shadowOf(califica).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // El servidor solo da la direccion para compartir si recibio la calificacion de este viaje del pasajero
        String texto = ((Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.startsWith("https://unotaxi.example/compartir?viaje=" + MapaUsuario_V2.idViaje + " "));
        assertTrue(califica.isFinishing());
    }

    @Test
    public void calificacionBajaOAppMalCalificadaTerminaSinOfrecerCompartirYAhoraNoCierra() throws Exception {
        viajeTerminado();
        CalificarServicio califica = califica();
        // Two ones give an average of (20 + 2) / 6 ≈ 3.67: the rating is sent without offering to
        // share.
        barra(califica, "Puntualidad").setRating(1);
        barra(califica, "Manejo seguro").setRating(1);
        califica.findViewById(R.id.btnCalificar).performClick();
        assertNull(Entorno.dialogo());
        assertTrue(califica.isFinishing());

        califica = califica();
        // Only the app rating below five, averaging about 4.92, must also skip the offer.
        barra(califica, "Calidad de la App").setRating(4.5f);
        califica.findViewById(R.id.btnCalificar).performClick();
        assertNull(Entorno.dialogo());
        assertTrue(califica.isFinishing());

        califica = califica();
        // An offer that is declined with the negative button closes the screen and starts nothing.
        barra(califica, "Puntualidad").setRating(4);
        califica.findViewById(R.id.btnCalificar).performClick();
        assertEquals(califica.getString(R.string.ahora_no),
                Entorno.dialogo().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Entorno.pulsa(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(califica.isFinishing());
        assertNull(shadowOf(califica).getNextStartedActivity());
    }

    @Test
    public void cadaCalificacionEmpiezaEnCincoEstrellasSinArrastrarLaDelViajeAnterior() throws Exception {
        viajeTerminado();
        CalificarServicio anterior = califica();
        barra(anterior, "Puntualidad").setRating(1);
        barra(anterior, "Manejo seguro").setRating(1);
        anterior.findViewById(R.id.btnCalificar).performClick();

        // A second trip rated without touching any bar must behave as all fives, proving the low
        // ratings above were not kept.
        viajeTerminado();
        CalificarServicio califica = califica();
        califica.findViewById(R.id.btnCalificar).performClick();
        assertTrue("Cinco estrellas en todo deben ofrecer compartir", Entorno.dialogo() != null
                && Entorno.mensaje(Entorno.dialogo()).equals(califica.getString(R.string.compartir_experiencia_fb)));
    }

    @Test
    public void sinServidorLaCalificacionAvisaFalloDeConexion() throws Exception {
        // Both trip addresses point at CERRADO so neither the main nor the alternate can answer.
        String viaje = Entorno.direccion("DIRECCION_VIAJE", CERRADO);
        String viaje2 = Entorno.direccion("DIRECCION_VIAJE_2", CERRADO);
        try {
            CalificarServicio califica = califica();
            // The failure message carries the fallo_conexion text followed by a " (13:31:" tag,
            // and no rating rows are built.
            assertTrue(Entorno.mensaje(Entorno.dialogo())
                    .startsWith(califica.getString(R.string.fallo_conexion) + " (13:31:"));
            assertEquals(0, ((TableLayout) califica.findViewById(R.id.tblTable)).getChildCount());
        } finally {
            Entorno.direccion("DIRECCION_VIAJE", viaje);
            Entorno.direccion("DIRECCION_VIAJE_2", viaje2);
        }
    }

    @Test
    public void cancelarElViajeMuestraLosMotivosDelServidorYEnviarElElegidoCierra() throws Exception {
        CancelaServicioMotivos cancela = cancelaViaje();
        RadioGroup grupo = (RadioGroup) cancela.findViewById(R.id.rgMotivos);
        List<String> motivos = new ArrayList<>();
        for (int i = 0; i < grupo.getChildCount(); i++) {
            motivos.add(((RadioButton) grupo.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("El taxi tardó demasiado", "Ya no necesito el servicio", "Encontré otro transporte",
                "Tuve un problema con la app", "Otro"), motivos);

        // The second reason is chosen and the counter Entorno.redEnHiloPrincipal is zeroed; it
        // must still be zero after the send.
        grupo.getChildAt(1).performClick();
        Entorno.redEnHiloPrincipal.set(0);
        aceptaMotivo(cancela);
        assertTrue(cancela.isFinishing());
        assertEquals(0, Entorno.redEnHiloPrincipal.get());
    }

    @Test
    public void otroMuestraLaCajaYEnviaSuTexto() throws Exception {
        CancelaServicioMotivos cancela = cancelaViaje();
        RadioGroup grupo = (RadioGroup) cancela.findViewById(R.id.rgMotivos);
        EditText otro = (EditText) cancela.findViewById(R.id.txtOtro);
        assertFalse(otro.isShown());
        // The last radio button is "Otro"; choosing it shows the free-text box.
        grupo.getChildAt(grupo.getChildCount() - 1).performClick();
        assertTrue(otro.isShown());
        // Sin el texto el servidor rechaza el motivo 0 y la pantalla no se cerraria
        otro.setText("El chofer no contestaba");
        aceptaMotivo(cancela);
        assertTrue(cancela.isFinishing());
    }

    @Test
    public void sinElegirMotivoOConElMotivoRechazadoNoSeCierra() throws Exception {
        // A hand-built Intent with trip "0" gives a request the server refuses, which is used to
        // check that the screen stays open.
        CancelaServicioMotivos cancela = motivos(new Intent(Entorno.app(), CancelaServicioMotivos.class)
                .putExtra("Motivos", 0).putExtra("idViajeOtro", "0"));
        // With nothing chosen, pressing accept only shows elija_motivo.
        cancela.findViewById(R.id.btnAceptarCancelacion).performClick();
        assertEquals(cancela.getString(R.string.elija_motivo), Entorno.mensaje(Entorno.dialogo()));
        assertFalse(cancela.isFinishing());
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);

        ((RadioGroup) cancela.findViewById(R.id.rgMotivos)).getChildAt(0).performClick();
        // A chosen reason for trip "0" is refused, so the screen must not finish.
        aceptaMotivo(cancela);
        assertFalse(cancela.isFinishing());

        // Si el motivo no llega al servidor se avisa y la pantalla sigue abierta para reintentar
        String viaje = Entorno.direccion("DIRECCION_VIAJE", CERRADO);
        String viaje2 = Entorno.direccion("DIRECCION_VIAJE_2", CERRADO);
        try {
            aceptaMotivo(cancela);
            assertFalse(cancela.isFinishing());
            assertTrue(Entorno.mensaje(Entorno.dialogo()).startsWith(cancela.getString(R.string.fallo_conexion)));
        } finally {
            Entorno.direccion("DIRECCION_VIAJE", viaje);
            Entorno.direccion("DIRECCION_VIAJE_2", viaje2);
        }
    }

    @Test
    public void elChatMuestraLosMensajesGuardadosCadaUnoDeSuLadoYBorraLosNoLeidos() {
        // tipoUsuario 1 is expected on the left (taxi side) and 0 on the right.
        guardaMensaje("Voy en camino", 1);
        guardaMensaje("Lo espero en la esquina", 0);
        ConexionBD bd = new ConexionBD(Entorno.app());
        // Unread count set beforehand; opening the chat must leave getNoLeidos() returning "".
        bd.actualizaNoleidos("2");
        bd.close();
        ChatTaxisActivity chat = Robolectric.buildActivity(ChatTaxisActivity.class).setup().get();
        assertMensajes(chat, "Voy en camino", true, "Lo espero en la esquina", false);
        assertEquals("", bd.getNoLeidos());
    }

    @Test
    public void enviarMandaElMensajeAlChoferDelViajeYLoGuarda() throws Exception {
        AtomicReference<String> peticion = new AtomicReference<>();
        // Local HTTP server on a free loopback port that records the request body and answers with
        // flag true.
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        servidor.createContext("/", ex -> {
            // The "\A" delimiter makes Scanner return the whole body as one token.
            peticion.set(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] cuerpo = "{\"Respuesta\":{\"parametros\":{\"flag\":true}}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, cuerpo.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(cuerpo);
            }
        });
        servidor.start();
        String url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/Pasajero.php";
        // Both passenger addresses point at the local server, so the message reaches it whichever
        // address is used.
        String pasajero = Entorno.direccion("DIRECCION", url);
        String pasajero2 = Entorno.direccion("DIRECCION_PASAJERO_2", url);
        try {
            // This driver id must come back as ConductorID in the request.
            MapaUsuario_V2.chofer = "12";
            ChatTaxisActivity chat = Robolectric.buildActivity(ChatTaxisActivity.class).setup().get();
            EditText texto = (EditText) chat.findViewById(R.id.txtNotSend);
            texto.setText("Estoy en la puerta azul");
            chat.findViewById(R.id.btnSend).performClick();
            // The send finishes off the click's call stack, so the test polls until the row is
            // stored.
            Entorno.espera(() -> mensajesGuardados().size() == 1);

            // The sent message is stored once, with tipoUsuario 0, and the input box is cleared.
            assertEquals(Arrays.asList("Estoy en la puerta azul/0"), mensajesGuardados());
            assertEquals("", texto.getText().toString());
            assertMensajes(chat, "Estoy en la puerta azul", false);
            JSONObject enviado = new JSONObject(peticion.get());
            assertEquals("EnviaNotXViajeChat_v2", enviado.getString("MjeAlServer"));
            assertEquals("12", enviado.getString("ConductorID"));
            assertEquals("Estoy en la puerta azul", enviado.getString("mensaje"));
        } finally {
            Entorno.direccion("DIRECCION", pasajero);
            Entorno.direccion("DIRECCION_PASAJERO_2", pasajero2);
            servidor.stop(0);
        }
    }

    @Test
    public void elAvisoDeMensajeNuevoAgregaElUltimoGuardado() throws Exception {
        // A chat that was already destroyed is kept to show that it gets nothing from later
        // broadcasts.
        ChatTaxisActivity cerrado = Robolectric.buildActivity(ChatTaxisActivity.class).setup().destroy().get();
        ChatTaxisActivity chat = Robolectric.buildActivity(ChatTaxisActivity.class).setup().get();
        guardaMensaje("Ya llegué", 1);
        LocalBroadcastManager avisos = LocalBroadcastManager.getInstance(Entorno.app());
        // A broadcast whose action extra is "0", or that has no extra, must add nothing to the
        // list.
        avisos.sendBroadcast(new Intent("mensaje_chat_taxis_pasajero").putExtra("accion_mensaje_chat_taxis", "0"));
        avisos.sendBroadcast(new Intent("mensaje_chat_taxis_pasajero"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only action "1" appends the last stored message, and only to the live chat.
        assertMensajes(chat);

        avisos.sendBroadcast(new Intent("mensaje_chat_taxis_pasajero").putExtra("accion_mensaje_chat_taxis", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertMensajes(chat, "Ya llegué", true);
        assertMensajes(cerrado);
    }

    @Test
    public void elMensajeQueNoSeEnviaNoSeGuardaYSeAvisa() throws Exception {
        // Sin viaje con el chofer el servidor no entrega el mensaje
        ChatTaxisActivity chat = Robolectric.buildActivity(ChatTaxisActivity.class).setup().get();
        ((EditText) chat.findViewById(R.id.txtNotSend)).setText("Hola");
        chat.findViewById(R.id.btnSend).performClick();
        Entorno.espera(() -> Entorno.dialogo() != null);
        assertEquals(chat.getString(R.string.str_no_se_completo_accion), Entorno.mensaje(Entorno.dialogo()));

        // Repeated with an unreachable server, the failure must instead show fallo_conexion.
        String pasajero = Entorno.direccion("DIRECCION", CERRADO);
        String pasajero2 = Entorno.direccion("DIRECCION_PASAJERO_2", CERRADO);
        try {
            ((EditText) chat.findViewById(R.id.txtNotSend)).setText("Hola");
            chat.findViewById(R.id.btnSend).performClick();
            Entorno.espera(() -> Entorno.mensaje(Entorno.dialogo()).startsWith(chat.getString(R.string.fallo_conexion)));
        } finally {
            Entorno.direccion("DIRECCION", pasajero);
            Entorno.direccion("DIRECCION_PASAJERO_2", pasajero2);
        }
        // Neither failed send may leave a row in Chat_Pasajero.
        assertEquals(0, mensajesGuardados().size());
    }

    /** El pasajero pide un taxi con el boton de la pantalla principal, que deja el viaje en idViaje. */
    private MapaUsuario_V2 pideTaxi() throws Exception {
        // Coordinates are set as strings in MyLocationService first so the request carries a
        // position; the trip id must come back positive.
        MyLocationService.lat = "19.4326";
        MyLocationService.lang = "-99.1332";
        MapaUsuario_V2 mapa = Robolectric.buildActivity(MapaUsuario_V2.class).setup().get();
        MapaUsuario_V2.idViaje = "";
        MapaUsuario_V2.botonSolicita.performClick();
        assertTrue(Integer.parseInt(MapaUsuario_V2.idViaje) > 0);
        return mapa;
    }

    /** Un viaje terminado como lo termina DialogOneButton, listo para calificarse. */
    private void viajeTerminado() throws Exception {
        // Ends the trip with the shift id that pideTaxi stored in idJornada.
        pideTaxi();
        new conectorServicePHP(Entorno.app()).finTrayecto(MapaUsuario_V2.idViaje, MapaUsuario_V2.idJornada,
                MyLocationService.lat, MyLocationService.lang, "ABCD");
    }

    /** Pide un taxi, lo cancela con el boton de la pantalla principal y abre los motivos con el Intent que ella da. */
    private CancelaServicioMotivos cancelaViaje() throws Exception {
        // The motives screen is opened with the Intent the main screen really started, so its
        // extras are the production ones.
        MapaUsuario_V2 mapa = pideTaxi();
        MapaUsuario_V2.botonCancelaViaje.performClick();
        Intent intent = shadowOf(mapa).getNextStartedActivity();
        assertEquals(CancelaServicioMotivos.class.getName(), intent.getComponent().getClassName());
        return motivos(intent);
    }

    private CalificarServicio califica() {
        // The rating screen reads the trip from the "id" extra.
        Intent intent = new Intent(Entorno.app(), CalificarServicio.class).putExtra("id", MapaUsuario_V2.idViaje);
        return Robolectric.buildActivity(CalificarServicio.class, intent).setup().get();
    }

    private RatingBar barra(CalificarServicio califica, String rubro) {
        TableLayout tabla = (TableLayout) califica.findViewById(R.id.tblTable);
        // Looks at label rows only, at even indexes; an unknown label ends in AssertionError.
        for (int i = 0; i < tabla.getChildCount(); i += 2) {
            if (((TextView) ((TableRow) tabla.getChildAt(i)).getChildAt(0)).getText().toString().equals(rubro)) {
                return (RatingBar) ((TableRow) tabla.getChildAt(i + 1)).getChildAt(0);
            }
        }
        throw new AssertionError("Sin rubro " + rubro);
    }

    private static void assertVisibles(boolean visibles, View... vistas) {
        for (View v : vistas) {
            assertEquals(visibles, v.getVisibility() == View.VISIBLE);
        }
    }

    private CancelaServicioMotivos motivos(Intent intent) throws Exception {
        // Reasons arrive asynchronously, so this waits until the group has at least one option.
        CancelaServicioMotivos cancela = Robolectric.buildActivity(CancelaServicioMotivos.class, intent).setup().get();
        ViewGroup grupo = (ViewGroup) cancela.findViewById(R.id.rgMotivos);
        Entorno.espera(() -> grupo.getChildCount() > 0);
        return cancela;
    }

    /** Pulsa aceptar y espera a que se cierre el dialogo de espera del envio del motivo. */
    private static void aceptaMotivo(CancelaServicioMotivos cancela) throws Exception {
        cancela.findViewById(R.id.btnAceptarCancelacion).performClick();
        // The dialog showing right after the click, or null if none; the wait ends once it is gone
        // or closed.
        AlertDialog espere = Entorno.dialogo();
        Entorno.espera(() -> espere == null || !espere.isShowing());
    }

    private static void guardaMensaje(String mensaje, int tipoUsuario) {
        ContentValues fila = new ContentValues();
        fila.put("c_mensajes", mensaje);
        fila.put("tipoUsuario", tipoUsuario);
        ConexionBD bd = new ConexionBD(Entorno.app());
        bd.registrarUsuario("Chat_Pasajero", fila);
        bd.close();
    }

    private static List<String> mensajesGuardados() {
        List<String> filas = new ArrayList<>();
        ConexionBD bd = new ConexionBD(Entorno.app());
        // Each row is returned as "text/tipoUsuario", for example "Estoy en la puerta azul/0".
        Cursor c = bd.extraerDatosGeneral("Chat_Pasajero", new String[]{"c_mensajes", "tipoUsuario"});
        while (c.moveToNext()) {
            filas.add(c.getString(0) + "/" + c.getInt(1));
        }
        c.close();
        bd.close();
        return filas;
    }

    /** Los mensajes de la lista del chat: texto y si va del lado del taxi (izquierdo). */
    private static void assertMensajes(ChatTaxisActivity chat, Object... esperados) {
        // Flattens the list into alternating text and left flag; with no expected values the list
        // must be empty.
        ListView lista = (ListView) chat.findViewById(R.id.list_chat);
        List<Object> mensajes = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            ChatMessage m = (ChatMessage) lista.getAdapter().getItem(i);
            mensajes.add(m.message);
            mensajes.add(m.left);
        }
        assertEquals(Arrays.asList(esperados), mensajes);
    }
}
