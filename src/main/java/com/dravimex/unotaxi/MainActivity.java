/*
 * User registration screen that collects a name, a ten-digit phone, a sex choice and acceptance of
 * the terms, then sends them to the backend with device details, a generated code and the SIM
 * serial. On success it hands everything to InsertaCodigoVerificacion. onCreate wires the views,
 * starts MyLocationService and asks for the SMS and phone-state permissions; idSim is filled
 * either at once or later in onRequestPermissionsResult. A register click runs info() and checks
 * the phone, then a confirmation dialog leads to registrarElUsuario, which chains validarDatos,
 * registroTelefono and enviaInsertaCodigo. Fields such as sexo, codigoRecivido and the device
 * strings are written by earlier steps and read by later ones.
 */
package com.dravimex.unotaxi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.Operaciones;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;
import com.google.android.gms.maps.GoogleMap;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity {

    private EditText usuario, edtTelefono;
    private RadioButton masculino, femenino;
    /**
     * sexo becomes "1" for male and "0" for female; idSim holds the SIM serial, or stays empty
     * while the phone-state permission is missing; versionApp is only forwarded and is never
     * assigned in this class.
     */
    private String sexo, idSim = "", versionApp = "";
    private CheckBox terminos;
    private TextView mostrarTerminos, version;
    private conectorServicePHP con;
    private Button registrar;
    /**
     * regid comes from the launching intent's "registroID" extra and is null if that extra is
     * absent; codigoRecivido holds the code generated in registroTelefono and passed on to the
     * verification screen.
     */
    private String regid, codigoRecivido = "";
    Operaciones ope;
    String telefono = "";
    /**
     * Device details filled by info() just before registration; sO keeps its "Android " default if
     * info() fails before setting it.
     */
    private String operatorName = "", sO = "Android ", device = "", modelo = "";
    private boolean resultado = false;
    private LocationManager mlocManager;
    private GoogleMap.OnMyLocationButtonClickListener mlocListener;
    /**
     * Request codes that let onRequestPermissionsResult tell the two permission requests apart.
     */
    private static final int REQUEST_PHONE = 5;
    private static final int REQUEST_SMS = 6;

    public static int x = 0;
    /**
     * Application context exposed statically, assigned in onCreate.
     */
    public static Context ctx;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The connector and the Operaciones helper must exist before either click listener below
        // can run, since both listeners use them.
        con = new conectorServicePHP(getApplicationContext());
        ope = new Operaciones(getApplicationContext());

        usuario = (EditText) findViewById(R.id.usuario_registro);
        edtTelefono = (EditText) findViewById(R.id.telefono_registro);

        masculino = (RadioButton) findViewById(R.id.rbtMasculino);
        femenino = (RadioButton) findViewById(R.id.rbtFemenino);
        terminos = (CheckBox) findViewById(R.id.cbxTerminos);
        mostrarTerminos = (TextView) findViewById(R.id.txtTerminos);
        registrar = (Button) findViewById(R.id.btnRegister);
        regid = getIntent().getStringExtra("registroID");
        ctx = getApplicationContext();

        mostrarTerminos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getTerminos();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Work proceeds only when ope.checkNow returns true; the phone must then be exactly 10
        // characters, for example "5512345678", or a toast is shown and the confirmation dialog
        // never opens.
        registrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ope.checkNow(getApplicationContext())) {
                        try {
                            // Failures in info() are swallowed, so registration goes on with
                            // whatever device strings are already set.
                            info();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (edtTelefono.getText().toString().length() == 10) {
                            // Copies any phone number stored in the local phone table into the
                            // telefono field; an empty table gives an empty string.
                            telefono = verificarTelefono();
                            verificaNumeroCorrecto ();
                        } else {
                            sout("numero de 10 digitos");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        });

        //inicia servicio para obtener las coordenadas actuales
        inicaServicio(false);
        // Permission requests complete asynchronously, so idSim may still be empty when onCreate
        // returns and is filled later in onRequestPermissionsResult.
        verificaPermission();
        verificaPermissionPhone();

    }

    /**
     * Sends a fixed id and address through conectorServicePHP.mensajero and shows the boolean
     * result; a JSON or IO failure leaves r false, so "false Respuesta" is shown.
     */
    private void registraMensajero () {
        conectorServicePHP c = new conectorServicePHP(this);
        boolean r = false;
        try {
            r = c.mensajero("idGcm","courier@service.example");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Tools.imprime(r+" Respuesta","",this);
    }

    /**
     * The SMS permissions are requested only when none of SEND, RECEIVE and READ SMS is granted;
     * if any one of them is granted, no request is made.
     */
    private void verificaPermission () {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED &&  ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            requestSMSPermission ();
        }
    }

    /**
     * When phone-state access is already granted, the SIM serial is read at once; otherwise it is
     * requested and read in onRequestPermissionsResult.
     */
    private void verificaPermissionPhone () {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
        requestPhonePermission ();
        } else {
            idSim = getIdPhone ();
        }
    }

    /**
     * Asks for all three SMS permissions together under REQUEST_SMS.
     */
    private void requestSMSPermission() {
        if (
                ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.RECEIVE_SMS)&&
                ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.SEND_SMS) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.READ_SMS)) {
            ActivityCompat.requestPermissions(this,new String[]{
                    android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS},REQUEST_SMS);
        } else {
            ActivityCompat.requestPermissions(this,new String[]{
                    android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS},REQUEST_SMS);
        }
    }

    private void requestPhonePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.READ_PHONE_STATE},REQUEST_PHONE);
        } else {
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.READ_PHONE_STATE},REQUEST_PHONE);
        }
    }

    private void sout (String dato) {
        Toast.makeText(getApplicationContext(),dato,Toast.LENGTH_LONG).show();
    }

    /**
     * Echoes the typed phone back to the user; the accept button runs registrarElUsuario, and
     * Editar only closes the dialog so the field can be changed. The dialog is not cancelable, so
     * one of the two buttons must be pressed.
     */
    private void verificaNumeroCorrecto () {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final TextView myMsg = new TextView(this);
        myMsg.setText("¿El número que ingreso es el correcto?, a ese número le envíaremos el SMS con el código de activación.\n\n"+edtTelefono.getText().toString());
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setView(myMsg);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            registrarElUsuario();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                });
        dialog.setNegativeButton("Editar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialog.show();
    }

    /**
     * Validates the form, maps the radio buttons to sexo and registers with the backend; the code
     * screen opens only if registroTelefono returns true and ope.checkNow passes again. If neither
     * radio button is checked, sexo keeps its previous value, which is null on the first attempt.
     */
    public void registrarElUsuario() throws
            IllegalStateException, IOException, JSONException, ParseException, NumberFormatException {
        if (validarDatos()) {
            if (masculino.isChecked()) {
                sexo = "1";
            } else if (femenino.isChecked()) {
                sexo = "0";
            }
            if (edtTelefono.getText().toString().length() > 0) {
                if (registroTelefono()) {
                    if (ope.checkNow(getApplicationContext())) {
                        enviaInsertaCodigo();
                    }
                }
            } else {
                sout("telefono incompleto");
            }
        }
    }

    /**
     * Passes every collected value, including the generated code, to InsertaCodigoVerificacion;
     * finish() removes this screen, so going back does not return to the form.
     */
    private void enviaInsertaCodigo () {
        try {
            Intent i = new Intent();
            i.putExtra("usuario", usuario.getText().toString());
            i.putExtra("telefono", edtTelefono.getText().toString());
            i.putExtra("sexo", sexo);
            i.putExtra("regid", regid);
            i.putExtra("marca", device);
            i.putExtra("modelo", modelo);
            i.putExtra("operatorName", operatorName);
            i.putExtra("sO", sO);
            i.putExtra("CodigoRecivido",codigoRecivido);
            i.putExtra("versionApp", versionApp);
            i.setClass(getApplicationContext(), InsertaCodigoVerificacion.class);
            startActivity(i);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Sends the name, phone, sex, code, SIM serial, device details and MyLocationService's current
     * lat and lang through insertUser. Returns true only when element 0 of the reply matches
     * response_true and element 1 is Boolean true; every other outcome shows a message tagged with
     * a code and returns false.
     */
    public boolean registroTelefono() throws
            IllegalStateException, IOException, JSONException {

        try {
            Operaciones operaciones = new Operaciones(getApplicationContext());
            try {
                // If generation throws, codigoRecivido keeps its previous value, empty on the
                // first attempt, and registration still goes ahead.
                codigoRecivido = operaciones.generaCodigo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<Object> respuesta = con.insertUser(usuario.getText().toString(), edtTelefono.getText().toString(),
                    sexo, codigoRecivido, idSim, regid, device,
                    modelo, operatorName, sO, versionApp,
                    "spPasajeroINSERT_iOS_Mensajero01", MyLocationService.lat,MyLocationService.lang);
            // Element 0 of the reply is a status string matched against string resources, and
            // element 1 is the result or an error detail. For example, a
            // response_server_error_else status with detail 500 shows the server error text
            // followed by " (1:02:500)".
            if (respuesta.size() > 0) {
                String r = respuesta.get(0).toString();
                if (r.equals(getString(R.string.response_true))) {
                    // This cast throws if element 1 is not a Boolean, and the outer catch turns
                    // that into the (1:02:03) message.
                    resultado = (Boolean) respuesta.get(1);
                    if (resultado) {
                        return true;
                    } else {
                        sout(getString(R.string.error_alregistrar_mas_tarde) + " (1:02:02)");
                        return false;
                    }
                } else if (r.equals(getString(R.string.response_server_error))) {
                    Tools.imprime(getString(R.string.str_server_error) + " (1:02:404)", "", this);
                    return false;
                } else if (r.equals(getString(R.string.response_server_error_else))) {
                    Tools.imprime(getString(R.string.str_server_error) + " (1:02:" + respuesta.get(1) + ")", "", this);
                    return false;
                } else if (r.equals(getString(R.string.response_time_out))) {
                    Tools.imprime(getString(R.string.fallo_conexion) + " (1:02:" + respuesta.get(1) + ")", "", this);
                    return false;
                }
            } else {
                Tools.imprime(getString(R.string.str_instente_mas_tarde) + " (1:02:04)", "", this);
                return false;
            }
        } catch (Exception e) {
            Tools.imprime(getString(R.string.error_alregistrar_mas_tarde) + " (1:02:03)", "Error", this);
            return false;
        }
        // Reached when the status matches none of the four known values.
        return false;
    }

    /**
     * The terms box must be checked first, and then the name must be non-empty; each failure shows
     * its own toast and returns false. The local resultado hides the field of the same name.
     */
    public boolean validarDatos() throws
            ParseException {
        boolean resultado = false;
        if (terminos.isChecked()) {
            if (usuario.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.inserta_nombre_usuario),
                        Toast.LENGTH_LONG).show();
            } else {
                resultado = true;
            }
        } else {
            Toast.makeText(this, getString(R.string.acepta_terminos),
                    Toast.LENGTH_LONG).show();
        }
        return resultado;
    }

    /**
     * Returns the first telefono value from the local phone table, or an empty string when the
     * table has no rows or the query throws; both normal paths close the cursor and the
     * connection.
     */
    public String verificarTelefono() throws
            IllegalStateException, IOException, JSONException {
        String usuario = "";
        try {
            ConexionBD con = new ConexionBD(getApplicationContext());
            Cursor datos = con.extraerDatosGeneral("phone", new String[]{"telefono"});
            if (datos.moveToNext()) {
                usuario += datos.getString(0);
                datos.close();
                con.close();
            } else {
                datos.close();
                con.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            usuario = "";
        }
        return usuario;
    }

    /**
     * Fills operatorName, sO, device and modelo from TelephonyManager and Build; if a step throws,
     * the fields after it keep their earlier values.
     */
    public void info () {
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager)
                    getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = mTelephonyManager.getSimOperatorName();
            sO = "Android " + android.os.Build.VERSION.RELEASE;
            device = android.os.Build.DEVICE;
            modelo = android.os.Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the terms text and shows it in a dialog on success; the status handling matches
     * registroTelefono but uses (1:01:...) message codes.
     */
    private void getTerminos() throws IOException, JSONException {
        ArrayList<Object> respuesta = con.terminosCondiciones();
        if (respuesta.size() > 0) {
            String r = respuesta.get(0).toString();
            if (r.equals(getString(R.string.response_true))) {
                mostrarAlertDialogoterminos(respuesta.get(1).toString());
            } else if (r.equals(getString(R.string.response_server_error))) {
                Tools.imprime(getString(R.string.str_server_error) + " (1:01:404)", "", this);
            } else if (r.equals(getString(R.string.response_server_error_else))) {
                Tools.imprime(getString(R.string.str_server_error) + " (1:01:" + respuesta.get(1) + ")", "", this);
            } else if (r.equals(getString(R.string.response_time_out))) {
                Tools.imprime(getString(R.string.fallo_conexion) + " (1:01:" + respuesta.get(1) + ")", "", this);
            }
        } else {
            Tools.imprime(getString(R.string.str_instente_mas_tarde) + " (1:01:01)", "", this);
        }
    }

    /**
     * Modal dialog whose only button closes it.
     */
    private void mostrarAlertDialogoterminos(String terminos) throws
            IllegalStateException, IOException, JSONException {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(terminos);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialog.show();
    }

    /**
     * Returns the SIM serial only when READ_PHONE_STATE is granted; otherwise, or if the lookup
     * throws, it returns an empty string.
     */
    public String getIdPhone() {
        String getSimSerialNumber = "";
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            getSimSerialNumber = "";
        } else {
            try {
                TelephonyManager telemamanger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                getSimSerialNumber = telemamanger.getSimSerialNumber();
            } catch ( NullPointerException ne ) {

            } catch ( Exception e) {

            }

        }
        return getSimSerialNumber;
    }

    /**
     * Starts MyLocationService with termina as the BanderaPosicion extra; onCreate passes false.
     */
    private void inicaServicio (boolean termina) {
        Intent i = new Intent();
        i.putExtra("BanderaPosicion",termina);
        i.setClass(this, MyLocationService.class);
        startService(i);
    }

    /**
     * Only REQUEST_PHONE results are acted on: a grant reads the SIM serial into idSim and a
     * denial clears it. REQUEST_SMS results are ignored, and any other request code is passed to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PHONE) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                try {
                    idSim = getIdPhone ();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                idSim = "";
            }
        } else if (requestCode != REQUEST_SMS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
