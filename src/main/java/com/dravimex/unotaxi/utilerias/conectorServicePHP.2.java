package com.dravimex.unotaxi.utilerias;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;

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

/**
 * Conector que se utiliza para enviar y recibir respuestas desde un WS Rest
 * 
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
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

    private static String DIRECCION = "https://servicio.example/Pasajero.php";
	private static String DIRECCION_PASAJERO_2 = "https://servicio.example/Pasajero.php";
	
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
		
		HttpURLConnection conn = null;
		ArrayList<Object> resultado = new ArrayList<Object> ();
		
		try {
			
			checkStrickMode( );
			
			JSONObject jason = new JSONObject( );
			
			jason.put("usuarioID", obtenerIdUsuario());
	  		jason.put("usuario", usuario);
	  		jason.put("correo", correo);
	  		jason.put("fechaNacimiento", fechaNacimiento);
	  		jason.put("sexo", sexo);
	  		jason.put("comentarios", comentarios);
	  		jason.put("TipoApp", consultaIFhasTipoBD() );
	        jason.put("MjeAlServer", "ModificarUsuario_v2");
	     
	        URL url = new URL(DIRECCION); 
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
	        conn.setReadTimeout(TIME_OUT_IN_SECONDS);
	        conn.setRequestProperty("Content-Type","application/json; charset=UTF-8"); 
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
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			objetoJSon = objetoJSon.getJSONObject("parametros");			
    			
    			boolean r = objetoJSon.getBoolean( "flag" );
    			resultado.add( r );
    			
    			in.close();
    			
    			conn.disconnect();
    			
    		} else if ( responseCode == 404 ) {
    			
    			if ( DIRECCION.equals(DIRECCION_PASAJERO_2)) {
    				
    				resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
    			} else {
    				
    				DIRECCION = DIRECCION_PASAJERO_2;
    				resultado = updateUsuario(usuario, correo, fechaNacimiento, sexo, comentarios);
    				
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
		
		HttpURLConnection conn = null;
		ArrayList<Object> resultado = new ArrayList<Object> ();
		
		try {
			
			checkStrickMode( );
			
			JSONObject jason = new JSONObject( );
			
			jason.put("idPasajero", obtenerIdUsuario() );
	  		jason.put("codigo", codigo ); 				  //Cadena del código
	  		jason.put("codigoVerificacion", verificacion );
	  		jason.put("TipoApp", consultaIFhasTipoBD() );
	        jason.put("MjeAlServer", "CanjeaCupones");
	     
	        URL url = new URL(DIRECCION); 
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
	        conn.setRequestProperty("Content-Type","application/json; charset=UTF-8"); 
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        conn.setRequestMethod("POST");
	        
	        OutputStream os = conn.getOutputStream();
	        os.write(jason.toString().getBytes("UTF-8"));
	        os.close();

	        int responseCode = conn.getResponseCode();

    		if (conn.getResponseCode() == 200) {
    			
    			resultado.add( RESPONSE_TRUE );
    			
    			InputStream in = new BufferedInputStream(conn.getInputStream());
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			objetoJSon = objetoJSon.getJSONObject("parametros");
    			
    			String r = objetoJSon.getString( "resultado" );
    			
    			in.close();
    			conn.disconnect();
    			
    			resultado.add( r );
    			
    		} else if ( responseCode == 404 ) {
    			
    			if ( DIRECCION.equals(DIRECCION_PASAJERO_2))  {
    				
    				resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
    			} else {
    				
    				DIRECCION = DIRECCION_PASAJERO_2;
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
	        conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
	        conn.setReadTimeout(TIME_OUT_IN_SECONDS);
	        conn.setRequestProperty("Content-Type","application/json; charset=UTF-8"); 
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        conn.setRequestMethod("POST");

	        OutputStream os = conn.getOutputStream();
	        os.write(jason.toString().getBytes("UTF-8"));
	        os.close();

	        int responseCode = conn.getResponseCode();

    		if (conn.getResponseCode() == 200) {

    			resultado.add( RESPONSE_TRUE );
    			
    			InputStream in = new BufferedInputStream(conn.getInputStream());
    			
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			JSONObject indentificadorObjeto = objetoJSon.getJSONObject("parametros");
    			
    			resultado.add( indentificadorObjeto );
    			
    			in.close();
    			conn.disconnect();
    			
    		} else if ( responseCode == 404 ) {
    			
    			if ( DIRECCION.equals(DIRECCION_PASAJERO_2) ) {
    				
    				resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    			    					
    			} else {
    				
    				DIRECCION = DIRECCION_PASAJERO_2;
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
		
		HttpURLConnection conn = null;
		ArrayList<Object> resultado = new ArrayList<Object> ();
		
		try {
			
			checkStrickMode( );
			
			JSONObject jason = new JSONObject( );
			
			jason.put( "idPasajero", obtenerIdUsuario() );
	        jason.put( "TipoApp", consultaIFhasTipoBD() );
	        jason.put( "MjeAlServer", "RespaldoUsuario" );

	        URL url = new URL(DIRECCION); 
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout( TIME_OUT_IN_SECONDS );
	        conn.setRequestProperty( "Content-Type", "application/json; charset=UTF-8" ); 
	        conn.setDoOutput( true );
	        conn.setDoInput( true );
	        conn.setRequestMethod( "POST" );

	        OutputStream os = conn.getOutputStream();
	        os.write( jason.toString().getBytes( "UTF-8"));
	        os.close();

	        int responseCode = conn.getResponseCode();

    		if (conn.getResponseCode() == 200) {

    			resultado.add(RESPONSE_TRUE);
    			
    			InputStream in = new BufferedInputStream(conn.getInputStream());
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			JSONObject indentificadorObjeto = objetoJSon.getJSONObject("parametros");
    			
    			resultado.add( indentificadorObjeto );
    			
    			in.close();
    			conn.disconnect();
    			
    		} else if ( responseCode == 404 ) {
    			
    			if ( DIRECCION.equals(DIRECCION_PASAJERO_2) ){
    				
    				resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
    			} else {
    				
    				DIRECCION = DIRECCION_PASAJERO_2;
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
		
		HttpURLConnection conn = null;
		ArrayList<Object> resultado = new ArrayList<Object> ();
		
		try {
			
			checkStrickMode( );
			
			JSONObject jason = new JSONObject( );
			
			jason.put( "idUsuario", obtenerIdUsuario() );
	        jason.put( "telefono", telefono );
	        jason.put( "TipoApp", consultaIFhasTipoBD() );
	        jason.put( "MjeAlServer", "EliminarMonitor" );

	        URL url = new URL( DIRECCION ); 
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout( TIME_OUT_IN_SECONDS );
	        conn.setRequestProperty( "Content-Type", "application/json; charset=UTF-8" ); 
	        conn.setDoOutput( true );
	        conn.setDoInput( true );
	        conn.setRequestMethod( "POST" );

	        OutputStream os = conn.getOutputStream();
	        os.write( jason.toString().getBytes( "UTF-8" ) );
	        os.close();

	        int responseCode = conn.getResponseCode();

    		if ( conn.getResponseCode() == 200 ) {

    			resultado.add( RESPONSE_TRUE );
    			
    			InputStream in = new BufferedInputStream( conn.getInputStream () );
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			objetoJSon = objetoJSon.getJSONObject( "parametros" );
    			
    			boolean r = objetoJSon.getBoolean( "flag" );
    			resultado.add( r );
    			
    			in.close();
    			conn.disconnect();
    			
    		} else if ( responseCode == 404 ) {
    			
	    		if ( DIRECCION.equals(DIRECCION_PASAJERO_2) ) {
	    			
	    			resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
	    		} else {
	    				
    				DIRECCION = DIRECCION_PASAJERO_2;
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
	        conn.setConnectTimeout( TIME_OUT_IN_SECONDS );
	        conn.setRequestProperty( "Content-Type", "application/json; charset=UTF-8" ); 
	        conn.setDoOutput( true );
	        conn.setDoInput(true);
	        conn.setRequestMethod( "POST" );

	        OutputStream os = conn.getOutputStream();
	        os.write( jason.toString().getBytes( "UTF-8" ) );
	        os.close();

	        int responseCode = conn.getResponseCode();

    		if ( conn.getResponseCode() == 200 ) {

    			resultado.add (RESPONSE_TRUE );
    			
    			InputStream in = new BufferedInputStream( conn.getInputStream() );
    			JSONObject objetoJSon = new JSONObject ( inputStreamToString( in ) );
    			objetoJSon = objetoJSon.getJSONObject( "Respuesta" );
    			objetoJSon = objetoJSon.getJSONObject( "parametros" );
    			
    			boolean b = objetoJSon.getBoolean( "flag" );
    			resultado.add( b );
    			
    			in.close();
    			conn.disconnect();
    			
    		} else if ( responseCode == 404 ) {
    			
    			if ( DIRECCION.equals(DIRECCION_PASAJERO_2) ) {
    				
    				resultado.add( SERVER_ERROR );
    				
	    			if ( conn != null ) {
	        			conn.disconnect();
	        		}
    				
    			} else {
    				
    				DIRECCION = DIRECCION_PASAJERO_2;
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

}
