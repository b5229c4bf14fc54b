/*
 * Shows a list of cancellation reasons fetched from the server and sends the one the user picks
 * for the trip whose id arrives in the intent. ConsultaRubrosCancelacion loads the reasons and
 * adds one radio button per reason to the group, filling listaRb and listaIDMotivos together so
 * that the same index links a button to its reason id. Pressing accept runs seleccionado, which
 * hands the checked index to insertarElejido, which starts InsertaMotivoCancelacion. The last
 * button doubles as a free-text option, and the activity closes when the reasons cannot be loaded
 * or the insert is confirmed.
 */
package com.dravimex.unotaxi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravimex.unotaxi.utilerias.Operaciones;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class CancelaServicioMotivos extends AppCompatActivity implements View.OnClickListener {
	private Button aceptaCancelacion;
	private RadioGroup rg;
	private conectorServicePHP con;
	private EditText otro;
	private Operaciones check;
	private boolean conn;
	private String idViaje;
	int defineRubros = 0;

	/**
	 * Reason ids as strings, in the same order as listaRb, so index i of both lists refers to the
	 * same reason.
	 */
	private List<String> listaIDMotivos = new LinkedList<String>();
	private List<RadioButton> listaRb = new ArrayList<RadioButton>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancela_servicio_motivos);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Selects which set of reasons selectMotivos returns; it is 0 when the extra is absent.
		defineRubros = getIntent().getIntExtra("Motivos", 0);
		check = new Operaciones(getApplicationContext());
		con = new conectorServicePHP(getApplicationContext());
		aceptaCancelacion = (Button) findViewById(R.id.btnAceptarCancelacion);
		rg = (RadioGroup) findViewById(R.id.rgMotivos);
		otro = (EditText) findViewById(R.id.txtOtro);
		idViaje = getIntent().getStringExtra("idViajeOtro");
		// onCreate already runs on the UI thread, so runOnUiThread runs the block at once rather
		// than queuing it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					generarEvaluacion();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		aceptaCancelacion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							seleccionado();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

	}

	private void generarEvaluacion() throws IllegalStateException, IOException, JSONException {
		conn = check.checkNow(getApplicationContext());
		if (!conn) {
			Tools.imprime(getString(R.string.verifica_conexion), "", CancelaServicioMotivos.this);
		} else {
			new ConsultaRubrosCancelacion().execute();
		}
	}


	private void seleccionado() throws IllegalStateException, IOException, JSONException {
		boolean flag = false;
		try {
			// flag ends true only if the list is non-empty and no button is checked. For example,
			// three buttons none checked gives true and shows the prompt. An empty list leaves
			// flag false, so nothing happens.
			for (int i = 0; i < listaRb.size(); i++) {
				if (listaRb.get(i).isChecked()) {
					flag = false;
					insertarElejido(i);
					break;
				} else {
					flag = true;
				}
			}
			if (flag) {
				Tools.imprime(getString(R.string.elija_motivo), "", CancelaServicioMotivos.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}


	private void insertarElejido(int posicion) {
		try {


			// The last button is the free-text option. Text of two or more characters is sent with
			// id "0". Shorter text sends that reason's own id instead; for example, with four
			// reasons and "x" typed, position 3 sends listaIDMotivos.get(3).
			if (posicion == listaRb.size() - 1) {
				if (otro.getText().toString() != null && otro.getText().toString().length() > 1) {
					Log.e("if (otro", otro.getText().toString());
					Log.e("if (otro", otro.getText().toString());
					Log.e("if (otro", otro.getText().toString());
					// Argument order is (text, reason id), matching params[0] and params[1] in the
					// task.
					new InsertaMotivoCancelacion().execute(otro.getText().toString(), "0");
				} else {
					Log.e("ELSE 0", listaIDMotivos.get(posicion) + " " + idViaje);
					Log.e("ELSE 0", listaIDMotivos.get(posicion) + " " + idViaje);
					Log.e("ELSE 0", listaIDMotivos.get(posicion) + " " + idViaje);
					new InsertaMotivoCancelacion().execute("", listaIDMotivos.get(posicion));
				}
			} else {
				Log.e("ELSE 1", listaIDMotivos.get(posicion) + " " + idViaje);
				Log.e("ELSE 1", listaIDMotivos.get(posicion) + " " + idViaje);
				Log.e("ELSE 1", listaIDMotivos.get(posicion) + " " + idViaje);
				new InsertaMotivoCancelacion().execute("", listaIDMotivos.get(posicion));
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The cast holds because only the generated radio buttons are given this activity as their
		// listener. The text field is shown by label, and nothing here hides it again.
		RadioButton rb = (RadioButton) v;
		if (rb.getText().toString().equals("Otro")
				|| rb.getText().toString().equals("Tuve un problema con la app")) {
			otro.setVisibility(View.VISIBLE);

		}
	}


	class ConsultaRubrosCancelacion extends AsyncTask<String, Void, ArrayList<Object>> {
		ProgressDialog pdg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdg = new ProgressDialog(CancelaServicioMotivos.this);
			pdg.setCancelable(false);
			pdg.setMessage(getString(R.string.espere));
			pdg.show();
		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			ArrayList<Object> resultado = new ArrayList<Object>();
			try {
				// On an exception the empty list is returned, and onPostExecute then closes the
				// activity.
				resultado = con.selectMotivos(defineRubros);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultado;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> resultado) {
			super.onPostExecute(resultado);
			if (pdg != null) {
				pdg.dismiss();
			}

			// Element 0 is a status. A timeout or server-error string closes the screen, and
			// "TRUE" means element 1 holds the reason beans. Any other value also closes it.
			if (resultado.size() > 0) {
				String y = resultado.get(0).toString();
				if (y.equals(getString(R.string.response_time_out)) ||
						y.equals(getString(R.string.response_server_error))) {
					finish();
				} else if (y.equals("TRUE")) {
					ArrayList<BeanMotivosCancelacion> parametros = (ArrayList<BeanMotivosCancelacion>) resultado.get(1);
					try {
						for (int i = 0; i < parametros.size(); i++) {
							RadioButton rb = new RadioButton(getApplicationContext());
							listaIDMotivos.add("" + parametros.get(i).getId());
							rb.setText(parametros.get(i).getRubro());
							rb.setOnClickListener(CancelaServicioMotivos.this);
							rg.addView(rb);
							listaRb.add(rb);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}

	class InsertaMotivoCancelacion extends AsyncTask<String, Void, ArrayList<Object>> {
		ProgressDialog pdg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdg = new ProgressDialog(CancelaServicioMotivos.this);
			pdg.setCancelable(false);
			pdg.setMessage(getString(R.string.espere));
			pdg.show();
		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			ArrayList<Object> flag = new ArrayList<Object>();
			try {
				// If the result is empty, the flag.get(0) in the log calls throws, and the catch
				// still returns that empty list.
				flag = con.insertaMotivos(params[0], params[1], idViaje);
				Log.e(flag.get(0).toString(), flag.get(0).toString());
				Log.e(flag.get(0).toString(), flag.get(0).toString());
				Log.e(flag.get(0).toString(), flag.get(0).toString());
				Log.e(flag.get(0).toString(), flag.get(0).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> flag) {
			super.onPostExecute(flag);
			if (pdg != null) {
				pdg.dismiss();
			}
			// Closes only when Tools.respuestaCorrecta accepts the reply under "12:01" and element
			// 1 is Boolean.TRUE. The short-circuit keeps get(1) from running otherwise. On failure
			// the screen stays open so the user can try again.
			if (Tools.respuestaCorrecta(flag, "12:01", CancelaServicioMotivos.this) && Boolean.TRUE.equals(flag.get(1))) {
				finish();
			}
		}
	}
}
