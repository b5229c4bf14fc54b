package com.dravimex.unotaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.dravimex.unotaxi.utilerias.ConexionBD;
import com.dravimex.unotaxi.utilerias.DataHelper;
import com.dravimex.unotaxi.utilerias.conectorServicePHP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** Bases locales: ConexionBD (usuario, viaje en curso, chat, no leidos, coordenadas, TipoBD) y DataHelper (banners). */
@RunWith(RobolectricTestRunner.class)
public class BaseDatosTest {

    private static final String LAT = "19.4326", LANG = "-99.1332";
    private Application app;
    private ConexionBD bd;

    @Before
    public void prepara() {
        app = Entorno.app();
        bd = new ConexionBD(app);
    }

    @After
    public void cierra() {
        bd.close();
    }

    @Test
    public void elViajeEnCursoSeActualizaPorSuServicioYSeBorra() {
        assertEquals("", bd.getIDSViaje());
        assertEquals("", bd.getIDSViajeReal());
        ContentValues viaje = new ContentValues();
        viaje.put("IdServicio", 1001);
        viaje.put("DatosViaje", "501/11/A12-BCD");
        viaje.put("estatusViaje", 2);
        bd.registrarUsuario("ViajeEnCurso", viaje);
        // getIDSViaje formats "count/ id @ status $ ", so one trip 1001 with status 2 gives "1/
        // 1001 @ 2 $ ".
        assertEquals("1/ 1001 @ 2 $ ", bd.getIDSViaje());
        assertEquals("1001", bd.getIDSViajeReal());

        // actualizarPersona on an id with no row updates nothing, while actualizaViaje matches by
        // IdServicio and updates one row.
        assertEquals(0, bd.actualizarPersona(3, 999, "otro"));
        assertEquals(1, bd.actualizaViaje(3, 1001, "501/11/A12-BCD/3"));
        assertEquals("1/ 1001 @ 3 $ ", bd.getIDSViaje());
        // Arguments are the new status, the new DatosViaje text and the IdServicio to match.
        bd.actualizarEstatus("52", "en trayecto", "1001");
        Cursor c = bd.extraerDatosGeneral("ViajeEnCurso", new String[]{"estatusViaje", "DatosViaje"});
        assertTrue(c.moveToFirst());
        assertEquals(52, c.getInt(0));
        assertEquals("en trayecto", c.getString(1));
        c.close();

        assertTrue(bd.deleteViaje());
        assertEquals("", bd.getIDSViajeReal());
    }

    @Test
    public void noLeidosYTipoBDGuardanUnSoloValor() {
        assertEquals("", bd.getNoLeidos());
        // The counter is replaced, not added to: after "3" and "5" it reads "5".
        assertTrue(bd.actualizaNoleidos("3"));
        assertTrue(bd.actualizaNoleidos("5"));
        assertEquals("5", bd.getNoLeidos());
        assertTrue(bd.deleteMensajesNoLeidos());
        assertEquals("", bd.getNoLeidos());

        assertEquals("", bd.getCountTipoBd());
        ContentValues tipo = new ContentValues();
        tipo.put("bd", "Pro");
        bd.registrarUsuario("TipoBD", tipo);
        assertEquals("Pro", bd.getCountTipoBd());
        assertTrue(bd.deleteTipoBd());
        assertEquals("", bd.getCountTipoBd());
    }

    @Test
    public void cadaBorradoLimpiaSoloSuTabla() {
        inserta("usuarios", "ID", 7);
        inserta("usuarios", "ID", 8);
        inserta("Chat_Pasajero", "c_mensajes", "Ya voy");
        inserta("Chat_Admin", "c_mensajes", "Aviso");
        inserta("t_coordenadas", "locacion", "19.4326,-99.1332");
        inserta("viaje_sin_datos", "c_idViaje", 1001);

        // Each delete touches only its own table: removing user 7 keeps 8, and clearing the
        // passenger chat leaves the admin chat.
        assertTrue(bd.delete(new String[]{"7"}));
        assertEquals(Arrays.asList("8"), filas("usuarios", "ID"));
        assertTrue(bd.deleteMensajes());
        assertEquals(0, filas("Chat_Pasajero", "c_mensajes").size());
        assertEquals(Arrays.asList("Aviso"), filas("Chat_Admin", "c_mensajes"));
        assertTrue(bd.deleteMensajesAdmin());
        assertEquals(0, filas("Chat_Admin", "c_mensajes").size());
        assertTrue(bd.eliminaTablaLocaciones());
        assertEquals(0, filas("t_coordenadas", "locacion").size());
        assertTrue(bd.deleteViajeSinDatos());
        assertEquals(0, filas("viaje_sin_datos", "c_idViaje").size());
    }

    @Test
    public void laPublicidadDelServidorSeGuardaYNoSeDescargaDeNuevo() throws Exception {
        conectorServicePHP con = new conectorServicePHP(app);
        DataHelper banners = new DataHelper(app);
        // The first request sends no known ids and stores two banners. The second sends
        // getIdsVersion and the count stays at 2, so known banners are not stored twice.
        assertEquals(Arrays.asList("TRUE", "TRUE"), con.obtenerListaPublicidad("", LAT, LANG));
        assertEquals(2, banners.getCount());
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), new HashSet<>(banners.getIds()));
        ArrayList<BeanPubicidad> lista = banners.getBanners();
        assertEquals("https://unotaxi.example/micrositio/tacos-el-guero", campo(lista.get(0), "urlMicrositio"));

        assertEquals(Arrays.asList("TRUE", "TRUE"), con.obtenerListaPublicidad(banners.getIdsVersion(), LAT, LANG));
        assertEquals(2, banners.getCount());
        assertTrue(banners.deleteRegistroFromTableImage("1"));
        assertEquals(Arrays.asList("2"), banners.getIds());
        assertEquals("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAD0lEQVR4nGNgmGkMQhAKABWSAzFFKJX1AAAAAElFTkSuQmCC"
                + "/*88*/", banners.getImagenesPrueba());
    }

    @Test
    public void actualizarBannerGuardaVersionYUbicacion() throws Exception {
        DataHelper banners = new DataHelper(app);
        banner(banners, "4");
        banner(banners, "5");
        byte[] imagen = {1, 2};
        assertEquals(1, banners.actualizarBanner(4, imagen, imagen, "https://a2.example", 1, "3", "19.43/-99.13/500"));
        assertEquals(1, banners.actualizarBanner(5, imagen, imagen, "https://5.example", 0, "1", "19.44/-99.14"));

        // Entries are "id@version" joined by "/": banner 4 at version 3 and 5 at version 1 give
        // "4@3/5@1".
        assertEquals("4@3/5@1", banners.getIdsVersion());
        // getSplit is true only while banner 4, the one saved with flag 1, is present; it stays
        // false once no banners are left.
        assertTrue(banners.getSplit());
        ArrayList<BeanPubicidad> lista = banners.getBanners();
        assertEquals("3", campo(lista.get(0), "version"));
        assertEquals("https://a2.example", campo(lista.get(0), "urlMicrositio"));
        assertTrue(banners.deleteRegistroFromTableImage("4"));
        assertFalse(banners.getSplit());
        assertTrue(banners.deleteRegistroFromTableImage("5"));
        assertFalse("sin banners", banners.getSplit());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cadaBannerSeLeePorSuId() throws Exception {
        DataHelper banners = new DataHelper(app);
        banner(banners, "4");
        banner(banners, "5");
        banners.actualizarBanner(4, png(3), png(3), "https://4.example", 0, "1", "19.43/-99.13");
        banners.actualizarBanner(5, png(5), png(5), "https://5.example", 0, "1", "19.44/-99.14");

        // Ids are listed each followed by a space.
        assertEquals("4 5 ", banners.getData());
        assertEquals(3, banners.getBitmap(4).getWidth());
        assertEquals(5, banners.getBitmap(5).getWidth());
        assertEquals(5, ((Bitmap) campo(banners.getImagenesByID("5"), "img")).getWidth());
    }

    /**
     * A version 6 Publicidad database with the older Banners layout must be recreated on open: its
     * row 9 disappears and new inserts work.
     */
    @Test
    public void unaTablaDeBannersAntiguaSeRecreaAlActualizarLaBase() {
        SQLiteDatabase vieja = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("Publicidad"), null);
        vieja.execSQL("CREATE TABLE Banners(id INTEGER PRIMARY KEY, imgGif TEXT,imgSitio TEXT,urlMicrositio TEXT,"
                + "lat TEXT,lang TEXT,nombre TEXT,descripcion TEXT,tipo INTEGER,fecha text)");
        vieja.execSQL("INSERT INTO Banners(id, imgSitio) VALUES (9, 'vieja')");
        vieja.setVersion(6);
        vieja.close();

        DataHelper banners = new DataHelper(app);
        assertEquals(0, banners.getCount());
        banner(banners, "4");
        assertEquals(1, banners.getBanners().size());
        assertTrue(banners.getIdsVersion().startsWith("4@"));
    }

    private static void banner(DataHelper banners, String id) {
        banners.insertByteArray(id, "gif", "sitio", "https://" + id + ".example", "19.43", "-99.13", "Tienda", "", "0",
                "2024-01-01");
    }

    /**
     * A PNG one pixel high, whose width tells the banners apart when read back.
     */
    private static byte[] png(int ancho) {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        Bitmap.createBitmap(ancho, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, salida);
        return salida.toByteArray();
    }

    private void inserta(String tabla, String columna, Object valor) {
        ContentValues fila = new ContentValues();
        // Every value is stored as text.
        fila.put(columna, String.valueOf(valor));
        bd.registrarUsuario(tabla, fila);
    }

    private ArrayList<String> filas(String tabla, String columna) {
        ArrayList<String> valores = new ArrayList<>();
        Cursor c = bd.extraerDatosGeneral(tabla, new String[]{columna});
        while (c.moveToNext()) {
            valores.add(c.getString(0));
        }
        c.close();
        return valores;
    }

    /**
     * Reads a private field of a bean through reflection.
     */
    private static Object campo(Object bean, String nombre) throws Exception {
        Field f = bean.getClass().getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(bean);
    }
}
