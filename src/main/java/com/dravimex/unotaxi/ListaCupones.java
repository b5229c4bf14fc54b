/*
 * Lists the user's coupons and lets the user redeem a new one by typing its code. CargaCupones
 * loads coupons with con.consultaCupones and appends to three parallel lists: urls with the
 * description shown in the detail dialog, fecha with the beans the adapter displays, and idCupones
 * with each entry's first field. obtenerCupones clears those lists before every load. Tapping a
 * row opens dialogImage with the description at the same index. The floating button opens a text
 * prompt whose code goes to virificaCodigo, which redeems it in the background and reloads the
 * list after a success that carries a non-empty message.
 */
package com.dravimex.unotaxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.Operaciones;
import com.dravimex.unotaxi.utilerias.Tools;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad que muestra la lista de cupones del usuario
 */

public class ListaCupones extends AppCompatActivity {
	private ListView lista2;
	/**
	 * This instance is given to the adapter, so it is cleared and appended in place and then
	 * followed by notifyDataSetChanged, never reassigned.
	 */
	private ArrayList<BeanContactos> fecha = new ArrayList<BeanContactos>();
	private List<String> idCupones = new ArrayList<>();
	private conectorServicePHP con;
	private String decripcion;
	/**
	 * Dialogo de mensajes
	 */
	private static AlertDialog alertImage = null;
	private List<String> urls = new ArrayList<>();

	private AdaptadorContactos adaptador;
	/**
	 * Boton para agregar cupon
	 */
	private Button getCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_cupones);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		con = new conectorServicePHP(getApplicationContext());

		// Called from the UI thread, runOnUiThread runs this at once, so the load starts before
		// adaptador is created below. Its onPostExecute runs only after onCreate returns, when
		// adaptador is set.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					obtenerCupones();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		lista2 = (ListView) findViewById(R.id.lstCupones);

		adaptador = new AdaptadorContactos(fecha, getApplicationContext());
		lista2.setAdapter(adaptador);
		lista2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> pariente, View view, int posicion, long id) {

				BeanContactos elegido = (BeanContactos) pariente.getItemAtPosition(posicion);
				// urls and the adapter's beans are appended together in CargaCupones, so posicion
				// indexes both.
				decripcion =urls.get(posicion);
				dialogImage(elegido.getTelefono());
			}
		});

		FloatingActionButton getCode = (FloatingActionButton) findViewById(R.id.fab);
		getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				insertaCodigoCupon();
			}
		});
	}

	/**
	 * Muestra mensaje generico de alerta
	 */
	private void mostrarAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(this.getString(R.string.no_tiene_cupones));
		dialog.setCancelable(false);
		dialog.setPositiveButton(this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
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
	 * Inicia la obtención de los cupones del usuario
	 */
	public void obtenerCupones() throws IllegalStateException, IOException, JSONException {

		// Clearing all three lists together keeps them aligned by index before the task appends
		// new entries.
		urls.clear();
		fecha.clear();
		idCupones.clear();
		new CargaCupones().execute();

	}

	public void dialogImage(String dato) {
		final View view = this.getLayoutInflater().inflate(R.layout.img_cupon, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView dialogContent = (TextView) view.findViewById(R.id.txtPromocion);

		Button boton = (Button) view.findViewById(R.id.btnYes);
		// decripcion is set by the row click just before this call; the text is that description,
		// then the vence_el string, then the bean's telefono value.
		dialogContent.setText(decripcion + getString(R.string.vence_el) + dato);
		builder.setView(view);
		builder.setCancelable(false);

		boton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Dismisses through the static field, which refers to the dialog created below at
				// the time the button is pressed.
				alertImage.dismiss();
			}
		});

		alertImage = builder.create();
		alertImage.show();

	}

	/**
	 * Inserta manualmente el codigo del cupon
	 */
	public void insertaCodigoCupon() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(getString(R.string.inserta_codigo_cupon));

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(input);

		alert.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The typed text, which may be empty, is passed on unchanged.
				String value = input.getText().toString();
				try {
					virificaCodigo(value);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		alert.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.cancel();
			}
		});

		alert.show();

	}

	/**
	 * Verifica el codigo del cupon
	 * 
	 * 
	 * @param dato
	 *            codigo del cupon a canjear
	 */
	private void virificaCodigo(final String dato) throws IllegalStateException, IOException, JSONException {
		Operaciones ope = new Operaciones(getApplicationContext());
		String codigo;
		try {
			// If generaCodigo throws, it is called a second time; an exception from that second
			// call leaves this method to its caller.
			codigo = ope.generaCodigo();
		} catch (Exception e) {
			e.printStackTrace();
			codigo = ope.generaCodigo();
		}

		// A final copy is needed for capture by the anonymous task.
		final String codigoCupon = codigo;
		new AsyncTask<String, Void, ArrayList<Object>>() {
			@Override
			protected ArrayList<Object> doInBackground(String... params) {
				ArrayList<Object> respuesta = new ArrayList<>();
				try {
					conectorServicePHP con = new conectorServicePHP(getApplicationContext());
					respuesta = con.canjeaCodigoCupon(codigoCupon, dato);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return respuesta;
			}

			@Override
			protected void onPostExecute(ArrayList<Object> respuesta) {
				if (respuesta.size() > 0) {
					if (respuesta.get(0).toString().equals(getString(R.string.response_true))) {
						// A success with an empty message shows nothing and does not reload the
						// list.
						if (!respuesta.get(1).toString().equals("")) {

							Tools.imprime(respuesta.get(1).toString(), "", ListaCupones.this);
							try {
								// This clears the lists and starts CargaCupones. The immediate
								// notify shows the emptied list until the load finishes and
								// notifies again.
								obtenerCupones();
								adaptador.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (respuesta.get(0).toString().equals(getString(R.string.response_server_error))) {
						Tools.imprime(getString(R.string.str_server_error) + " (5:06:404)", "", ListaCupones.this);
					} else if (respuesta.get(0).toString().equals(getString(R.string.response_server_error_else))) {
						Tools.imprime(getString(R.string.str_server_error) + " (5:06:" + respuesta.get(1) + ")", "",
								ListaCupones.this);
					} else if (respuesta.get(0).toString().equals(getString(R.string.response_time_out))) {
						Tools.imprime(getString(R.string.fallo_conexion) + " (5:06:" + respuesta.get(1) + ")", "",
								ListaCupones.this);
					}
				} else {
					Tools.imprime(getString(R.string.str_instente_mas_tarde) + " (5:06:02)", "", ListaCupones.this);
				}
			}
		}.execute();
	}

	class CargaCupones extends AsyncTask<String, Void, ArrayList<Object>> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute after the adapter is notified.
		 */
		ProgressDialog pdg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdg = new ProgressDialog(ListaCupones.this);
			pdg.setCancelable(false);
			pdg.setMessage(getString(R.string.guardando));
			pdg.show();
		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			ArrayList<Object> resultado = new ArrayList<>();
			try {
				resultado = con.consultaCupones();
			} catch (Exception e) {

				e.printStackTrace();
			}
			return resultado;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> resultado) {
			super.onPostExecute(resultado);
			try {
				if (resultado.size() > 0) {

					String r = resultado.get(0).toString();

					if (r.equals(getString(R.string.response_true))) {

						// On success the second element must be a JSONObject with a "lista" array;
						// a missing key raises JSONException, which is caught below, and the
						// notify and dismiss still run.
						JSONArray lista = ((JSONObject) resultado.get(1)).getJSONArray("lista");
						// An empty array shows the no-coupons alert instead of list rows.
						if (lista.length() <= 0) {
							mostrarAlertDialog();
						} else {
							for (int i = 0; i < lista.length(); i++) {
								// Cada cupon llega como campos separados por '@'
								String[] temp = lista.get(i).toString().split("@");
								// Each entry needs at least six '@'-separated fields; for
								// "a@b@c@d@e@f" the id is a, the description c, and the bean is
								// built from f and d.
								urls.add(temp[2]);
								fecha.add(new BeanContactos(temp[5], temp[3], R.mipmap.ic_chofer_default));
								idCupones.add(temp[0]);
							}

						}

					} else if (r.equals(getString(R.string.response_server_error))) {
						Tools.imprime(getString(R.string.str_server_error) + " (5:07:404)", "", ListaCupones.this);
					} else if (r.equals(getString(R.string.response_server_error_else))) {
						Tools.imprime(getString(R.string.str_server_error) + " (5:07:" + resultado.get(1) + ")", "",
								ListaCupones.this);
					} else if (r.equals(getString(R.string.response_time_out))) {
						Tools.imprime(getString(R.string.fallo_conexion) + " (5:07:" + resultado.get(1) + ")", "",
								ListaCupones.this);
					}

				} else {
					Tools.imprime(getString(R.string.str_instente_mas_tarde) + " (5:07:01)", "", ListaCupones.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after the try for every status, so entries appended before a JSONException are
			// still displayed.
			adaptador.notifyDataSetChanged();
			if (pdg != null) {
				pdg.dismiss();
			}

		}
	}

}
