package com.dravimex.unotaxi.utilerias;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;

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

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(9)
public class conectorServicePHP {

	private static String CONNECTION_TIME_OUT_EXCEPTION = "00";
	private static String SOKET_TIME_OUT_EXCEPTION = "01";
	private static String NULL_POINTER_EXCEPTION = "02";
	private static String MALFORMED_URL_EXCEPTION = "03";
	private static String IOE_EXCEPTION = "04";
	private static String EXCEPTION = "05";
	private static String JASON_EXCEPTION = "06";
	private static String UNKNOWN_HOST_EXCEPTION = "07";
	
	private static String TIME_OUT = "TimeOut";
	
	private static String SERVER_ERROR = "SERVER_ERROR";
	private static String SERVER_ERROR_ELSE = "SERVER_ERROR_ELSE";
	private static String RESPONSE_TRUE = "TRUE";
	
	
	private static int TIME_OUT_IN_SECONDS = 40000;
	private static String DIRECCION = "http://service.example/Pasajero.php";
	private static String DIRECCION_VIAJE = "http://service.example/Viaje.php";
	// Fallback addresses used once when the current address answers 404
	private static String DIRECCION_PASAJERO_2 = "http://service.example/Pasajero.php";
	private static String DIRECCION_VIAJE_2 = "http://service.example/Viaje.php";
	
	
	
	public ArrayList<Object> getFechaInicio() throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		try {
			checkStrickMode();

			JSONObject jason = new JSONObject();
			jason.put("TipoApp",consultaIFhasTipoBD());
			jason.put("MjeAlServer","ConsultaFechaInicioPasajero_iOS");

			URL url = new URL(DIRECCION);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			conn.setReadTimeout(TIME_OUT_IN_SECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			// Start the query
			int responseCode = conn.getResponseCode();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				String r = new JSONObject(inputStreamToString(in))
								.getJSONObject("Respuesta")
								.getJSONObject("parametros")
								.getString("resultado");

				resultado.add(r);
				in.close();
				conn.disconnect();
			} else {
				switch (responseCode) {
				case 404:

					if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
						resultado.add(SERVER_ERROR);
						
						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION = DIRECCION_PASAJERO_2;
						resultado = getFechaInicio();
						
						if (conn != null) {
							conn.disconnect();
						}
					}

					break;
				default:
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);				
					
					if (conn != null) {
						conn.disconnect();
					}
					break;
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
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
		} catch (JSONException e) {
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
	
	
	

	

	public ArrayList<Object> setFirstLocation(String lat,String lang)
			throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		try {
			
			checkStrickMode();
			
			JSONObject jason = new JSONObject();
			jason.put("ID", obtenerIdUsuario());
			jason.put("lat", lat);
			jason.put("lang", lang);
			jason.put("TipoApp",consultaIFhasTipoBD());
			jason.put("MjeAlServer","SetFirstLocation");
			
			
			URL url = new URL(DIRECCION);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			// Start the query
			int responseCode = conn.getResponseCode();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				String r = new JSONObject(inputStreamToString(in))
								.getJSONObject("Respuesta")
								.getJSONObject("parametros")
								.getString("resultado");

				resultado.add(r);
				in.close();
				conn.disconnect();
			} else {
				switch (responseCode) {
				case 404:

					if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
						resultado.add(SERVER_ERROR);
						
						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION = DIRECCION_PASAJERO_2;
						resultado = setFirstLocation(lat, lang);
						
						if (conn != null) {
							conn.disconnect();
						}
					}

					break;
				default:
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);
								
					
					if (conn != null) {
						conn.disconnect();
					}
					break;
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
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
		} catch (JSONException e) {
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
	
	
	

	
	
	public ArrayList<Object> atendidoX(String idViaje)
			throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		try {

			checkStrickMode();
			
			JSONObject jason = new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("TipoApp",consultaIFhasTipoBD());
			jason.put("MjeAlServer", "AtendidoXChofer");

			URL url = new URL(DIRECCION_VIAJE);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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

			// Start the query
			int responseCode = conn.getResponseCode();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				String r = new JSONObject(inputStreamToString(in))
								.getJSONObject("Respuesta")
								.getJSONObject("parametros")
								.getString("resultado");

				resultado.add(r);
				in.close();
				conn.disconnect();
			} else {
				switch (responseCode) {
				case 404:

					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);
						
						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;
						resultado = atendidoX(idViaje);
						
						if (conn != null) {
							conn.disconnect();
						}
					}

					break;
				default:
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);
				
					if (conn != null) {
						conn.disconnect();
					}
					break;
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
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
		} catch (JSONException e) {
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
	
	

	public ArrayList<Object> cancelarServicio(String idViaje,String idJornada)
			throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		try {

			checkStrickMode();
			
			JSONObject jason = new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("idJornada", idJornada);
			jason.put("idUsuario", obtenerIdUsuario());
			jason.put("TipoApp",consultaIFhasTipoBD());
			jason.put("MjeAlServer", "CanceleViaje");
			
			URL url = new URL(DIRECCION_VIAJE);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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

			// Start the query
			int responseCode = conn.getResponseCode();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				boolean r = new JSONObject(
								inputStreamToString(in))
								.getJSONObject("Respuesta")
								.getJSONObject("parametros")
								.getBoolean("flag");
				
				resultado.add(r);
				in.close();
				conn.disconnect();
			} else {
				switch (responseCode) {
				case 404:

					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);
					
						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;

						resultado = cancelarServicio(idViaje, idJornada);
						
						if (conn != null) {
							conn.disconnect();
						}
					}

					break;
				default:
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);
	
					if (conn != null) {
						conn.disconnect();
					}
					break;
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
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
		} catch (JSONException e) {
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
	
	
	

	public ArrayList<Object> cancelarServicioPasajero(String idViaje,String lat,String lang)
			throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		try {

			checkStrickMode();
			
			JSONObject jason = new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("idUsuario", obtenerIdUsuario());
			jason.put("lat", lat);
			jason.put("lang", lang);
			jason.put("TipoApp",consultaIFhasTipoBD());
			jason.put("MjeAlServer", "ViajeCanceladoXPasajero");
			
			URL url = new URL(DIRECCION_VIAJE);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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

			// Start the query
			int responseCode = conn.getResponseCode();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				boolean r = new JSONObject(
						inputStreamToString(in))
						.getJSONObject("Respuesta")
						.getJSONObject("parametros")
						.getBoolean("flag");

				resultado.add(r);
				in.close();
				conn.disconnect();
			} else {
				switch (responseCode) {
				case 404:

					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;

						resultado = cancelarServicioPasajero(idViaje, lat, lang);

						if (conn != null) {
							conn.disconnect();
						}
					}

					break;
				default:
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);

					if (conn != null) {
						conn.disconnect();
					}
					break;
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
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
		} catch (JSONException e) {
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
	
	

	public ArrayList<Object> iniciaTrayecto(String idViaje,String lat,String lang)
			throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		try {

			checkStrickMode();
			
			JSONObject jason = new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("lat", lat);
			jason.put("lang", lang);
			jason.put("TipoApp",consultaIFhasTipoBD());
			jason.put("TAD",getTad());
			jason.put("MjeAlServer", "IniciarTrayecto_v2");
			
			URL url = new URL(DIRECCION_VIAJE);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			// Start the query
			int responseCode = conn.getResponseCode();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				boolean r = new JSONObject(
								inputStreamToString(in))
								.getJSONObject("Respuesta")
								.getJSONObject("parametros")
								.getBoolean("flag");
				
				resultado.add(r);
				in.close();
				conn.disconnect();
			} else {
				switch (responseCode) {
				case 404:

					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);
						
						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;
						
						resultado = iniciaTrayecto(idViaje, lat, lang);
						
						if (conn != null) {
							conn.disconnect();
						}
					}

					break;
				default:
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);
					
					if (conn != null) {
						conn.disconnect();
					}
					break;
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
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
		} catch (JSONException e) {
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
