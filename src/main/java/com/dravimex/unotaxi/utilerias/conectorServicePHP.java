/*
 * Wraps a JSON-over-HTTP backend for the passenger app: each request method builds a JSON body
 * that names a server command in MjeAlServer, adds the app type read from the local database,
 * POSTs it to a static endpoint address and unwraps Respuesta.parametros from the reply. Most
 * methods return an ArrayList whose index 0 is a status string and whose index 1 holds the
 * payload, an exception code or the HTTP status. mensajero, checkIfLlego, checkIfAcepto and
 * getidViaje return a bare boolean or int instead. In most methods a 404 reply swaps the static
 * address for its backup and repeats the call. Every request first runs checkStrickMode and needs
 * the Context given to the constructor.
 */
package com.dravimex.unotaxi.utilerias;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.dravimex.unotaxi.BeanCartelera;
import com.dravimex.unotaxi.BeanMonitoreo;
import com.dravimex.unotaxi.BeanMotivosCancelacion;
import com.google.android.gms.maps.model.LatLng;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conector que se utiliza para enviar y recibir respuestas desde un WS Rest
 * 
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class conectorServicePHP {

	// Identificadores de las excepcioens que se pueden acontecer
	private static String CONNECTION_TIME_OUT_EXCEPTION = "00";
	/**
	 * The codes 00 to 07 go at index 1 of a result list whose index 0 is TimeOut. Each catch block
	 * adds the code for its exception type, so a caller can tell a socket timeout (01) from an
	 * unknown host (07) or an unreadable reply (06) even though all of them share the same index 0
	 * value.
	 */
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
	/**
	 * SERVER_ERROR is added on its own, giving a one-element list, when a 404 arrives and the
	 * current address already equals its backup. SERVER_ERROR_ELSE is always followed by the HTTP
	 * status as a boxed Integer, for example ["SERVER_ERROR_ELSE", 500].
	 */
	private static String SERVER_ERROR = "SERVER_ERROR";
	private static String SERVER_ERROR_ELSE = "SERVER_ERROR_ELSE";
	/**
	 * Index 0 of every successful list holds this text. checkIfInserto also compares the server's
	 * own resultado string against the same literal, so changing this value changes that
	 * comparison too.
	 */
	private static String RESPONSE_TRUE = "TRUE";
	/**
	 * 40000 ms is 40 seconds. Every method passes it to setConnectTimeout. Only some methods also
	 * pass it to setReadTimeout; the others keep the connection's default read timeout once the
	 * socket is open.
	 */
	private static int TIME_OUT_IN_MILLISECONDS = 40000;
	private static long TIME_OUT_IN_SECONDS_TIME = 120;

	// Direccion base del servidor; la propiedad unotaxi.servidor la cambia
	private static String SERVIDOR = System.getProperty("unotaxi.servidor", "http://server.example/");
	// Direcciones del servidor principal
	private static String DIRECCION_CONDUCTOR = SERVIDOR + "Conductor.php";
	/**
	 * DIRECCION is not final. The 404 branches of the passenger methods overwrite it, and because
	 * it is static the new value applies to every instance and every later call until the process
	 * ends.
	 */
	private static String DIRECCION = SERVIDOR + "Pasajero.php";
	/**
	 * The trip methods' 404 branches reassign DIRECCION_VIAJE in the same way. DIRECCION_CONDUCTOR
	 * is reassigned only by consultaImagen.
	 */
	private static String DIRECCION_VIAJE = SERVIDOR + "Viaje.php";
	// Direcciones del servidor de respaldo, usadas cuando el principal responde 404
	private static String DIRECCION_CONDUCTOR_2 = SERVIDOR + "Conductor.php";
	private static String DIRECCION_PASAJERO_2 = SERVIDOR + "Pasajero.php";
	/**
	 * mensajero posts to DIRECCION_ADMIN_2 directly. It has no primary counterpart and no 404
	 * retry.
	 */
	private static String DIRECCION_ADMIN_2 = SERVIDOR + "Admin.php";
	private static String DIRECCION_VIAJE_2 = SERVIDOR + "Viaje.php";
	private static String DIRECCION_RECURSO_2 = SERVIDOR + "Recurso.php";

	/**
	 * Context used to open ConexionBD and DataHelper, to read shared preferences and to query the
	 * package manager. Any method that touches local data needs it to be set.
	 */
	Context miContexto;

	/**
	 * Only stores the context. No connection is opened and no database is read until a request
	 * method runs.
	 */
	public conectorServicePHP(Context c)
	{
		miContexto = c;
	}


	/**
	 * Reads the stream line by line through an InputStreamReader built without an explicit
	 * charset, so the platform default decodes the bytes. Lines are joined with no separator. An
	 * IOException during the read is only logged, and whatever text was read so far is returned.
	 * An empty or cut-off body then fails in the caller's JSONObject constructor and is reported
	 * as code 06.
	 */
	private static String inputStreamToString(InputStream is) {


		String line = "";
		StringBuilder total = new StringBuilder();

		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		try {
			// readLine drops the line terminator, which is why a reply spread over several lines
			// becomes one continuous string.
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			// The read error is swallowed here, so callers never see code 04 for it. They see
			// whatever parsing the partial text produces.
			android.util.Log.w("Aviso", e.toString());
		}

		// Return full string
		return total.toString();
	}

	/**
	 * Compares the running API level with HONEYCOMB (level 11) using a strict greater-than. Level
	 * 11 gives false and level 12 or higher gives true, so on level 11 and below checkStrickMode
	 * does nothing.
	 */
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

	/**
	 * Installs logging-only StrictMode policies when version() is true. Every request method calls
	 * it first, and each call replaces the policies set by the previous one, so repeated calls
	 * leave the same configuration in place.
	 */
	public void checkStrickMode()
	{
		if(version())
		{
			// This replaces any thread policy already set on the calling thread. Disk reads, disk
			// writes and network use detected afterwards on that thread are written to the log,
			// because logging is the only penalty configured.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads()
					.detectDiskWrites()
					.detectNetwork()   // or .detectAll() for all detectable problems
					.penaltyLog()
					.build());
			// The VM policy is process-wide. Leaked SQLite cursors or databases and unclosed
			// closeable objects are logged rather than raising an error.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects()
					.penaltyLog()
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
		// Starts empty. Every path below either adds to this list or replaces it with the retry's
		// list, so callers read index 0 before trusting index 1.
		ArrayList<Object> resultado = new ArrayList<Object>();
		try 
		{		
			// Runs before any disk or network work, so the local database read done by
			// consultaIFhasTipoBD in the next lines already falls under the new thread policy.
			checkStrickMode();
			JSONObject jason = new JSONObject();
			// The app type comes from the local database on every call. A failure there is thrown
			// inside this try and ends up in one of the catch blocks below.
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "ConsultaTerminos");
			// The URL is built from the static field at call time, so a switch to the backup made
			// earlier by any other passenger method is picked up here.
			URL url = new URL(DIRECCION);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase is bounded here. No read timeout is set in this method, so
			// waiting for the response status uses the connection default.
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// setDoOutput(true) is required before getOutputStream can be used to send the JSON
			// body.
			conn.setDoOutput(true);
			conn.setDoInput(true);  
			conn.setRequestMethod("POST");
			// Obtaining the output stream is the point where the connection is actually opened, so
			// host lookup and connect failures surface on this line.
			OutputStream os = conn.getOutputStream();
			// The body is encoded as UTF-8 to match the charset declared in the Content-Type
			// header above.
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			// Sends the request if needed and blocks until the status line arrives.
			int codeResponse = conn.getResponseCode();
			if(codeResponse  == HttpURLConnection.HTTP_OK )
			{
				// TRUE is added before the body is parsed. If parsing then throws, the catch
				// appends two more entries and the caller gets ["TRUE", "TimeOut", "06"], so index
				// 0 alone does not prove that a payload is present.
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				// Expects a reply shaped like {"Respuesta":{"parametros":{"resultado":...}}}.
				// getJSONObject throws JSONException when either key is missing or is not an
				// object.
				JSONObject jObject = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros");
				String codigo = jObject.getString("resultado");
				resultado.add(codigo);
				in.close();
				conn.disconnect();
			}
			else if(codeResponse  == HttpURLConnection.HTTP_NOT_FOUND )
			{
				// If the passenger address already equals its backup, there is nothing left to
				// try, and a one-element list is returned.
				if(DIRECCION.equals(DIRECCION_PASAJERO_2))
				{
					resultado.add(SERVER_ERROR);
					if(conn != null)
						conn.disconnect();
				}
				else
				{
					// The static field is assigned before the recursive call. That makes the retry
					// post to the backup and makes the equality test above true inside it, so the
					// recursion goes at most one level deep.
					DIRECCION=DIRECCION_PASAJERO_2;
					// The retry's list replaces the current one. Exceptions inside the nested call
					// are caught there and come back as its list, not through this try.
					resultado = terminosCondiciones();
					if(conn != null)
						conn.disconnect();
				}
			}
			else
			{
				// Any other status is reported with its number. For example, a 500 reply yields
				// ["SERVER_ERROR_ELSE", 500], with the code stored as an Integer.
				resultado.add(SERVER_ERROR_ELSE);
				resultado.add(codeResponse);
				if(conn != null)
					conn.disconnect();
			}		
		} 
		catch (ConnectTimeoutException e) 
		{
			// Every catch below puts TimeOut at index 0 whatever the cause, so real timeouts and
			// parsing failures look the same at index 0. Only the code at index 1 tells them
			// apart.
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
			// MalformedURLException is an IOException subclass. Because it is caught before the
			// general IOException handler, a bad address reports code 03 instead of 04.
			e.printStackTrace();			
			resultado.add(TIME_OUT);
			resultado.add(MALFORMED_URL_EXCEPTION);			
		}	
		catch(UnknownHostException c)
		{
			// UnknownHostException is also caught ahead of IOException, so failing name resolution
			// reports 07. No stack trace is printed in this handler.
			resultado.add(TIME_OUT);
			resultado.add(UNKNOWN_HOST_EXCEPTION);			
		}
		catch(JSONException c)
		{
			// Covers a body that is not JSON, a missing Respuesta or parametros key, and a missing
			// or mistyped resultado.
			resultado.add(TIME_OUT);
			resultado.add(JASON_EXCEPTION);			
		}
		catch (IOException e) 
		{		
			// Any remaining I/O failure, such as a refused connection or a dropped stream, ends
			// here as code 04.
			e.printStackTrace();			
			resultado.add(TIME_OUT);
			resultado.add(IOE_EXCEPTION);			
		}		
		catch (Exception e) 
		{			
			// Last-resort handler for runtime failures not caught above, including ones raised by
			// the local database helpers. It reports code 05.
			resultado.add(TIME_OUT);
			resultado.add(EXCEPTION);			
		}
		return resultado;
	}

	/************************************** ACTUALIZACIÓN DE DATOS ***************************************/

	public ArrayList<Object> insertUser(String usuario, String telefono,String sexo,String codigo,String numeroSim,String idGcm,String marca,String modelo, String proveedor,String so,String versionApp,String storedProcedure,String lat,String lang) throws JSONException, IOException
	{
		// Registers the passenger. The body carries profile, device and location data, the push id
		// under APN and the storedProcedure name, with command RegistraPasajeroAndroid. On a 200
		// reply the result is ["TRUE", Boolean flag].
		ArrayList<Object> resultado = new ArrayList<Object>();
		try {
			checkStrickMode();
			JSONObject jason = new JSONObject();
			jason.put("username", usuario);
			jason.put("telefono", telefono);
			jason.put("sexo", sexo);
			jason.put("codigo", codigo);
			// The SIM value is normalized before sending. null, the literal text "null" and
			// anything of four characters or fewer become "0000". For example, "1234" is sent as
			// "0000", while "12345" is sent unchanged.
			if(numeroSim==null || numeroSim.equals("null") || numeroSim.length()<=4)
			{
				jason.put("Sim", "0000");
			}
			else
			{
				jason.put("Sim", numeroSim);
			}
			// The push registration id passed as idGcm travels under the key APN.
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
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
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
				// The outcome is read from parametros.flag. A missing flag, or one that cannot be
				// read as a boolean, throws JSONException and gives code 06 after the TRUE already
				// added.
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
					// The retry receives the caller's original numeroSim, so the SIM normalization
					// above runs again on the backup request.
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

	/**
	 * Opens a ConexionBD, reads the stored type and closes the helper on each of the three
	 * branches before returning. Only the exact strings Pro and Demo pass through; any other
	 * value, including a different letter case, is sent as the empty string.
	 */
	private String consultaIFhasTipoBD() 
	{
		ConexionBD con = new ConexionBD(miContexto);
		// equals is called on the returned value, so a null here throws NullPointerException. In
		// the request methods that exception is caught and reported as code 02.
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
	/**
	 * Uses the same stored type as consultaIFhasTipoBD but maps Pro and Demo to the distribution
	 * labels that iniciaTrayecto sends as TAD. Any other value gives the empty string.
	 */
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
		// Checks the registration code with command VerificaCodigoRegistroAndroid. On success the
		// result is ["TRUE", Integer respuesta], where the integer is read from
		// parametros.respuesta.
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
			// TipoApp is read from the local database while the body is being built, so a database
			// failure aborts the request before any connection is opened.
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "VerificaCodigoRegistroAndroid");		
			URL url = new URL(DIRECCION);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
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
				// getInt accepts a JSON number or numeric text. Anything else throws
				// JSONException, which yields ["TRUE", "TimeOut", "06"].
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
					// The retry repeats the call with every argument unchanged and posts to the
					// backup passenger address.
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
		// Requests the user's stored data with command DatosUsuario and returns ["TRUE", String
		// resultado]. miPerfil sends the same command and reads the same field, but also sets a
		// read timeout.
		ArrayList<Object> resultado = new ArrayList<Object>();
		try 
		{		
			checkStrickMode();
			JSONObject jason = new JSONObject();
			// The id is read from the local usuarios table each time. If that table has no rows,
			// the empty string is sent.
			jason.put("idUsuario", obtenerIdUsuario());
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "DatosUsuario");
			URL url = new URL(DIRECCION);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);  
			conn.setRequestMethod("POST");
			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			int codeResponse = conn.getResponseCode();
			// A second getResponseCode call returns the status already received; it does not send
			// the request again.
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
					// Switches the shared passenger address to its backup before retrying, which
					// also affects every later passenger call made by any instance.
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

	/**
	 * Queries the ID and Usuario columns of the local usuarios table and keeps column 0 of the
	 * last row visited. With several rows the last one wins; with none, the empty string is
	 * returned and sent to the server as the user id.
	 */
	private String obtenerIdUsuario()throws IllegalStateException, IOException,
	JSONException  {
		ConexionBD con = new  ConexionBD(miContexto);
		Cursor datos;
		String[] columnas=new String[2];
		columnas[0] = "ID";
		columnas[1] = "Usuario";
		String respuesta = "";
		datos = con.extraerDatosGeneral("usuarios", columnas);
		// Walks every row; each iteration overwrites respuesta, so the loop leaves the value of
		// the last row.
		while(datos.moveToNext())
		{
			respuesta = datos.getString(0);
		}
		// The helper is closed before the cursor. Both are closed only on this normal path; an
		// exception thrown earlier skips these two lines.
		con.close();
		datos.close();
		return respuesta ;
	}

	/**
	 * Envia un json al WS que tiene la informacion del usuario para que sea modificado
	 * @param usuario
	 * @param correo
	 * @param fechaNacimiento
	 * @param sexo
	 * @param comentarios
	 * @return
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public ArrayList<Object> updateUsuario( String usuario, String correo, String fechaNacimiento, String sexo, String comentarios ) throws JSONException, IOException { 
		
		// conn is declared outside the try so that it exists for the whole method, unlike the
		// earlier methods that declare it inside.
		HttpURLConnection conn = null;
		ArrayList<Object> resultado = new ArrayList<Object> ();
		
		try {
			
			checkStrickMode( );
			
			JSONObject jason = new JSONObject( );
			
			// usuarioID is the locally stored id, not a parameter, so the update always targets
			// the user saved on this device.
			jason.put("usuarioID", obtenerIdUsuario());
	  		jason.put("usuario", usuario);
	  		jason.put("correo", correo);
	  		jason.put("fechaNacimiento", fechaNacimiento);
	  		jason.put("sexo", sexo);
	  		jason.put("comentarios", comentarios);
	  		jason.put("TipoApp", consultaIFhasTipoBD() );
	        // This is a versioned command name; the server decides which fields it reads.
	        jason.put("MjeAlServer", "ModificarUsuario_v2");
	     
	        URL url = new URL(DIRECCION); 
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
	        // Unlike consultaDatos, the read phase is also bounded to 40 seconds, so a server that
	        // accepts the connection but never answers raises SocketTimeoutException and yields
	        // code 01.
	        conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);
	        conn.setRequestProperty("Content-Type","application/json; charset=UTF-8"); 
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        conn.setRequestMethod("POST");
	        
	        OutputStream os = conn.getOutputStream();
	        os.write(jason.toString().getBytes("UTF-8"));
	        os.close();

	        int responseCode = conn.getResponseCode();

    		// Success means ["TRUE", Boolean flag], where flag comes from parametros.flag.
    		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
    			
    			resultado.add(RESPONSE_TRUE);
    			
    			InputStream in = new BufferedInputStream(conn.getInputStream());
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			objetoJSon = objetoJSon.getJSONObject("parametros");			
    			
    			boolean r = objetoJSon.getBoolean( "flag" );
    			resultado.add( r );
    			
    			in.close();
    			
    			conn.disconnect();
    			
    		} else if ( responseCode == HttpURLConnection.HTTP_NOT_FOUND ) {
    			
    			// The backup check compares the current shared address with the backup, not with
    			// the primary value.
    			if ( DIRECCION.equals(DIRECCION_PASAJERO_2)) {
    				
    				resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
    			} else {
    				
    				DIRECCION = DIRECCION_PASAJERO_2;
    				// The retry resends all five profile values to the backup address; its result
    				// list replaces this one entirely.
    				resultado = updateUsuario(usuario, correo, fechaNacimiento, sexo, comentarios);
    				
    				if ( conn != null ) {
	        			conn.disconnect();
	        		}
    
    			}
    			
    		} else {
    			
    			// Non-200 and non-404 statuses are passed back as numbers for the caller to
    			// interpret.
    			resultado.add( SERVER_ERROR_ELSE );
    			resultado.add( responseCode );
    			
    			if ( conn != null ) {
        			conn.disconnect();
        		}
     		
    		}

		} catch ( ConnectTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( CONNECTION_TIME_OUT_EXCEPTION );
		} catch ( SocketTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( SOKET_TIME_OUT_EXCEPTION );
		} catch ( NullPointerException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( NULL_POINTER_EXCEPTION );
		} catch ( MalformedURLException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( MALFORMED_URL_EXCEPTION );
		} catch (  UnknownHostException e ) {
			resultado.add( TIME_OUT );
			resultado.add( UNKNOWN_HOST_EXCEPTION );
        }  catch ( JSONException e ) {
        	resultado.add( TIME_OUT );
			resultado.add( JASON_EXCEPTION );
		} catch ( IOException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( IOE_EXCEPTION );
		} catch ( Exception e ) {
			resultado.add( TIME_OUT );
			resultado.add( EXCEPTION );
		}
		
		return resultado;
		
	}

	/**
	 * Canjea un codigo de cupon para el usuario
	 * @param codigo
	 * @param verificacion
	 * @return
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public ArrayList<Object> canjeaCodigoCupon( String codigo, String verificacion ) throws JSONException, IOException {
		
		// Redeems a coupon for the local passenger with command CanjeaCupones and returns ["TRUE",
		// String resultado]. The raw code and the verification value are sent as given.
		HttpURLConnection conn = null;
		ArrayList<Object> resultado = new ArrayList<Object> ();
		
		try {
			
			checkStrickMode( );
			
			JSONObject jason = new JSONObject( );
			
			// The passenger id is read from the local database; the caller cannot target a
			// different account.
			jason.put("idPasajero", obtenerIdUsuario() );
	  		jason.put("codigo", codigo ); 				  //Cadena del código
	  		jason.put("codigoVerificacion", verificacion );
	  		jason.put("TipoApp", consultaIFhasTipoBD() );
	        jason.put("MjeAlServer", "CanjeaCupones");
	     
	        URL url = new URL(DIRECCION); 
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
	        conn.setRequestProperty("Content-Type","application/json; charset=UTF-8"); 
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        conn.setRequestMethod("POST");
	        
	        OutputStream os = conn.getOutputStream();
	        os.write(jason.toString().getBytes("UTF-8"));
	        os.close();

	        int responseCode = conn.getResponseCode();

    		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
    			
    			resultado.add( RESPONSE_TRUE );
    			
    			InputStream in = new BufferedInputStream(conn.getInputStream());
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			objetoJSon = objetoJSon.getJSONObject("parametros");
    			
    			// resultado is read before the stream is closed but added to the list only
    			// afterwards. If getString throws, the list holds just TRUE until the catch adds
    			// TimeOut and 06.
    			String r = objetoJSon.getString( "resultado" );
    			
    			in.close();
    			conn.disconnect();
    			
    			resultado.add( r );
    			
    		} else if ( responseCode == HttpURLConnection.HTTP_NOT_FOUND ) {
    			
    			if ( DIRECCION.equals(DIRECCION_PASAJERO_2))  {
    				
    				resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
    			} else {
    				
    				DIRECCION = DIRECCION_PASAJERO_2;
    				// The retry keeps the same coupon and verification values; posting again after
    				// a 404 assumes the first request did not reach the command.
    				resultado = canjeaCodigoCupon( codigo, verificacion );
	    				
    				if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
    			}
    			
    		} else {
    			
    			resultado.add( SERVER_ERROR_ELSE );
    			resultado.add( responseCode );
    			
    			if ( conn != null ) {
        			conn.disconnect();
        		}
    				
    		}

		} catch ( ConnectTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( CONNECTION_TIME_OUT_EXCEPTION );
		} catch ( SocketTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( SOKET_TIME_OUT_EXCEPTION );
		} catch ( NullPointerException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( NULL_POINTER_EXCEPTION );
		} catch ( MalformedURLException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( MALFORMED_URL_EXCEPTION );
		}  catch (  UnknownHostException e ) {
			resultado.add( TIME_OUT );
			resultado.add( UNKNOWN_HOST_EXCEPTION );
        }catch ( JSONException e ) {
        	resultado.add( TIME_OUT );
			resultado.add( JASON_EXCEPTION );
		} catch (IOException e) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( IOE_EXCEPTION );
		} catch (Exception e) {
			resultado.add( TIME_OUT );
			resultado.add( EXCEPTION );
		}
		
		return resultado;
		
	}

	/**
	 * Consulta los cupones del usuario
	 * @return
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public ArrayList<Object> consultaCupones ( ) throws JSONException, IOException {
		
		// Lists the user's coupons with command ConsultaCupones. Instead of extracting a field, it
		// returns the whole parametros object at index 1, so the caller reads the coupon keys
		// itself.
		HttpURLConnection conn = null;
		ArrayList<Object> resultado = new ArrayList<Object> ();
		
		try {
			
			checkStrickMode( );
			
			JSONObject jason = new JSONObject( );
			
			jason.put( "idUsuario", obtenerIdUsuario() );
	        jason.put( "TipoApp", consultaIFhasTipoBD() );
	        jason.put( "MjeAlServer", "ConsultaCupones" );

	        URL url = new URL(DIRECCION); 
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
	        // Both phases are bounded here, giving up to 40 seconds to connect and up to 40
	        // seconds between reads.
	        conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);
	        conn.setRequestProperty("Content-Type","application/json; charset=UTF-8"); 
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        conn.setRequestMethod("POST");

	        OutputStream os = conn.getOutputStream();
	        os.write(jason.toString().getBytes("UTF-8"));
	        os.close();

	        int responseCode = conn.getResponseCode();

    		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

    			resultado.add( RESPONSE_TRUE );
    			
    			InputStream in = new BufferedInputStream(conn.getInputStream());
    			
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			// parametros is passed back as a JSONObject, so index 1 has a different type from
    			// the string- and boolean-returning methods.
    			JSONObject indentificadorObjeto = objetoJSon.getJSONObject("parametros");
    			
    			resultado.add( indentificadorObjeto );
    			
    			in.close();
    			conn.disconnect();
    			
    		} else if ( responseCode == HttpURLConnection.HTTP_NOT_FOUND ) {
    			
    			if ( DIRECCION.equals(DIRECCION_PASAJERO_2) ) {
    				
    				resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    			    					
    			} else {
    				
    				DIRECCION = DIRECCION_PASAJERO_2;
    				// Retries once against the backup passenger address when the first address
    				// answered 404.
    				resultado = consultaCupones (  );
	    				
    				if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
    			}
    			
    		} else {
    			
    			resultado.add( SERVER_ERROR_ELSE );
    			resultado.add( responseCode );
    			
    			if ( conn != null ) {
        			conn.disconnect();
        		}
    				
    		}

		} catch ( ConnectTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( CONNECTION_TIME_OUT_EXCEPTION );
		} catch ( SocketTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( SOKET_TIME_OUT_EXCEPTION );
		} catch ( NullPointerException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( NULL_POINTER_EXCEPTION );
		} catch ( MalformedURLException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( MALFORMED_URL_EXCEPTION );
		}  catch (  UnknownHostException e ) {
			resultado.add( TIME_OUT );
			resultado.add( UNKNOWN_HOST_EXCEPTION );
        } catch ( JSONException e ) {
        	resultado.add( TIME_OUT );
			resultado.add( JASON_EXCEPTION );
		} catch (IOException e) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( IOE_EXCEPTION );
		}  catch (Exception e) {
			resultado.add( TIME_OUT );
			resultado.add( EXCEPTION );
		}
		
		return resultado;
		
	}

	/**
	 * Consulta los contactos de respaldo del pasajero
	 * @return
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public ArrayList<Object> contactosPasajero () throws JSONException, IOException {
		
		// Fetches the passenger's backup contacts with command RespaldoUsuario and returns
		// ["TRUE", JSONObject parametros] for the caller to unpack.
		HttpURLConnection conn = null;
		ArrayList<Object> resultado = new ArrayList<Object> ();
		
		try {
			
			checkStrickMode( );
			
			JSONObject jason = new JSONObject( );
			
			// This request uses the key idPasajero, while other requests send the same local id as
			// idUsuario or usuarioID; each command expects its own key.
			jason.put( "idPasajero", obtenerIdUsuario() );
	        jason.put( "TipoApp", consultaIFhasTipoBD() );
	        jason.put( "MjeAlServer", "RespaldoUsuario" );

	        URL url = new URL(DIRECCION); 
	        conn = (HttpURLConnection) url.openConnection();
	        // Only the connect phase has a timeout in this method.
	        conn.setConnectTimeout( TIME_OUT_IN_MILLISECONDS );
	        conn.setRequestProperty( "Content-Type", "application/json; charset=UTF-8" ); 
	        conn.setDoOutput( true );
	        conn.setDoInput( true );
	        conn.setRequestMethod( "POST" );

	        OutputStream os = conn.getOutputStream();
	        os.write( jason.toString().getBytes( "UTF-8"));
	        os.close();

	        int responseCode = conn.getResponseCode();

    		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

    			resultado.add(RESPONSE_TRUE);
    			
    			InputStream in = new BufferedInputStream(conn.getInputStream());
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			JSONObject indentificadorObjeto = objetoJSon.getJSONObject("parametros");
    			
    			// The raw parametros object is handed back, so any change in the reply's field
    			// names reaches the caller without a JSONException here.
    			resultado.add( indentificadorObjeto );
    			
    			in.close();
    			conn.disconnect();
    			
    		} else if ( responseCode == HttpURLConnection.HTTP_NOT_FOUND ) {
    			
    			if ( DIRECCION.equals(DIRECCION_PASAJERO_2) ){
    				
    				resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
    			} else {
    				
    				DIRECCION = DIRECCION_PASAJERO_2;
    				// The recursive retry posts to the backup passenger address set just above.
    				resultado = contactosPasajero( );
    				
    				if ( conn != null ) {
	        			conn.disconnect();
	        		}
    			}
    			
    		} else {
    			
    			resultado.add( SERVER_ERROR_ELSE );
    			resultado.add( responseCode );
    			
    			if ( conn != null ) {
        			conn.disconnect();
        		}
    				
    		}

		} catch ( ConnectTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( CONNECTION_TIME_OUT_EXCEPTION );
		} catch ( SocketTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( SOKET_TIME_OUT_EXCEPTION );
		} catch ( NullPointerException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( NULL_POINTER_EXCEPTION );
		} catch ( MalformedURLException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( MALFORMED_URL_EXCEPTION );
		}  catch (  UnknownHostException e ) {
			resultado.add( TIME_OUT );
			resultado.add( UNKNOWN_HOST_EXCEPTION );
		} catch ( JSONException e ) {
			resultado.add( TIME_OUT );
			resultado.add( JASON_EXCEPTION );
		} catch (IOException e) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( IOE_EXCEPTION );
		}  catch (Exception e) {
			resultado.add( TIME_OUT );
			resultado.add( EXCEPTION );
		}

		return resultado;
		
	}

	/**
	 * Elimina el monitor con el telefono indicado
	 * @param telefono
	 * @return
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public ArrayList<Object> eliminaMonitor ( String telefono ) throws JSONException, IOException {
		
		// Removes the backup monitor identified by telefono for the local user with command
		// EliminarMonitor. It returns ["TRUE", Boolean flag].
		HttpURLConnection conn = null;
		ArrayList<Object> resultado = new ArrayList<Object> ();
		
		try {
			
			checkStrickMode( );
			
			JSONObject jason = new JSONObject( );
			
			// The owner is always the locally stored user id; only the phone number comes from the
			// caller.
			jason.put( "idUsuario", obtenerIdUsuario() );
	        jason.put( "telefono", telefono );
	        jason.put( "TipoApp", consultaIFhasTipoBD() );
	        jason.put( "MjeAlServer", "EliminarMonitor" );

	        URL url = new URL( DIRECCION ); 
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout( TIME_OUT_IN_MILLISECONDS );
	        conn.setRequestProperty( "Content-Type", "application/json; charset=UTF-8" ); 
	        conn.setDoOutput( true );
	        conn.setDoInput( true );
	        conn.setRequestMethod( "POST" );

	        OutputStream os = conn.getOutputStream();
	        os.write( jason.toString().getBytes( "UTF-8" ) );
	        os.close();

	        int responseCode = conn.getResponseCode();

    		if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {

    			resultado.add( RESPONSE_TRUE );
    			
    			InputStream in = new BufferedInputStream( conn.getInputStream () );
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			objetoJSon = objetoJSon.getJSONObject( "parametros" );
    			
    			// flag reports the server's own outcome. A TRUE at index 0 with false at index 1
    			// means the server answered but did not remove the monitor.
    			boolean r = objetoJSon.getBoolean( "flag" );
    			resultado.add( r );
    			
    			in.close();
    			conn.disconnect();
    			
    		} else if ( responseCode == HttpURLConnection.HTTP_NOT_FOUND ) {
    			
	    		if ( DIRECCION.equals(DIRECCION_PASAJERO_2) ) {
	    			
	    			resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
	    		} else {
	    				
    				DIRECCION = DIRECCION_PASAJERO_2;
    				// The retry sends the same phone number to the backup address.
    				resultado = eliminaMonitor( telefono );
    				
    				if ( conn != null ) {
	        			conn.disconnect();
	        		}
	    				
	    		}
	    			
    		} else {
    			
    			resultado.add( SERVER_ERROR_ELSE );
    			resultado.add( responseCode );
    			
    			if ( conn != null ) {
        			conn.disconnect();
        		}
    				
    		}

		} catch ( ConnectTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( CONNECTION_TIME_OUT_EXCEPTION );
		} catch ( SocketTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( SOKET_TIME_OUT_EXCEPTION );
		} catch ( NullPointerException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( NULL_POINTER_EXCEPTION );
		} catch ( MalformedURLException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( MALFORMED_URL_EXCEPTION );
		}  catch (  UnknownHostException e ) {
			resultado.add( TIME_OUT );
			resultado.add( UNKNOWN_HOST_EXCEPTION );
		} catch ( JSONException e ) {
			resultado.add( TIME_OUT );
			resultado.add( JASON_EXCEPTION );
		} catch ( IOException e )  {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( IOE_EXCEPTION );
		}  catch ( Exception e ) {
			resultado.add( TIME_OUT );
			resultado.add( EXCEPTION );
		}

		return resultado;
		
	}

	/**
	 * Da de alta un monitor de respaldo con el telefono y codigo indicados
	 * @param telefono
	 * @param codigo
	 * @return
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public ArrayList<Object> insertaMonitor ( String telefono, String codigo ) throws JSONException, IOException {
		
		// Registers a backup monitor with command AltaRespaldo, sending the local user id as
		// usuarioID together with the phone number and code. It returns ["TRUE", Boolean flag].
		HttpURLConnection conn = null;
		ArrayList<Object> resultado = new ArrayList<Object> ();
		
		try {
			
			checkStrickMode( );
			
			JSONObject jason = new JSONObject( );
			
			jason.put( "usuarioID", obtenerIdUsuario() );
	        jason.put( "telefono", telefono );
	        jason.put( "codigo", codigo );
	        jason.put( "TipoApp", consultaIFhasTipoBD() );
	        jason.put( "MjeAlServer", "AltaRespaldo" );

	        URL url = new URL( DIRECCION ); 
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout( TIME_OUT_IN_MILLISECONDS );
	        conn.setRequestProperty( "Content-Type", "application/json; charset=UTF-8" ); 
	        conn.setDoOutput( true );
	        conn.setDoInput(true);
	        conn.setRequestMethod( "POST" );

	        OutputStream os = conn.getOutputStream();
	        os.write( jason.toString().getBytes( "UTF-8" ) );
	        os.close();

	        int responseCode = conn.getResponseCode();

    		if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {

    			resultado.add (RESPONSE_TRUE );
    			
    			InputStream in = new BufferedInputStream( conn.getInputStream() );
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			objetoJSon = objetoJSon.getJSONObject( "parametros" );
    			
    			// The boolean comes from parametros.flag. If it is missing or has the wrong type,
    			// the TRUE already added is followed by TimeOut and 06.
    			boolean b = objetoJSon.getBoolean( "flag" );
    			resultado.add( b );
    			
    			in.close();
    			conn.disconnect();
    			
    		} else if ( responseCode == HttpURLConnection.HTTP_NOT_FOUND ) {
    			
    			if ( DIRECCION.equals(DIRECCION_PASAJERO_2) ) {
    				
    				resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
    			} else {
    				
    				DIRECCION = DIRECCION_PASAJERO_2;
    				// The retry resends phone and code to the backup address.
    				resultado = insertaMonitor( telefono, codigo );
    				
    				if ( conn != null ) {
	        			conn.disconnect();
	        		}
    			}
    			
    		} else {
    			
    			resultado.add( SERVER_ERROR_ELSE );
    			resultado.add( responseCode );
    			
    			if ( conn != null ) {
        			conn.disconnect();
        		}
    				
    		}

		} catch ( ConnectTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( CONNECTION_TIME_OUT_EXCEPTION );
		} catch ( SocketTimeoutException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( SOKET_TIME_OUT_EXCEPTION );
		} catch ( NullPointerException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( NULL_POINTER_EXCEPTION );
		} catch ( MalformedURLException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( MALFORMED_URL_EXCEPTION );
		}  catch ( UnknownHostException e ) {
			resultado.add( TIME_OUT );
			resultado.add( UNKNOWN_HOST_EXCEPTION );
		} catch ( JSONException e )  {
			resultado.add( TIME_OUT );
			resultado.add( JASON_EXCEPTION );
		} catch ( IOException e ) {
			e.printStackTrace();
			resultado.add( TIME_OUT );
			resultado.add( IOE_EXCEPTION );
		} catch ( Exception e ) {
			resultado.add( TIME_OUT );
			resultado.add( EXCEPTION );
		}

		return resultado;
		
	}

	public ArrayList<Object> getMensajeRecomendacion() throws JSONException,
			IOException {
		// Reads the recommendation message with command SelectRecomendacion and returns ["TRUE",
		// String resultado]. No user id is sent, only the app type.
		ArrayList<Object> resultado = new ArrayList<Object>();
        HttpURLConnection conn = null;
		try {
            checkStrickMode();

			// The app type is resolved before the JSON is built, so the local database is read
			// before any network work starts.
			String consultaIF = consultaIFhasTipoBD();

			JSONObject jason = new JSONObject();
			jason.put("TipoApp", consultaIF);
			jason.put("MjeAlServer", "SelectRecomendacion");

			URL url = new URL(DIRECCION);
            conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);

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

				// resultado is expected to be a string inside parametros.
				String r = indentificadorObjeto.getString("resultado");

				resultado.add(r);

				in.close();

                conn.disconnect();
                // Clearing the local reference after disconnecting makes the later null checks
                // skip a second disconnect on this path.
                conn = null;
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                if(DIRECCION.equals(DIRECCION_PASAJERO_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION = DIRECCION_PASAJERO_2;
                    // The retry uses the backup passenger address; its returned list replaces the
                    // one built here.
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

    /**
     * Fetches the trip history summary with command Historial and returns ["TRUE", JSONObject
     * parametros].
     */
    public ArrayList<Object> consultaHistorial() throws JSONException, IOException {
        ArrayList<Object> resultado = new ArrayList<Object>();
        HttpURLConnection conn = null;
        try {
            checkStrickMode();

            // Both local lookups happen before any network call. A database failure is reported
            // through the catch blocks without a connection ever being opened.
            String idUsuario = obtenerIdUsuario();
            String consultaIF = consultaIFhasTipoBD();

            JSONObject jason = new JSONObject();
            jason.put("idUsuario", idUsuario);
            jason.put("TipoApp", consultaIF);
            jason.put("MjeAlServer", "Historial");
            URL url = new URL(DIRECCION);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);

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

                // The whole parametros object is returned. historialList fetches details for a
                // single trip separately.
                resultado.add(indentificadorObjeto);

                in.close();

                conn.disconnect();
                conn = null;
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                if(DIRECCION.equals(DIRECCION_PASAJERO_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION = DIRECCION_PASAJERO_2;
                    // Retry against the backup passenger address.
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

    /**
     * Asks for the published passenger app version with command SelectVersionAppPasajero and
     * returns ["TRUE", String resultado]. The local version is not sent.
     */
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

			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);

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

				// The version text is returned as the server gives it; any comparison with
				// getVersion is left to the caller.
				String r = indentificadorObjeto.getString("resultado");

				resultado.add(r);

				in.close();

                conn.disconnect();
                conn = null;
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                if(DIRECCION.equals(DIRECCION_PASAJERO_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION = DIRECCION_PASAJERO_2;
                    // Retry against the backup passenger address.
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

	/**
	 * Polls the driver location for a trip with command ConsultaUbicacionChofer, sending the
	 * passenger's lat and lang. Success returns three entries: ["TRUE", String resultado, Integer
	 * respuesta].
	 */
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

			// Trip commands post to DIRECCION_VIAJE, so their fallback state is separate from the
			// passenger address.
			URL url = new URL(DIRECCION_VIAJE);
            conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);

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
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                // The backup check for this method looks at the trip address, not the passenger
                // one.
                if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION_VIAJE = DIRECCION_VIAJE_2;
                    // Retries with the same trip id and coordinates against the backup trip
                    // address.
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

	/**
	 * Sends an alert for the trip with command EnvioAlerta and returns ["TRUE", Boolean flag]. The
	 * indice field is always the fixed text nada.
	 */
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

			// Only the connect phase is bounded, so an alert request can wait on the read with the
			// connection default.
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);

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

				// flag is the server's acknowledgment of the alert.
				boolean respuesta1 = indentificadorObjeto
						.getBoolean("flag");

				resultado.add(respuesta1);

				in.close();

                conn.disconnect();
                conn = null;
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION_VIAJE = DIRECCION_VIAJE_2;
                    // Retry against the backup trip address with the same trip id.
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

	/**
	 * Reports that an alert was handled with command EnvioAlertaAtendida, adding the local user
	 * id. It returns ["TRUE", Boolean flag].
	 */
	public ArrayList<Object> emergenciaAtendida(String idViaje)
			throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
        HttpURLConnection conn = null;
		try {
			
			checkStrickMode();
			
			// Reads the user id before the app type; both come from the local database.
			String idUsuario = obtenerIdUsuario();
			String consultaIF = consultaIFhasTipoBD();

			JSONObject jason = new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("idUsuario", idUsuario);
			jason.put("TipoApp", consultaIF);
			jason.put("MjeAlServer", "EnvioAlertaAtendida");

			URL url = new URL(DIRECCION_VIAJE);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);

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
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
                    resultado.add(SERVER_ERROR);
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } else {
                    DIRECCION_VIAJE = DIRECCION_VIAJE_2;
                    // Retry against the backup trip address.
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

	/**
	 * Requests the start date setting with command ConsultaFechaInicioPasajero_iOS and returns
	 * ["TRUE", String resultado]. Here the non-200 handling is a switch, but the outcomes match
	 * the if/else methods.
	 */
	public ArrayList<Object> getFechaInicio() throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		try {
			checkStrickMode();

			JSONObject jason = new JSONObject();
			jason.put("TipoApp",consultaIFhasTipoBD());
			jason.put("MjeAlServer","ConsultaFechaInicioPasajero_iOS");

			URL url = new URL(DIRECCION);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			// The read phase is also bounded to 40 seconds.
			conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);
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
				// The reply is unwrapped in one chain; any missing level throws JSONException and
				// yields code 06 after TRUE.
				String r = new JSONObject(inputStreamToString(in))
								.getJSONObject("Respuesta")
								.getJSONObject("parametros")
								.getString("resultado");

				resultado.add(r);
				in.close();
				conn.disconnect();
			} else {
				// The 404 case retries or gives SERVER_ERROR; default covers every other status,
				// which is passed back as a number.
				switch (responseCode) {
				case HttpURLConnection.HTTP_NOT_FOUND:

					if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
						resultado.add(SERVER_ERROR);
						
						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION = DIRECCION_PASAJERO_2;
						// Retry against the backup passenger address; break then leaves the switch
						// with the retry's list.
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
	
	
	

	

	/**
	 * Sends the user's first known location with command SetFirstLocation, using the key ID for
	 * the local user id. It returns ["TRUE", String resultado].
	 */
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

			// Only a connect timeout is set here.
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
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
				case HttpURLConnection.HTTP_NOT_FOUND:

					if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
						resultado.add(SERVER_ERROR);
						
						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION = DIRECCION_PASAJERO_2;
						// Retries with the same coordinates against the backup passenger address.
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
	
	
	

	
	
	/**
	 * Asks which driver is serving the trip with command AtendidoXChofer and returns ["TRUE",
	 * String resultado].
	 */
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
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			// The read phase is also bounded to 40 seconds.
			conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);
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
				case HttpURLConnection.HTTP_NOT_FOUND:

					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);
						
						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;
						// Retry against the backup trip address with the same trip id.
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
	
	

	/**
	 * Cancels a trip with command CanceleViaje, sending the trip id, the idJornada value and the
	 * local user id. It returns ["TRUE", Boolean flag].
	 */
	public ArrayList<Object> cancelarServicio(String idViaje,String idJornada)
			throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		try {

			checkStrickMode();
			
			JSONObject jason = new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("idJornada", idJornada);
			// The user id comes from the local table.
			jason.put("idUsuario", obtenerIdUsuario());
			jason.put("TipoApp",consultaIFhasTipoBD());
			jason.put("MjeAlServer", "CanceleViaje");
			
			URL url = new URL(DIRECCION_VIAJE);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);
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
				// flag is the server's answer to the cancellation. Index 0 TRUE only means the
				// server replied with 200.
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
				case HttpURLConnection.HTTP_NOT_FOUND:

					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);
					
						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;

						// The retry resends the cancellation to the backup trip address.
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
	
	
	

	/**
	 * Cancels from the passenger side with command ViajeCanceladoXPasajero, including the current
	 * coordinates. It returns ["TRUE", Boolean flag].
	 */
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
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			// The read phase is also bounded to 40 seconds.
			conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);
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
				case HttpURLConnection.HTTP_NOT_FOUND:

					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;

						// The retry resends the same trip id and coordinates.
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
	
	

	/**
	 * Starts the trip with command IniciarTrayecto_v2. It returns ["TRUE", Boolean flag].
	 */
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
			// TAD comes from getTad, which opens the local database a second time after
			// consultaIFhasTipoBD on the line above.
			jason.put("TAD",getTad());
			jason.put("MjeAlServer", "IniciarTrayecto_v2");
			
			URL url = new URL(DIRECCION_VIAJE);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase is bounded here.
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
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
				case HttpURLConnection.HTTP_NOT_FOUND:

					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);
						
						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;
						
						// The retry resends the start request to the backup trip address.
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

	 /**
     * Envia al servidor el fin del trayecto
     * */
    public ArrayList<Object> finTrayecto(String idViaje, String idJornada, String lat, String lang, String codigo) throws JSONException, IOException{
    	// Ends the trip with command TerminarTrayecto, sending trip, idJornada, local user,
    	// coordinates and the code. It returns ["TRUE", Boolean flag].
    	ArrayList<Object> resultado = new ArrayList<Object>();
    	
    	try {
    		checkStrickMode();
    		
    		//Preparamos mensaje para enviar
    		JSONObject jason = new JSONObject();
    			jason.put("idViaje", idViaje);
    			jason.put("idJornada", idJornada);
    			// The local user id is read inside the JSON-building sequence, so a database
    			// failure aborts the request before connecting.
    			jason.put("idUsuario", obtenerIdUsuario());
    			jason.put("lat", lat);
    			jason.put("lang", lang);
    			jason.put("codigo", codigo);
    			jason.put("TipoApp", consultaIFhasTipoBD());
    			jason.put("MjeAlServer", "TerminarTrayecto");
    			
		    URL url = new URL(DIRECCION_VIAJE);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		    conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
		    // Both phases are bounded to 40 seconds.
		    conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);
		    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		    conn.setDoOutput(true);
		    conn.setDoInput(true);
		    conn.setRequestMethod("POST");
		    
		    OutputStream os = conn.getOutputStream();
		    os.write(jason.toString().getBytes("UTF-8"));
		    os.close();
		    
		    int responseCode = conn.getResponseCode();
		    
		    if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
		    	
		    	resultado.add(RESPONSE_TRUE);
		    	
		    	InputStream in = new BufferedInputStream(conn.getInputStream());
		    	// Parses the reply and reads parametros.flag in one expression; any missing level
		    	// is reported as code 06.
		    	boolean r = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros").getBoolean("flag");
		    	
		    	resultado.add(r);
		     	in.close();
		     	conn.disconnect();
		    	
		    } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND){
		    	if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
		    		resultado.add(SERVER_ERROR);
		            if (conn != null) {conn.disconnect();}
		    	} else {
		    		DIRECCION_VIAJE = DIRECCION_VIAJE_2;
		    		// Retry against the backup trip address with all five values.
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
    	// Requests the driver image identified by id with command ConsultaImagen on the driver
    	// endpoint. It returns ["TRUE", String resultado], holding the text exactly as the server
    	// sent it.
    	ArrayList<Object> resultado = new ArrayList<Object>();
    	
    		try {
    			checkStrickMode();
    			
    			//Preparamos mensaje para enviar
				JSONObject jason = new JSONObject();
					jason.put("idChofer", id);
					jason.put("TipoApp", consultaIFhasTipoBD());
					jason.put("MjeAlServer", "ConsultaImagen");
					
		    	// This is the only method that uses DIRECCION_CONDUCTOR, so its fallback state is
		    	// separate from the passenger and trip addresses.
		    	URL url = new URL(DIRECCION_CONDUCTOR);
		    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			    conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			    conn.setDoOutput(true);
			    conn.setDoInput(true);
			    conn.setRequestMethod("POST");
			    
			    OutputStream os = conn.getOutputStream();
			    os.write(jason.toString().getBytes("UTF-8"));
			    os.close();
			    
			    int responseCode = conn.getResponseCode();
			    
			    if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
			    	
			    	resultado.add(RESPONSE_TRUE);
			    	
			    	InputStream in = new BufferedInputStream(conn.getInputStream());
			    	// The whole resultado string is read into memory by inputStreamToString, so a
			    	// large reply is held in full before being parsed.
			    	String r = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros").getString("resultado");
			    	
			    	resultado.add(r);
			     	in.close();
			     	conn.disconnect();
			    	
			    } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND){
			    	// When the driver address already equals its backup, the result is a single
			    	// SERVER_ERROR.
			    	if(DIRECCION_CONDUCTOR.equals(DIRECCION_CONDUCTOR_2)){
			    		resultado.add(SERVER_ERROR);
			            if (conn != null) {conn.disconnect();}
			    	} else {
			    		DIRECCION_CONDUCTOR = DIRECCION_CONDUCTOR_2;
				    	// Switches the shared driver address to its backup and retries once.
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
    	// Sends the trip directly to nearby taxis with command EnviaViajeTaxisCercanosXTiempo,
    	// including payment type, city and coordinates. It returns ["TRUE", Integer respuesta].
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
			    conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			    conn.setDoOutput(true);
			    conn.setDoInput(true);
			    conn.setRequestMethod("POST");
			    
			    OutputStream oss = conn.getOutputStream();
			    oss.write(jason.toString().getBytes("UTF-8"));
			    oss.close();
			    
			    int responseCode = conn.getResponseCode();
			    
			    if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
			    	
			    	resultado.add(RESPONSE_TRUE);
			    	
			    	InputStream in = new BufferedInputStream(conn.getInputStream());
			    	// The answer is read as an int from parametros.respuesta. A non-numeric value
			    	// gives code 06 after the TRUE.
			    	int r = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros").getInt("respuesta");
			    	
			    	resultado.add(r);
			     	in.close();
			     	conn.disconnect();
			    	
			    } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND){
			    	if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
			    		resultado.add(SERVER_ERROR);
			            if (conn != null) {conn.disconnect();}
			    	} else {
			    		DIRECCION_VIAJE = DIRECCION_VIAJE_2;
			    		// The retry resends the same five values to the backup trip address.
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
    	// Requests a taxi with command SolicitaViaje_vTiempo. The body adds the local user id, two
    	// timestamps, the app version and every argument. On success it returns ["TRUE", String
    	// resultado].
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
               	// fechaEvento is called twice, so fechaEvento and fechaGPS normally match but can
               	// differ by one second when the clock crosses a second boundary between the two
               	// calls.
               	jason.put("fechaEvento", fechaEvento());
               	jason.put("fechaGPS", fechaEvento());
               	jason.put("dirEnGrados", dirEnGrados);
               	jason.put("accuracy", accuracy);
               	jason.put("bateria", bateria);
               	jason.put("velocidad", velocidad);
               	jason.put("edoServicio", edoServicio);
               	// getVersion already catches its own errors and returns the empty string, so in
               	// practice VersionApp is sent as "" when the package lookup fails.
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
		    conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
		    // Both phases are bounded to 40 seconds.
		    conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);
		    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		    conn.setDoOutput(true);
		    conn.setDoInput(true);
		    conn.setRequestMethod("POST");
		    
		    OutputStream os = conn.getOutputStream();
		    os.write(jason.toString().getBytes("UTF-8"));
		    os.close();
		    
		    int responseCode = conn.getResponseCode();
		    
		    if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
		    	
		    	resultado.add(RESPONSE_TRUE);
		    	
		    	InputStream in = new BufferedInputStream(conn.getInputStream());
		    	String r = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros").getString("resultado");
		    	
		    	resultado.add(r);
		     	in.close();
		     	conn.disconnect();
		    	
		    } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND){
		    	if(DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)){
		    		resultado.add(SERVER_ERROR);
		            if (conn != null) {conn.disconnect();}
		    	} else {
		    		DIRECCION_VIAJE = DIRECCION_VIAJE_2;
		    		// The retry recomputes both timestamps and rereads the version, so the backup
		    		// request carries new times.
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
    	// The pattern yields a four-digit year, two-digit month and day separated by slashes, then
    	// 24-hour time with seconds. The formatter uses the device's default time zone and locale.
    	SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	String format = s.format(new Date());
    	return format;
    }
    
    
    /**
     * Obtiene el numero de version de la aplicacion
     * @throws PackageManager.NameNotFoundException
     */
    private String getVersion() throws PackageManager.NameNotFoundException{
    	// Looks up this package's versionName through the package manager with flags 0. Any
    	// failure is logged and "" is returned, so callers never actually receive the declared
    	// NameNotFoundException.
    	try {
    	    PackageManager manager = miContexto.getPackageManager();
    	    PackageInfo info = manager.getPackageInfo(miContexto.getPackageName(), 0);
    	    return info.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		// e.getMessage() is passed straight to the log call.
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
	    	// Fetches the passenger timer settings with command GetTimersPasajero_v2 and returns
	    	// ["TRUE", JSONObject parametros].
	    	ArrayList<Object> resultado = new ArrayList<Object>();
	    	
	    	try {
				checkStrickMode();
					    	
				JSONObject jason = new JSONObject();
					jason.put("TipoApp", consultaIFhasTipoBD());
					jason.put("MjeAlServer", "GetTimersPasajero_v2");
					
		    	URL url = new URL(DIRECCION);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			    // Only the connect phase is bounded here.
			    conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			    conn.setDoOutput(true);
			    conn.setDoInput(true);
			    conn.setRequestMethod("POST");
			    
			    OutputStream os = conn.getOutputStream();
			    os.write(jason.toString().getBytes("UTF-8"));
			    os.close();
			    
			    int responseCode = conn.getResponseCode();
			    
			    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			    	resultado.add(RESPONSE_TRUE);
			    	
			    	InputStream in = new BufferedInputStream(conn.getInputStream());
			    	JSONObject indentificadorObjeto = new JSONObject(inputStreamToString(in)).getJSONObject("Respuesta").getJSONObject("parametros");
			    	
			    	resultado.add(indentificadorObjeto);
			     	in.close();
			     	conn.disconnect();
			     	
			    } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND){
			    	if(DIRECCION.equals(DIRECCION_PASAJERO_2)){
			    		resultado.add(SERVER_ERROR);
			            if (conn != null) {conn.disconnect();}
			    	} else {
			    		DIRECCION = DIRECCION_PASAJERO_2;
				    	// Retry against the backup passenger address.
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

	/*Peticion json al server para verificar cupon*/
	public ArrayList<Object> finTrayectoVerificaCupon(String idViaje, String idJornada, String lat, String lang) throws JSONException,
	IOException
	{
		// Asks the server whether a coupon applies at the end of the trip with command
		// VerificaCuponFinViaje. It returns ["TRUE", String resultado].
		HttpURLConnection conn=null;
		ArrayList<Object> resultado= new ArrayList<Object>();
		try
		{
			checkStrickMode();
			JSONObject jason= new JSONObject();
			jason.put("idViaje", idViaje);
			jason.put("idJornada", idJornada);
			// The local user id is read inside the try, so a database failure is reported through
			// the catch blocks.
			jason.put("idUsuario", obtenerIdUsuario());
			jason.put("lat", lat);
			jason.put("lang", lang);
			jason.put("TipoApp",consultaIFhasTipoBD() );
			jason.put("MjeAlServer", "VerificaCuponFinViaje");
			URL url  = new URL(DIRECCION_VIAJE);


			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			// The read phase is also bounded to 40 seconds.
			conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			int responseCode=conn.getResponseCode();

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK ){
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				// The body is first read into a string and then parsed in separate steps; the
				// result is the same as the chained form used elsewhere.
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
				if(responseCode== HttpURLConnection.HTTP_NOT_FOUND)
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
						// Retry against the backup trip address with the same four values.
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
		// Ends the trip applying a coupon with command TerminarTrayectoCupon, sending the coupon
		// id as idCupon. It returns ["TRUE", String resultado].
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
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			// The read phase is also bounded to 40 seconds.
			conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			int responseCode=conn.getResponseCode();

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK ){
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
				if(responseCode== HttpURLConnection.HTTP_NOT_FOUND)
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
						// The retry resends all six values to the backup trip address.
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
		// Updates the passenger's last check with command UpdateUltimaVerificacionPasajero_v3,
		// sending the local user id, app version, coordinates and the caller's datos text. It
		// returns ["TRUE", Boolean flag].
		HttpURLConnection conn=null;
		ArrayList<Object> resultado= new ArrayList<Object>();
		try
		{
			checkStrickMode();
			JSONObject jason= new JSONObject();
			jason.put("usuario", obtenerIdUsuario());
			// As in solicitarTaxis, getVersion handles its own failures, so this inner catch does
			// not change what is sent.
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
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");


			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			int responseCode=conn.getResponseCode();

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK ){
				resultado.add(RESPONSE_TRUE);
				InputStream in = new BufferedInputStream(conn.getInputStream());
				String respuesta=inputStreamToString(in);

				JSONObject jsonRootObject = new JSONObject(respuesta);
				JSONObject jsonObject = jsonRootObject.getJSONObject("Respuesta");
				JSONObject parametros = jsonObject.getJSONObject("parametros");
				// flag is stored as a boxed Boolean; callers reading index 1 get the same value as
				// from a primitive add.
				Boolean r=parametros.getBoolean("flag");
				resultado.add(r);

				in.close();
				conn.disconnect();
			}  else
			{
				if(responseCode== HttpURLConnection.HTTP_NOT_FOUND)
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
						// Retry against the backup trip address.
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


	/**
	 * Fetches the rating categories with command ConsultaRubrosEvaluaciones and returns ["TRUE",
	 * String resultado]. Only the app type is sent.
	 */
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
			// Only the connect phase is bounded here.
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");


			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			int responseCode=conn.getResponseCode();

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK ){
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
				if(responseCode== HttpURLConnection.HTTP_NOT_FOUND)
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
						// Retry against the backup trip address.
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

	/**
	 * Rates a trip with command CalificarServicio_v2, sending datos, the local user id under id,
	 * the code, Total and Costo. It returns ["TRUE", String resultado].
	 */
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
			// Tipo is always the text "0" from this method.
			jason.put("Tipo", "0");
			jason.put("Total", total);
			jason.put("Costo", costo);
			jason.put("TipoApp",consultaIFhasTipoBD() );
			jason.put("MjeAlServer", "CalificarServicio_v2");
			URL url  = new URL(DIRECCION_VIAJE);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");


			OutputStream os = conn.getOutputStream();
			os.write(jason.toString().getBytes("UTF-8"));
			os.close();

			int responseCode=conn.getResponseCode();

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK ){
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
				if(responseCode== HttpURLConnection.HTTP_NOT_FOUND)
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
						// The retry resends the same rating to the backup trip address.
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

    //obtiene la distancia de la solicitud configurada en el servidor
    public ArrayList<Object> getDistanciaSolicitud()throws JSONException,IOException{
        // Reads the request distance configured on the server with command GetDistanciaSolicitud.
        // It returns ["TRUE", Integer respuesta].
        ArrayList<Object> resultado = new ArrayList<Object>();

        try {
            checkStrickMode();
            JSONObject jason = new JSONObject();

            jason.put("TipoApp", consultaIFhasTipoBD());
            jason.put("MjeAlServer", "GetDistanciaSolicitud");
            URL url = new URL(DIRECCION);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream oss = conn.getOutputStream();
            oss.write(jason.toString().getBytes("UTF-8"));
            oss.close();
            int responseCode = conn.getResponseCode();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                resultado.add(RESPONSE_TRUE);
                InputStream in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));
                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");
                // getInt is boxed into Integer, so index 1 is an Integer object.
                Integer r = indentificadorObjeto.getInt("respuesta");
                resultado.add(r);
                in.close();
                conn.disconnect();
            } else {
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
                        resultado.add(SERVER_ERROR);
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } else {
                        DIRECCION = DIRECCION_PASAJERO_2;
                        // Retry against the backup passenger address.
                        resultado = getDistanciaSolicitud();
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
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(SOKET_TIME_OUT_EXCEPTION);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(NULL_POINTER_EXCEPTION);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(MALFORMED_URL_EXCEPTION);
        } catch (UnknownHostException ex) {
            resultado.add(TIME_OUT);
            resultado.add(UNKNOWN_HOST_EXCEPTION);
        } catch (JSONException ex) {
            resultado.add(TIME_OUT);
            resultado.add(JASON_EXCEPTION);
        } catch (IOException ex) {
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(IOE_EXCEPTION);
        } catch (Exception ex) {
            resultado.add(TIME_OUT);
            resultado.add(EXCEPTION);
        }

        return  resultado;
    }

    /**
     * Sends a chat message with command EnviaNotXViajeChat_v2, placing the idJornada argument
     * under the key ConductorID. It returns ["TRUE", Boolean flag].
     */
    public ArrayList<Object> sendChatTaxi(String idJornada,String mensaje)throws JSONException,IOException{
        ArrayList<Object> resultado = new ArrayList<Object>();
        try{
            checkStrickMode();
            JSONObject jason = new JSONObject();

            jason.put("ConductorID",idJornada);
            jason.put("mensaje",mensaje);
            jason.put("TipoApp", consultaIFhasTipoBD());
            jason.put("MjeAlServer", "EnviaNotXViajeChat_v2");
            URL url = new URL(DIRECCION);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is bounded here.
            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                resultado.add(RESPONSE_TRUE);
                InputStream in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));
                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");
                boolean r = indentificadorObjeto.getBoolean("flag");
                resultado.add(r);
                in.close();
                conn.disconnect();
            } else {
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
                        resultado.add(SERVER_ERROR);
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } else {
                        DIRECCION = DIRECCION_PASAJERO_2;
                        // The retry resends the same message; if the first post had already been
                        // stored before the 404, the server could receive it twice.
                        resultado = sendChatTaxi(idJornada, mensaje);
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
        }catch (SocketTimeoutException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(SOKET_TIME_OUT_EXCEPTION);
        }
        //para monitorear el tiempo de espera de la solicitud
        catch(ConnectTimeoutException ex) {
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
        }
        catch(NullPointerException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(NULL_POINTER_EXCEPTION);
        }
        catch(MalformedURLException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(MALFORMED_URL_EXCEPTION);
        }
        catch(UnknownHostException ex){
            resultado.add(TIME_OUT);
            resultado.add(UNKNOWN_HOST_EXCEPTION);
        }
        catch(JSONException ex){
            resultado.add(TIME_OUT);
            resultado.add(JASON_EXCEPTION);
        }
        catch(IOException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(IOE_EXCEPTION);
        }
        catch(Exception ex) {
            resultado.add(TIME_OUT);
            resultado.add(EXCEPTION);
        }
        return resultado;
    }

    //descarga la lista de publicidad y la guarda en la base local
    public ArrayList<Object> obtenerListaPublicidad(String datos,String lat,String lang)throws JSONException, IOException {
        // Downloads the advertising package with command ObtenerPaquetePublicidad_v2 and stores it
        // in the local image table through DataHelper. On success the result is ["TRUE", "TRUE"];
        // no payload is returned.
        ArrayList<Object> resultado = new ArrayList<Object>();
        try{
            checkStrickMode();

            JSONObject jason = new JSONObject();
            // The local helper is created before any network work, so it exists even when the
            // request fails.
            DataHelper d = new DataHelper(miContexto);
            jason.put("Datos", datos);
            jason.put("lat", lat);
            jason.put("lang", lang);
            jason.put("TipoApp", consultaIFhasTipoBD());
            jason.put("MjeAlServer", "ObtenerPaquetePublicidad_v2");
            HttpURLConnection conn = (HttpURLConnection) new URL(DIRECCION).openConnection();
            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
            // The read phase is also bounded to 40 seconds.
            conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();

            int responseCode = conn.getResponseCode();
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                resultado.add(RESPONSE_TRUE);
                InputStream in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));
                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");
                JSONArray r = indentificadorObjeto.getJSONArray("lista");
                // Only a non-empty list replaces stored data. An empty list leaves the existing
                // rows untouched.
                if(r.length() >0) {
                    boolean band;
                    //si se va a realizar una actualizacion lo primero que haremos es limpiar la tabla
                    d.deleteTableImage();
                    for(int i=0;i<r.length();i++) {
                        JSONArray elementoLista = r.getJSONArray(i);
                        // Each element is a JSON array read by position: fields 0, 2, 3, 4, 5, 6
                        // and 1 fill the first seven columns, the fixed text Descripcion and "0"
                        // come next, and field 7 is last. An element shorter than eight entries
                        // throws JSONException.
                        band = d.insertByteArray(elementoLista.get(0).toString(),elementoLista.get(2).toString(), elementoLista.get(3).toString(), elementoLista.get(4).toString(), elementoLista.get(5).toString(),elementoLista.get(6).toString(),elementoLista.get(1).toString(),"Descripcion","0",elementoLista.get(7).toString());
                        if(band) {
                        }

                    }

                }
                // A second TRUE is added in place of a payload, so index 1 only confirms that the
                // list was processed.
                resultado.add(RESPONSE_TRUE);
                in.close();
                conn.disconnect();
            }
            else{
                if(responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if(DIRECCION.equals(DIRECCION_PASAJERO_2)) {
                        resultado.add(SERVER_ERROR);
                        if (conn != null)
                            conn.disconnect();
                    }
                    else{
                        DIRECCION = DIRECCION_PASAJERO_2;
                        // Retries the full download against the backup passenger address.
                        resultado = obtenerListaPublicidad(datos,lat,lang);
                        if (conn != null)
                            conn.disconnect();
                    }
                }
                else{
                    resultado.add(SERVER_ERROR_ELSE);
                    resultado.add(responseCode);
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }catch (SocketTimeoutException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(SOKET_TIME_OUT_EXCEPTION);
        }
        //para monitorear el tiempo de espera de la solicitud
        catch(ConnectTimeoutException ex) {
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
        }
        catch(NullPointerException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(NULL_POINTER_EXCEPTION);
        }
        catch(MalformedURLException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(MALFORMED_URL_EXCEPTION);
        }
        catch(UnknownHostException ex){
            resultado.add(TIME_OUT);
            resultado.add(UNKNOWN_HOST_EXCEPTION);
        }
        catch(JSONException ex){
            resultado.add(TIME_OUT);
            resultado.add(JASON_EXCEPTION);
        }
        catch(IOException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(IOE_EXCEPTION);
        }
        catch(Exception ex) {
            resultado.add(TIME_OUT);
            resultado.add(EXCEPTION);
        }
        return resultado;

    }

    /**
     * Fetches detail for one trip with command ListaHistorial and returns ["TRUE", JSONObject
     * parametros].
     */
    public ArrayList<Object> historialList(String idViaje)throws JSONException, IOException{
        ArrayList<Object> resultado = new ArrayList<Object>();

        try {
            checkStrickMode();
            JSONObject jason = new JSONObject();

            jason.put("idViaje",idViaje);
            jason.put("TipoApp", consultaIFhasTipoBD());
            jason.put("MjeAlServer", "ListaHistorial");
            URL url = new URL(DIRECCION);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is bounded here.
            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                resultado.add(RESPONSE_TRUE);
                InputStream in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));
                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");
                resultado.add(indentificadorObjeto);
                in.close();
                conn.disconnect();
            } else {
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
                        resultado.add(SERVER_ERROR);
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } else {
                        DIRECCION = DIRECCION_PASAJERO_2;
                        // Retry against the backup passenger address with the same trip id.
                        resultado = historialList(idViaje);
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
        }catch (SocketTimeoutException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(SOKET_TIME_OUT_EXCEPTION);
        }
        //para monitorear el tiempo de espera de la solicitud
        catch(ConnectTimeoutException ex) {
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
        }
        catch(NullPointerException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(NULL_POINTER_EXCEPTION);
        }
        catch(MalformedURLException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(MALFORMED_URL_EXCEPTION);
        }
        catch(UnknownHostException ex){
            resultado.add(TIME_OUT);
            resultado.add(UNKNOWN_HOST_EXCEPTION);
        }
        catch(JSONException ex){
            resultado.add(TIME_OUT);
            resultado.add(JASON_EXCEPTION);
        }
        catch(IOException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(IOE_EXCEPTION);
        }
        catch(Exception ex) {
            resultado.add(TIME_OUT);
            resultado.add(EXCEPTION);
        }
        return resultado;
    }

    public ArrayList<Object> monitorearPasajero_v3()throws JSONException, IOException{

        ArrayList<Object> resultado = new ArrayList<Object>();
        // This first call is outside the try, so anything it throws leaves the method instead of
        // becoming a result code; the call inside the try repeats it.
        checkStrickMode();
        try {
            checkStrickMode();
            JSONObject jason = new JSONObject();

            // The local user id is sent under idRespaldo.
            jason.put("idRespaldo",obtenerIdUsuario());
            jason.put("TipoApp", consultaIFhasTipoBD());
            jason.put("MjeAlServer", "MonitorearPasajero_v3");
            URL url = new URL(DIRECCION);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                resultado.add(RESPONSE_TRUE);
                InputStream in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));
                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");
                // lista is an array of arrays, one per monitored passenger.
                JSONArray r = indentificadorObjeto.getJSONArray("lista");

                ArrayList<BeanMonitoreo> l = new ArrayList<BeanMonitoreo>();
                for(int i=0;i<r.length();i++) {
                    BeanMonitoreo b = new BeanMonitoreo();
                    JSONArray elementoLista = r.getJSONArray(i);
                    // Positions are fixed: 0 is the numeric id, 1 the name, 2 the date, 3 and 4
                    // latitude and longitude, and 5 the numeric status. Non-numeric text at 0, 3,
                    // 4 or 5 raises NumberFormatException, which reaches the generic Exception
                    // handler.
                    b.setId(Integer.parseInt(elementoLista.get(0).toString()));
                    b.setNombre(elementoLista.get(1).toString());
                    b.setFecha(elementoLista.get(2).toString());
                    // The Maps LatLng constructor clamps latitude to the range -90 to 90 and wraps
                    // longitude into -180 to 180, so a stored 95 becomes 90.
                    LatLng p = new LatLng(Double.parseDouble(elementoLista.get(3).toString()), Double.parseDouble(elementoLista.get(4).toString()));
                    b.setLocacion(p);
                    b.setStatus(Integer.parseInt(elementoLista.get(5).toString()));
                    l.add(b);
                }
                // Index 1 is an ArrayList of BeanMonitoreo, which is empty when the server sends
                // an empty list.
                resultado.add(l);
                in.close();
                conn.disconnect();
            }
            else{
                if(responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    if(DIRECCION.equals(DIRECCION_PASAJERO_2)) {
                        resultado.add(SERVER_ERROR);
                        if (conn != null)
                            conn.disconnect();
                    }
                    else{
                        DIRECCION = DIRECCION_PASAJERO_2;
                        // Retry against the backup passenger address.
                        resultado = monitorearPasajero_v3();
                        if (conn != null)
                            conn.disconnect();
                    }
                }
                else{
                    resultado.add(SERVER_ERROR_ELSE);
                    resultado.add(responseCode);
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }catch (SocketTimeoutException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(SOKET_TIME_OUT_EXCEPTION);
        }
        //para monitorear el tiempo de espera de la solicitud
        catch(ConnectTimeoutException ex) {
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(CONNECTION_TIME_OUT_EXCEPTION);
        }
        catch(NullPointerException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(NULL_POINTER_EXCEPTION);
        }
        catch(MalformedURLException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(MALFORMED_URL_EXCEPTION);
        }
        catch(UnknownHostException ex){
            // In this method the unknown host, JSON and generic handlers put the code itself at
            // index 0 as well as index 1, for example ["06", "06"], rather than TimeOut. Callers
            // that test index 0 for TimeOut miss these cases.
            resultado.add(UNKNOWN_HOST_EXCEPTION);
            resultado.add(UNKNOWN_HOST_EXCEPTION);
        }
        catch(JSONException ex){
            resultado.add(JASON_EXCEPTION);
            resultado.add(JASON_EXCEPTION);
        }
        catch(IOException ex){
            ex.printStackTrace();
            resultado.add(TIME_OUT);
            resultado.add(IOE_EXCEPTION);
        }
        catch(Exception ex) {
            resultado.add(EXCEPTION);
            resultado.add(EXCEPTION);
        }
        return resultado;
    }

	public ArrayList<Object> miPerfil() throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		HttpURLConnection conn = null;
		try {
			// Se verifica el modo estricto.
			this.checkStrickMode();

			// Se construye el objeto a transferir a través de la red.
			JSONObject jason = new JSONObject();

			// Sends the locally stored user id with command DatosUsuario, the same request
			// consultaDatos makes.
			jason.put("idUsuario", obtenerIdUsuario());
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "DatosUsuario");

			// Se abre una conexión hasta el servidor.
			URL url = new URL(DIRECCION);
			// conn is assigned to the variable declared before the try, so it exists for the whole
			// method.
			conn = (HttpURLConnection) url.openConnection();

			// Se realiza los sediguientes asignamientos:
			// Se establece el tiempo de conecion.
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);

			// Se establece el tiempo de espera de respuesta del servidor. -
			// Luego de que este haya establecido comunicación.
			conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);

			// Se establece cabecera de texto para compatibilidad con otros
			// caracteres.
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");

			// Se establece los parametros para habilitar el envio de datos al
			// servicion.
			conn.setDoOutput(true);
			// Input must stay enabled to read the reply body after the POST.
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
			// r is assigned only on the 200 branch; the other branches never read it.
			String r;

			// Success gives ["TRUE", String resultado], read from parametros.resultado.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// El servidor responde satisfactoriamente.
				resultado.add(RESPONSE_TRUE);

				// Se obtiene la respuesta.
				InputStream in = new BufferedInputStream(conn.getInputStream());

				// Se parsea la respuesta.
				JSONObject objetoJSON = new JSONObject(
						inputStreamToString(in));

				// Any missing level in the chain throws JSONException, leaving ["TRUE", "TimeOut",
				// "06"].
				r = objetoJSON.getJSONObject("Respuesta")
						.getJSONObject("parametros").getString("resultado");

				resultado.add(r);

				in.close();

				conn.disconnect(); // Cierra la Conexión

			} else {
				// 404 triggers the backup logic; any other non-200 status is reported with its
				// number.
				if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
						// El servidor no responde
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						// Se prueba con la segunda DIRECCION
						DIRECCION = DIRECCION_PASAJERO_2;

						// The retry uses the backup passenger address, which then stays selected
						// for every later passenger call.
						resultado = miPerfil();

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else {
					// El servidor responde con otro código.
					resultado.add(SERVER_ERROR_ELSE);
					// The status travels as an Integer after SERVER_ERROR_ELSE.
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
	
	/**
	 * Sends a new push registration id as APNNew together with the local PasajeroID, using command
	 * ActualizarAPN. It returns ["TRUE", Boolean flag].
	 */
	public ArrayList<Object> updateGCM_ID(String gcm) throws JSONException, IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		HttpURLConnection conn = null;
		try {
			// Se verifica el modo estricto.
			this.checkStrickMode();

			// Se construye el objeto a transferir a través de la red.
			JSONObject jason = new JSONObject();

			// The passenger id comes from the local usuarios table; if that table is empty, the
			// empty string is sent.
			jason.put("PasajeroID", obtenerIdUsuario());
			jason.put("APNNew", gcm);
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "ActualizarAPN");

			// Se abre una conexión hasta el servidor.
			URL url = new URL(DIRECCION);
			conn = (HttpURLConnection) url.openConnection();

			// Se realiza los sediguientes asignamientos:
			// Se establece el tiempo de conecion.
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);

			// Se establece el tiempo de espera de respuesta del servidor. -
			// Luego de que este haya establecido comunicación.
			conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);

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

			// The body is written as UTF-8 bytes and the stream is closed before the status is
			// read.
			os.write(jason.toString().getBytes("UTF-8"));

			os.close();

			// Asigna el tipo de respuesta que el servidor responde a la
			// consulta.
			int responseCode = conn.getResponseCode();
			boolean r;

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// El servidor responde satisfactoriamente.
				resultado.add(RESPONSE_TRUE);

				// Se obtiene la respuesta.
				InputStream in = new BufferedInputStream(conn.getInputStream());

				// Se parsea la respuesta.
				JSONObject objetoJSON = new JSONObject(
						inputStreamToString(in));

				// flag is the server's answer on whether the push id was updated.
				r = objetoJSON.getJSONObject("Respuesta")
						.getJSONObject("parametros").getBoolean("flag");

				resultado.add(r);

				in.close();

				conn.disconnect(); // Cierra la Conexión

			} else {
				if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
						// El servidor no responde
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						// Se prueba con la segunda DIRECCION
						DIRECCION = DIRECCION_PASAJERO_2;

						// The retry resends the same push id to the backup passenger address.
						resultado = updateGCM_ID(gcm);

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else {
					// El servidor responde con otro código.
					resultado.add(SERVER_ERROR_ELSE);
					// The HTTP status follows SERVER_ERROR_ELSE as an Integer.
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

	/**
	 * Fetches cancellation reasons with command ConsultaMotivosCancelacionPasajero, sending the
	 * int mot as indice. It returns ["TRUE", ArrayList of BeanMotivosCancelacion].
	 */
	public ArrayList<Object> selectMotivos(int mot) throws JSONException,
			IOException {
		ArrayList<Object> resultado = new ArrayList<Object>();
		HttpURLConnection conn = null;
		try {
			// Se verifica el modo estricto.
			this.checkStrickMode();

			// Se construye el objeto a transferir a través de la red.
			JSONObject jason = new JSONObject();

			// mot is sent as a JSON number, not as text.
			jason.put("indice", mot);
			jason.put("TipoApp", consultaIFhasTipoBD());
			jason.put("MjeAlServer", "ConsultaMotivosCancelacionPasajero");

			// Se abre una conexión hasta el servidor.
			URL url = new URL(DIRECCION_VIAJE);
			conn = (HttpURLConnection) url.openConnection();

			// Se realiza los sediguientes asignamientos:
			// Se establece el tiempo de conecion.
			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);

			// Se establece el tiempo de espera de respuesta del servidor. -
			// Luego de que este haya establecido comunicación.
			conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);

			// Se establece cabecera de texto para compatibilidad con otros
			// caracteres.
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");

			// Se establece los parametros para habilitar el envio de datos al
			// servicion.
			conn.setDoOutput(true);
			// Input stays enabled so the reply body can be read.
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

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// El servidor responde satisfactoriamente.
				resultado.add(RESPONSE_TRUE);

				// Se obtiene la respuesta.
				InputStream in = new BufferedInputStream(conn.getInputStream());

				// Se parsea la respuesta.
				objetoJSON = new JSONObject(inputStreamToString(in));

				indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");

				indentificadorObjeto = indentificadorObjeto
						.getJSONObject("parametros");

				// lista holds one array per reason.
				r = indentificadorObjeto.getJSONArray("lista");
				BeanMotivosCancelacion b;
				ArrayList<BeanMotivosCancelacion> l = new ArrayList<BeanMotivosCancelacion>();

				for (int i = 0; i < r.length(); i++) {
					b = new BeanMotivosCancelacion();

					JSONArray elementoLista = r.getJSONArray(i);

					// Each reason array is read by position: 0 is a numeric id, parsed with
					// Integer.parseInt, and 1 is the text. A non-numeric id raises
					// NumberFormatException, which the generic handler reports as code 05.
					b.setId(Integer.parseInt(elementoLista.get(0).toString()));
					b.setRubro(elementoLista.get(1).toString());

					l.add(b);
				}
				// Se añade una lista con los motivos de cancelación
				resultado.add(l);

				in.close();

				conn.disconnect(); // Cierra la Conexión

			} else {
				if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						// El servidor no responde
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						// Se prueba con la segunda DIRECCION
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;

						// Retry against the backup trip address with the same index.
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

	/**
	 * Records a cancellation reason with command InsertaMotivoCancelacion. It sends the caller's
	 * text, reason id and trip id with fixed descripcion, agregado_por "1" and tipo "0", and
	 * returns ["TRUE", Boolean flag].
	 */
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

			URL url = new URL(DIRECCION_VIAJE);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);

			// The read phase is also bounded to 40 seconds.
			conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);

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

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resultado.add(RESPONSE_TRUE);

				InputStream in = new BufferedInputStream(conn.getInputStream());

				JSONObject objetoJSON = new JSONObject(
						inputStreamToString(in));

				// A missing or non-boolean flag gives ["TRUE", "TimeOut", "06"].
				r = objetoJSON.getJSONObject("Respuesta")
						.getJSONObject("parametros").getBoolean("flag");

				resultado.add(r);

				in.close();

				conn.disconnect(); // Cierra la Conexión

			} else {
				if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;

						// The retry resends all three values to the backup trip address.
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

	/**
	 * Asks for taxis near lat and lang with command TaxisInMap. Success returns three entries:
	 * ["TRUE", Integer respuesta, ArrayList of LatLng].
	 */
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

			URL url = new URL(DIRECCION_VIAJE);

			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);

			conn.setReadTimeout(TIME_OUT_IN_MILLISECONDS);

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

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resultado.add(RESPONSE_TRUE);

				InputStream in = new BufferedInputStream(conn.getInputStream());

				objetoJSON = new JSONObject(inputStreamToString(in));

				indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");

				indentificadorObjeto = indentificadorObjeto
						.getJSONObject("parametros");

				// lista is read before respuesta. If lista is missing, the exception comes before
				// anything but TRUE has been added.
				r = indentificadorObjeto.getJSONArray("lista");

				// The integer sits at index 1 and the list at index 2, so callers must not read
				// the list from index 1 here.
				resultado.add(indentificadorObjeto.getInt("respuesta"));

				BeanMonitoreo b;

				ArrayList<LatLng> l = new ArrayList<LatLng>();

				for (int i = 0; i < r.length(); i++) {
					b = new BeanMonitoreo();

					JSONArray elementoLista = r.getJSONArray(i);

					// Each element is a two-entry array of latitude then longitude, parsed from
					// text with Double.parseDouble. The LatLng constructor clamps and wraps values
					// outside the valid ranges.
					LatLng p = new LatLng(Double.parseDouble(elementoLista
							.get(0).toString()),
							Double.parseDouble(elementoLista.get(1).toString()));

					l.add(p);
				}
				// The list is added even when empty; an empty lista gives ["TRUE", respuesta, []].
				resultado.add(l);

				in.close();

				conn.disconnect(); // Cierra la Conexión

			} else {
				if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					if (DIRECCION_VIAJE.equals(DIRECCION_VIAJE_2)) {
						resultado.add(SERVER_ERROR);

						if (conn != null) {
							conn.disconnect();
						}
					} else {
						DIRECCION_VIAJE = DIRECCION_VIAJE_2;

						// Retry against the backup trip address with the same coordinates.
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

    /**
     * Fetches cultural events with command GetCulturalEventsMor and returns ["TRUE", ArrayList of
     * BeanCartelera]. Only the app type is sent.
     */
    public ArrayList<Object> obtenerCartelera() throws JSONException, IOException
    {
        HttpURLConnection conn = null;
        ArrayList<Object> resultado = new ArrayList<Object>();
        InputStream in;

        try
        {
            //Comprobamos si estamos en Strick Mode
            checkStrickMode();
            JSONObject jason = new JSONObject();


            //Hacemos la petición http

            jason.put("TipoApp",(consultaIFhasTipoBD()));
            jason.put("MjeAlServer","GetCulturalEventsMor");

            URL url = new URL(conectorServicePHP.DIRECCION);
            conn = (HttpURLConnection) url.openConnection();

            // Only the connect phase is bounded here.
            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();

            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
            {
                resultado.add(conectorServicePHP.RESPONSE_TRUE);

                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");

                JSONArray r = indentificadorObjeto.getJSONArray("lista");
                ArrayList<BeanCartelera> lista = new ArrayList<BeanCartelera>();

                // The guard only skips the loop; an empty lista still adds an empty ArrayList at
                // index 1.
                if (r.length()>0)
                {
                    for (int i=0; i<r.length();i++)
                    {
                        JSONArray elementoLista = r.getJSONArray(i);
                        BeanCartelera b = new BeanCartelera();
                        // Each event array must have at least twelve entries, read by position
                        // from 0 to 11. A shorter array throws JSONException and the result
                        // becomes ["TRUE", "TimeOut", "06"].
                        b.setC_RazonSocial(elementoLista.get(0).toString());
                        b.setC_Seccion(elementoLista.get(1).toString());
                        b.setC_Titulo(elementoLista.get(2).toString());
                        b.setC_Subtitulo(elementoLista.get(3).toString());
                        b.setC_Costos(elementoLista.get(4).toString());
                        b.setC_Recinto(elementoLista.get(5).toString());
                        b.setC_Descripcion(elementoLista.get(6).toString());
                        b.setC_Tags(elementoLista.get(7).toString());
                        b.setC_URLVideo(elementoLista.get(8).toString());
                        b.setC_URLSoundCloud(elementoLista.get(9).toString());
                        b.setC_ImagenFlyer(elementoLista.get(10).toString());
                        b.setC_FechaInicio(elementoLista.get(11).toString());

                        lista.add(b);
                    }
                }

                resultado.add(lista);

                in.close();
                conn.disconnect();


            }
            else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND)
            {
                //Debemos usar la ruta alterna
                if(conectorServicePHP.DIRECCION.equals(conectorServicePHP.DIRECCION_PASAJERO_2))
                {
                    resultado.add(conectorServicePHP.SERVER_ERROR);

                    if (conn != null)conn.disconnect();
                }
                else
                {
                    //Establecemos la ruta no default primero
                    conectorServicePHP.DIRECCION=conectorServicePHP.DIRECCION_PASAJERO_2;
                    // Retries against the backup passenger address, which stays selected for later
                    // passenger calls.
                    resultado = obtenerCartelera();

                    if (conn != null)conn.disconnect();
                }


            }
            else
            {
                //Fallo en el servidor
                resultado.add(conectorServicePHP.SERVER_ERROR_ELSE);
                // The HTTP status follows SERVER_ERROR_ELSE as an Integer.
                resultado.add(responseCode);
                if (conn != null)conn.disconnect();

            }
        }//Fin del try
        catch(org.apache.http.conn.ConnectTimeoutException e)
        {
            e.printStackTrace();
            resultado.add(conectorServicePHP.TIME_OUT);
            resultado.add(conectorServicePHP.CONNECTION_TIME_OUT_EXCEPTION);
        }
        //	Time out por el socket sock::connect
        catch(SocketTimeoutException e)
        {
            e.printStackTrace();
            resultado.add(conectorServicePHP.TIME_OUT);
            resultado.add(conectorServicePHP.SOKET_TIME_OUT_EXCEPTION);
        }
        //	Excepcion por puntero nulo al tratar de pasar los bytes
        catch ( NullPointerException e)
        {
            e.printStackTrace();
            resultado.add(conectorServicePHP.TIME_OUT);
            resultado.add(conectorServicePHP.NULL_POINTER_EXCEPTION);
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
            resultado.add(conectorServicePHP.TIME_OUT);
            resultado.add(conectorServicePHP.MALFORMED_URL_EXCEPTION);
        } catch(UnknownHostException e)
        {
            resultado.add(conectorServicePHP.TIME_OUT);
            resultado.add(conectorServicePHP.UNKNOWN_HOST_EXCEPTION);
        } catch(JSONException e)
        {
            resultado.add(conectorServicePHP.TIME_OUT);
            resultado.add(conectorServicePHP.JASON_EXCEPTION);
        } catch(IOException e)
        {
            e.printStackTrace();
            resultado.add(conectorServicePHP.TIME_OUT);
            resultado.add(conectorServicePHP.IOE_EXCEPTION);
        }
        catch(Exception e)
        {
            resultado.add(conectorServicePHP.TIME_OUT);
            resultado.add(conectorServicePHP.EXCEPTION);

        }

        return resultado;
    }

    /**
     * Registers an admin push id with command InsertaGCMAdmin, sending the id and pass. It returns
     * the server's flag, or false for any failure, any non-200 status or an unreadable reply, so
     * false alone does not distinguish a refusal from an error.
     */
    public boolean mensajero(String id, String pass) throws JSONException, IOException
    {
        HttpURLConnection conn = null;
        boolean resultado = false;
        InputStream in;

        try
        {
            //Comprobamos si estamos en Strick Mode
            checkStrickMode();

            JSONObject jason = new JSONObject();


            jason.put("idGcm",id);
            jason.put("pass",pass);
            jason.put("TipoApp",(consultaIFhasTipoBD()));
            jason.put("MjeAlServer","InsertaGCMAdmin");


            // This is the only request sent to the admin endpoint, and there is no 404 fallback
            // for it.
            URL url = new URL(conectorServicePHP.DIRECCION_ADMIN_2);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();

            // Only a 200 reply can change the result; any other status leaves false and does not
            // disconnect explicitly.
            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
            {

                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject objetoJSON2 = objetoJSON.getJSONObject("Respuesta");

                JSONObject objetoJSON3 = objetoJSON2.getJSONObject("parametros");

                // The flag is read from parametros.flag and becomes the method's return value.
                resultado = objetoJSON3.getBoolean("flag");

                in.close();
                conn.disconnect();

            }


        }//Fin del try
        catch(org.apache.http.conn.ConnectTimeoutException e)
        {
            e.printStackTrace();

        }
        //	Time out por el socket sock::connect
        catch(SocketTimeoutException e)
        {
            e.printStackTrace();

        }
        //	Excepcion por puntero nulo al tratar de pasar los bytes
        catch ( NullPointerException e)
        {
            e.printStackTrace();

        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();

        } catch(UnknownHostException e)
        {
            e.printStackTrace();

        } catch(JSONException e)
        {
            e.printStackTrace();

        } catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }

        return resultado;


    }

    /**
     * Asks whether the driver has arrived with command VerificaLlego. It returns parametros.flag,
     * or false when the request fails, the status is not 200, or a 404 occurs after the backup
     * address is already in use.
     */
    public boolean checkIfLlego(String idViaje) throws JSONException, IOException
    {
        HttpURLConnection conn = null;
        boolean resultado = false;
        InputStream in;

        try
        {
            //Comprobamos si estamos en Strick Mode
            checkStrickMode();
            JSONObject jason = new JSONObject();


            //Hacemos la petición http
            jason.put("idViaje",idViaje);
            jason.put("TipoApp",(consultaIFhasTipoBD()));
            jason.put("MjeAlServer","VerificaLlego");


            URL url = new URL(conectorServicePHP.DIRECCION_VIAJE);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();

            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
            {


                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");

                // The boolean is taken directly from the reply.
                resultado = indentificadorObjeto.getBoolean("flag");


                in.close();
                conn.disconnect();


            }
            else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND)
            {
                //Debemos usar la ruta alterna
                if(conectorServicePHP.DIRECCION_VIAJE.equals(conectorServicePHP.DIRECCION_VIAJE_2))
                {
                    if (conn != null)conn.disconnect();
                }
                else
                {
                    //Establecemos la ruta no default primero
                    conectorServicePHP.DIRECCION_VIAJE=conectorServicePHP.DIRECCION_VIAJE_2;
                    // Retries once against the backup trip address and returns that answer.
                    resultado = checkIfLlego(idViaje);

                    if (conn != null)conn.disconnect();
                }


            }
            else
            {
                //Fallo en el servidor
                if (conn != null)conn.disconnect();

            }
        }//Fin del try
        catch(org.apache.http.conn.ConnectTimeoutException e)
        {
            e.printStackTrace();
        }
        //	Time out por el socket sock::connect
        catch(SocketTimeoutException e)
        {
            e.printStackTrace();
        }
        //	Excepcion por puntero nulo al tratar de pasar los bytes
        catch ( NullPointerException e)
        {
            e.printStackTrace();
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        } catch(UnknownHostException e)
        {
            e.printStackTrace();
        } catch(JSONException e)
        {
            e.printStackTrace();
        } catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return resultado;
    }

    /**
     * Asks whether a driver accepted the trip with command VerificaAceptoViaje. The return rules
     * match checkIfLlego: the server's flag on success, false on any failure.
     */
    public boolean checkIfAcepto(String idViaje) throws JSONException, IOException
    {
        HttpURLConnection conn = null;
        boolean resultado = false;
        InputStream in;

        try
        {
            //Comprobamos si estamos en Strick Mode
            checkStrickMode();
            JSONObject jason = new JSONObject();


            //Hacemos la petición http
            jason.put("idViaje",idViaje);
            jason.put("TipoApp",(consultaIFhasTipoBD()));
            jason.put("MjeAlServer","VerificaAceptoViaje");


            URL url = new URL(conectorServicePHP.DIRECCION_VIAJE);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();

            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
            {


                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");

                // The flag from parametros becomes the return value.
                resultado = indentificadorObjeto.getBoolean("flag");


                in.close();
                conn.disconnect();


            }
            else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND)
            {
                //Debemos usar la ruta alterna
                if(conectorServicePHP.DIRECCION_VIAJE.equals(conectorServicePHP.DIRECCION_VIAJE_2))
                {
                    if (conn != null)conn.disconnect();
                }
                else
                {
                    //Establecemos la ruta no default primero
                    conectorServicePHP.DIRECCION_VIAJE=conectorServicePHP.DIRECCION_VIAJE_2;
                    // Retries once against the backup trip address.
                    resultado = checkIfAcepto(idViaje);

                    if (conn != null)conn.disconnect();
                }


            }
            else
            {
                //Fallo en el servidor
                if (conn != null)conn.disconnect();

            }
        }//Fin del try
        catch(org.apache.http.conn.ConnectTimeoutException e)
        {
            e.printStackTrace();
        }
        //	Time out por el socket sock::connect
        catch(SocketTimeoutException e)
        {
            e.printStackTrace();
        }
        //	Excepcion por puntero nulo al tratar de pasar los bytes
        catch ( NullPointerException e)
        {
            e.printStackTrace();
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        } catch(UnknownHostException e)
        {
            e.printStackTrace();
        } catch(JSONException e)
        {
            e.printStackTrace();
        } catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return resultado;
    }

    /**
     * Asks for the active trip id of the local passenger with command ObtenerIdViajeActivo. It
     * returns parametros.respuesta as an int, or 0 when the request fails or the status is not
     * 200; callers cannot tell 0 from the server apart from 0 caused by a failure.
     */
    public int getidViaje() throws JSONException, IOException
    {
        HttpURLConnection conn = null;
        int resultado = 0;
        InputStream in;

        try
        {
            //Comprobamos si estamos en Strick Mode
            checkStrickMode();
            JSONObject jason = new JSONObject();


            //Hacemos la petición http
            jason.put("PasajeroId",(obtenerIdUsuario()));
            jason.put("TipoApp",(consultaIFhasTipoBD()));
            jason.put("MjeAlServer","ObtenerIdViajeActivo");


            URL url = new URL(conectorServicePHP.DIRECCION_VIAJE);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();

            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
            {


                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");

                // getInt reads a JSON number or numeric text; anything else throws JSONException
                // and leaves 0.
                resultado = indentificadorObjeto.getInt("respuesta");


                in.close();
                conn.disconnect();


            }
            else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND)
            {
                //Debemos usar la ruta alterna
                if(conectorServicePHP.DIRECCION_VIAJE.equals(conectorServicePHP.DIRECCION_VIAJE_2))
                {
                    if (conn != null)conn.disconnect();
                }
                else
                {
                    //Establecemos la ruta no default primero
                    conectorServicePHP.DIRECCION_VIAJE=conectorServicePHP.DIRECCION_VIAJE_2;
                    // Retries once against the backup trip address.
                    resultado = getidViaje();

                    if (conn != null)conn.disconnect();
                }


            }
            else
            {
                //Fallo en el servidor
                if (conn != null)conn.disconnect();

            }
        }//Fin del try
        catch(org.apache.http.conn.ConnectTimeoutException e)
        {
            e.printStackTrace();
        }
        //	Time out por el socket sock::connect
        catch(SocketTimeoutException e)
        {
            e.printStackTrace();
        }
        //	Excepcion por puntero nulo al tratar de pasar los bytes
        catch ( NullPointerException e)
        {
            e.printStackTrace();
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        } catch(UnknownHostException e)
        {
            e.printStackTrace();
        } catch(JSONException e)
        {
            e.printStackTrace();
        } catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return resultado;
    }

    /**
     * Reads the text stored under key iVjD in the private preferences file Untx, returning "" when
     * the key is absent.
     */
    private String getSharedPreferencesMethodIdViaje()
    {
        String MY_PREFS_NAME = "Untx";
        SharedPreferences prefs = miContexto.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        String restoredText = prefs.getString("iVjD", "");
        return restoredText;
    }

    /**
     * Checks whether a trip was inserted, with command VerificaInsertoViaje. Unlike the other list
     * methods, every failure path leaves the list empty, so callers must check its size before
     * reading index 0.
     */
    public ArrayList<Object> checkIfInserto(String lat, String lang) throws JSONException, IOException
    {
        HttpURLConnection conn = null;
        ArrayList<Object> resultado = new ArrayList<Object>();
        InputStream in;

        try
        {
            //Comprobamos si estamos en Strick Mode
            checkStrickMode();
            JSONObject jason = new JSONObject();


            //Hacemos la petición http
            jason.put("idViaje",(obtenerIdUsuario()));
            jason.put("lat",lat);
            jason.put("lang",lang);
            jason.put("TipoApp",(consultaIFhasTipoBD()));
            jason.put("MjeAlServer","VerificaInsertoViaje");


            URL url = new URL(conectorServicePHP.DIRECCION_VIAJE);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(TIME_OUT_IN_MILLISECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();

            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
            {
                // The outer TRUE only means the server replied 200; the server's own resultado is
                // added next as a second entry.
                resultado.add(conectorServicePHP.RESPONSE_TRUE);

                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");

                String res = indentificadorObjeto.getString("resultado");

                // resultado TRUE gives ["TRUE", "TRUE", respuesta] and TRUE1 gives ["TRUE",
                // "TRUE1", respuesta]. Any other text gives ["TRUE", "FALSE"] with no number.
                if(res.equals("TRUE"))
                {
                    resultado.add(conectorServicePHP.RESPONSE_TRUE);
                    int x = indentificadorObjeto.getInt("respuesta");
                    resultado.add(x);
                }
                else if(res.equals("TRUE1"))
                {
                    resultado.add("TRUE1");
                    int x = indentificadorObjeto.getInt("respuesta");
                    resultado.add(x);
                }
                else
                {
                    resultado.add("FALSE");
                }


                in.close();
                conn.disconnect();


            }
            else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND)
            {
                //Debemos usar la ruta alterna
                if(conectorServicePHP.DIRECCION_VIAJE.equals(conectorServicePHP.DIRECCION_VIAJE_2))
                {
                    // A 404 that arrives after the backup is already in use returns an empty list,
                    // with no SERVER_ERROR marker.
                    if (conn != null)conn.disconnect();
                }
                else
                {
                    //Establecemos la ruta no default primero
                    conectorServicePHP.DIRECCION_VIAJE=conectorServicePHP.DIRECCION_VIAJE_2;
                    // Retries once against the backup trip address and returns that list.
                    resultado = checkIfInserto(lat, lang);

                    if (conn != null)conn.disconnect();
                }


            }
            else
            {
                //Fallo en el servidor
                if (conn != null)conn.disconnect();

            }
        }//Fin del try
        catch(org.apache.http.conn.ConnectTimeoutException e)
        {
            e.printStackTrace();
        }
        //	Time out por el socket sock::connect
        catch(SocketTimeoutException e)
        {
            e.printStackTrace();
        }
        //	Excepcion por puntero nulo al tratar de pasar los bytes
        catch ( NullPointerException e)
        {
            e.printStackTrace();
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        } catch(UnknownHostException e)
        {
            e.printStackTrace();
        } catch(JSONException e)
        {
            e.printStackTrace();
        } catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return resultado;
    }
}
