package com.dravimex.unotaxi.utilerias;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("NewApi")
public class ConexionBD extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 11;

	public ConexionBD(Context contexto) {
		super(contexto, "usuarioDB", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        String usuarios = "create table if not exists usuarios(ID integer,Usuario text(60));"; db.execSQL(usuarios);
        String viajes = "create table if not exists enViaje(id integer primary key autoincrement,IDviaje integer,Datos text(300));"; db.execSQL(viajes);
        String phoneUser = "create table if not exists phone(telefono text(300));"; db.execSQL(phoneUser);
        String mensajes = "create table if not exists Chat_Pasajero(id integer primary key autoincrement,c_mensajes text(300),tipoUsuario integer);"; db.execSQL(mensajes);
        String mensajesAdmin = "create table if not exists Chat_Admin(id integer primary key autoincrement,c_mensajes text(300),tipoUsuario integer);"; db.execSQL(mensajesAdmin);
        String ViajeSinDatos = "create table if not exists viaje_sin_datos(id integer primary key autoincrement,c_latitud text(20),c_longitud text(20),c_idViaje integer);"; db.execSQL(ViajeSinDatos);
        String coordenadas = "create table if not exists t_coordenadas(ID integer,locacion text(90));"; db.execSQL(coordenadas);
        String noMensajesNoLeidos = "create table if not exists noLeidos(numero integer);"; db.execSQL(noMensajesNoLeidos);
        String tipoBd = "create table if not exists TipoBD(bd text(50));"; db.execSQL(tipoBd);
        String viajesEnCurso = "create table if not exists ViajeEnCurso(viajeID integer primary key autoincrement,IdServicio integer,DatosViaje text(300),estatusViaje integer);"; db.execSQL(viajesEnCurso);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	public boolean registrarUsuario(String nombreTabla, ContentValues datos) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			return db.insert(nombreTabla, null, datos) != -1;
		} catch (SQLException e) {
			return false;
		}
	}

	public Cursor extraerDatosGeneral(String nombreTabla, String[] parametros) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor datos = db.query(nombreTabla, parametros, null, null, null, null, null);
		return datos;
	}

	public boolean delete(String[] parametros) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM usuarios WHERE ID = ?",parametros);
			db.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
	}

	public boolean deleteViaje() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM ViajeEnCurso;");
			db.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
	}
	public boolean deleteMensajes() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM Chat_Pasajero");
			db.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
	}
	public boolean deleteMensajesAdmin() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM Chat_Admin");
			db.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
	}
	public boolean deleteViajeSinDatos() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM viaje_sin_datos");
			db.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
	}
	public boolean eliminaTablaLocaciones() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM t_coordenadas");
			db.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
	}
	public boolean deleteMensajesNoLeidos() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM noLeidos");
			db.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
	}
	public String getNoLeidos() {
		String info = "";
		String count = "SELECT numero from noLeidos limit 1";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(count, null);
		if (c != null && c.moveToFirst()) {
			info = c.getString(0);
			db.close();
			c.close();
		} else {
			db.close();
			c.close();
		}
		return info;
	}
	public boolean actualizaNoleidos(String numero){

		try {
			deleteMensajesNoLeidos();
		}catch (Exception e){
			e.printStackTrace();
		}
        ContentValues datos = new ContentValues();
        datos.put("numero", numero);
        return registrarUsuario("noLeidos", datos);
    }
	public boolean deleteTipoBd() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM TipoBD");
			db.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
	}
	@SuppressLint("NewApi")
	public String getCountTipoBd() {
		String info = "";
		String select = "SELECT bd from TipoBD limit 1";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(select, null);
		if (c != null && c.moveToFirst()) {
			info = c.getString(0);
			db.close();
			c.close();
		} else {
			db.close();
			c.close();
		}
		return info;
	}
	public String getIDSViaje() {
		String info = "";
		String select = "SELECT viajeID,IdServicio,estatusViaje from ViajeEnCurso";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(select, null);
		if (c != null && c.moveToFirst()) {
			info = info + c.getString(0)
					+ "/ " + c.getString(1)
					+ " @ " + c.getString(2) + " $ ";
		}
		db.close();
		c.close();
		return info;
	}
	public String getIDSViajeReal() {
		String info = "";
		String select = "SELECT IdServicio from ViajeEnCurso";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(select, null);
		if (c != null && c.moveToFirst()) {
			info = info + c.getString(0);
			db.close();
			c.close();
		} else {
			db.close();
			c.close();
		}
		return info;
	}
	public int actualizarPersona( int estatusViaje, int IdServicio, String datos) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues content = new ContentValues();
		content.put("estatusViaje", estatusViaje);
		content.put("DatosViaje", datos);
		int x = db.update("ViajeEnCurso", content, "IdServicio = " + IdServicio, null);
		db.close();
		return x;
	}
	public int actualizaViaje( int estatusViaje, int IdServicio, String datos ) {
		return actualizarPersona( estatusViaje, IdServicio, datos );
	}

	public void actualizarEstatus(String estatus,String datos,String IdServicio ){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues content = new ContentValues();
		content.put("estatusViaje", estatus);
		content.put("DatosViaje", datos);
		db.update("ViajeEnCurso", content, "IdServicio = ?", new String[]{String.valueOf(IdServicio)});
		db.close();
	}
}
