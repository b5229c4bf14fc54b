/*
 * Shows an about screen with the installed version name, a terms text fetched on tap, and a check
 * against the version the server publishes. onCreate sets up the toolbar and creates one
 * conectorServicePHP shared by every server call. It fills version through getVersion and then
 * starts VerificarVersion, which reads that field on a background thread. Server replies arrive as
 * lists: element 0 is a status string compared with string resources, and element 1 is the payload
 * or an error detail. When the versions differ, nuevaVersion offers to open the app's store page.
 */
package com.dravimex.unotaxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class AcercaDe extends AppCompatActivity {

    /**
     * Direct download address, opened only by updateApp in this file.
     */
    public static final String URL_Actualiza_App = "http://downloads.example/app.apk";
    static Context context;
    static PackageInfo pInfo;
    /**
     * Output of getApplicationName: the app label, a newline, then the version name. Being static,
     * it is shared by every instance of this activity.
     */
    static String res = "";
    conectorServicePHP con;
    TextView terminos;
    TextView texto;
    /**
     * Installed version name written by getVersion; VerificarVersion compares it with the server
     * value, so it must be set before that task starts.
     */
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        con = new conectorServicePHP(getApplicationContext());
        terminos = (TextView) findViewById(R.id.txtTerminosAcerca);
        texto = (TextView) findViewById(R.id.txtv);
        // The static field holds the application context rather than the activity;
        // getApplicationName reads it.
        context = getApplicationContext();

        // onCreate runs on the UI thread, where runOnUiThread runs the Runnable at once instead of
        // queuing it, so version is filled before VerificarVersion starts below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getVersion();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Each tap makes a fresh request for the terms; failures are printed and the screen stays
        // as it is.
        terminos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getTerminos();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Runs after getVersion. If getVersion failed, version stays null, the comparison in
        // doInBackground throws, the catch there keeps the result true, and no update prompt
        // appears.
        try {
            new VerificarVersion().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local shadows the static res field.
        boolean res;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }



    /**
     * Requests the terms and branches on element 0. On success, element 1 is the text for the
     * dialog. Each error status shows a message through Tools.imprime with a code whose last part
     * is element 1, except the fixed 404 case and the empty-reply case. A status matching none of
     * the resources shows nothing.
     */
    private void getTerminos() throws IOException, JSONException {
        ArrayList<Object> respuesta = con.terminosCondiciones();

        if (respuesta.size() > 0) {
            String r = respuesta.get(0).toString();
            // The success branch needs a second element; without it, get(1) throws and the click
            // handler's catch receives the exception.
            if (r.equals(getString(R.string.response_true))) {
                mostrarAlertDialogoterminos(respuesta.get(1).toString());
            } else if (r.equals(getString(R.string.response_server_error))) {
                Tools.imprime(getString(R.string.str_server_error) + " (11:01:404)", "", this);
            } else if (r.equals(getString(R.string.response_server_error_else))) {
                Tools.imprime(getString(R.string.str_server_error) + " (11:01:" + respuesta.get(1) + ")", "", this);
            } else if (r.equals(getString(R.string.response_time_out))) {
                Tools.imprime(getString(R.string.fallo_conexion) + " (11:01:" + respuesta.get(1) + ")", "", this);
            } else if (r.equals(getString(R.string.error_exception))) {
                Tools.imprime(getString(R.string.str_no_se_completo_accion) + " (11:01:" + respuesta.get(1) + ")", "", this);
            } else if (r.equals(getString(R.string.error_jason_exception))) {
                Tools.imprime(getString(R.string.str_no_se_completo_accion) + " (11:01:" + respuesta.get(1) + ")", "", this);
            } else if (r.equals(getString(R.string.error_unknown_exception))) {
                Tools.imprime(getString(R.string.str_server_error) + " (11:01:" + respuesta.get(1) + ")", "", this);
            }

        } else {
            Tools.imprime(getString(R.string.str_instente_mas_tarde) + " (11:01:01)", "", this);
        }

    }

    /**
     * setCancelable(false) means only the accept button closes the terms dialog.
     */
    private void mostrarAlertDialogoterminos(String terminos) throws IllegalStateException, IOException, JSONException {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(terminos);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Makes the same comparison as VerificarVersion, but synchronously, and reads the installed
     * version from the package manager instead of the field. Any exception ends the method with no
     * dialog.
     */
    public void verificaVersion() throws PackageManager.NameNotFoundException {

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            String in = info.versionName;
            ArrayList<Object> versionEnPlay = con.obtieneVersionApp();
            if (versionEnPlay.size() > 0) {
                if (versionEnPlay.get(0).toString().equals(getString(R.string.response_true))) {
                    // The comparison is plain string equality, so any textual mismatch brings up
                    // the prompt.
                    if (!in.equals(versionEnPlay.get(1).toString())) {
                        nuevaVersion();
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * A prompt that cannot be dismissed by tapping outside it. The yes button sends an ACTION_VIEW
     * intent for the store details page of this package, and the later button just closes the
     * prompt.
     */
    private void nuevaVersion() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.nueva_version));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.si),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri
                                .parse("market://details?id=com.dravimex.unotaxi"));
                        startActivity(intent);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.mas_tarde),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        dialog.show();
    }

    /**
     * The empty-string prefix turns a null versionName into the text null, so the field is never
     * left null once this call succeeds.
     */
    public void getVersion() throws PackageManager.NameNotFoundException {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
        this.version = "" + info.versionName;
        texto.setText(getString(R.string.numero_de_version) + this.version);

    }
    /**
     * Builds the label-plus-version text into the static res from the static context, so onCreate
     * must have run first or context is null.
     */
    public void getApplicationName() throws PackageManager.NameNotFoundException {

        int stringId = context.getApplicationInfo().labelRes;
        res = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        res = context.getString(stringId) + "\n" + res;

    }
    /**
     * Opens URL_Actualiza_App with ACTION_VIEW and closes this screen. If no activity handles the
     * intent, startActivity throws and an alert shows the exception message, and the screen stays
     * open.
     */
    public void updateApp() {

        getApplicationInfo();
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_Actualiza_App));
            startActivity(i);
            finish();
        } catch (Exception e) {
            AlertDialog ad = adb.create();
            ad.setMessage("Failed to Launch, " + e.getMessage());
            ad.show();
        }
    }
    /**
     * Fetches the server's version off the UI thread behind a progress dialog. A false result
     * means the versions differ and leads to nuevaVersion.
     */
    class VerificarVersion extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AcercaDe.this);
            pd.setMessage(getString(R.string.verificando_app));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Starts as true, so an empty reply, a non-success status or any exception all count
            // as up to date.
            boolean respuesta = true;

            try {
                ArrayList<Object> versionEnPlay = con.obtieneVersionApp();
                if (versionEnPlay.size() > 0) {
                    if (versionEnPlay.get(0).toString().equals(getString(R.string.response_true))) {
                        respuesta = version.equals(versionEnPlay.get(1).toString()  );
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return respuesta;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                nuevaVersion();
            }

            // The spinner is dismissed after the prompt has been built, so it closes whether or
            // not the prompt appears.
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

}
