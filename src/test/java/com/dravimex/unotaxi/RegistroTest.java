/*
 * Robolectric tests for the start-up and registration flow: Bienvenido's three routes (token and
 * registration, no Play services, user already saved), the location permission, MainActivity's
 * form checks, code verification and the Splash timer. Results are read through Robolectric
 * shadows and helpers: queued activities and services, the current dialog and toast from Entorno,
 * and the SQLite tables read with ConexionBD. llena builds a fresh MainActivity with a registroID
 * extra and fills its form, and registra also presses register and confirms the dialog. Tests that
 * need a token run RegistrationIntentService by hand, because Robolectric only queues started
 * services.
 */
package com.dravimex.unotaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.ConexionBD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimerTask;

/** Inicio y registro: Bienvenido, MainActivity, InsertaCodigoVerificacion y SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegistroTest {

    @Before
    public void prepara() {
        // Runs before every test, so each test starts with both location permissions given to
        // Entorno.permisos. A test can withdraw them afterwards.
        Entorno.permisos(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void usuarioNuevoConPlayServicesRecibeTokenYAbreElRegistro() throws Exception {
        Entorno.instalaPlayServices();
        Bienvenido bienvenido = Robolectric.buildActivity(Bienvenido.class).setup().get();
        // The database helper must already report "Pro" once Bienvenido's setup finishes.
        assertEquals("Pro", new ConexionBD(bienvenido).getCountTipoBd());

        Intent servicio = shadowOf(Entorno.app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), servicio.getComponent().getClassName());
        // The queued intent is run here by hand, and only after it runs does Bienvenido go on.
        Robolectric.buildIntentService(RegistrationIntentService.class, servicio).handleIntent();
        // The started activity is read only after Bienvenido is finishing, so the intent is
        // already queued.
        Entorno.espera(() -> bienvenido.isFinishing());

        Intent registro = shadowOf(bienvenido).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), registro.getComponent().getClassName());
        // A missing extra would make getStringExtra return null and fail the test with an
        // exception rather than an assertion.
        assertFalse(registro.getStringExtra("registroID").isEmpty());
    }

    @Test
    public void usuarioNuevoSinPlayServicesVeQueElDispositivoNoEsCompatible() {
        // Play services are not installed here, so a dialog is expected instead of the
        // registration service being queued.
        Bienvenido bienvenido = Robolectric.buildActivity(Bienvenido.class).setup().get();
        assertEquals(bienvenido.getString(R.string.dispositivo_no_soportado), Entorno.mensaje(Entorno.dialogo()));
        assertNull(shadowOf(Entorno.app()).getNextStartedService());
    }

    @Test
    public void sinTokenDelRegistroAvisaQueSeAgotoElTiempo() throws Exception {
        Entorno.instalaPlayServices();
        Bienvenido bienvenido = Robolectric.buildActivity(Bienvenido.class).setup().get();
        // RegistrationIntentService is never run here, so no token arrives and the test waits for
        // a dialog. Pressing its positive button must close Bienvenido without opening anything.
        Entorno.espera(() -> Entorno.dialogo() != null);
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertTrue(bienvenido.isFinishing());
        assertNull(shadowOf(bienvenido).getNextStartedActivity());
    }

    @Test
    public void salirMientrasEsperaElTokenDetieneElTimer() {
        Entorno.instalaPlayServices();
        Bienvenido bienvenido = Robolectric.buildActivity(Bienvenido.class).setup().destroy().get();
        // destroy() must cancel timerBienvenido. A cancelled java.util.Timer throws
        // IllegalStateException on schedule, which is how the test observes it.
        assertThrows(IllegalStateException.class, () -> bienvenido.timerBienvenido.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void usuarioRegistradoVaAlSplash() {
        ConexionBD bd = new ConexionBD(Entorno.app());
        ContentValues usuario = new ContentValues();
        usuario.put("ID", 7);
        usuario.put("Usuario", "Ana");
        // A saved user row, with ID 7, makes Bienvenido go straight to SplashActivity with no
        // token or registration step.
        bd.registrarUsuario("usuarios", usuario);
        bd.close();
        Bienvenido bienvenido = Robolectric.buildActivity(Bienvenido.class).setup().get();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(bienvenido).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bienvenido.isFinishing());
    }

    @Test
    public void sinPermisoDeUbicacionLoPideYSiLoNieganAvisaYCierra() {
        // Withdraws the location permissions set in prepara, so Bienvenido has to request them in
        // setup.
        shadowOf(Entorno.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Bienvenido bienvenido = Robolectric.buildActivity(Bienvenido.class).setup().get();
        assertNotNull(shadowOf(bienvenido).getLastRequestedPermission());
        // The permission result is delivered by hand with request code 0 and both permissions
        // denied.
        bienvenido.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        assertEquals(bienvenido.getString(R.string.without_location_permission), Entorno.mensaje(Entorno.dialogo()));
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertTrue(bienvenido.isFinishing());
    }

    @Test
    public void elEnlaceDeTerminosMuestraLosDelServidor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.txtTerminos).performClick();
        assertTrue(Entorno.mensaje(Entorno.dialogo()).startsWith("Términos y condiciones de UnoTaxi"));
    }

    @Test
    public void conElPermisoDelTelefonoYaConcedidoLeeLaSim() {
        // The phone permission and the SIM serial are both set before the activity is built,
        // because MainActivity reads the SIM during setup. The private idSim field is then read by
        // reflection.
        Entorno.permisos(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) Entorno.app().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimSerialNumber("8952140061234567890");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("8952140061234567890", ReflectionHelpers.getField(main, "idSim"));
    }

    @Test
    public void registroYCodigoCorrectoGuardanAlUsuarioYAbrenElSplash() throws Exception {
        String telefono = Entorno.telefonoNuevo();
        // The verification screen must carry the phone number, "1" as sexo, and the registroID
        // that llena set as regid.
        Intent codigo = registra("Carla Ruiz", telefono, true);
        assertEquals(InsertaCodigoVerificacion.class.getName(), codigo.getComponent().getClassName());
        assertEquals(telefono, codigo.getStringExtra("telefono"));
        assertEquals("1", codigo.getStringExtra("sexo"));
        assertEquals("reg-123", codigo.getStringExtra("regid"));

        InsertaCodigoVerificacion verifica = Robolectric.buildActivity(InsertaCodigoVerificacion.class, codigo).setup().get();
        ((EditText) verifica.findViewById(R.id.txtCodigoVerificacion)).setText(codigo.getStringExtra("CodigoRecivido"));
        verifica.findViewById(R.id.btnVerificarCodigo).performClick();

        assertEquals(SplashActivity.class.getName(),
                shadowOf(verifica).getNextStartedActivity().getComponent().getClassName());
        ConexionBD bd = new ConexionBD(verifica);
        // Verification must write both a usuarios row, with a positive ID and the entered name,
        // and a phone row with the number.
        Cursor usuario = bd.extraerDatosGeneral("usuarios", new String[]{"ID", "Usuario"});
        assertTrue(usuario.moveToNext());
        assertTrue(usuario.getInt(0) > 0);
        assertEquals("Carla Ruiz", usuario.getString(1));
        usuario.close();
        Cursor phone = bd.extraerDatosGeneral("phone", new String[]{"telefono"});
        assertTrue(phone.moveToNext());
        assertEquals(telefono, phone.getString(0));
        phone.close();
        bd.close();
    }

    @Test
    public void unCodigoEquivocadoSeRechazaYNoRegistra() throws Exception {
        Intent codigo = registra("Diego Mora", Entorno.telefonoNuevo(), true);
        InsertaCodigoVerificacion verifica = Robolectric.buildActivity(InsertaCodigoVerificacion.class, codigo).setup().get();
        String correcto = codigo.getStringExtra("CodigoRecivido");
        ((EditText) verifica.findViewById(R.id.txtCodigoVerificacion)).setText(correcto.equals("ZZZZ") ? "YYYY" : "ZZZZ");
        verifica.findViewById(R.id.btnVerificarCodigo).performClick();

        assertEquals(verifica.getString(R.string.codigo_incorrecto), Entorno.mensaje(Entorno.dialogo()));
        assertFalse(verifica.isFinishing());
        ConexionBD bd = new ConexionBD(verifica);
        Cursor usuario = bd.extraerDatosGeneral("usuarios", new String[]{"ID"});
        // A rejected code must leave the usuarios table empty.
        assertFalse(usuario.moveToNext());
        usuario.close();
        bd.close();
    }

    @Test
    public void elRegistroExigeDiezDigitosNombreYTerminos() throws Exception {
        // "551234567" has nine digits, one short of ten. A toast rejects it straight from the
        // click, with no dialog to confirm.
        MainActivity main = llena("Eva", "551234567", true);
        main.findViewById(R.id.btnRegister).performClick();
        assertEquals("numero de 10 digitos", ShadowToast.getTextOfLatestToast());

        main = llena("", Entorno.telefonoNuevo(), true);
        main.findViewById(R.id.btnRegister).performClick();
        // An empty name or an unticked box is reported only after the confirmation dialog's
        // positive button, and no activity must start.
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.inserta_nombre_usuario), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main = llena("Eva", Entorno.telefonoNuevo(), false);
        main.findViewById(R.id.btnRegister).performClick();
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.acepta_terminos), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void elSplashAbreLaPantallaPrincipal() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moving the main looper on 2 seconds fires the Splash's delayed start of MapaUsuario_V2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MapaUsuario_V2.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private Intent registra(String nombre, String telefono, boolean terminos) {
        MainActivity main = llena(nombre, telefono, terminos);
        main.findViewById(R.id.btnRegister).performClick();
        Entorno.pulsa(DialogInterface.BUTTON_POSITIVE);
        // Returns the intent MainActivity queued, or null if the form was rejected.
        return shadowOf(main).getNextStartedActivity();
    }

    private MainActivity llena(String nombre, String telefono, boolean terminos) {
        // Passes the phone and SMS permissions on every call, and builds a new MainActivity each
        // time, so one test can fill the form several times. The "reg-123" extra is what later
        // comes back as regid.
        Entorno.permisos(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        Intent intent = new Intent(Entorno.app(), MainActivity.class).putExtra("registroID", "reg-123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((TextView) main.findViewById(R.id.usuario_registro)).setText(nombre);
        ((TextView) main.findViewById(R.id.telefono_registro)).setText(telefono);
        ((CheckBox) main.findViewById(R.id.cbxTerminos)).setChecked(terminos);
        return main;
    }
}
