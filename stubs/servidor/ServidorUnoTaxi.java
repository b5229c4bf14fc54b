package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Sustituto local del servidor de UnoTaxi (Pasajero.php, Viaje.php, Conductor.php y Admin.php).
 * Escucha solo en 127.0.0.1. Cada peticion es un JSON con "MjeAlServer"; la respuesta es
 * {"Respuesta":{"parametros":{...}}} con las claves y tipos que lee conectorServicePHP.
 * Los datos iniciales (choferes, cupones, pasajeros, eventos...) vienen de un archivo JSON.
 */
public final class ServidorUnoTaxi {

    /** Estados de un viaje; 52 y 2 son los que MapaMonitor_v2 muestra como "En trayecto" y "Termino Viaje". */
    static final int ACEPTADO = 1, TERMINADO = 2, CANCELADO = 3, EN_TRAYECTO = 52;
    /** Distancia a la que se considera que el taxi llego al punto de recogida. */
    private static final double METROS_LLEGADA = 50;
    private static final List<String> RUTAS = Arrays.asList("/Pasajero.php", "/Viaje.php", "/Conductor.php", "/Admin.php");

    private static String direccion;

    private interface Manejador {
        JSONObject atender(JSONObject p) throws JSONException;
    }

    private static final class Usuario {
        int id;
        String nombre = "", telefono = "", sexo = "0", correo = "", fecha = "0000/00/00", comentarios = "", apn = "";
        String ultimaLat = "", ultimaLang = "", primeraLat = "", primeraLang = "", version = "";
        final Set<String> contactos = new LinkedHashSet<>();
        final Set<Integer> cupones = new LinkedHashSet<>();
        final Set<Integer> cuponesUsados = new HashSet<>();
    }

    private static final class Registro {
        String nombre, sexo, codigo, apn;
    }

    private static final class Viaje {
        int id, estado = ACEPTADO;
        Usuario pasajero;
        JSONObject chofer;
        String fecha, codigo, ubicacion, tipoPago, idCiudad = "", motivo = "", total = "", costo = "", fechaFin = "";
        double origenLat, origenLang, choferLat, choferLang;
        boolean llego, alerta, alertaAtendida;
        int motivoId, cupon;
        final List<String> ruta = new ArrayList<>();
        final List<String> chat = new ArrayList<>();
        final Map<String, Integer> calificacion = new LinkedHashMap<>();

        boolean activo() {
            return estado == ACEPTADO || estado == EN_TRAYECTO;
        }
    }

    private final JSONObject datos;
    private final Map<String, Manejador> manejadores = new HashMap<>();
    private final Map<Integer, Usuario> usuarios = new LinkedHashMap<>();
    private final Map<String, Registro> registros = new HashMap<>();
    private final Map<Integer, Viaje> viajes = new LinkedHashMap<>();
    private final List<JSONObject> choferes;
    private final List<JSONObject> cupones;
    private final Set<String> gcmAdmin = new LinkedHashSet<>();
    private int siguienteUsuario = 1;
    private int siguienteViaje = 1001;

    private ServidorUnoTaxi(JSONObject datos) throws JSONException {
        this.datos = datos;
        choferes = objetos("choferes");
        cupones = objetos("cupones");
        for (JSONObject p : objetos("pasajeros")) {
            Usuario u = new Usuario();
            u.id = p.getInt("id");
            u.nombre = p.optString("nombre");
            u.telefono = telefono(p.optString("telefono"));
            u.sexo = p.optString("sexo", "0");
            u.correo = p.optString("correo");
            JSONArray contactos = p.optJSONArray("contactos");
            for (int i = 0; contactos != null && i < contactos.length(); i++) {
                u.contactos.add(telefono(contactos.getString(i)));
            }
            usuarios.put(u.id, u);
            siguienteUsuario = Math.max(siguienteUsuario, u.id + 1);
        }
        registrarManejadores();
    }

    private void registrarManejadores() {
        String pasajero = "Pasajero.php", viaje = "Viaje.php";
        registrar(pasajero, "ConsultaTerminos", p -> resultado(datos.optString("terminos")));
        registrar(pasajero, "RegistraPasajeroAndroid", this::registraPasajero);
        registrar(pasajero, "VerificaCodigoRegistroAndroid", this::verificaCodigoRegistro);
        registrar(pasajero, "DatosUsuario", this::datosUsuario);
        registrar(pasajero, "ModificarUsuario_v2", this::modificarUsuario);
        registrar(pasajero, "ActualizarAPN", this::actualizarApn);
        registrar(pasajero, "SetFirstLocation", this::primeraUbicacion);
        registrar(pasajero, "CanjeaCupones", this::canjeaCupones);
        registrar(pasajero, "ConsultaCupones", this::consultaCupones);
        registrar(pasajero, "RespaldoUsuario", this::respaldoUsuario);
        registrar(pasajero, "AltaRespaldo", this::altaRespaldo);
        registrar(pasajero, "EliminarMonitor", this::eliminarMonitor);
        registrar(pasajero, "MonitorearPasajero_v3", this::monitorearPasajero);
        registrar(pasajero, "Historial", this::historial);
        registrar(pasajero, "ListaHistorial", this::listaHistorial);
        registrar(pasajero, "EnviaNotXViajeChat_v2", this::enviaChat);
        registrar(pasajero, "ObtenerPaquetePublicidad_v2", this::publicidad);
        registrar(pasajero, "GetCulturalEventsMor", this::eventos);
        registrar(pasajero, "SelectRecomendacion", p -> resultado(datos.optString("recomendacion")));
        registrar(pasajero, "SelectVersionAppPasajero", p -> resultado(datos.optString("versionApp")));
        registrar(pasajero, "ConsultaFechaInicioPasajero_iOS", p -> resultado(datos.optString("fechaInicio")));
        registrar(pasajero, "GetDistanciaSolicitud", p -> respuesta(datos.optInt("distanciaSolicitud")));
        registrar(pasajero, "GetTimersPasajero_v2", p -> new JSONObject(datos.optJSONObject("timers") == null
                ? "{}" : datos.optJSONObject("timers").toString()));

        registrar(viaje, "SolicitaViaje_vTiempo", this::solicitaViaje);
        registrar(viaje, "EnviaViajeTaxisCercanosXTiempo", this::enviaTaxisCercanos);
        registrar(viaje, "AtendidoXChofer", this::atendidoXChofer);
        registrar(viaje, "ObtenerIdViajeActivo", this::idViajeActivo);
        registrar(viaje, "VerificaAceptoViaje", p -> {
            Viaje v = viaje(p, "idViaje");
            return bandera(v != null && v.activo() && v.chofer != null);
        });
        registrar(viaje, "VerificaLlego", p -> {
            Viaje v = viaje(p, "idViaje");
            return bandera(v != null && v.activo() && v.llego);
        });
        registrar(viaje, "VerificaInsertoViaje", this::verificaInserto);
        registrar(viaje, "ConsultaUbicacionChofer", this::ubicacionChofer);
        registrar(viaje, "UpdateUltimaVerificacionPasajero_v3", this::ultimaVerificacion);
        registrar(viaje, "IniciarTrayecto_v2", this::iniciarTrayecto);
        registrar(viaje, "TerminarTrayecto", this::terminarTrayecto);
        registrar(viaje, "VerificaCuponFinViaje", this::verificaCuponFin);
        registrar(viaje, "TerminarTrayectoCupon", this::terminarTrayectoCupon);
        registrar(viaje, "ViajeCanceladoXPasajero", p -> {
            Viaje v = viaje(p, "idViaje");
            agregarPunto(v, p.optString("lat"), p.optString("lang"));
            return bandera(cancelar(v, p));
        });
        registrar(viaje, "CanceleViaje", p -> bandera(cancelar(viaje(p, "idViaje"), p)));
        registrar(viaje, "ConsultaMotivosCancelacionPasajero", this::motivosCancelacion);
        registrar(viaje, "InsertaMotivoCancelacion", this::insertaMotivo);
        registrar(viaje, "ConsultaRubrosEvaluaciones", this::rubrosEvaluacion);
        registrar(viaje, "CalificarServicio_v2", this::calificarServicio);
        registrar(viaje, "EnvioAlerta", p -> {
            Viaje v = viaje(p, "idViaje");
            boolean ok = v != null && v.activo();
            if (ok) {
                v.alerta = true;
            }
            return bandera(ok);
        });
        registrar(viaje, "EnvioAlertaAtendida", p -> {
            Viaje v = viaje(p, "idViaje");
            boolean ok = v != null && v.alerta;
            if (ok) {
                v.alerta = false;
                v.alertaAtendida = true;
            }
            return bandera(ok);
        });
        registrar(viaje, "TaxisInMap", this::taxisEnMapa);

        registrar("Conductor.php", "ConsultaImagen", p -> {
            JSONObject c = chofer(p.optString("idChofer"));
            return resultado(c == null ? "" : c.optString("imagen"));
        });
        registrar("Admin.php", "InsertaGCMAdmin", p -> {
            String id = p.optString("idGcm").trim();
            if (!id.isEmpty()) {
                gcmAdmin.add(id);
            }
            return bandera(!id.isEmpty());
        });
    }

    private void registrar(String ruta, String mensaje, Manejador m) {
        manejadores.put("/" + ruta + "#" + mensaje, m);
    }

    /* ------------------------------------------------------------------ registro y perfil */

    private JSONObject registraPasajero(JSONObject p) throws JSONException {
        String tel = telefono(p.optString("telefono"));
        Registro r = new Registro();
        r.nombre = p.optString("username").trim();
        r.sexo = p.optString("sexo", "0").trim();
        r.codigo = p.optString("codigo").trim();
        r.apn = p.optString("APN");
        boolean ok = tel.length() == 10 && !r.nombre.isEmpty() && !r.codigo.isEmpty();
        if (ok) {
            registros.put(tel, r);
        }
        return bandera(ok);
    }

    private JSONObject verificaCodigoRegistro(JSONObject p) throws JSONException {
        String tel = telefono(p.optString("telefono"));
        Registro r = registros.get(tel);
        if (r == null || !r.codigo.equalsIgnoreCase(p.optString("codigo").trim())) {
            return respuesta(0);
        }
        Usuario u = usuarioPorTelefono(tel);
        if (u == null) {
            u = new Usuario();
            u.id = siguienteUsuario++;
            u.telefono = tel;
            usuarios.put(u.id, u);
        }
        u.nombre = r.nombre;
        u.sexo = r.sexo;
        String apn = p.optString("APN").trim();
        u.apn = apn.isEmpty() ? r.apn : apn;
        return respuesta(u.id);
    }

    private JSONObject datosUsuario(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "idUsuario");
        return resultado(u == null ? "" : String.join(",", sin(u.nombre, ","), sin(u.correo, ","),
                sin(u.fecha, ","), sin(u.sexo, ",")));
    }

    private JSONObject modificarUsuario(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "usuarioID");
        if (u == null) {
            return bandera(false);
        }
        if (!p.optString("usuario").trim().isEmpty()) {
            u.nombre = p.optString("usuario").trim();
        }
        u.correo = p.optString("correo").trim();
        if (!p.optString("fechaNacimiento").trim().isEmpty()) {
            u.fecha = p.optString("fechaNacimiento").trim();
        }
        String sexo = p.optString("sexo").trim();
        if (sexo.equals("0") || sexo.equals("1")) {
            u.sexo = sexo;
        }
        u.comentarios = p.optString("comentarios");
        return bandera(true);
    }

    private JSONObject actualizarApn(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "PasajeroID");
        String apn = p.optString("APNNew").trim();
        if (u != null && !apn.isEmpty()) {
            u.apn = apn;
        }
        return bandera(u != null && !apn.isEmpty());
    }

    private JSONObject primeraUbicacion(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "ID");
        String lat = p.optString("lat").trim(), lang = p.optString("lang").trim();
        if (u == null || numero(lat) == null || numero(lang) == null) {
            return resultado("FALSE");
        }
        if (u.primeraLat.isEmpty()) {
            u.primeraLat = lat;
            u.primeraLang = lang;
        }
        return resultado("TRUE");
    }

    /* ------------------------------------------------------------------ cupones */

    private JSONObject canjeaCupones(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "idPasajero");
        if (u == null) {
            return resultado("Usuario no registrado");
        }
        // La app manda lo que el usuario escribio en "codigoVerificacion"; "codigo" es un codigo generado
        JSONObject c = cuponPorCodigo(p.optString("codigoVerificacion"));
        if (c == null) {
            c = cuponPorCodigo(p.optString("codigo"));
        }
        if (c == null) {
            return resultado("El código del cupón no es válido");
        }
        if (u.cupones.contains(c.optInt("id"))) {
            return resultado("Este cupón ya fue canjeado");
        }
        if (vencido(c)) {
            return resultado("El cupón ya venció");
        }
        u.cupones.add(c.optInt("id"));
        return resultado("Cupón canjeado: " + c.optString("descripcion"));
    }

    private JSONObject consultaCupones(JSONObject p) throws JSONException {
        JSONArray lista = new JSONArray();
        for (JSONObject c : cuponesDisponibles(usuario(p, "idUsuario"))) {
            lista.put(cuponTexto(c));
        }
        return lista(lista);
    }

    private List<JSONObject> cuponesDisponibles(Usuario u) {
        List<JSONObject> lista = new ArrayList<>();
        for (int i = 0; u != null && i < cupones.size(); i++) {
            JSONObject c = cupones.get(i);
            int id = c.optInt("id");
            if (u.cupones.contains(id) && !u.cuponesUsados.contains(id)) {
                lista.add(c);
            }
        }
        return lista;
    }

    /** "id@codigo@descripcion@vence@descuento@nombre", como lo separa ListaCupones. */
    private static String cuponTexto(JSONObject c) {
        return String.join("@", c.optString("id"), sin(c.optString("codigo"), "@"), sin(c.optString("descripcion"), "@"),
                sin(c.optString("vence"), "@"), sin(c.optString("descuento"), "@"), sin(c.optString("nombre"), "@"));
    }

    private JSONObject verificaCuponFin(JSONObject p) throws JSONException {
        Viaje v = viaje(p, "idViaje");
        agregarPunto(v, p.optString("lat"), p.optString("lang"));
        Usuario u = v != null ? v.pasajero : usuario(p, "idUsuario");
        for (JSONObject c : cuponesDisponibles(u)) {
            if (!vencido(c)) {
                return resultado(cuponTexto(c));
            }
        }
        return resultado("0");
    }

    private JSONObject terminarTrayectoCupon(JSONObject p) throws JSONException {
        Viaje v = viaje(p, "idViaje");
        String idCupon = p.optString("idCupon").trim();
        JSONObject c = null;
        for (JSONObject x : cuponesDisponibles(v == null ? null : v.pasajero)) {
            if (x.optString("id").equals(idCupon) || x.optString("codigo").equalsIgnoreCase(idCupon)) {
                c = x;
            }
        }
        if (v == null || !v.activo() || c == null || vencido(c)) {
            return resultado("FALSE");
        }
        agregarPunto(v, p.optString("lat"), p.optString("lang"));
        terminar(v);
        v.cupon = c.optInt("id");
        v.pasajero.cuponesUsados.add(v.cupon);
        return resultado("TRUE");
    }

    /* ------------------------------------------------------------------ contactos de respaldo */

    private JSONObject respaldoUsuario(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "idPasajero");
        return lista(new JSONArray(u == null ? new ArrayList<String>() : new ArrayList<>(u.contactos)));
    }

    private JSONObject altaRespaldo(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "usuarioID");
        String tel = telefono(p.optString("telefono"));
        return bandera(u != null && tel.length() == 10 && !tel.equals(u.telefono) && u.contactos.add(tel));
    }

    private JSONObject eliminarMonitor(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "idUsuario");
        return bandera(u != null && u.contactos.remove(telefono(p.optString("telefono"))));
    }

    /** Viajes activos de los pasajeros que tienen a este usuario como respaldo: [idViaje, nombre, fecha, lat, lang, estado]. */
    private JSONObject monitorearPasajero(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "idRespaldo");
        JSONArray lista = new JSONArray();
        for (Viaje v : viajes.values()) {
            if (u != null && v.activo() && v.pasajero.contactos.contains(u.telefono)) {
                String[] punto = v.ruta.isEmpty() ? new String[]{String.valueOf(v.origenLat), String.valueOf(v.origenLang)}
                        : v.ruta.get(v.ruta.size() - 1).split(",");
                lista.put(fila(v.id, v.pasajero.nombre, v.fecha, punto[0], punto[1], v.estado));
            }
        }
        return lista(lista);
    }

    /* ------------------------------------------------------------------ historial */

    /** "fecha/nombre/idUsuario/idViaje" de los viajes propios y de quienes lo tienen de respaldo, el mas reciente primero. */
    private JSONObject historial(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "idUsuario");
        List<String> entradas = new ArrayList<>();
        for (Viaje v : viajes.values()) {
            if (u != null && (v.pasajero == u || v.pasajero.contactos.contains(u.telefono))) {
                entradas.add(0, String.join("/", sin(v.fecha, "/"), sin(v.pasajero.nombre, "/"),
                        String.valueOf(v.pasajero.id), String.valueOf(v.id)));
            }
        }
        return lista(new JSONArray(entradas));
    }

    private JSONObject listaHistorial(JSONObject p) throws JSONException {
        Viaje v = viaje(p, "idViaje");
        return lista(new JSONArray(v == null ? new ArrayList<String>() : v.ruta));
    }

    /* ------------------------------------------------------------------ viajes */

    private JSONObject solicitaViaje(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "usuarioID");
        if (u == null) {
            return resultado("0");
        }
        Viaje activo = viajeActivo(u);
        if (activo != null) {
            return resultado(String.valueOf(activo.id));
        }
        Double lat = numero(p.optString("lat")), lang = numero(p.optString("lang"));
        if (lat == null || lang == null) {
            lat = numero(p.optString("latPasajero"));
            lang = numero(p.optString("langPasajero"));
        }
        JSONObject chofer = lat == null || lang == null ? null : choferCercano(lat, lang);
        if (chofer == null) {
            return resultado("0");
        }
        Viaje v = new Viaje();
        v.id = siguienteViaje++;
        v.pasajero = u;
        v.chofer = chofer;
        v.fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        v.codigo = p.optString("codigo");
        v.ubicacion = p.optString("ubicacion");
        v.tipoPago = p.optString("tipoPago");
        v.origenLat = lat;
        v.origenLang = lang;
        v.choferLat = chofer.optDouble("lat");
        v.choferLang = chofer.optDouble("lang");
        viajes.put(v.id, v);
        return resultado(String.valueOf(v.id));
    }

    private JSONObject enviaTaxisCercanos(JSONObject p) throws JSONException {
        Viaje v = viaje(p, "idViaje");
        Double lat = numero(p.optString("lat")), lang = numero(p.optString("lang"));
        if (v != null) {
            v.tipoPago = p.optString("tipoPago", v.tipoPago);
            v.idCiudad = p.optString("idCiudad");
            if (lat == null || lang == null) {
                lat = v.origenLat;
                lang = v.origenLang;
            }
        }
        return respuesta(lat == null || lang == null ? 0 : choferesLibres(lat, lang, datos.optDouble("distanciaSolicitud", 3000)).size());
    }

    private JSONObject taxisEnMapa(JSONObject p) throws JSONException {
        Double lat = numero(p.optString("lat")), lang = numero(p.optString("lang"));
        JSONArray lista = new JSONArray();
        if (lat != null && lang != null) {
            for (JSONObject c : choferesLibres(lat, lang, datos.optDouble("radioTaxisEnMapa", 5000))) {
                lista.put(fila(c.optString("lat"), c.optString("lang")));
            }
        }
        return lista(lista).put("respuesta", lista.length());
    }

    /**
     * Datos del chofer separados por '/': 0 idJornada, 1 idChofer, 2 placas, 3 marca, 4 modelo, 5 color,
     * 6 numero economico, 7 nombre, 8 telefono, 9 licencia, 10 latitud, 11 longitud del taxi.
     */
    private JSONObject atendidoXChofer(JSONObject p) throws JSONException {
        Viaje v = viaje(p, "idViaje");
        if (v == null || v.chofer == null) {
            return resultado("");
        }
        JSONObject c = v.chofer;
        return resultado(String.join("/", c.optString("jornada"), c.optString("id"), sin(c.optString("placas"), "/"),
                sin(c.optString("marca"), "/"), sin(c.optString("modelo"), "/"), sin(c.optString("color"), "/"),
                sin(c.optString("numeroEconomico"), "/"), sin(c.optString("nombre"), "/"),
                sin(c.optString("telefono"), "/"), sin(c.optString("licencia"), "/"),
                coordenada(v.choferLat), coordenada(v.choferLang)));
    }

    private JSONObject idViajeActivo(JSONObject p) throws JSONException {
        Viaje v = viajeActivo(usuario(p, "PasajeroId"));
        return respuesta(v == null ? 0 : v.id);
    }

    /** "TRUE" viaje activo esperando al taxi, "TRUE1" viaje en trayecto (con su id en respuesta), "FALSE" sin viaje. */
    private JSONObject verificaInserto(JSONObject p) throws JSONException {
        Viaje v = viajeDePasajero(p);
        agregarPunto(v, p.optString("lat"), p.optString("lang"));
        if (v == null || !v.activo()) {
            return resultado("FALSE").put("respuesta", 0);
        }
        return resultado(v.estado == EN_TRAYECTO ? "TRUE1" : "TRUE").put("respuesta", v.id);
    }

    /** resultado "lat,lang" del taxi; respuesta metros que le faltan para llegar (-1 sin viaje). Cada consulta lo acerca. */
    private JSONObject ubicacionChofer(JSONObject p) throws JSONException {
        Viaje v = viaje(p, "idViaje");
        if (v == null || v.chofer == null) {
            return resultado("").put("respuesta", -1);
        }
        agregarPunto(v, p.optString("lat"), p.optString("lang"));
        if (v.estado == ACEPTADO && !v.llego) {
            v.choferLat += (v.origenLat - v.choferLat) / 2;
            v.choferLang += (v.origenLang - v.choferLang) / 2;
            if (metros(v.choferLat, v.choferLang, v.origenLat, v.origenLang) < METROS_LLEGADA) {
                v.choferLat = v.origenLat;
                v.choferLang = v.origenLang;
                v.llego = true;
            }
        }
        int faltan = v.llego || v.estado != ACEPTADO ? 0
                : (int) Math.round(metros(v.choferLat, v.choferLang, v.origenLat, v.origenLang));
        return resultado(coordenada(v.choferLat) + "," + coordenada(v.choferLang)).put("respuesta", faltan);
    }

    private JSONObject ultimaVerificacion(JSONObject p) throws JSONException {
        Usuario u = usuario(p, "usuario");
        if (u == null) {
            return bandera(false);
        }
        u.ultimaLat = p.optString("latitud").trim();
        u.ultimaLang = p.optString("longitud").trim();
        u.version = p.optString("versionApp");
        agregarPunto(viajeActivo(u), u.ultimaLat, u.ultimaLang);
        return bandera(true);
    }

    private JSONObject iniciarTrayecto(JSONObject p) throws JSONException {
        Viaje v = viaje(p, "idViaje");
        if (v == null || !v.activo()) {
            return bandera(false);
        }
        v.estado = EN_TRAYECTO;
        v.llego = true;
        agregarPunto(v, p.optString("lat"), p.optString("lang"));
        return bandera(true);
    }

    private JSONObject terminarTrayecto(JSONObject p) throws JSONException {
        Viaje v = viaje(p, "idViaje");
        if (v == null || !v.activo()) {
            return bandera(false);
        }
        agregarPunto(v, p.optString("lat"), p.optString("lang"));
        terminar(v);
        return bandera(true);
    }

    private void terminar(Viaje v) {
        v.estado = TERMINADO;
        v.fechaFin = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private boolean cancelar(Viaje v, JSONObject p) {
        int idUsuario = entero(p, "idUsuario");
        if (v == null || !v.activo() || (idUsuario > 0 && idUsuario != v.pasajero.id)) {
            return false;
        }
        v.estado = CANCELADO;
        return true;
    }

    private JSONObject motivosCancelacion(JSONObject p) throws JSONException {
        JSONArray lista = new JSONArray();
        for (JSONObject m : objetos("motivosCancelacion")) {
            lista.put(fila(m.optString("id"), m.optString("rubro")));
        }
        return lista(lista);
    }

    private JSONObject insertaMotivo(JSONObject p) throws JSONException {
        Viaje v = viaje(p, p.has("idviaje") ? "idviaje" : "idViaje");
        int idMotivo = entero(p, "idMotivo");
        String texto = p.optString("textoMostrar").trim();
        for (JSONObject m : objetos("motivosCancelacion")) {
            if (m.optInt("id") == idMotivo && texto.isEmpty()) {
                texto = m.optString("rubro");
            }
        }
        if (v == null || texto.isEmpty()) {
            return bandera(false);
        }
        v.motivoId = Math.max(idMotivo, 0);
        v.motivo = texto;
        return bandera(true);
    }

    /** "id/nombre, id/nombre, ...", como lo separa CalificarServicio. */
    private JSONObject rubrosEvaluacion(JSONObject p) throws JSONException {
        List<String> rubros = new ArrayList<>();
        for (JSONObject r : objetos("rubrosEvaluacion")) {
            rubros.add(r.optString("id") + "/" + sin(sin(r.optString("nombre"), "/"), ","));
        }
        return resultado(String.join(", ", rubros));
    }

    /** datos: "idViaje@idRubro/calificacion, idRubro/calificacion"; responde la direccion para compartir, o "". */
    private JSONObject calificarServicio(JSONObject p) throws JSONException {
        String[] partes = p.optString("datos").split("@", 2);
        Viaje v = viajes.get(entero(partes[0]));
        int idUsuario = entero(p, "id");
        if (partes.length < 2 || v == null || (idUsuario > 0 && idUsuario != v.pasajero.id)) {
            return resultado("");
        }
        for (String par : partes[1].split(",")) {
            String[] rv = par.trim().split("/");
            if (rv.length == 2 && entero(rv[1]) >= 0) {
                v.calificacion.put(rv[0].trim(), entero(rv[1]));
            }
        }
        v.total = p.optString("Total");
        v.costo = p.optString("Costo");
        return resultado(datos.optString("urlCompartir") + v.id);
    }

    /* ------------------------------------------------------------------ chat, publicidad y cartelera */

    private JSONObject enviaChat(JSONObject p) throws JSONException {
        String conductor = p.optString("ConductorID").trim();
        String mensaje = p.optString("mensaje");
        Viaje destino = null;
        for (Viaje v : viajes.values()) {
            if (v.activo() && v.chofer != null && (v.chofer.optString("jornada").equals(conductor)
                    || v.chofer.optString("id").equals(conductor))) {
                destino = v;
            }
        }
        if (destino == null || mensaje.trim().isEmpty()) {
            return bandera(false);
        }
        destino.chat.add(mensaje);
        return bandera(true);
    }

    /** Datos: "id@version/id@version" de los banners que ya tiene la app; si los tiene todos la lista va vacia. */
    private JSONObject publicidad(JSONObject p) throws JSONException {
        Set<String> tiene = new HashSet<>();
        for (String s : p.optString("Datos").split("/")) {
            tiene.add(s.split("@")[0].trim());
        }
        List<JSONObject> banners = objetos("publicidad");
        Set<String> actuales = new HashSet<>();
        for (JSONObject b : banners) {
            actuales.add(b.optString("id"));
        }
        JSONArray lista = new JSONArray();
        for (int i = 0; !tiene.equals(actuales) && i < banners.size(); i++) {
            JSONObject b = banners.get(i);
            lista.put(fila(b.optString("id"), b.optString("nombre"), b.optString("imgGif"), b.optString("imgSitio"),
                    b.optString("url"), b.optString("lat"), b.optString("lang"), b.optString("fecha")));
        }
        return lista(lista);
    }

    private JSONObject eventos(JSONObject p) throws JSONException {
        JSONArray lista = new JSONArray();
        for (JSONObject e : objetos("eventos")) {
            lista.put(fila(e.optString("razonSocial"), e.optString("seccion"), e.optString("titulo"),
                    e.optString("subtitulo"), e.optString("costos"), e.optString("recinto"), e.optString("descripcion"),
                    e.optString("tags"), e.optString("urlVideo"), e.optString("urlSoundCloud"), e.optString("flyer"),
                    e.optString("fechaInicio")));
        }
        return lista(lista);
    }

    /* ------------------------------------------------------------------ consultas del estado */

    private Usuario usuario(JSONObject p, String clave) {
        return usuarios.get(entero(p, clave));
    }

    private Usuario usuarioPorTelefono(String tel) {
        for (Usuario u : usuarios.values()) {
            if (u.telefono.equals(tel)) {
                return u;
            }
        }
        return null;
    }

    private Viaje viaje(JSONObject p, String clave) {
        return viajes.get(entero(p, clave));
    }

    private Viaje viajeActivo(Usuario u) {
        Viaje activo = null;
        for (Viaje v : viajes.values()) {
            if (v.pasajero == u && v.activo()) {
                activo = v;
            }
        }
        return activo;
    }

    /** VerificaInsertoViaje manda en "idViaje" el id del usuario; se acepta tambien un id de viaje. */
    private Viaje viajeDePasajero(JSONObject p) {
        Usuario u = usuario(p, "idViaje");
        return u != null ? viajeActivo(u) : viaje(p, "idViaje");
    }

    private JSONObject chofer(String id) {
        for (JSONObject c : choferes) {
            if (c.optString("id").equals(id.trim()) || c.optString("jornada").equals(id.trim())) {
                return c;
            }
        }
        return null;
    }

    private boolean ocupado(JSONObject chofer) {
        for (Viaje v : viajes.values()) {
            if (v.chofer == chofer && v.activo()) {
                return true;
            }
        }
        return false;
    }

    private List<JSONObject> choferesLibres(double lat, double lang, double radio) {
        List<JSONObject> libres = new ArrayList<>();
        for (JSONObject c : choferes) {
            if (!ocupado(c) && metros(lat, lang, c.optDouble("lat"), c.optDouble("lang")) <= radio) {
                libres.add(c);
            }
        }
        return libres;
    }

    /** El chofer libre mas cercano; si todos estan ocupados, el mas cercano. */
    private JSONObject choferCercano(double lat, double lang) {
        JSONObject mejor = null;
        double distanciaMejor = 0;
        for (JSONObject c : choferes) {
            double d = metros(lat, lang, c.optDouble("lat"), c.optDouble("lang")) + (ocupado(c) ? 1e9 : 0);
            if (mejor == null || d < distanciaMejor) {
                mejor = c;
                distanciaMejor = d;
            }
        }
        return mejor;
    }

    private JSONObject cuponPorCodigo(String codigo) {
        for (JSONObject c : cupones) {
            if (c.optString("codigo").trim().equalsIgnoreCase(codigo.trim()) && !codigo.trim().isEmpty()) {
                return c;
            }
        }
        return null;
    }

    private static boolean vencido(JSONObject cupon) {
        try {
            return LocalDate.parse(cupon.optString("vence")).isBefore(LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Agrega la posicion a la ruta si el viaje esta en trayecto (sin repetir el ultimo punto). */
    private static void agregarPunto(Viaje v, String lat, String lang) {
        Double la = numero(lat), lo = numero(lang);
        if (v == null || v.estado != EN_TRAYECTO || la == null || lo == null || (la == 0 && lo == 0)) {
            return;
        }
        String punto = lat.trim() + "," + lang.trim();
        if (v.ruta.isEmpty() || !v.ruta.get(v.ruta.size() - 1).equals(punto)) {
            v.ruta.add(punto);
        }
        v.choferLat = la;
        v.choferLang = lo;
    }

    /* ------------------------------------------------------------------ ayudas */

    private List<JSONObject> objetos(String clave) {
        List<JSONObject> lista = new ArrayList<>();
        JSONArray a = datos.optJSONArray(clave);
        for (int i = 0; a != null && i < a.length(); i++) {
            lista.add(a.optJSONObject(i));
        }
        return lista;
    }

    private static JSONObject resultado(String texto) throws JSONException {
        return new JSONObject().put("resultado", texto);
    }

    private static JSONObject bandera(boolean valor) throws JSONException {
        return new JSONObject().put("flag", valor);
    }

    private static JSONObject respuesta(int valor) throws JSONException {
        return new JSONObject().put("respuesta", valor);
    }

    private static JSONObject lista(JSONArray lista) throws JSONException {
        return new JSONObject().put("lista", lista);
    }

    private static JSONArray fila(Object... valores) {
        JSONArray a = new JSONArray();
        for (Object v : valores) {
            a.put(v);
        }
        return a;
    }

    private static int entero(JSONObject p, String clave) {
        return entero(p.optString(clave));
    }

    private static int entero(String texto) {
        try {
            return Integer.parseInt(texto.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Double numero(String texto) {
        try {
            double d = Double.parseDouble(texto.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String coordenada(double valor) {
        return String.valueOf(Math.round(valor * 1e6) / 1e6);
    }

    /** Solo digitos, los ultimos 10. */
    private static String telefono(String texto) {
        String digitos = texto.replaceAll("\\D", "");
        return digitos.length() > 10 ? digitos.substring(digitos.length() - 10) : digitos;
    }

    /** Quita el separador de un campo para no romper las cadenas separadas. */
    private static String sin(String texto, String separador) {
        return texto.replace(separador, separador.equals("/") ? "-" : " ");
    }

    private static double metros(double lat1, double lang1, double lat2, double lang2) {
        double dLat = Math.toRadians(lat2 - lat1), dLang = Math.toRadians(lang2 - lang1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLang / 2) * Math.sin(dLang / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /* ------------------------------------------------------------------ HTTP */

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            if (!RUTAS.contains(ruta)) {
                responder(ex, 404, "{\"error\":\"Ruta desconocida\"}");
                return;
            }
            JSONObject peticion;
            try {
                peticion = new JSONObject(leer(ex.getRequestBody()));
            } catch (JSONException e) {
                responder(ex, 500, "{\"error\":\"La peticion no es JSON\"}");
                return;
            }
            Manejador m = manejadores.get(ruta + "#" + peticion.optString("MjeAlServer"));
            if (m == null) {
                responder(ex, 404, "{\"error\":\"Mensaje desconocido\"}");
                return;
            }
            JSONObject parametros;
            synchronized (this) {
                parametros = m.atender(peticion);
            }
            responder(ex, 200, new JSONObject().put("Respuesta", new JSONObject().put("parametros", parametros)).toString());
        } catch (RuntimeException | JSONException e) {
            responder(ex, 500, "{\"error\":\"Error interno\"}");
        } finally {
            ex.close();
        }
    }

    private static String leer(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void responder(HttpExchange ex, int codigo, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /* ------------------------------------------------------------------ arranque */

    /**
     * Arranca (una sola vez por JVM) el servidor en un puerto libre de 127.0.0.1 con los datos del archivo de la
     * propiedad "unotaxi.datos" (por omision stubs/servidor/datos.json), deja su direccion en la propiedad
     * "unotaxi.servidor" y la regresa, p. ej. "http://127.0.0.1:40123/".
     */
    public static synchronized String iniciar() {
        return arrancar(0, true);
    }

    /** Arranca el servidor solo, en el puerto args[0] (8080 por omision). */
    public static void main(String[] args) {
        System.out.println(arrancar(args.length > 0 ? Integer.parseInt(args[0]) : 8080, false));
    }

    private static synchronized String arrancar(int puerto, boolean demonio) {
        if (direccion != null) {
            return direccion;
        }
        try {
            String archivo = System.getProperty("unotaxi.datos", "stubs/servidor/datos.json");
            ServidorUnoTaxi servidor = new ServidorUnoTaxi(new JSONObject(
                    new String(Files.readAllBytes(Paths.get(archivo)), StandardCharsets.UTF_8)));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), puerto), 0);
            http.createContext("/", servidor::atender);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "servidor-unotaxi");
                t.setDaemon(demonio);
                return t;
            }));
            if (demonio) {
                // El hilo despachador hereda la condicion de demonio del hilo que lo arranca
                Thread arranque = new Thread(http::start);
                arranque.setDaemon(true);
                arranque.start();
                arranque.join();
            } else {
                http.start();
            }
            direccion = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            System.setProperty("unotaxi.servidor", direccion);
            return direccion;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("Datos iniciales invalidos: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
