/*
 * Shows, as a title-less activity, a one-button dialog whose text is the KEY extra followed by "
 * R" and the current trip status from the local database. For example, KEY Hola with a stored
 * status of 2 reads Hola R2. With no row, the status part is empty and the text ends in " R". The
 * dialog cannot be cancelled, and its button closes both the dialog and the activity.
 */
package com.dravimex.unotaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.ConexionBD;

import java.io.IOException;

import org.json.JSONException;

public class DialogMensajes extends Activity {
    /**
     * Assigned after the button listener is attached. The listener reads it only when tapped, and
     * by then it holds the dialog being shown.
     */
    private static AlertDialog dialogOneButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String r=getIntent().getStringExtra("KEY");
        dialogImage(r);
    }

    public void dialogImage(String datos){
        String texto = datos;
        String textoAMostrar="";
        try {
           // If estatusViaje throws one of the caught exceptions, textoAMostrar stays empty and
           // the dialog shows no text.
           textoAMostrar = texto + " R" + estatusViaje();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        View view = getLayoutInflater().inflate(R.layout.custome_dialog_one_button, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView dialogContent = (TextView) view.findViewById(R.id.txtDialogText);
        final Button boton = (Button) view.findViewById(R.id.btnAceptarDialog);
        dialogContent.setText(textoAMostrar);
        builder.setView(view);
        builder.setCancelable(false);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOneButton.dismiss();
                finish();
            }
        });
        dialogOneButton = builder.create();
        dialogOneButton.show();
    }

    /**
     * Reads estatusViaje from the first row of ViajeEnCurso as an int and returns it as text. No
     * row, or any exception inside the try, yields the empty string.
     */
    public String estatusViaje() throws IllegalStateException,IOException, JSONException
    {
        // Applies StrictMode policies that only log before the database read, which runs here on
        // the UI thread.
        checkStrickMode();
        String datos="";
        try {
            ConexionBD con = new ConexionBD(getApplicationContext());
            Cursor datosViaje = con.extraerDatosGeneral("ViajeEnCurso",new String[]{"estatusViaje"});
            if (datosViaje.moveToNext()) {
                datos+=datosViaje.getInt(0);
                datosViaje.close();
                con.close();
            }else{
                datosViaje.close();
                con.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            datos="";
        }
        return datos;
    }

    /**
     * True on API levels above HONEYCOMB, that is 12 and later.
     */
    private boolean version(){
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        return currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    private void checkStrickMode(){
        if(version()){
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()   // or .detectAll() for all detectable problems
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());

        }
    }
}
