/*
 * Runs the passenger–taxi chat screen: it shows the stored history from the local Chat_Pasajero
 * table and appends the newest stored row whenever a local broadcast arrives with action value 1.
 * Typed messages appear in the list at once and are sent by EnviaMensajeChat; they are saved
 * locally with tipoUsuario 0 only when the server reports success. The shared side flag picks the
 * bubble side for each ChatMessage and is flipped after every add and every send result. The
 * static chatTaxis holds the running instance and is cleared on up navigation, back or home keys
 * and destroy.
 */
package com.dravimex.unotaxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ChatTaxisActivity extends AppCompatActivity {
	private TextView regres1, regresa2;

	public AdaptadorChat adapter;
	private EditText chatText;
	private Button buttonSend;
	private ListView lista;
	/**
	 * Set to this instance in onCreate and reset to null when the screen is left.
	 */
	public static Activity chatTaxis = null;
	private boolean side = false;
	private String idTaxi = "", mensaje = "", idViaje = "";
	conectorServicePHP conector = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_taxis);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		conector = new conectorServicePHP(getApplicationContext());
		chatTaxis = this;//assigning current activity instance to static member
		//controles chat
		chatText = (EditText) findViewById(R.id.txtNotSend);
		buttonSend = (Button) findViewById(R.id.btnSend);
		lista = (ListView) findViewById(R.id.list_chat);
		idTaxi = getIntent().getStringExtra("idTaxi");
		idViaje = getIntent().getStringExtra("idViaje");

		// Messages are added straight to this adapter; the observer registered below scrolls to
		// the last row on each change.
		adapter = new AdaptadorChat(getApplicationContext(), R.layout.burbujas);
		lista.setAdapter(adapter);
		buttonSend.setOnClickListener
				(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!chatText.getText().toString().equals("")) {
							// Own messages are drawn with side false, matching the tipoUsuario 0
							// rows that consultaChat maps to false.
							side = false;
							sendChatMessage();
						}
					}
				});
		lista.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lista.setAdapter(adapter);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				lista.setSelection(adapter.getCount() - 1);
			}
		});
		try {
			// The history is loaded before the receiver is registered, so new messages are
			// appended after it.
			consultaChat();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Registrar en el brodcast centralizado
		IntentFilter filter = new IntentFilter("mensaje_chat_taxis_pasajero");
		filter.setPriority(1000);
		LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, filter);
		// elimina siempre respuestas al iniciar la actividad
		try {
			// Runs on every start of the activity, after the history has been read.
			eliminaNoLeidos();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				chatTaxis = null;
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
		// Clears the static field only if it still points here, so a newer instance that replaced
		// it keeps its reference.
		if (chatTaxis == this) {
			chatTaxis = null;
		}
		super.onDestroy();
	}

	private BroadcastReceiver onNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			if (i.hasExtra("accion_mensaje_chat_taxis")) {
				Log.i("hasExtra", "has extra");
				Log.i("TIENE ", i.getStringExtra("accion_mensaje_chat_taxis"));
				try {
					// A missing or non-numeric extra makes parseInt throw, which is caught and
					// logged; only the value 1 reloads.
					if (Integer.parseInt(i.getStringExtra("accion_mensaje_chat_taxis")) == 1) {
						consultaUltimoMensaje();// CONSULTA EN LA DB LOCAL EL ÚLTIMO MENSAJE Y LO MUESTRA
					}
				} catch (Exception e) {
					Log.i("Reciver   ", e.getMessage());
				}
			} else {
				Log.i("SIN has extra!!!!", "SIN has extra!!!!");
			}
		}
	};

	private void eliminaNoLeidos() {
		ConexionBD c = new ConexionBD(getApplicationContext());
		try {
			c.deleteMensajesNoLeidos();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// CONSULTA EL ÚLTIMO MENSAJE DEL CHAT
	public void consultaUltimoMensaje() throws IllegalStateException, IOException, JSONException {
		String usuario;
		Cursor datos;
		ConexionBD con = new ConexionBD(this);
		datos = con.extraerDatosGeneral("Chat_Pasajero", new String[]{"id", "c_mensajes", "tipoUsuario"});
		// On an empty table moveToLast returns false and getString throws, which ends in the
		// receiver's catch.
		datos.moveToLast();
		usuario = datos.getString(1);
		// Incoming messages use side true; agregarMensajes then flips it back to false for the
		// next own message.
		side = true;
		agregarMensajes(usuario);
		datos.close();
		con.close();
	}

	// CONSULTAR LOS MENSAJES DEL CHAT
	public void consultaChat() throws IllegalStateException, IOException, JSONException {
		String usuario;
		Cursor datos;
		ConexionBD con = new ConexionBD(this);
		datos = con.extraerDatosGeneral("Chat_Pasajero", new String[]{"id", "c_mensajes", "tipoUsuario"});
		while (datos.moveToNext()) {
			usuario = datos.getString(1);
			// Column 2 is tipoUsuario: 0 is an outgoing row (side false), and any other value is
			// drawn as incoming. Column 1 holds the text.
			if (datos.getInt(2) == 0) {
				side = false;
			} else {
				side = true;
			}
			agregarMensajes(usuario);
		}
		datos.close();
		con.close();
	}

	private void agregarMensajes(String msj) {
		adapter.add(new ChatMessage(side, msj));
		// consultaChat sets side before each add, so this flip only affects whoever adds next.
		side = !side;
	}

	private boolean sendChatMessage() {
		// The bubble is shown before sending, whatever the server later answers.
		adapter.add(new ChatMessage(side, chatText.getText().toString()));
		try {
			// Falls back to the static trip and shift values from MapaUsuario_V2 when the intent
			// supplied none.
			if (idViaje == null || idTaxi == null || idViaje.equals("") || idTaxi.equals("")) {
				idViaje = MapaUsuario_V2.idViaje;
				idTaxi = MapaUsuario_V2.idJornada;
			}

			// The text is taken as the argument before execute runs onPreExecute, which reads it
			// again and clears the field.
			new EnviaMensajeChat().execute(chatText.getText().toString());
		} catch (IllegalStateException e) {
			e.printStackTrace();

		}
		return true;
	}


	// GUARDAR EL HISTORIAL DEL CHAT
	private boolean altaMensajes(String mensaje) {
		boolean flag = false;
		ConexionBD con = new ConexionBD(getApplicationContext());
		ContentValues datos = new ContentValues();
		// 0 marks a message sent from this device, matching the side mapping in consultaChat.
		datos.put("tipoUsuario", 0);
		datos.put("c_mensajes", mensaje);
		if (con.registrarUsuario("Chat_Pasajero", datos)) {
			flag = true;
		}
		con.close();
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			chatTaxis = null;
		}
		return super.onKeyDown(keyCode, event);
	}

	class EnviaMensajeChat extends AsyncTask<String, Void, ArrayList<Object>> {
		ProgressDialog pdg;
		String mensaje = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mensaje = chatText.getText().toString();
			chatText.setText("");
		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			ArrayList<Object> resultado = new ArrayList<Object>();
			try {
				resultado = conector.sendChatTaxi(MapaUsuario_V2.chofer, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultado;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> resultado) {
			super.onPostExecute(resultado);
			// Success needs at least two elements with element 1 equal to Boolean.TRUE; only then
			// is the message stored. Otherwise, if the screen is still open and
			// Tools.respuestaCorrecta accepts the reply under "14:01", the not-completed notice is
			// shown.
			if (resultado.size() > 1 && Boolean.TRUE.equals(resultado.get(1))) {
				altaMensajes(mensaje);
			} else if (!isFinishing() && Tools.respuestaCorrecta(resultado, "14:01", ChatTaxisActivity.this)) {
				Tools.imprime(getString(R.string.str_no_se_completo_accion), "", ChatTaxisActivity.this);
			}
			// Flips the side after every result, success or not.
			side = !side;
		}
	}
}
