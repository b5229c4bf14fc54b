/*
 * Drives the coupon list, event listing and detail, profile and about screens under Robolectric
 * against the local server that Entorno starts, checking both what each screen shows and what the
 * server stores afterwards. Each test builds an activity with setup() and then calls esperaCarga,
 * which treats any ProgressDialog still showing as unfinished loading. Failure tests change the
 * connector's static DIRECCION field through Entorno.direccion and restore it in a finally block,
 * because the static value would otherwise carry into later tests. Dialog checks read either the
 * latest dialog or every dialog shown so far, through ShadowDialog and ShadowAlertDialog.
 */
package com.dravimex.unotaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Cupones, cartelera de eventos, perfil y acerca de: ListaCupones, ListaCartelera, DetalleCartelera, MiPerfil y AcercaDe. */
@RunWith(RobolectricTestRunner.class)
public class CuponesCarteleraPerfilTest {

    /**
     * Passenger endpoint installed only in tests that expect the connection-failure path; each of
     * those tests restores the previous address afterwards.
     */
    private static final String CERRADO = "http://127.0.0.1:9/Pasajero.php";

    @Before
    public void prepara() {
        // Touching Entorno runs its static initialiser first, which starts the local server and
        // installs the counting proxy selector before any screen reads the connector's address.
        Entorno.app();
    }

    @Test
    public void losCuponesCanjeadosSeListanYAlTocarUnoMuestraSuDescripcionYVencimiento() throws Exception {
        // Registers a fresh phone number, so the server holds no coupons from earlier tests for
        // this user.
        Entorno.registra();
        conectorServicePHP con = new conectorServicePHP(Entorno.app());
        // Redeems two codes straight through the connector, so the list has two rows before the
        // screen opens.
        con.canjeaCodigoCupon("AAAA", "BIENVENIDA50");
        con.canjeaCodigoCupon("AAAA", "UNOTAXI20");
        ListaCupones cupones = Robolectric.buildActivity(ListaCupones.class).setup().get();
        esperaCarga();

        ListView lista = (ListView) cupones.findViewById(R.id.lstCupones);
        // getChildCount counts laid-out rows, so it matches the data size here only because both
        // rows fit on screen.
        assertEquals("filas que muestra la lista", 2, lista.getChildCount());
        // Row 1 is the second redeemed code; its nombre view holds the coupon title and its
        // telefono view the expiry date.
        View fila = lista.getChildAt(1);
        assertEquals("Viaja seguro", texto(fila.findViewById(R.id.nombre)));
        assertEquals("2030-06-30", texto(fila.findViewById(R.id.telefono)));

        // The promotion text in the resulting dialog joins the description, the vence_el string
        // and the expiry date with nothing added between them.
        lista.performItemClick(fila, 1, 0);
        assertEquals("20 pesos de descuento en tu siguiente viaje" + cupones.getString(R.string.vence_el) + "2030-06-30",
                texto(ShadowDialog.getLatestDialog().findViewById(R.id.txtPromocion)));
    }

    @Test
    public void sinCuponesAvisaQueNoTieneNinguno() throws Exception {
        Entorno.registra();
        ListaCupones cupones = Robolectric.buildActivity(ListaCupones.class).setup().get();
        esperaCarga();
        // With no redeemed coupons the alert's message must equal the no_tiene_cupones string
        // exactly.
        assertEquals(cupones.getString(R.string.no_tiene_cupones), Entorno.mensaje(Entorno.dialogo()));
    }

    @Test
    public void canjearUnCodigoMuestraLaRespuestaDelServidorYRecargaLaLista() throws Exception {
        Entorno.registra();
        ListaCupones cupones = Robolectric.buildActivity(ListaCupones.class).setup().get();
        esperaCarga();

        // The floating button opens an alert whose custom view is the EditText that takes the
        // code.
        cupones.findViewById(R.id.fab).performClick();
        ((EditText) shadowOf(Entorno.dialogo()).getView()).setText("BIENVENIDA50");
        // Resetting the counter here means only connections caused by the positive button and the
        // reload that follows are counted.
        Entorno.redEnHiloPrincipal.set(0);
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        // The server's reply is shown as its own dialog, so the test waits on that text instead of
        // a fixed delay.
        Entorno.espera(() -> mensajes().contains("Cupón canjeado: 50% de descuento en tu primer viaje"));
        // Waits a second time for the list reload that follows a successful redeem.
        esperaCarga();
        // Zero shows that the redeem and reload ran off the main thread, because Entorno's proxy
        // selector counts every connection opened from the main looper.
        assertEquals(0, Entorno.redEnHiloPrincipal.get());

        ListView lista = (ListView) cupones.findViewById(R.id.lstCupones);
        assertEquals("filas que muestra la lista", 1, lista.getChildCount());
        assertEquals("Bienvenida", texto(lista.getChildAt(0).findViewById(R.id.nombre)));
    }

    @Test
    public void laCarteleraListaLosEventosYAbreElDetalleDelElegido() throws Exception {
        ListaCartelera cartelera = Robolectric.buildActivity(ListaCartelera.class).setup().get();
        esperaCarga();

        ListView lista = (ListView) cartelera.findViewById(R.id.lstCartelera);
        // The test server returns two events, and both rows fit on screen.
        assertEquals(2, lista.getChildCount());
        View fila = lista.getChildAt(1);
        assertEquals("Fotografía del Centro Histórico", texto(fila.findViewById(R.id.txtLista_cultura)));
        ImageView flyer = (ImageView) fila.findViewById(R.id.img_lista_cultura);
        // A width of 2 ties the row's bitmap to the image the test server sends, not to a resource
        // drawable.
        assertEquals(2, ((BitmapDrawable) flyer.getDrawable()).getBitmap().getWidth());
        lista.performItemClick(fila, 1, 0);

        // Under Robolectric the click does not open a screen; the intent is recorded, and the test
        // builds DetalleCartelera from it.
        Intent intent = shadowOf(cartelera).getNextStartedActivity();
        assertEquals(DetalleCartelera.class.getName(), intent.getComponent().getClassName());
        DetalleCartelera detalle = Robolectric.buildActivity(DetalleCartelera.class, intent).setup().get();
        assertEquals("Fotografía del Centro Histórico", texto(detalle.findViewById(R.id.txtTituloDetalleCartelera)));
        assertEquals("Cien años de calles y plazas", texto(detalle.findViewById(R.id.txtSubtituloCartelera)));
        assertEquals("Museo de la Ciudad", texto(detalle.findViewById(R.id.txtDonde)));
        assertEquals("2030-06-01 10:00", texto(detalle.findViewById(R.id.txtCuando)));
        assertEquals("$50 general, $25 estudiantes", texto(detalle.findViewById(R.id.txtCuanto)));
        assertEquals("Exposición de fotografías antiguas y actuales del Centro Histórico.",
                texto(detalle.findViewById(R.id.txtDescripcionCartelera)));
        assertEquals("fotografía, historia, museo", texto(detalle.findViewById(R.id.txtMas)));
        ImageView imagen = (ImageView) detalle.findViewById(R.id.imgDetallesCar);
        // The detail image loads in the background, so the test waits for a drawable before
        // checking the StrictMode policy.
        Entorno.espera(() -> imagen.getDrawable() != null);
        // The image load may trip StrictMode; this asserts the VM policy lacks PENALTY_DEATH, so a
        // detected leak is only logged.
        Entorno.fugaSoloSeRegistra();
    }

    @Test
    public void elVideoYElAudioSoloAparecenConEnlaceWebYAbrenElNavegador() throws Exception {
        ListaCartelera cartelera = Robolectric.buildActivity(ListaCartelera.class).setup().get();
        esperaCarga();
        ListView lista = (ListView) cartelera.findViewById(R.id.lstCartelera);

        // Event 0 carries both web links and event 1 carries none, so one list covers both the
        // visible and the hidden case.
        lista.performItemClick(null, 0, 0);
        DetalleCartelera conEnlaces = Robolectric.buildActivity(DetalleCartelera.class,
                shadowOf(cartelera).getNextStartedActivity()).setup().get();
        View video = conEnlaces.findViewById(R.id.imgYou);
        View audio = conEnlaces.findViewById(R.id.imgSound);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, audio.getVisibility());
        // Each icon starts an ACTION_VIEW intent with the event's link as its data.
        video.performClick();
        Intent navegador = shadowOf(conEnlaces).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals("https://www.youtube.com/watch?v=unotaxi-danzon", navegador.getDataString());
        audio.performClick();
        assertEquals("https://soundcloud.com/unotaxi/danzon-alameda",
                shadowOf(conEnlaces).getNextStartedActivity().getDataString());

        lista.performItemClick(null, 1, 0);
        DetalleCartelera sinEnlaces = Robolectric.buildActivity(DetalleCartelera.class,
                shadowOf(cartelera).getNextStartedActivity()).setup().get();
        // Without links both icons are GONE rather than INVISIBLE, so they take no space in the
        // layout.
        assertEquals(View.GONE, sinEnlaces.findViewById(R.id.imgYou).getVisibility());
        assertEquals(View.GONE, sinEnlaces.findViewById(R.id.imgSound).getVisibility());
    }

    @Test
    public void miPerfilCargaLosDatosYGuardaLosCambiosEnElServidor() throws Exception {
        // A new phone number keeps this profile apart from users registered by other tests.
        Entorno.registra("Marta Gil", Entorno.telefonoNuevo());
        MiPerfil perfil = Robolectric.buildActivity(MiPerfil.class).setup().get();
        esperaCarga();
        EditText nombre = (EditText) perfil.findViewById(R.id.txtUpdateUser);
        RadioButton primero = (RadioButton) perfil.findViewById(R.id.rbtUpdateMasculino);
        assertEquals("Marta Gil", texto(nombre));
        assertEquals(perfil.getString(R.string.masculino), texto(primero));
        // For a freshly registered user the first radio button reads masculino and starts checked.
        assertTrue(primero.isChecked());

        nombre.setText("Marta Gil Ramos");
        ((EditText) perfil.findViewById(R.id.txtEmailPerfil)).setText("marta.gil@correo.example");
        ((RadioButton) perfil.findViewById(R.id.rbtUpdateFemenino)).setChecked(true);
        perfil.findViewById(R.id.btnUpdate).performClick();
        // The screen finishes after a successful save, so waiting for isFinishing also waits for
        // the background request.
        Entorno.espera(() -> perfil.isFinishing());

        assertEquals(perfil.getString(R.string.modificacion_exitosa), ShadowToast.getTextOfLatestToast());
        // miPerfil returns the stored row at index 1 as comma-joined fields: the new name and
        // email, the birth date unchanged, and 0 in the last field after the second radio button
        // was chosen.
        assertEquals("Marta Gil Ramos,marta.gil@correo.example,0000/00/00,0",
                new conectorServicePHP(Entorno.app()).miPerfil().get(1));
    }

    @Test
    public void sinRespuestaDelServidorMiPerfilNoDiceQueGuardoNiCierra() throws Exception {
        Entorno.registra();
        MiPerfil perfil = Robolectric.buildActivity(MiPerfil.class).setup().get();
        esperaCarga();
        // The address is swapped only after loading, so the form is filled but the save request
        // fails.
        String pasajero = Entorno.direccion("DIRECCION", CERRADO);
        try {
            perfil.findViewById(R.id.btnUpdate).performClick();
            esperaCarga();
        } finally {
            Entorno.direccion("DIRECCION", pasajero);
        }
        // The failure message is fallo_conexion followed by a code in parentheses; only the prefix
        // is checked.
        assertTrue(Entorno.mensaje(Entorno.dialogo()).startsWith(perfil.getString(R.string.fallo_conexion) + " (4:39:"));
        // A failed save must leave the screen open.
        assertFalse(perfil.isFinishing());
    }

    @Test
    public void conSexoFemeninoGuardadoElBotonMarcadoLoDiceYGuardarLoConserva() throws Exception {
        Entorno.registra("Rosa Vega", Entorno.telefonoNuevo());
        conectorServicePHP con = new conectorServicePHP(Entorno.app());
        // Stores the profile with 0 in the last field before the screen opens.
        con.updateUsuario("Rosa Vega", "rosa.vega@correo.example", "0000/00/00", "0", "");
        MiPerfil perfil = Robolectric.buildActivity(MiPerfil.class).setup().get();
        esperaCarga();

        RadioButton marcado = (RadioButton) perfil.findViewById(R.id.rbtUpdateMasculino);
        assertEquals("rosa.vega@correo.example", texto(perfil.findViewById(R.id.txtEmailPerfil)));
        assertTrue(marcado.isChecked());
        // With a stored 0 the labels swap: the first button, still checked, reads femenino, and
        // the second reads masculino.
        assertEquals(perfil.getString(R.string.femenino), texto(marcado));
        assertEquals(perfil.getString(R.string.masculino), texto(perfil.findViewById(R.id.rbtUpdateFemenino)));
        perfil.findViewById(R.id.btnUpdate).performClick();
        Entorno.espera(() -> perfil.isFinishing());
        // Saving with no changes writes 0 back, so the checked button, whatever its label, maps to
        // the stored value.
        assertEquals("Rosa Vega,rosa.vega@correo.example,0000/00/00,0", con.miPerfil().get(1));
    }

    @Test
    public void unCorreoMalFormadoSeRechazaYNoSeGuarda() throws Exception {
        Entorno.registra("Hugo Paz", Entorno.telefonoNuevo());
        MiPerfil perfil = Robolectric.buildActivity(MiPerfil.class).setup().get();
        esperaCarga();
        ((EditText) perfil.findViewById(R.id.txtUpdateUser)).setText("Hugo Paz Luna");
        ((EditText) perfil.findViewById(R.id.txtEmailPerfil)).setText("hugo.paz@correo");
        perfil.findViewById(R.id.btnUpdate).performClick();
        esperaCarga();

        // The invalid address is rejected with the error_invalid_email dialog, and the screen
        // stays open.
        assertEquals(perfil.getString(R.string.error_invalid_email), Entorno.mensaje(Entorno.dialogo()));
        assertFalse(perfil.isFinishing());
        // Nothing reached the server: the row still holds the registration name, an empty email
        // and 1 in the last field.
        assertEquals("Hugo Paz,,0000/00/00,1", new conectorServicePHP(Entorno.app()).miPerfil().get(1));
    }

    @Test
    public void acercaDeMuestraLaVersionYLosTerminosSinOfrecerActualizar() throws Exception {
        AcercaDe acerca = Robolectric.buildActivity(AcercaDe.class).setup().get();
        esperaCarga();
        // The label is numero_de_version followed by the installed versionName, 1.0 here.
        assertEquals(acerca.getString(R.string.numero_de_version) + "1.0", texto(acerca.findViewById(R.id.txtv)));
        // When the installed version matches the one the server reports, no update prompt appears.
        assertFalse(mensajes().contains(acerca.getString(R.string.nueva_version)));

        acerca.findViewById(R.id.txtTerminosAcerca).performClick();
        // The terms open in an alert whose message starts with the terms title.
        assertTrue(Entorno.mensaje(Entorno.dialogo()).startsWith("Términos y condiciones de UnoTaxi"));
    }

    @Test
    public void otraVersionEnElServidorOfreceLaTienda() throws Exception {
        PackageInfo instalada = Entorno.app().getPackageManager().getPackageInfo("com.dravimex.unotaxi", 0);
        instalada.versionName = "0.9";
        // Reinstalling the package with versionName 0.9 makes the installed version differ from
        // the server's.
        shadowOf(Entorno.app().getPackageManager()).installPackage(instalada);
        AcercaDe acerca = Robolectric.buildActivity(AcercaDe.class).setup().get();
        esperaCarga();
        assertEquals(acerca.getString(R.string.numero_de_version) + "0.9", texto(acerca.findViewById(R.id.txtv)));

        assertEquals(acerca.getString(R.string.nueva_version), Entorno.mensaje(Entorno.dialogo()));
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        Intent tienda = shadowOf(acerca).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        // The positive button opens the store listing for this package through a market URI.
        assertEquals("market://details?id=com.dravimex.unotaxi", tienda.getDataString());
    }

    @Test
    public void sinRespuestaDelServidorAcercaDeNoOfreceActualizar() throws Exception {
        String pasajero = Entorno.direccion("DIRECCION", CERRADO);
        try {
            AcercaDe acerca = Robolectric.buildActivity(AcercaDe.class).setup().get();
            esperaCarga();
            // A failed version check stays silent instead of offering an update.
            assertFalse(mensajes().contains(acerca.getString(R.string.nueva_version)));
        } finally {
            Entorno.direccion("DIRECCION", pasajero);
        }
    }

    /** Cambia la direccion del servidor de pasajeros del conector y devuelve la anterior. */
    /** Espera a que la pantalla cierre sus dialogos de progreso (terminaron sus tareas en segundo plano). */
    private static void esperaCarga() throws Exception {
        // Entorno.espera idles the main looper between checks and fails the test if loading is
        // still running after its time limit.
        Entorno.espera(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // getShownDialogs also keeps dialogs already dismissed, so isShowing tells a
                // finished load from a running one.
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Los mensajes de todos los dialogos mostrados en la prueba. */
    private static List<String> mensajes() {
        List<String> mensajes = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Alerts with a custom view and no message, such as the code-entry dialog, are
            // skipped.
            if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null) {
                mensajes.add(shadowOf((AlertDialog) d).getMessage().toString());
            }
        }
        return mensajes;
    }

    private static String texto(View vista) {
        // EditText and RadioButton pass this cast too, since both extend TextView.
        return ((TextView) vista).getText().toString();
    }
}
