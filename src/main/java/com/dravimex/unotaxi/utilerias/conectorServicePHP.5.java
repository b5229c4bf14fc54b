package com.dravimex.unotaxi.utilerias;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(9)
public class conectorServicePHP {

	// Cadenas que actuan como constantes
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
	private static String SERVER_ERROR_ELSE  = "SERVER_ERROR_ELSE";
	private static String RESPONSE_TRUE = "TRUE";
	
	private static int TIME_OUT_IN_SECONDS = 40000;
	
	// Direcciones del servidor principal
	private static String DIRECCION_CONDUCTOR = "http://ride-api.example/Conductor.php";
	private static String DIRECCION = "http://ride-api.example/Pasajero.php";
	private static String DIRECCION_VIAJE = "http://ride-api.example/Viaje.php";
	
	
	// Direcciones del servidor de respaldo, usadas cuando el principal responde 404
	private static String DIRECCION_CONDUCTOR_2 = "http://ride-api.example/Conductor.php";
	private static String DIRECCION_PASAJERO_2 = "http://ride-api.example/Pasajero.php";
	private static String DIRECCION_VIAJE_2 = "http://ride-api.example/Viaje.php";
	
	Context miContexto;
	 /**
     * Envia al servidor el fin del trayecto
     * */
    public ArrayList<Object> finTrayecto(String idViaje, String idJornada, String lat, String lang, String codigo) throws JSONException, IOException{
    	ArrayList<Object> resultado = new ArrayList<Object>();
    	
    	try {
    		checkStrickMode();
    		
    		//Preparamos mensaje para enviar
    		JSONObject jason = new JSONObject();
    			jason.put("idViaje", idViaje);
    			jason.put("idJornada", idJornada);
    			jason.put("idUsuario", obtenerIdUsuario());
    			jason.put("lat", lat);
    			jason.put("lang", lang);
    			jason.put("codigo", codigo);
    			jason.put("TipoApp", consultaIFhasTipoBD());
    			jason.put("MjeAlServer", "TerminarTrayecto");
    			
		    URL url = new URL(DIRECCION_VIAJE);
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
		    
		    int responseCode = conn.getResponseCode();
		    
		    if (conn.getResponseCode()==200) {
		    	
		    	resultado.add(RESPONSE_TRUE);
		    	
		    	InputStream in = new BufferedInputStream(conn.getInputStream());
		    	boolean r = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros").getBoolean("flag");
		    	
		    	resultado.add(r);
		     	in.close();
		     	conn.disconnect();
		    	
		    } else if (responseCode == 404){
		    	if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
		    		resultado.add(SERVER_ERROR);
		            if (conn != null) {conn.disconnect();}
		    	} else {
		    		DIRECCION_VIAJE = DIRECCION_VIAJE_2;
		    		resultado = finTrayecto(idViaje, idJornada,lat, lang, codigo);  
		    		if (conn != null) {conn.disconnect();}
		    	}
		    } else {
		    	resultado.add(SERVER_ERROR_ELSE);
		    	resultado.add(responseCode);
		    	if (conn != null) { conn.disconnect(); }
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
		} catch (UnknownHostException e){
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
    
    /**
     * Envia la consulta para descargar la imagen del PHP
     * */
    public ArrayList<Object> consultaImagen(String id) throws JSONException, IOException{
    	ArrayList<Object> resultado = new ArrayList<Object>();
    	
    		try {
    			checkStrickMode();
    			
    			//Preparamos mensaje para enviar
				JSONObject jason = new JSONObject();
					jason.put("idChofer", id);
					jason.put("TipoApp", consultaIFhasTipoBD());
					jason.put("MjeAlServer", "ConsultaImagen");
					
		    	URL url = new URL(DIRECCION_CONDUCTOR);
		    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			    conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			    conn.setDoOutput(true);
			    conn.setDoInput(true);
			    conn.setRequestMethod("POST");
			    
			    OutputStream os = conn.getOutputStream();
			    os.write(jason.toString().getBytes("UTF-8"));
			    os.close();
			    
			    int responseCode = conn.getResponseCode();
			    
			    if (conn.getResponseCode()==200) {
			    	
			    	resultado.add(RESPONSE_TRUE);
			    	
			    	InputStream in = new BufferedInputStream(conn.getInputStream());
			    	String r = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros").getString("resultado");
			    	
			    	resultado.add(r);
			     	in.close();
			     	conn.disconnect();
			    	
			    } else if (responseCode == 404){
			    	if(DIRECCION_CONDUCTOR.equals(DIRECCION_CONDUCTOR_2)){
			    		resultado.add(SERVER_ERROR);
			            if (conn != null) {conn.disconnect();}
			    	} else {
			    		DIRECCION_CONDUCTOR = DIRECCION_CONDUCTOR_2;
				    	resultado = consultaImagen(id);
			    		if (conn != null) {conn.disconnect();}
			    	}
			    } else {
			    	resultado.add(SERVER_ERROR_ELSE);
			    	resultado.add(responseCode);
			    	if (conn != null) { conn.disconnect(); }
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
			} catch (UnknownHostException e){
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
    
    
    /**
     * Envia el viaje directamente a los taxis cercanos
     * */
    public ArrayList<Object> lanzaViajeDirecto(String idViaje, String TipoPago, String IdCiudad, String lat, String lang) throws JSONException, IOException{
    	ArrayList<Object> resultado = new ArrayList<Object>();
    	
    		try {
    			checkStrickMode();
    			
    			//Preparamos mensaje para enviar
				JSONObject jason = new JSONObject();
					jason.put("idViaje", idViaje);
					jason.put("tipoPago", TipoPago);
					jason.put("idCiudad", IdCiudad);
					jason.put("lat", lat);
					jason.put("lang", lang);
					jason.put("TipoApp", consultaIFhasTipoBD());
					jason.put("MjeAlServer", "EnviaViajeTaxisCercanosXTiempo");
					
		    	URL url = new URL(DIRECCION_VIAJE);
		    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			    conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			    conn.setDoOutput(true);
			    conn.setDoInput(true);
			    conn.setRequestMethod("POST");
			    
			    OutputStream oss = conn.getOutputStream();
			    oss.write(jason.toString().getBytes("UTF-8"));
			    oss.close();
			    
			    int responseCode = conn.getResponseCode();
			    
			    if (conn.getResponseCode()==200) {
			    	
			    	resultado.add(RESPONSE_TRUE);
			    	
			    	InputStream in = new BufferedInputStream(conn.getInputStream());
			    	int r = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros").getInt("respuesta");
			    	
			    	resultado.add(r);
			     	in.close();
			     	conn.disconnect();
			    	
			    } else if (responseCode == 404){
			    	if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
			    		resultado.add(SERVER_ERROR);
			            if (conn != null) {conn.disconnect();}
			    	} else {
			    		DIRECCION_VIAJE = DIRECCION_VIAJE_2;
			    		resultado = lanzaViajeDirecto(idViaje, TipoPago, IdCiudad, lat, lang);
			    		if (conn != null) {conn.disconnect();}
			    	}
			    } else {
			    	resultado.add(SERVER_ERROR_ELSE);
			    	resultado.add(responseCode);
			    	if (conn != null) { conn.disconnect(); }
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
			} catch (UnknownHostException e){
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
    
    /**
     * Solicita un viaje al servidor
     * */
    public ArrayList<Object> solicitarTaxis(String codigo, String lat, String lang, String detalle, String dirEnGrados, String accuracy, String bateria, String velocidad, String edoServicio, String tipoPago, String latPasajero, String langPasajero) throws JSONException, IOException{
    	ArrayList<Object> resultado = new ArrayList<Object>();
    	
    	try {
    		checkStrickMode();
    		
    		//Preparamos mensaje para enviar
    		JSONObject jason = new JSONObject();
    			jason.put("usuarioID", obtenerIdUsuario());
    			jason.put("codigo", codigo);
    			jason.put("lat", lat);
               	jason.put("lang", lang);
               	jason.put("ubicacion", detalle);
               	jason.put("fechaEvento", fechaEvento());
               	jason.put("fechaGPS", fechaEvento());
               	jason.put("dirEnGrados", dirEnGrados);
               	jason.put("accuracy", accuracy);
               	jason.put("bateria", bateria);
               	jason.put("velocidad", velocidad);
               	jason.put("edoServicio", edoServicio);
               	try {
					jason.put("VersionApp", getVersion());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
               	jason.put("tipoPago", tipoPago);
               	jason.put("latPasajero", latPasajero);
               	jason.put("langPasajero", langPasajero);
               	jason.put("TipoApp", consultaIFhasTipoBD());
               	jason.put("MjeAlServer", "SolicitaViaje_vTiempo");
    			
		    URL url = new URL(DIRECCION_VIAJE);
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
		    
		    int responseCode = conn.getResponseCode();
		    
		    if (conn.getResponseCode()==200) {
		    	
		    	resultado.add(RESPONSE_TRUE);
		    	
		    	InputStream in = new BufferedInputStream(conn.getInputStream());
		    	String r = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros").getString("resultado");
		    	
		    	resultado.add(r);
		     	in.close();
		     	conn.disconnect();
		    	
		    } else if (responseCode == 404){
		    	if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
		    		resultado.add(SERVER_ERROR);
		            if (conn != null) {conn.disconnect();}
		    	} else {
		    		DIRECCION_VIAJE = DIRECCION_VIAJE_2;
		    		resultado = solicitarTaxis(codigo,lat, lang, detalle, dirEnGrados, accuracy, bateria, velocidad, edoServicio, tipoPago, latPasajero, langPasajero);  
		    		if (conn != null) {conn.disconnect();}
		    	}
		    } else {
		    	resultado.add(SERVER_ERROR_ELSE);
		    	resultado.add(responseCode);
		    	if (conn != null) { conn.disconnect(); }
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
		} catch (UnknownHostException e){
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
    
    /**
     *Formato fecha para  eventos del pasajero 
     * */
    @SuppressLint("SimpleDateFormat")
	private String fechaEvento(){
    	SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
    	String format = s.format(new Date());
    	return format;
    }
    
    
    /**
     * Obtiene el numero de version de la aplicacion
     * @throws PackageManager.NameNotFoundException
     */
    private String getVersion() throws PackageManager.NameNotFoundException{
    	try {
    	    PackageManager manager = miContexto.getPackageManager();
    	    PackageInfo info = manager.getPackageInfo(miContexto.getPackageName(), 0);
    	    return info.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.i("Ops!.", e.getMessage());
    	} catch (Exception e) {
    		Log.i("Ops!.", e.getMessage());
    	}
    	return "";
    }
    
    /**
	 * Obtiene el timer para un pasajero
	 * @throws JSONException
	 * @throws IOException
	 */
	public ArrayList<Object> timersPasajero() throws JSONException, IOException{
	    	ArrayList<Object> resultado = new ArrayList<Object>();
	    	
	    	try {
				checkStrickMode();
					    	
				JSONObject jason = new JSONObject();
					jason.put("TipoApp", consultaIFhasTipoBD());
					jason.put("MjeAlServer", "GetTimersPasajero_v2");
					
		    	URL url = new URL(DIRECCION);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			    conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			    conn.setDoOutput(true);
			    conn.setDoInput(true);
			    conn.setRequestMethod("POST");
			    
			    OutputStream os = conn.getOutputStream();
			    os.write(jason.toString().getBytes("UTF-8"));
			    os.close();
			    
			    int responseCode = conn.getResponseCode();
			    
			    if (conn.getResponseCode() == 200) {
			    	resultado.add(RESPONSE_TRUE);
			    	
			    	InputStream in = new BufferedInputStream(conn.getInputStream());
			    	JSONObject indentificadorObjeto = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros");
			    	
			    	resultado.add(indentificadorObjeto);
			     	in.close();
			     	conn.disconnect();
			     	
			    } else if (responseCode == 404){
			    	if(DIRECCION.equals(DIRECCION_PASAJERO_2)){
			    		resultado.add(SERVER_ERROR);
			            if (conn != null) {conn.disconnect();}
			    	} else {
			    		DIRECCION = DIRECCION_PASAJERO_2;
				    	resultado = timersPasajero();
			    		if (conn != null) {conn.disconnect();}
			    	}
			    } else {
			    	resultado.add(SERVER_ERROR_ELSE);
			    	resultado.add(responseCode);
			    	if (conn != null) { conn.disconnect(); }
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
			} catch (UnknownHostException e){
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
