package com.dravimex.unotaxi.utilerias;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
	private static long TIME_OUT_IN_SECONDS_TIME = 120;

	private static String DIRECCION_CONDUCTOR = "http://server.example/Conductor.php";
	private static String DIRECCION = "http://server.example/Pasajero.php";
	private static String DIRECCION_VIAJE = "http://server.example/Viaje.php";
	private static String DIRECCION_CONDUCTOR_2 = "http://server.example/Conductor.php";
	private static String DIRECCION_PASAJERO_2 = "http://server.example/Pasajero.php";
	private static String DIRECCION_ADMIN_2 = "http://server.example/Admin.php";
	private static String DIRECCION_VIAJE_2 = "http://server.example/Viaje.php";
	private static String DIRECCION_RECURSO_2 = "http://server.example/Recurso.php";

	Context miContexto;

	public conectorServicePHP(Context c)
	{
		miContexto = c;
	}


	private static String inputStreamToString(InputStream is) {


		String line = "";
		StringBuilder total = new StringBuilder();

		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			android.util.Log.w("Aviso", e.toString());
		}

		// Return full string
		return total.toString();
	}

	public boolean version()
	{
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB){
			return true;
		}
		else{
			return false;
		}
	}

	public void checkStrickMode()
	{
		if(version())
		{
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads()
					.detectDiskWrites()
					.detectNetwork()   // or .detectAll() for all detectable problems
					.penaltyLog()
					.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects()
					.penaltyLog()
					.penaltyDeath()
					.build());
		}
	}

	/************************************** 	CONSULTA ***************************************/

	/**
	 * Consulta de terminos y condiciones del servicio. <br>
	 * Indice 0 regresa siempre forzosamente el mensaje "TRUE" siempre y cuando el Servidor haya dado respuesta esperada <br>
	 * Indice 1 regresa los mensaje de respuesta dados desde el server. <br>
	 *  <br>
	 * <p>
	 * indexOf : <br>
	 * 0 : "TRUE" o mensaje de exception/Error <br>
	 * 1 : Mensaje consultado desde el servidor <br>
	 * <br>
	 * @return es un arrayList<Object><br>
	 * index 0 = "TimeOut" , con index 1 = codigo de la excepcion ("00" a "07") <br>
	 * index 0 = "SERVER_ERROR" , cuando el servidor alterno tampoco responde <br>
	 * index 0 = "SERVER_ERROR_ELSE" , con index 1 = codigo HTTP <br>
	 * index 0 = "TRUE" , con index 1 = texto obtenido desde el servidor
	 * @throws IOException
	 * @throws JSONException
	 */
	public ArrayList<Object> terminosCondiciones() throws JSONException, IOException
	{
		ArrayList<Object> resultado = new ArrayList<Object>();
		try 
		{		
			checkStrickMode();
			JSONObject jason = new JSONObject();
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "ConsultaTerminos");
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

			int codeResponse = conn.getResponseCode();
			if(codeResponse  == HttpURLConnection.HTTP_OK )
			{
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				JSONObject jObject = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros");
				String codigo = jObject.getString("resultado");
				resultado.add(codigo);
				in.close();
				conn.disconnect();
			}
			else if(codeResponse  == HttpURLConnection.HTTP_NOT_FOUND )
			{
				if(DIRECCION.equals(DIRECCION_PASAJERO_2))
				{
					resultado.add(SERVER_ERROR);
					if(conn != null)
						conn.disconnect();
				}
				else
				{
					DIRECCION=DIRECCION_PASAJERO_2;
					resultado = terminosCondiciones();
					if(conn != null)
						conn.disconnect();
				}
			}
			else
			{
				resultado.add(SERVER_ERROR_ELSE);
				resultado.add(codeResponse);
				if(conn != null)
					conn.disconnect();
			}		
		} 
		catch (ConnectTimeoutException e) 
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
		} 
		catch (SocketTimeoutException e) 
		{			
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);
		}
		catch (NullPointerException e) 
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);
		}	
		catch (MalformedURLException e) 
		{		
			e.printStackTrace();			
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);			
		}	
		catch(UnknownHostException c)
		{
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);			
		}
		catch(JSONException c)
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

	/************************************** ACTUALIZACIÓN DE DATOS ***************************************/

	public ArrayList<Object> insertUser(String usuario, String telefono,String sexo,String codigo,String numeroSim,String idGcm,String marca,String modelo, String proveedor,String so,String versionApp,String storedProcedure,String lat,String lang) throws JSONException, IOException
	{
		ArrayList<Object> resultado = new ArrayList<Object>();
		try {
			checkStrickMode();
			JSONObject jason = new JSONObject();
			jason.put("username", usuario);
			jason.put("telefono", telefono);
			jason.put("sexo", sexo);
			jason.put("codigo", codigo);
			if(numeroSim==null || numeroSim.equals("null") || numeroSim.length()<=4)
			{
				jason.put("Sim", "0000");
			}
			else
			{
				jason.put("Sim", numeroSim);
			}
			jason.put("APN", idGcm);
			jason.put("marca", marca);
			jason.put("modelo", modelo);
			jason.put("proveedor", proveedor);
			jason.put("OS", so);
			jason.put("version", versionApp);
			jason.put("storedProcedure", storedProcedure);
			jason.put("LatRegistro", lat);
			jason.put("LongRegistro", lang);
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "RegistraPasajeroAndroid");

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
			int codeResponse = conn.getResponseCode();
			if(codeResponse  == HttpURLConnection.HTTP_OK )
			{
				resultado.add(RESPONSE_TRUE);  
				InputStream in = new BufferedInputStream(conn.getInputStream());
				JSONObject jObject = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros");
				boolean r = jObject.getBoolean("flag");
				resultado.add(r);
				in.close();
				conn.disconnect();
			}
			else if(codeResponse  == HttpURLConnection.HTTP_NOT_FOUND )
			{
				if(DIRECCION.equals(DIRECCION_PASAJERO_2))
				{
					resultado.add(SERVER_ERROR);
					if(conn != null)
						conn.disconnect();
				}
				else
				{
					DIRECCION=DIRECCION_PASAJERO_2;
					resultado = insertUser(usuario, telefono, sexo, codigo, numeroSim, idGcm, marca, modelo, proveedor, so, versionApp, storedProcedure, lat, lang);
					if(conn != null)
						conn.disconnect();
				}
			}
			else
			{
				resultado.add(SERVER_ERROR_ELSE);
				resultado.add(codeResponse);
				if(conn != null)
					conn.disconnect();
			}			
		} 
		catch (ConnectTimeoutException e) 
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
		} 
		catch (SocketTimeoutException e) 
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);
		}
		catch (NullPointerException e) 
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);
		}	
		catch (MalformedURLException e) 
		{		
			e.printStackTrace();			
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);			
		}	
		catch(UnknownHostException c)
		{
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);			
		}
		catch(JSONException c)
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

	private String consultaIFhasTipoBD() 
	{
		ConexionBD con = new ConexionBD(miContexto);
		String tipo = con.getCountTipoBd();
		if(tipo.equals("Pro"))
		{
			con.close();
			return "Pro";
		}
		else if(tipo.equals("Demo"))
		{
			con.close();
			return "Demo";
		}
		else
		{
			con.close();
			return "";
		}
	}
	private String getTad()
	{
		ConexionBD con = new ConexionBD(miContexto);
		String tipo = con.getCountTipoBd();
		if(tipo.equals("Pro"))
		{
			con.close();
			return "AppStore";
		}
		else if(tipo.equals("Demo"))
		{
			con.close();
			return "TestFlight";
		}
		else
		{
			con.close();
			return "";
		}
	}
	/************************************** 	CONSULTA ***************************************/
	public ArrayList<Object> verificaCodigo(String username, String telefono,String sexo,String codigo,String gcm,String marca,String modelo, String proveedor,String os,String version) throws JSONException, IOException
	{
		ArrayList<Object> resultado = new ArrayList<Object>();
		try {			
			checkStrickMode();
			JSONObject jason = new JSONObject();
			jason.put("username", username);
			jason.put("telefono", telefono);
			jason.put("sexo", sexo);
			jason.put("codigo", codigo);
			jason.put("APN", gcm);
			jason.put("marca", marca);
			jason.put("modelo", modelo);
			jason.put("proveedor", proveedor);
			jason.put("OS", os);
			jason.put("version", version);
			jason.put("LatRegistro", version);
			jason.put("LongRegistro", version);
			jason.put("sim", version);
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "VerificaCodigoRegistroAndroid");		
			URL url = new URL(DIRECCION);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);  
			conn.setRequestMethod("POST");
			OutputStream oss = conn.getOutputStream();
			oss.write(jason.toString().getBytes("UTF-8"));
			oss.close();

			int codeResponse = conn.getResponseCode();
			if(codeResponse  == HttpURLConnection.HTTP_OK )
			{
				resultado.add(RESPONSE_TRUE);  
				InputStream in = new BufferedInputStream(conn.getInputStream());
				JSONObject jObject = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros");
				int r = jObject.getInt("respuesta");
				resultado.add(r);
				in.close();
				conn.disconnect();
			}
			else if(codeResponse  == HttpURLConnection.HTTP_NOT_FOUND )
			{
				if(DIRECCION.equals(DIRECCION_PASAJERO_2))
				{
					resultado.add(SERVER_ERROR);
					if(conn != null)
						conn.disconnect();
				}
				else
				{
					DIRECCION=DIRECCION_PASAJERO_2;
					resultado = verificaCodigo(username, telefono, sexo, codigo, gcm, marca, modelo, proveedor, os, version);
					if(conn != null)
						conn.disconnect();
				}
			}
			else
			{
				resultado.add(SERVER_ERROR_ELSE);
				resultado.add(codeResponse);
				if(conn != null)
					conn.disconnect();
			}	
		} 
		catch (ConnectTimeoutException e) 
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
		} 
		catch (SocketTimeoutException e) 
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);
		}
		catch (NullPointerException e) 
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);
		}	
		catch (MalformedURLException e) 
		{		
			e.printStackTrace();			
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);			
		}	
		catch(UnknownHostException c)
		{
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);			
		}
		catch(JSONException c)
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


	/************************************** 	CONSULTA ***************************************/

	/**
	 * Consulta de datos. <br>
	 *
	 * <br>
	 * @return es un arrayList<Object><br>
	 * @throws IOException
	 * @throws JSONException
	 */
	public ArrayList<Object> consultaDatos() throws JSONException, IOException
	{
		ArrayList<Object> resultado = new ArrayList<Object>();
		try 
		{		
			checkStrickMode();
			JSONObject jason = new JSONObject();
			jason.put("idUsuario", obtenerIdUsuario());
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "DatosUsuario");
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

			int codeResponse = conn.getResponseCode();
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK )
			{
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				JSONObject jObject = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros");
				String codigo = jObject.getString("resultado");
				resultado.add(codigo);
				in.close();
				conn.disconnect();
			}
			else if(codeResponse  == HttpURLConnection.HTTP_NOT_FOUND )
			{
				if(DIRECCION.equals(DIRECCION_PASAJERO_2))
				{
					resultado.add(SERVER_ERROR);
					if(conn != null)
						conn.disconnect();
				}
				else
				{
					DIRECCION=DIRECCION_PASAJERO_2;
					resultado = consultaDatos();
					if(conn != null)
						conn.disconnect();
				}
			}
			else
			{
				resultado.add(SERVER_ERROR_ELSE);
				resultado.add(codeResponse);
				if(conn != null)
					conn.disconnect();
			}		
		} 
		catch (ConnectTimeoutException e) 
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
		} 
		catch (SocketTimeoutException e) 
		{			
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(SOKET_TIME_OUT_EXCEPTION);
		}
		catch (NullPointerException e) 
		{
			e.printStackTrace();
			resultado.add(TIME_OUT);
			resultado.add(NULL_POINTER_EXCEPTION);
		}	
		catch (MalformedURLException e) 
		{		
			e.printStackTrace();			
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);			
		}	
		catch(UnknownHostException c)
		{
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);			
		}
		catch(JSONException c)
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

	private String obtenerIdUsuario()throws IllegalStateException, IOException,
	JSONException  {
		ConexionBD con = new  ConexionBD(miContexto);
		Cursor datos;
		String[] columnas=new String[2];
		columnas[0] = "ID";
		columnas[1] = "Usuario";
		String respuesta = "";
		datos = con.extraerDatosGeneral("usuarios", columnas);
		while(datos.moveToNext())
		{
			respuesta = datos.getString(0);
		}
		con.close();
		datos.close();
		return respuesta ;
	}
}
