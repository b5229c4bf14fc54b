package com.dravimex.unotaxi.utilerias;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import com.dravimex.unotaxi.BeanMonitoreo;
import com.dravimex.unotaxi.BeanMotivosCancelacion;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Sends JSON requests to the server over HTTP, reads the reply and maps
 * failures to result codes.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class conectorServicePHP {
	// Identificadores de las excepcioens que se pueden acontecer
	private static String CONNECTION_TIME_OUT_EXCEPTION = "00";
	private static String SOKET_TIME_OUT_EXCEPTION = "01";
	private static String NULL_POINTER_EXCEPTION = "02";
	private static String MALFORMED_URL_EXCEPTION = "03";
	private static String IOE_EXCEPTION = "04";
	private static String EXCEPTION = "05";
	private static String JASON_EXCEPTION = "06";
	private static String UNKNOWN_HOST_EXCEPTION = "07";

	// Identificadores de las repuestas q es posible obtener en una consulta al
	// servidor
	private static String TIME_OUT = "TimeOut";
	private static String SERVER_ERROR = "SERVER_ERROR";
	private static String SERVER_ERROR_ELSE = "SERVER_ERROR_ELSE";
	private static String RESPONSE_TRUE = "TRUE";

	private static int TIME_OUT_IN_SECONDS = 40000;

	private static String DIRECCION = "http://taxi-server.example/Pasajero.php";
	private static String DIRECCION_VIAJE = "http://taxi-server.example/Viaje.php";
	private static String DIRECCION_PASAJERO_2 = "http://taxi-server.example/Pasajero.php";
	private static String DIRECCION_VIAJE_2 = "http://taxi-server.example/Viaje.php";

	public ArrayList<Object> miPerfil() throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		HttpURLConnection conn = null;
		try {
			// Se verifica el modo estricto.
			this.checkStrickMode();

			// Se construye el objeto a transferir a través de la red.
			JSONObject jason = new JSONObject();

			jason.put("idUsuario", obtenerIdUsuario());
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "DatosUsuario");

			// Se abre una conexión hasta el servidor.
			java.net.URL url = new URL(DIRECCION);
			conn = (HttpURLConnection) url.openConnection();

			// Se realiza los sediguientes asignamientos:
			// Se establece el tiempo de conecion.
			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);

			// Se establece el tiempo de espera de respuesta del servidor. -
			// Luego de que este haya establecido comunicación.
			conn.setReadTimeout(TIME_OUT_IN_SECONDS);

			// Se establece cabecera de texto para compatibilidad con otros
			// caracteres.
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");

			// Se establece los parametros para habilitar el envio de datos al
			// servicion.
			conn.setDoOutput(true);
			conn.setDoInput(true);

			// El metodo a realizar en la sonsulta al servidor.
			conn.setRequestMethod("POST");

			// Se envia los parametros al servicio.
			OutputStream os = conn.getOutputStream();

			os.write(jason.toString().getBytes("UTF-8"));

			os.close();

			// Asigna el tipo de respuesta que el servidor responde a la
			// consulta.
			int responseCode = conn.getResponseCode();
			String r;

			if (conn.getResponseCode() == 200) {
				// El servidor responde satisfactoriamente.
				resultado.add(RESPONSE_TRUE);

				// Se obtiene la respuesta.
				InputStream in = new BufferedInputStream(conn.getInputStream());

				// Se parsea la respuesta.
				JSONObject objetoJSON = new JSONObject(
						inputStreamToString(in));

				r = objetoJSON.getJSONObject("Respuesta")
						.getJSONObject("parametros").getString("resultado");

				resultado.add(r);

				in.close();

				conn.disconnect(); // Cierra la Conexión

			} else {
				if (responseCode == 404) {
					if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
						// El servidor no responde
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						// Se prueba con la segunda DIRECCION
						DIRECCION = DIRECCION_PASAJERO_2;

						resultado = miPerfil();

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else {
					// El servidor responde con otro código.
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);

					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		} catch (ConnectTimeoutException ce) {
			ce.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);

		} catch (SocketTimeoutException e) {
			// Error de Time Out
			e.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);

		} catch (NullPointerException e) {
			e.printStackTrace();

			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);

		} catch (MalformedURLException e) {
			e.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);
		} catch (UnknownHostException e) {
			// Llega si no tiene conexion a internet

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);
		} catch (JSONException j) {
			// Se notifica que ha habido un error en la respuesta
			resultado.add(TIME_OUT);
			resultado.add(JASON_EXCEPTION);
		} catch (IOException e) {
			// Error captado al establecer conexión
			e.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(IOE_EXCEPTION);
		} catch (Exception e) {
			// Se notifica que ha habido un error
			resultado.add(TIME_OUT);
			resultado.add(EXCEPTION);
		}

		return resultado;
	}
	
	public ArrayList<Object> updateGCM_ID(String gcm) throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		HttpURLConnection conn = null;
		try {
			// Se verifica el modo estricto.
			this.checkStrickMode();

			// Se construye el objeto a transferir a través de la red.
			JSONObject jason = new JSONObject();

			jason.put("PasajeroID", obtenerIdUsuario());
			jason.put("APNNew", gcm);
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "ActualizarAPN");

			// Se abre una conexión hasta el servidor.
			java.net.URL url = new URL(DIRECCION);
			conn = (HttpURLConnection) url.openConnection();

			// Se realiza los sediguientes asignamientos:
			// Se establece el tiempo de conecion.
			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);

			// Se establece el tiempo de espera de respuesta del servidor. -
			// Luego de que este haya establecido comunicación.
			conn.setReadTimeout(TIME_OUT_IN_SECONDS);

			// Se establece cabecera de texto para compatibilidad con otros
			// caracteres.
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");

			// Se establece los parametros para habilitar el envio de datos al
			// servicion.
			conn.setDoOutput(true);
			conn.setDoInput(true);

			// El metodo a realizar en la sonsulta al servidor.
			conn.setRequestMethod("POST");

			// Se envia los parametros al servicio.
			OutputStream os = conn.getOutputStream();

			os.write(jason.toString().getBytes("UTF-8"));

			os.close();

			// Asigna el tipo de respuesta que el servidor responde a la
			// consulta.
			int responseCode = conn.getResponseCode();
			boolean r;

			if (conn.getResponseCode() == 200) {
				// El servidor responde satisfactoriamente.
				resultado.add(RESPONSE_TRUE);

				// Se obtiene la respuesta.
				InputStream in = new BufferedInputStream(conn.getInputStream());

				// Se parsea la respuesta.
				JSONObject objetoJSON = new JSONObject(
						inputStreamToString(in));

				r = objetoJSON.getJSONObject("Respuesta")
						.getJSONObject("parametros").getBoolean("flag");

				resultado.add(r);

				in.close();

				conn.disconnect(); // Cierra la Conexión

			} else {
				if (responseCode == 404) {
					if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
						// El servidor no responde
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						// Se prueba con la segunda DIRECCION
						DIRECCION = DIRECCION_PASAJERO_2;

						resultado = updateGCM_ID(gcm);

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else {
					// El servidor responde con otro código.
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);

					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		} catch (ConnectTimeoutException ce) {
			ce.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);

		} catch (SocketTimeoutException e) {
			// Error de Time Out
			e.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);

		} catch (NullPointerException e) {
			e.printStackTrace();

			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);

		} catch (MalformedURLException e) {
			e.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);
		} catch (UnknownHostException e) {
			// Llega si no tiene conexion a internet

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);
		} catch (JSONException j) {
			// Se notifica que ha habido un error en la respuesta
			resultado.add(TIME_OUT);
			resultado.add(JASON_EXCEPTION);
		} catch (IOException e) {
			// Error captado al establecer conexión
			e.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(IOE_EXCEPTION);
		} catch (Exception e) {
			// Se notifica que ha habido un error
			resultado.add(TIME_OUT);
			resultado.add(EXCEPTION);
		}

		return resultado;
	}

	public ArrayList<Object> selectMotivos(int mot) throws JSONException,
			IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		HttpURLConnection conn = null;
		try {
			// Se verifica el modo estricto.
			this.checkStrickMode();

			// Se construye el objeto a transferir a través de la red.
			JSONObject jason = new JSONObject();

			jason.put("indice", mot);
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "ConsultaMotivosCancelacionPasajero");

			// Se abre una conexión hasta el servidor.
			java.net.URL url = new URL(DIRECCION_VIAJE);
			conn = (HttpURLConnection) url.openConnection();

			// Se realiza los sediguientes asignamientos:
			// Se establece el tiempo de conecion.
			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);

			// Se establece el tiempo de espera de respuesta del servidor. -
			// Luego de que este haya establecido comunicación.
			conn.setReadTimeout(TIME_OUT_IN_SECONDS);

			// Se establece cabecera de texto para compatibilidad con otros
			// caracteres.
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");

			// Se establece los parametros para habilitar el envio de datos al
			// servicion.
			conn.setDoOutput(true);
			conn.setDoInput(true);

			// El metodo a realizar en la sonsulta al servidor.
			conn.setRequestMethod("POST");

			// Se envia los parametros al servicio.
			OutputStream os = conn.getOutputStream();

			os.write(jason.toString().getBytes("UTF-8"));

			os.close();

			// Asigna el tipo de respuesta que el servidor responde a la
			// consulta.
			int responseCode = conn.getResponseCode();
			JSONArray r;
			JSONObject indentificadorObjeto;
			JSONObject objetoJSON;

			if (conn.getResponseCode() == 200) {
				// El servidor responde satisfactoriamente.
				resultado.add(RESPONSE_TRUE);

				// Se obtiene la respuesta.
				InputStream in = new BufferedInputStream(conn.getInputStream());

				// Se parsea la respuesta.
				objetoJSON = new JSONObject(inputStreamToString(in));

				indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");

				indentificadorObjeto = indentificadorObjeto
						.getJSONObject("parametros");

				r = indentificadorObjeto.getJSONArray("lista");
				BeanMotivosCancelacion b;
				ArrayList<BeanMotivosCancelacion> l = new ArrayList<BeanMotivosCancelacion>();

				for (int i = 0; i < r.length(); i++) {
					b = new BeanMotivosCancelacion();

					JSONArray elementoLista = r.getJSONArray(i);

					b.setId(Integer.parseInt(elementoLista.get(0).toString()));
					b.setRubro(elementoLista.get(1).toString());

					l.add(b);
				}
				// Se añade una lista con los motivos de cancelación
				resultado.add(l);

				in.close();

				conn.disconnect(); // Cierra la Conexión

			} else {
				if (responseCode == 404) {
					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						// El servidor no responde
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						// Se prueba con la segunda DIRECCION
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;

						resultado = selectMotivos(mot);

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else {
					// El servidor responde con otro código.
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);

					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		} catch (ConnectTimeoutException ce) {
			ce.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);

		} catch (SocketTimeoutException e) {
			// Error de Time Out
			e.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);

		} catch (NullPointerException e) {
			e.printStackTrace();

			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);

		} catch (MalformedURLException e) {
			e.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);
		} catch (UnknownHostException e) {
			// Llega si no tiene conexion a internet

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);
		} catch (JSONException j) {
			// Se notifica que ha habido un error en la respuesta
			resultado.add(TIME_OUT);
			resultado.add(JASON_EXCEPTION);
		} catch (IOException e) {
			// Error captado al establecer conexión
			e.printStackTrace();

			// Se notifica que ha habido un error de conexión
			resultado.add(TIME_OUT);
			resultado.add(IOE_EXCEPTION);
		} catch (Exception e) {
			// Se notifica que ha habido un error
			resultado.add(TIME_OUT);
			resultado.add(EXCEPTION);
		}

		return resultado;
	}

	public ArrayList<Object> insertaMotivos(String texto, String idmotivo,
			String idviaje) throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		HttpURLConnection conn = null;
		try {
			this.checkStrickMode();

			JSONObject jason = new JSONObject();

			jason.put("textoMostrar", texto);
			jason.put("descripcion", "Agregardo por Pasajero");
			jason.put("agregado_por", "1");
			jason.put("tipo", "0");
			jason.put("idMotivo", idmotivo);
			jason.put("idviaje", idviaje);
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "InsertaMotivoCancelacion");

			java.net.URL url = new URL(DIRECCION_VIAJE);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);

			conn.setReadTimeout(TIME_OUT_IN_SECONDS);

			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");

			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();

			os.write(jason.toString().getBytes("UTF-8"));

			os.close();

			int responseCode = conn.getResponseCode();
			boolean r;

			if (conn.getResponseCode() == 200) {
				resultado.add(RESPONSE_TRUE);

				InputStream in = new BufferedInputStream(conn.getInputStream());

				JSONObject objetoJSON = new JSONObject(
						inputStreamToString(in));

				r = objetoJSON.getJSONObject("Respuesta")
						.getJSONObject("parametros").getBoolean("flag");

				resultado.add(r);

				in.close();

				conn.disconnect(); // Cierra la Conexión

			} else {
				if (responseCode == 404) {
					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;

						resultado = insertaMotivos(texto, idmotivo, idviaje);

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else {
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);

					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		} catch (ConnectTimeoutException ce) {
			ce.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);
		} catch (UnknownHostException e) {
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);
		} catch (JSONException j) {
			resultado.add(TIME_OUT);
			resultado.add(JASON_EXCEPTION);
		} catch (IOException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(IOE_EXCEPTION);
		} catch (Exception e) {
			resultado.add(TIME_OUT);
			resultado.add(EXCEPTION);
		}

		return resultado;
	}

	public ArrayList<Object> taxisInMap(String lat, String lang)
			throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		HttpURLConnection conn = null;

		try {
			this.checkStrickMode();
			this.checkStrickMode();

			JSONObject jason = new JSONObject();

			jason.put("lat", lat);
			jason.put("lang", lang);
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "TaxisInMap");

			java.net.URL url = new URL(DIRECCION_VIAJE);

			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);

			conn.setReadTimeout(TIME_OUT_IN_SECONDS);

			new Date().getTime();

			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");

			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();

			new Date().getTime();

			os.write(jason.toString().getBytes("UTF-8"));

			os.close();

			int responseCode = conn.getResponseCode();
			JSONArray r;
			JSONObject indentificadorObjeto;
			JSONObject objetoJSON;

			if (conn.getResponseCode() == 200) {
				resultado.add(RESPONSE_TRUE);

				InputStream in = new BufferedInputStream(conn.getInputStream());

				objetoJSON = new JSONObject(inputStreamToString(in));

				indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");

				indentificadorObjeto = indentificadorObjeto
						.getJSONObject("parametros");

				r = indentificadorObjeto.getJSONArray("lista");

				resultado.add(indentificadorObjeto.getInt("respuesta"));

				BeanMonitoreo b;

				ArrayList<LatLng> l = new ArrayList<LatLng>();

				for (int i = 0; i < r.length(); i++) {
					b = new BeanMonitoreo();

					JSONArray elementoLista = r.getJSONArray(i);

					LatLng p = new LatLng(Double.parseDouble(elementoLista
							.get(0).toString()),
							Double.parseDouble(elementoLista.get(1).toString()));

					l.add(p);
				}
				resultado.add(l);

				in.close();

				conn.disconnect(); // Cierra la Conexión

			} else {
				if (responseCode == 404) {
					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;

						resultado = taxisInMap(lat, lang);

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else {
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);

					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		} catch (ConnectTimeoutException ce) {
			ce.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);
		} catch (UnknownHostException e) {
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);
		} catch (JSONException j) {
			resultado.add(TIME_OUT);
			resultado.add(JASON_EXCEPTION);
		} catch (IOException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(IOE_EXCEPTION);
		} catch (Exception e) {
			resultado.add(TIME_OUT);
			resultado.add(EXCEPTION);
		}

		return resultado;
	}

}
