package com.dravimex.unotaxi.utilerias;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import com.dravimex.unotaxi.BeanMonitoreo;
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

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Calls the PHP service for passenger-side requests (distance, chat, advertising,
 * history and monitoring).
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
    private static String DIRECCION = "http://passenger-api.example/Pasajero.php";
    private static String DIRECCION_PASAJERO_2 = "http://passenger-api.example/Pasajero.php";
    Context miContexto;


    //obtiene la distancia de la solicitud configurada en el servidor
    public ArrayList<Object> getDistanciaSolicitud()throws JSONException,IOException{
        ArrayList<Object> resultado = new ArrayList<Object>();

        try {
            checkStrickMode();
            JSONObject jason = new JSONObject();

            jason.put("TipoApp", consultaIFhasTipoBD());
            jason.put("MjeAlServer", "GetDistanciaSolicitud");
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
            int responseCode = conn.getResponseCode();
            if (conn.getResponseCode() == 200) {
                resultado.add(RESPONSE_TRUE);
                InputStream in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));
                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");
                Integer r = indentificadorObjeto.getInt("respuesta");
                resultado.add(r);
                in.close();
                conn.disconnect();
            } else {
                if (responseCode == 404) {
                    if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
                        resultado.add(SERVER_ERROR);
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } else {
                        DIRECCION = DIRECCION_PASAJERO_2;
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
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));
                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");
                boolean r = indentificadorObjeto.getBoolean("flag");
                resultado.add(r);
                in.close();
                conn.disconnect();
            } else {
                if (responseCode == 404) {
                    if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
                        resultado.add(SERVER_ERROR);
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } else {
                        DIRECCION = DIRECCION_PASAJERO_2;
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
        ArrayList<Object> resultado = new ArrayList<Object>();
        try{
            checkStrickMode();

            JSONObject jason = new JSONObject();
            DataHelper d = new DataHelper(miContexto);
            jason.put("Datos", datos);
            jason.put("lat", lat);
            jason.put("lang", lang);
            jason.put("TipoApp", consultaIFhasTipoBD());
            jason.put("MjeAlServer", "ObtenerPaquetePublicidad_v2");
            HttpURLConnection conn = (HttpURLConnection) new URL(DIRECCION).openConnection();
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
            if(conn.getResponseCode() == 200){
                resultado.add(RESPONSE_TRUE);
                InputStream in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));
                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");
                JSONArray r = indentificadorObjeto.getJSONArray("lista");
                if(r.length() >0) {
                    boolean band;
                    //si se va a realizar una actualizacion lo primero que haremos es limpiar la tabla
                    d.deleteTableImage();
                    for(int i=0;i<r.length();i++) {
                        JSONArray elementoLista = r.getJSONArray(i);
                        band = d.insertByteArray(elementoLista.get(0).toString(),elementoLista.get(2).toString(), elementoLista.get(3).toString(), elementoLista.get(4).toString(), elementoLista.get(5).toString(),elementoLista.get(6).toString(),elementoLista.get(1).toString(),"Descripcion","0",elementoLista.get(7).toString());
                        if(band) {
                        }

                    }

                }
                resultado.add(RESPONSE_TRUE);
                in.close();
                conn.disconnect();
            }
            else{
                if(responseCode == 404) {
                    if(DIRECCION.equals(DIRECCION_PASAJERO_2)) {
                        resultado.add(SERVER_ERROR);
                        if (conn != null)
                            conn.disconnect();
                    }
                    else{
                        DIRECCION = DIRECCION_PASAJERO_2;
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
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));
                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");
                resultado.add(indentificadorObjeto);
                in.close();
                conn.disconnect();
            } else {
                if (responseCode == 404) {
                    if (DIRECCION.equals(DIRECCION_PASAJERO_2)) {
                        resultado.add(SERVER_ERROR);
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } else {
                        DIRECCION = DIRECCION_PASAJERO_2;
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
        checkStrickMode();
        try {
            checkStrickMode();
            JSONObject jason = new JSONObject();

            jason.put("idRespaldo",obtenerIdUsuario());
            jason.put("TipoApp", consultaIFhasTipoBD());
            jason.put("MjeAlServer", "MonitorearPasajero_v3");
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
            if(conn.getResponseCode() == 200){
                resultado.add(RESPONSE_TRUE);
                InputStream in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));
                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");
                JSONArray r = indentificadorObjeto.getJSONArray("lista");

                ArrayList<BeanMonitoreo> l = new ArrayList<BeanMonitoreo>();
                for(int i=0;i<r.length();i++) {
                    BeanMonitoreo b = new BeanMonitoreo();
                    JSONArray elementoLista = r.getJSONArray(i);
                    b.setId(Integer.parseInt(elementoLista.get(0).toString()));
                    b.setNombre(elementoLista.get(1).toString());
                    b.setFecha(elementoLista.get(2).toString());
                    LatLng p = new LatLng(Double.parseDouble(elementoLista.get(3).toString()), Double.parseDouble(elementoLista.get(4).toString()));
                    b.setLocacion(p);
                    b.setStatus(Integer.parseInt(elementoLista.get(5).toString()));
                    l.add(b);
                }
                resultado.add(l);
                in.close();
                conn.disconnect();
            }
            else{
                if(responseCode == 404) {
                    if(DIRECCION.equals(DIRECCION_PASAJERO_2)) {
                        resultado.add(SERVER_ERROR);
                        if (conn != null)
                            conn.disconnect();
                    }
                    else{
                        DIRECCION = DIRECCION_PASAJERO_2;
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

}
