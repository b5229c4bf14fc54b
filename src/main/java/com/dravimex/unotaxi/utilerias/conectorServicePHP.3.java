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

	// Fallback addresses used after a 404 from the primary ones
	private static String DIRECCION_PASAJERO_2 = "http://service.example/Pasajero.php";
	private static String DIRECCION_VIAJE_2 = "http://service.example/Viaje.php";

	public ArrayList<Object> getMensajeRecomendacion() throws JSONException,
			IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
        HttpURLConnection conn = null;
		try {
            checkStrickMode();

			String consultaIF = consultaIFhasTipoBD();

			JSONObject jason = new JSONObject();
			jason.put("TipoApp", consultaIF);
			jason.put("MjeAlServer", "SelectRecomendacion");

			URL url = new URL(DIRECCION);
            conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);

			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();

			os.write(jason.toString().getBytes("UTF-8"));

			os.close();

			int responseCode = conn.getResponseCode();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resultado.add(RESPONSE_TRUE);

				InputStream in = new BufferedInputStream(
						conn.getInputStream());
				JSONObject principal = new JSONObject(
						inputStreamToString(in));
				JSONObject respuesta = principal
						.getJSONObject("Respuesta");
				JSONObject indentificadorObjeto = respuesta
						.getJSONObject("parametros");

				String r = indentificadorObjeto.getString("resultado");

				resultado.add(r);

				in.close();

                conn.disconnect();
                conn = null;
			} else if (responseCode == 404) {
                if(DIRECCION.equals(DIRECCION_PASAJERO_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION = DIRECCION_PASAJERO_2;
                    resultado = getMensajeRecomendacion();
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                }
			} else {
				resultado.add(SERVER_ERROR_ELSE);
				resultado.add(responseCode);
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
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

    public ArrayList<Object> consultaHistorial() throws JSONException, IOException {
        ArrayList<Object> resultado = new ArrayList<Object>();
        HttpURLConnection conn = null;
        try {
            checkStrickMode();

            String idUsuario = obtenerIdUsuario();
            String consultaIF = consultaIFhasTipoBD();

            JSONObject jason = new JSONObject();
            jason.put("idUsuario", idUsuario);
            jason.put("TipoApp", consultaIF);
            jason.put("MjeAlServer", "Historial");
            URL url = new URL(DIRECCION);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(TIME_OUT_IN_SECONDS);

            conn.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setRequestMethod("POST");

            OutputStream os = conn.getOutputStream();

            os.write(jason.toString().getBytes("UTF-8"));

            os.close();

            int responseCode = conn.getResponseCode();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                resultado.add(RESPONSE_TRUE);

                InputStream in = new BufferedInputStream(
                        conn.getInputStream());
                JSONObject principal = new JSONObject(
                        inputStreamToString(in));
                JSONObject respuesta = principal
                        .getJSONObject("Respuesta");
                JSONObject indentificadorObjeto = respuesta
                        .getJSONObject("parametros");

                resultado.add(indentificadorObjeto);

                in.close();

                conn.disconnect();
                conn = null;
            } else if (responseCode == 404) {
                if(DIRECCION.equals(DIRECCION_PASAJERO_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION = DIRECCION_PASAJERO_2;
                    resultado = consultaHistorial();
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                }
            } else {
                resultado.add(SERVER_ERROR_ELSE);
                resultado.add(responseCode);
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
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

    public ArrayList<Object> obtieneVersionApp() throws JSONException,
			IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
        HttpURLConnection conn = null;
		try {
            checkStrickMode();

			String consultaIF = consultaIFhasTipoBD();

			JSONObject jason = new JSONObject();
			jason.put("TipoApp", consultaIF);
			jason.put("MjeAlServer", "SelectVersionAppPasajero");

			URL url = new URL(DIRECCION);
            conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);

			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();

			os.write(jason.toString().getBytes("UTF-8"));

			os.close();

			int responseCode = conn.getResponseCode();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resultado.add(RESPONSE_TRUE);

				InputStream in = new BufferedInputStream(
						conn.getInputStream());
				JSONObject principal = new JSONObject(
						inputStreamToString(in));
				JSONObject respuesta = principal
						.getJSONObject("Respuesta");
				JSONObject indentificadorObjeto = respuesta
						.getJSONObject("parametros");

				String r = indentificadorObjeto.getString("resultado");

				resultado.add(r);

				in.close();

                conn.disconnect();
                conn = null;
			} else if (responseCode == 404) {
                if(DIRECCION.equals(DIRECCION_PASAJERO_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION = DIRECCION_PASAJERO_2;
                    resultado = obtieneVersionApp();
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                }
			} else {
				resultado.add(SERVER_ERROR_ELSE);
				resultado.add(responseCode);
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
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

	public ArrayList<Object> esperaTaxi(String idViaje,String lat,String lang) throws JSONException,
			IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
        HttpURLConnection conn = null;
		try {
			
			checkStrickMode();

			String consultaIF = consultaIFhasTipoBD();

			JSONObject jason = new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("lat", lat);
			jason.put("lang", lang);
			jason.put("TipoApp", consultaIF);
			jason.put("MjeAlServer", "ConsultaUbicacionChofer");

			URL url = new URL(DIRECCION_VIAJE);
            conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);

			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();

			os.write(jason.toString().getBytes("UTF-8"));

			os.close();

			int responseCode = conn.getResponseCode();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resultado.add(RESPONSE_TRUE);

				InputStream in = new BufferedInputStream(
						conn.getInputStream());
				JSONObject principal = new JSONObject(
						inputStreamToString(in));
				JSONObject respuesta = principal
						.getJSONObject("Respuesta");
				JSONObject indentificadorObjeto = respuesta
						.getJSONObject("parametros");

				String r = indentificadorObjeto.getString("resultado");
				int respuesta1 = indentificadorObjeto.getInt("respuesta");

				resultado.add(r);
				resultado.add(respuesta1);

				in.close();

                conn.disconnect();
                conn = null;
			} else if (responseCode == 404) {
                if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION_VIAJE = DIRECCION_VIAJE_2;
                    resultado = esperaTaxi(idViaje,lat,lang);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                }
			} else {
				resultado.add(SERVER_ERROR_ELSE);
				resultado.add(responseCode);
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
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

	public ArrayList<Object> emergencia(String idViaje) throws JSONException,
			IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
        HttpURLConnection conn = null;
		try {
			
			checkStrickMode();

			String consultaIF = consultaIFhasTipoBD();

			JSONObject jason = new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("indice", "nada");
			jason.put("TipoApp", consultaIF);
			jason.put("MjeAlServer", "EnvioAlerta");

			URL url = new URL(DIRECCION_VIAJE);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);

			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();

			os.write(jason.toString().getBytes("UTF-8"));

			os.close();

			int responseCode = conn.getResponseCode();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resultado.add(RESPONSE_TRUE);

				InputStream in = new BufferedInputStream(
						conn.getInputStream());
				JSONObject principal = new JSONObject(
						inputStreamToString(in));
				JSONObject respuesta = principal
						.getJSONObject("Respuesta");
				JSONObject indentificadorObjeto = respuesta
						.getJSONObject("parametros");

				boolean respuesta1 = indentificadorObjeto
						.getBoolean("flag");

				resultado.add(respuesta1);

				in.close();

                conn.disconnect();
                conn = null;
			} else if (responseCode == 404) {
                if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION_VIAJE = DIRECCION_VIAJE_2;
                    resultado = emergencia(idViaje);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                }
			} else {
				resultado.add(SERVER_ERROR_ELSE);
				resultado.add(responseCode);
				if (conn != null) {
                    conn.disconnect();
                    conn = null;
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

	public ArrayList<Object> emergenciaAtendida(String idViaje)
			throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
        HttpURLConnection conn = null;
		try {
			
			checkStrickMode();
			
			String obtenerIdUsuario = obtenerIdUsuario();
			String consultaIF = consultaIFhasTipoBD();

			JSONObject jason = new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("idUsuario", obtenerIdUsuario);
			jason.put("TipoApp", consultaIF);
			jason.put("MjeAlServer", "EnvioAlertaAtendida");

			URL url = new URL(DIRECCION_VIAJE);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);

			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();

			os.write(jason.toString().getBytes("UTF-8"));

			os.close();

			int responseCode = conn.getResponseCode();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resultado.add(RESPONSE_TRUE);

				InputStream in = new BufferedInputStream(
						conn.getInputStream());
				JSONObject principal = new JSONObject(
						inputStreamToString(in));
				JSONObject respuesta = principal
						.getJSONObject("Respuesta");
				JSONObject indentificadorObjeto = respuesta
						.getJSONObject("parametros");

				boolean respuesta1 = indentificadorObjeto
						.getBoolean("flag");

				resultado.add(respuesta1);

				in.close();

                conn.disconnect();
                conn = null;
			} else if (responseCode == 404) {
                if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION_VIAJE = DIRECCION_VIAJE_2;
                    resultado = emergenciaAtendida(idViaje);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                }
			} else {
				resultado.add(SERVER_ERROR_ELSE);
				resultado.add(responseCode);
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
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
