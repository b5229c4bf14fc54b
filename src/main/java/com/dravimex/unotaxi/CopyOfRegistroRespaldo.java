/*
 * Shows which address-book contacts the server lists as backup contacts, and lets the user delete
 * one or go add more. Once both contacts permissions are granted, a background task fetches the
 * server's numbers into monitores. Then, on the UI thread, fetchContacts walks the address book,
 * cuts each number down to at most its last ten digits, and keeps the contacts whose number is on
 * that list, sorted by name. Tapping a row stores its number in telefono and enables the delete
 * button. A successful delete restarts the activity so the list reloads from the server.
 */
package com.dravimex.unotaxi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfRegistroRespaldo extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Server connector. contactosPasajero and eliminaMonitor each return a list whose first
     * element is a status string, which is compared against string resources.
     */
    conectorServicePHP con;
    private ListView lista;
    private String resultado;
    private String telefono;
    private Button borrar;
    private AdaptadorContactos adaptador;
    /**
     * Request code that lets onRequestPermissionsResult recognize the answer to
     * requestcontactsPermission.
     */
    private static final int REQUEST_ADDRESS_BOOK = 1;
    /**
     * Loading dialog opened by launchRingDialogLoad and dismissed by
     * ContactoTelefono.onPostExecute. It is null until loading starts.
     */
    private ProgressDialog ringProgrssDialogLoadContacts;
    /**
     * Numbers returned by the server. fetchContacts removes each one it matches, so a server
     * number is paired with at most one address-book phone row.
     */
    public List<String> monitores = new LinkedList<String >();
    /**
     * Entries of the form name,number collected by fetchContacts. Sorting them as plain strings
     * orders the list by contact name.
     */
    public List<String> ordenados = new LinkedList<String >();
    public List<String> IDS = new LinkedList<String >();
    /**
     * Rows handed to AdaptadorContactos. It stays an empty list when monitores is empty after the
     * fetch.
     */
    ArrayList<BeanContactos> datos = new ArrayList<BeanContactos>();
    AlertDialog sinContactos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_of_registro_respaldo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        con=new conectorServicePHP(getApplicationContext());
        borrar = (Button) findViewById(R.id.btnBorrar);
        lista = (ListView) findViewById(R.id.gridView2);
        // Either starts loading now or asks for the permissions. In the second case, loading
        // resumes from onRequestPermissionsResult.
        verificaPermission();
        FloatingActionButton agregarMas = (FloatingActionButton) findViewById(R.id.fab);
        agregarMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    agregarRespaldo();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> pariente, View view, int posicion, long id) {
                BeanContactos elegido = (BeanContactos) pariente.getItemAtPosition(posicion);
                // Delete is enabled once a row has supplied telefono for borrarRespaldo.
                borrar.setEnabled(true);
                // Takes the last ten characters of the chosen number, so the stored number needs
                // at least ten characters. numeroReal keeps up to the last ten digits, so an exact
                // ten-digit match gives the whole number.
                telefono=elegido.getTelefono().substring(elegido.getTelefono().length()-10,elegido.getTelefono().length());
            }
        });

        borrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    borrarRespaldo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both READ_CONTACTS and GET_ACCOUNTS must be granted before the address book is read. If
     * either is missing, the request is made and nothing loads yet.
     */
    private void verificaPermission(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            requestcontactsPermission();
        } else {
            try {
                // The task starts before the progress dialog is shown. Its onPostExecute is queued
                // on this same UI thread, so it cannot run before launchRingDialogLoad has stored
                // the dialog it dismisses.
                new ContactoTelefono().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                launchRingDialogLoad(getString(R.string.cargando_respaldos));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // resultado is what agregarRespaldo passes on as the contactos extra. It stays null
            // until this branch runs.
            resultado="";
        }
    }

    /**
     * Asks for both permissions in a single request. The user's answer arrives in
     * onRequestPermissionsResult under REQUEST_ADDRESS_BOOK.
     */
    private void requestcontactsPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_CONTACTS) && ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.GET_ACCOUNTS)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.GET_ACCOUNTS}, REQUEST_ADDRESS_BOOK);
        }else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.GET_ACCOUNTS}, REQUEST_ADDRESS_BOOK);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_ADDRESS_BOOK){
            // On acceptance, verificaPermission rechecks both permissions itself and, if they are
            // now granted, starts loading. A refusal shows a dialog that closes the activity.
            if(PermissionUtil.verifyPermissions(grantResults)){
                try {
                    verificaPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                imprimewithoutPermission();
            }
        }else{
            // Results for any other request code go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Non-cancelable dialog, so the accept button is the way out, and it finishes the activity.
     */
    private void imprimewithoutPermission(){
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.without_contacts_permission));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Runs on the ContactoTelefono worker thread. On a true status, it appends every entry of the
     * response's lista array to monitores. On a known error status, an empty response, or a JSON
     * or I/O failure, monitores is left unchanged and a message with a code suffix is shown. Any
     * other status adds nothing and shows nothing.
     */
    public void monitoresActivos(){
        try {
            ArrayList<Object> parametros=con.contactosPasajero();
            if(parametros.size()>0) {
                if (parametros.get(0).toString().equals(getString(R.string.response_true))) {
                    // Element 1 is read as a JSONObject whose lista array holds the server
                    // numbers.
                    JSONArray listaContactos = ((JSONObject) parametros.get(1)).getJSONArray("lista");
                    if(listaContactos.length()>0) {
                        for (int i = 0; i < listaContactos.length(); i++) {
                            monitores.add(listaContactos.get(i).toString());
                        }
                    }
                }else{
                    if(parametros.get(0).toString().equals(getString(R.string.response_server_error))){
                        imprimeEnPantalla(getString(R.string.str_server_error)+" (6:08:404)");
                    }else if(parametros.get(0).toString().equals(getString(R.string.response_server_error_else))){
                        // For these two statuses, element 1 carries a detail that is appended
                        // inside the message code.
                        imprimeEnPantalla(getString(R.string.str_server_error)+" (6:08:"+parametros.get(1)+")");
                    }else if(parametros.get(0).toString().equals(getString(R.string.response_time_out))){
                        imprimeEnPantalla(getString(R.string.fallo_conexion)+" (6:08:"+parametros.get(1)+")");
                    }
                }
            }else{
                imprimeEnPantalla(getString(R.string.str_instente_mas_tarde)+" (6:08:01)");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            imprimeEnPantalla(getString(R.string.str_instente_mas_tarde)+" (6:08:01)");
        } catch (IOException e) {
            e.printStackTrace();
            imprimeEnPantalla(getString(R.string.str_instente_mas_tarde)+" (6:08:01)");
        }
    }

    // monitoresActivos corre en segundo plano: el mensaje se muestra en el hilo de la interfaz
    private void imprimeEnPantalla(final String mensaje) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tools.imprime(mensaje, "", CopyOfRegistroRespaldo.this);
            }
        });
    }

    public class ContactoTelefono extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            monitoresActivos();
            return "";
        }

        @Override
        protected void onPostExecute(String respuesta) {
            // An empty monitores covers both no registered numbers and a failed request. Both show
            // the alert offering to add backups, and the adapter is still built from the empty
            // datos.
            if(monitores.isEmpty()){
                alertSinContactos();
            }else {
                // fetchContacts reads the address book here on the UI thread and consumes
                // monitores as it matches.
                datos = fetchContacts();
            }
            adaptador=new AdaptadorContactos(datos, getApplicationContext());
            lista.setAdapter(adaptador);
            // The null check covers a task that finishes without launchRingDialogLoad having
            // stored a dialog.
            if(ringProgrssDialogLoadContacts != null){
                ringProgrssDialogLoadContacts.dismiss();
            }
        }
    }

    /**
     * Non-cancelable choice: adding opens RegistroRespaldo through agregarRespaldo, and cancelling
     * closes this screen.
     */
    private void alertSinContactos(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.no_tiene_respaldos))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.agregar_respaldos), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            agregarRespaldo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        sinContactos = builder.create();
        sinContactos.show();
    }

    /**
     * Shows a cancelable, indeterminate progress dialog titled with the espere string, and keeps
     * it so ContactoTelefono can dismiss it.
     */
    public void launchRingDialogLoad(String nombre) {
        ringProgrssDialogLoadContacts = ProgressDialog.show(this, getString(R.string.espere), nombre, true);
        ringProgrssDialogLoadContacts.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * Opens RegistroRespaldo with resultado as the contactos extra, then finishes this activity so
     * it is no longer on the back stack.
     */
    public void agregarRespaldo() throws IllegalStateException,IOException, JSONException
    {
        Intent in = new Intent();
        in.putExtra("contactos", resultado);
        in.setClass(this, RegistroRespaldo.class);
        startActivity(in);
        finish();
    }

    /**
     * Must run after monitores is filled. For each contact with a phone number, it queries that
     * contact's numbers, normalizes each with numeroReal and compares it with each trimmed server
     * number. Example: a contact Ana with +52 55 1234 5678 normalizes to 5512345678; if the server
     * sent 5512345678, the entry Ana,5512345678 goes into ordenados.
     */
    public ArrayList<BeanContactos> fetchContacts() {
        ArrayList<BeanContactos> lista=new ArrayList<BeanContactos>();
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
        ContentResolver contentResolver = this.getContentResolver();
        Cursor cursor = contentResolver.query(CONTENT_URI, null,null, null, null);
        // When the address book is empty the loop is skipped, and the cursor is still closed at
        // the end.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String contact_id = cursor.getString(cursor.getColumnIndex( _ID ));
                String name = cursor.getString(cursor.getColumnIndex( DISPLAY_NAME ));
                // HAS_PHONE_NUMBER is read as text and parsed. Only contacts with a positive value
                // get a phone query.
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex( HAS_PHONE_NUMBER )));
                if ( hasPhoneNumber > 0 ) {
                    String contactos=name;
                    // Selecting by CONTACT_ID returns every phone row of this one contact.
                    Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[]{contact_id}, null);
                    while (phoneCursor.moveToNext())
                    {
                        String numero = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
                        String newNum=numeroReal(numero.trim());
                        for (int i = 0; i < monitores.size(); i++) {
                            if(newNum.trim().equals(monitores.get(i).trim())){
                                ordenados.add(contactos+","+newNum);
                                // Removing the matched number and breaking out keeps the index
                                // loop valid. It also stops a later phone row with the same digits
                                // from being listed a second time.
                                monitores.remove(i);
                                break;
                            }
                        }
                    }
                    phoneCursor.close();
                }
            }
        }

        // String order puts the name first, so rows come out alphabetically by name. Equal names
        // are then ordered by number.
        Collections.sort(ordenados);
        for(int i=0;i<ordenados.size();i++){
            // El numero va despues de la ultima coma; el nombre puede contener comas
            String entrada=ordenados.get(i);
            int coma=entrada.lastIndexOf(",");
            // For Perez, Ana,5512345678 the split gives the name Perez, Ana and the number
            // 5512345678. The number holds only the characters numeroReal kept, so it contains no
            // comma.
            lista.add(new BeanContactos(entrada.substring(0,coma),entrada.substring(coma+1),R.mipmap.ic_taxi));
        }

        cursor.close();
        return lista;
    }

    /**
     * Example: +52 (55) 1234-5678 keeps the twelve digits 525512345678, and the cut leaves
     * 5512345678. 911 has fewer than ten digits and is returned as is. A string with no digits
     * gives the empty string.
     */
    public String numeroReal(String cadena){
        //Convierte telefono normal a telefono sin formato (solo digitos, maximo los ultimos 10)
        String resultado="";
        for(int i=0;i<cadena.length();i++){
            if(isNumeric(""+cadena.charAt(i))){
                resultado+=cadena.charAt(i);
            }
        }

        if(resultado.length()>=10){
            resultado=resultado.substring(resultado.length()-10,resultado.length());
        }
        return resultado;
    }

    /**
     * Tests one-character strings. A single digit parses, while +, -, a space or a parenthesis
     * throw NumberFormatException and give false.
     */
    public boolean isNumeric(String cadena){
        boolean resultado;
        try {
            Integer.parseInt(cadena);
            resultado = true;
        } catch (NumberFormatException excepcion) {
            resultado = false;
        }
        return resultado;
    }

    /**
     * Sends telefono, set by the last list tap, to the server. Only a true status whose second
     * element is Boolean true triggers a reload. Any other answer leaves the screen unchanged
     * without a message.
     */
    public void borrarRespaldo() throws IllegalStateException,IOException, JSONException
    {
        ArrayList<Object> r=con.eliminaMonitor(telefono);
        if(r.size()>0){
            if(r.get(0).toString().equals(getString(R.string.response_true))){
                if((Boolean)r.get(1)){
                    // The click handler already runs on the UI thread, so runOnUiThread runs this
                    // at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts a fresh instance of this activity and finishes the current one. onCreate then repeats
     * the permission check, server fetch and contact matching, starting from new empty lists.
     */
    public void refresh(){
        Intent x=new Intent();
        x.setClass(this, CopyOfRegistroRespaldo.class);
        startActivity(x);
        finish();
    }

}
