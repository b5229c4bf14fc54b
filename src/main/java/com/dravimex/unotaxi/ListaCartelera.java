/*
 * Fetches billboard events from the server in the background, shows them in a list, and opens a
 * detail screen for the tapped event. onCreate sets up the toolbar, the connector and the click
 * handler, then starts ObtieneCartenlera. That task calls con.obtenerCartelera while a
 * non-cancelable progress dialog is shown. It treats the first response element as a status
 * string. On the success status it takes the second element as the event list, replacing datos and
 * building the adapter from it; the other statuses produce a message.
 */
package com.dravimex.unotaxi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Actividad donde se consulta la cartelera de eventos 
 */
public class ListaCartelera extends AppCompatActivity {
	/**
	 * View donde se muestran los eventos
	 */
	private ListView lista_cartelera;
	/**
	 * conexion
	 */
	private conectorServicePHP con;
	/**
	 * datos de adaptador
	 */
	ArrayList<BeanCartelera> datos = new ArrayList<BeanCartelera>();
	/**
	 * Adaptador
	 */
	private AdapterCartelera adaptador;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_cartelera);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		lista_cartelera = (ListView) findViewById(R.id.lstCartelera);
		// The connector must exist before the task starts below, because doInBackground uses this
		// field.
		con = new conectorServicePHP(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		lista_cartelera.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pariente, View view, int posicion, long id) {
				// posicion indexes datos, which is the same list handed to the adapter in
				// onPostExecute, so rows and beans line up.
				BeanCartelera b = datos.get(posicion);
				Intent i = new Intent();
				i.putExtra("BEAN", b);
				i.setClass(getApplicationContext(), DetalleCartelera.class);
				startActivity(i);
			}
		});

		new ObtieneCartenlera().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// The up arrow enabled earlier simply closes this activity.
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Obtiene y muestra eventos de cartelera
	 */
	public class ObtieneCartenlera extends AsyncTask<String, Void, ArrayList<Object>> {
		ProgressDialog pdgCartelera = null;

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			// Starts empty so that if either exception is caught, an empty list is returned and
			// onPostExecute shows the try-later message.
			ArrayList<Object> respuesta = new ArrayList<>();
			try {
				respuesta = con.obtenerCartelera();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return respuesta;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdgCartelera = new ProgressDialog(ListaCartelera.this);
			pdgCartelera.setMessage("Cargando cartelera...");
			pdgCartelera.setCancelable(false);
			pdgCartelera.show();
		}

		@Override
		protected void onPostExecute(ArrayList<Object> resultado) {
			if (pdgCartelera != null) {
				pdgCartelera.dismiss();
			}
			// An empty result comes from a caught exception here or from the connector returning
			// nothing.
			if (resultado.size() > 0) {
				if (resultado.get(0).toString().equals(getString(R.string.response_true))) {
					// The cast is unchecked, so an element of another type would fail only later,
					// when the beans are read.
					datos = (ArrayList<BeanCartelera>) resultado.get(1);
					if (datos.size() > 0) {
						adaptador = new AdapterCartelera(datos, getApplicationContext());
						lista_cartelera.setAdapter(adaptador);
					}else{
						Tools.imprime("No hay eventos en Cartelera", "", ListaCartelera.this);
					}
					

				} else if (resultado.get(0).toString().equals(getString(R.string.response_server_error))) {
					Tools.imprime(getString(R.string.str_server_error), "", ListaCartelera.this);
				} else if (resultado.get(0).toString().equals(getString(R.string.response_time_out))) {
					Tools.imprime(getString(R.string.fallo_conexion), "", ListaCartelera.this);
				}

			} else {
				Tools.imprime(getString(R.string.str_instente_mas_tarde), "", ListaCartelera.this);
			}
		}
	}
}
