package com.dravimex.unotaxi.utilerias;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;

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


	private static  String CONNECTION_TIME_OUT_EXCEPTION = "00";
	private static  String SOKET_TIME_OUT_EXCEPTION = "01";
	private static  String NULL_POINTER_EXCEPTION = "02";
	private static  String MALFORMED_URL_EXCEPTION = "03";
	private static  String IOE_EXCEPTION = "04";
	private static  String EXCEPTION = "05";
	private static  String JASON_EXCEPTION = "06";
	private static  String UNKNOWN_HOST_EXCEPTION = "07";
	private static  String TIME_OUT = "TimeOut";
	private static  String SERVER_ERROR = "SERVER_ERROR";
	private static  String SERVER_ERROR_ELSE = "SERVER_ERROR_ELSE";
	private static  String RESPONSE_TRUE = "TRUE";
	private static int TIME_OUT_IN_SECONDS = 40000;
	private static String DIRECCION_VIAJE = "http://servicio.example/Viaje.php";
	private static String DIRECCION_VIAJE_2 = "http://servicio.example/Viaje.php";


	/*Peticion json al server para verificar cupon*/
	public ArrayList<Object> finTrayectoVerificaCupon(String idViaje, String idJornada, String lat, String lang) throws JSONException,
	IOException
	{
		HttpURLConnection conn=null;
		ArrayList<Object> resultado= new ArrayList<Object>();
		try
		{
			checkStrickMode();
			JSONObject jason= new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("idJornada", idJornada);
			jason.put("idUsuario", obtenerIdUsuario());
			jason.put("lat", lat);
			jason.put("lang", lang);
			jason.put("TipoApp",consultaIFhasTipoBD() );
			jason.put("MjeAlServer", "VerificaCuponFinViaje");
			URL url  = new URL(DIRECCION_VIAJE);


			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			conn.setReadTimeout(TIME_OUT_IN_SECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			int responseCode=conn.getResponseCode();

			if(conn.getResponseCode() == 200 ){
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				String respuesta=inputStreamToString(in);

				JSONObject jsonRootObject = new JSONObject(respuesta);
				JSONObject jsonObject = jsonRootObject.getJSONObject("Respuesta");
				JSONObject parametros = jsonObject.getJSONObject("parametros");
				String r=parametros.getString("resultado");
				resultado.add(r);

				in.close();
				conn.disconnect();
			}  else
			{
				if(responseCode== 404)
				{
					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2))
					{
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					}
					else
					{
						DIRECCION_VIAJE=DIRECCION_VIAJE_2;
						resultado=finTrayectoVerificaCupon(idViaje, idJornada, lat, lang);

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else
				{
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();

			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);
		}catch (MalformedURLException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);

		}
		catch (UnknownHostException e)
		{
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);
		}
		catch (JSONException e)
		{
			resultado.add(TIME_OUT);
			resultado.add(JASON_EXCEPTION);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(IOE_EXCEPTION);
		}
		catch (Exception e)
		{
			resultado.add(TIME_OUT);
			resultado.add(EXCEPTION);
		}
		return resultado;
	}


	/*Envia cupon para finalizar viaje*/
	public ArrayList<Object> finTrayectoCupon(String idViaje, String idJornada, String lat, String lang, String codigo, String cupon) throws JSONException,
	IOException
	{
		HttpURLConnection conn=null;
		ArrayList<Object> resultado= new ArrayList<Object>();
		try
		{
			checkStrickMode();
			JSONObject jason= new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("idJornada", idJornada);
			jason.put("idUsuario", obtenerIdUsuario());
			jason.put("lat", lat);
			jason.put("lang", lang);
			jason.put("codigo", codigo);
			jason.put("idCupon", cupon);
			jason.put("TipoApp",consultaIFhasTipoBD() );
			jason.put("MjeAlServer", "TerminarTrayectoCupon");
			URL url  = new URL(DIRECCION_VIAJE);


			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			conn.setReadTimeout(TIME_OUT_IN_SECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			int responseCode=conn.getResponseCode();

			if(conn.getResponseCode() == 200 ){
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				String respuesta=inputStreamToString(in);

				JSONObject jsonRootObject = new JSONObject(respuesta);
				JSONObject jsonObject = jsonRootObject.getJSONObject("Respuesta");
				JSONObject parametros = jsonObject.getJSONObject("parametros");
				String r=parametros.getString("resultado");
				resultado.add(r);

				in.close();
				conn.disconnect();
			}  else
			{
				if(responseCode== 404)
				{
					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2))
					{
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					}
					else
					{
						DIRECCION_VIAJE=DIRECCION_VIAJE_2;
						resultado=finTrayectoCupon(idViaje, idJornada, lat, lang,codigo,cupon);

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else
				{
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();

			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);
		}catch (MalformedURLException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);

		}
		catch (UnknownHostException e)
		{
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);
		}
		catch (JSONException e)
		{
			resultado.add(TIME_OUT);
			resultado.add(JASON_EXCEPTION);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(IOE_EXCEPTION);
		}
		catch (Exception e)
		{
			resultado.add(TIME_OUT);
			resultado.add(EXCEPTION);
		}
		return resultado;
	}

	public ArrayList<Object> actualizaVerificacion(String latitud, String longitud, String datos) throws JSONException,
	IOException
	{
		HttpURLConnection conn=null;
		ArrayList<Object> resultado= new ArrayList<Object>();
		try
		{
			checkStrickMode();
			JSONObject jason= new JSONObject();
			jason.put("usuario", obtenerIdUsuario());
			try {
				jason.put("versionApp", getVersion());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jason.put("latitud", latitud);
			jason.put("longitud", longitud);
			jason.put("datos", datos);
			jason.put("TipoApp",consultaIFhasTipoBD() );
			jason.put("MjeAlServer", "UpdateUltimaVerificacionPasajero_v3");
			URL url  = new URL(DIRECCION_VIAJE);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");


			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			int responseCode=conn.getResponseCode();

			if(conn.getResponseCode() == 200 ){
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				String respuesta=inputStreamToString(in);

				JSONObject jsonRootObject = new JSONObject(respuesta);
				JSONObject jsonObject = jsonRootObject.getJSONObject("Respuesta");
				JSONObject parametros = jsonObject.getJSONObject("parametros");
				Boolean r=parametros.getBoolean("flag");
				resultado.add(r);

				in.close();
				conn.disconnect();
			}  else
			{
				if(responseCode== 404)
				{
					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2))
					{
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					}
					else
					{
						DIRECCION_VIAJE=DIRECCION_VIAJE_2;
						resultado=actualizaVerificacion(latitud, longitud, datos);

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else
				{
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();

			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);
		}catch (MalformedURLException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);

		}
		catch (UnknownHostException e)
		{
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);
		}
		catch (JSONException e)
		{
			resultado.add(TIME_OUT);
			resultado.add(JASON_EXCEPTION);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(IOE_EXCEPTION);
		}
		catch (Exception e)
		{
			resultado.add(TIME_OUT);
			resultado.add(EXCEPTION);
		}
		return resultado;

	}


	public ArrayList<Object> consultaRubros() throws JSONException,
	IOException
	{
		HttpURLConnection conn=null;
		ArrayList<Object> resultado= new ArrayList<Object>();
		try
		{
			checkStrickMode();
			JSONObject jason= new JSONObject();


			jason.put("TipoApp",consultaIFhasTipoBD() );
			jason.put("MjeAlServer", "ConsultaRubrosEvaluaciones");
			URL url  = new URL(DIRECCION_VIAJE);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");


			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			int responseCode=conn.getResponseCode();

			if(conn.getResponseCode() == 200 ){
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				String respuesta=inputStreamToString(in);
				JSONObject jsonRootObject = new JSONObject(respuesta);

				JSONObject jsonObject = jsonRootObject.getJSONObject("Respuesta");
				JSONObject parametros = jsonObject.getJSONObject("parametros");
				String r=parametros.getString("resultado");
				resultado.add(r);

				in.close();
				conn.disconnect();
			}  else
			{
				if(responseCode== 404)
				{
					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2))
					{
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					}
					else
					{
						DIRECCION_VIAJE=DIRECCION_VIAJE_2;
						resultado=consultaRubros();

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else
				{
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();

			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);
		}catch (MalformedURLException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);

		}
		catch (UnknownHostException e)
		{
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);
		}
		catch (JSONException e)
		{
			resultado.add(TIME_OUT);
			resultado.add(JASON_EXCEPTION);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(IOE_EXCEPTION);
		}
		catch (Exception e)
		{
			resultado.add(TIME_OUT);
			resultado.add(EXCEPTION);
		}
		return resultado;

	}

	public ArrayList<Object> evaluarViaje(String datos,String codigo, String total, String costo) throws JSONException,
	IOException
	{
		HttpURLConnection conn=null;
		ArrayList<Object> resultado= new ArrayList<Object>();
		try
		{
			checkStrickMode();
			JSONObject jason= new JSONObject();

			jason.put("datos", datos);
			jason.put("id", obtenerIdUsuario());
			jason.put("codigo", codigo);
			jason.put("Tipo", "0");
			jason.put("Total", total);
			jason.put("Costo", costo);
			jason.put("TipoApp",consultaIFhasTipoBD() );
			jason.put("MjeAlServer", "CalificarServicio_v2");
			URL url  = new URL(DIRECCION_VIAJE);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");


			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			int responseCode=conn.getResponseCode();

			if(conn.getResponseCode() == 200 ){
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				String respuesta=inputStreamToString(in);
				JSONObject jsonRootObject = new JSONObject(respuesta);

				JSONObject jsonObject = jsonRootObject.getJSONObject("Respuesta");
				JSONObject parametros = jsonObject.getJSONObject("parametros");
				String r=parametros.getString("resultado");
				resultado.add(r);

				in.close();
				conn.disconnect();
			}  else
			{
				if(responseCode== 404)
				{
					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2))
					{
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					}
					else
					{
						DIRECCION_VIAJE=DIRECCION_VIAJE_2;
						resultado=evaluarViaje(datos,codigo,total,costo);

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else
				{
					resultado.add(SERVER_ERROR_ELSE);
					resultado.add(responseCode);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();

			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);
		} catch (NullPointerException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);
		}catch (MalformedURLException e) {
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);

		}
		catch (UnknownHostException e)
		{
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);
		}
		catch (JSONException e)
		{
			resultado.add(TIME_OUT);
			resultado.add(JASON_EXCEPTION);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(IOE_EXCEPTION);
		}
		catch (Exception e)
		{
			resultado.add(TIME_OUT);
			resultado.add(EXCEPTION);
		}
		return resultado;

	}
}
