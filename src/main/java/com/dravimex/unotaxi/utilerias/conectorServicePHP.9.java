package com.dravimex.unotaxi.utilerias;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import com.dravimex.unotaxi.BeanCartelera;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(9)
public class conectorServicePHP {

    private static String CONNECTION_TIME_OUT_EXCEPTION	= "00";
    private static String SOKET_TIME_OUT_EXCEPTION			= "01";
    private static String NULL_POINTER_EXCEPTION			= "02";
    private static String MALFORMED_URL_EXCEPTION			= "03";
    private static String IOE_EXCEPTION					= "04";
    private static String EXCEPTION						= "05";
    private static String JASON_EXCEPTION					= "06";
    private static String UNKNOWN_HOST_EXCEPTION			= "07";

    private static String TIME_OUT							= "TimeOut";
    private static String SERVER_ERROR					= "SERVER_ERROR";
    private static String SERVER_ERROR_ELSE				= "SERVER_ERROR_ELSE";
    private static String RESPONSE_TRUE					= "TRUE";

    private static int TIME_OUT_IN_SECONDS				= 40000;

    //Rutas principales
    private static String DIRECCION						= "http://servicio.example/Pasajero.php";
    private static String DIRECCION_VIAJE				= "http://servicio.example/Viaje.php";
    //rutas secundarias
    private static String DIRECCION_PASAJERO_2				= "http://servicio.example/Pasajero.php";
    private static String DIRECCION_ADMIN_2    		    = "http://servicio.example/Admin.php";
    private static String DIRECCION_VIAJE_2             	= "http://servicio.example/Viaje.php";

    Context miContexto;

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

            conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();

            if(conn.getResponseCode()==200)
            {
                resultado.add(conectorServicePHP.RESPONSE_TRUE);

                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");

                JSONArray r = indentificadorObjeto.getJSONArray("lista");
                ArrayList<BeanCartelera> lista = new ArrayList<BeanCartelera>();

                if (r.length()>0)
                {
                    for (int i=0; i<r.length();i++)
                    {
                        JSONArray elementoLista = r.getJSONArray(i);
                        BeanCartelera b = new BeanCartelera();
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
            else if(responseCode == 404)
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
                    resultado = consultaHistorial();

                    if (conn != null)conn.disconnect();
                }


            }
            else
            {
                //Fallo en el servidor
                resultado.add(conectorServicePHP.SERVER_ERROR_ELSE);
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


            URL url = new URL(conectorServicePHP.DIRECCION_ADMIN_2);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();

            if(conn.getResponseCode()==200)
            {

                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject objetoJSON2 = objetoJSON.getJSONObject("Respuesta");

                JSONObject objetoJSON3 = objetoJSON2.getJSONObject("parametros");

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
            jason.put("idViaje",(obtenerIdUsuario()));
            jason.put("TipoApp",(consultaIFhasTipoBD()));
            jason.put("MjeAlServer","VerificaLlego");


            URL url = new URL(conectorServicePHP.DIRECCION_VIAJE);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();

            if(conn.getResponseCode()==200)
            {


                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");

                resultado = indentificadorObjeto.getBoolean("flag");


                in.close();
                conn.disconnect();


            }
            else if(responseCode == 404)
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
            jason.put("idViaje",(obtenerIdUsuario()));
            jason.put("TipoApp",(consultaIFhasTipoBD()));
            jason.put("MjeAlServer","VerificaAceptoViaje");


            URL url = new URL(conectorServicePHP.DIRECCION_VIAJE);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();

            if(conn.getResponseCode()==200)
            {


                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");

                resultado = indentificadorObjeto.getBoolean("flag");


                in.close();
                conn.disconnect();


            }
            else if(responseCode == 404)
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

            conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();

            if(conn.getResponseCode()==200)
            {


                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");

                resultado = indentificadorObjeto.getInt("respuesta");


                in.close();
                conn.disconnect();


            }
            else if(responseCode == 404)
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

    private String getSharedPreferencesMethodIdViaje()
    {
        String MY_PREFS_NAME = "Untx";
        SharedPreferences prefs = miContexto.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        String restoredText = prefs.getString("iVjD", "");
        return restoredText;
    }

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

            conn.setConnectTimeout(TIME_OUT_IN_SECONDS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(jason.toString().getBytes("UTF-8"));
            os.close();
            int responseCode = conn.getResponseCode();

            if(conn.getResponseCode()==200)
            {
                resultado.add(conectorServicePHP.RESPONSE_TRUE);

                in = new BufferedInputStream(conn.getInputStream());
                JSONObject objetoJSON = new JSONObject(inputStreamToString(in));

                JSONObject indentificadorObjeto = objetoJSON.getJSONObject("Respuesta");
                indentificadorObjeto = indentificadorObjeto.getJSONObject("parametros");

                String res = indentificadorObjeto.getString("resultado");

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
            else if(responseCode == 404)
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
