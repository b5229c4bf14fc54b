package com.dravimex.unotaxi.utilerias;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.dravimex.unotaxi.BeanPubicidad;

import java.util.ArrayList;

public class DataHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Publicidad";  //database name
    public static final String TABLE_NAME = "Banners";       //table name
    public static final int DATABASE_VERSION = 7;          //database version
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(id INTEGER PRIMARY KEY, imgGif TEXT,imgSitio TEXT,urlMicrositio TEXT,lat TEXT,lang TEXT,nombre TEXT,descripcion TEXT,tipo INTEGER,fecha text,version TEXT,latLang TEXT)";
    public static final String DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DELETE_TABLE);
        onCreate(db);
    }

    public boolean insertByteArray(String id, String img1, String img2, String url,String lat,String lang,String nombre,String descripcion,String tipo,String fecha) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("imgGif", img1);
            values.put("imgSitio", img2);
            values.put("urlMicrositio", url);
            values.put("lat", lat);
            values.put("lang", lang);
            values.put("nombre", nombre);
            values.put("descripcion", descripcion);
            values.put("tipo", tipo);
            values.put("fecha", fecha);
            long i = db.insert(TABLE_NAME, null, values);
            Log.i("Insert", "" + i);
            db.setTransactionSuccessful();
            return i != -1;
        }catch(SQLiteException e){
            e.printStackTrace();
            return false;
        }finally{
            db.endTransaction();
            db.close();

        }
    }
    public Bitmap getBitmap(int id) {
    	Bitmap bitmap = null;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
	    	String selectQuery = "SELECT * FROM Banners WHERE id= " + id + ";";
	    	cursor = db.rawQuery(selectQuery, null);
	    	if(cursor.getCount()>0){
		    	while (cursor.moveToNext()) {
		    		byte[] data = cursor.getBlob(cursor.getColumnIndex("imgSitio"));
		    		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		    	}
	    	}
	    	db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.endTransaction();
            db.close();
        }
        return bitmap;
    }
    public Bitmap getBitmapImg1(int id) {
    	Bitmap bitmap = null;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
	    	String selectQuery = "SELECT * FROM " + DataHelper.TABLE_NAME + " WHERE id= " + id + ";";
	    	cursor = db.rawQuery(selectQuery, null);
	    	if(cursor.getCount()>0){
		    	while (cursor.moveToNext()) {
		    		byte[] data = cursor.getBlob(cursor.getColumnIndex("imgGif"));
                	bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		    	}
	    	}
	    	db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
        	cursor.close();
            db.endTransaction();
            db.close();
        }         
        return bitmap;
    }
    public boolean deleteTableImage() {
    	  SQLiteDatabase db = null;
    	    try{
    	    	db =  this.getWritableDatabase();
    	    	
    			db.execSQL("DELETE FROM " + TABLE_NAME);
    			
    			db.close();
    			return true;
    		}catch(Exception ex){
    			db.close();
    			ex.printStackTrace();
    			return false;
    		}
	}
    public String getCountPublicidad() {

        String info = "";
        String count = "SELECT * FROM Banners ORDER BY RANDOM() LIMIT 1;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(count, null);
        while (c.moveToNext()) {
            info = info+c.getString(0)+" ";

        }
        db.close();
        c.close();
        return info;

    }
    public ArrayList<String> getIds() {

        ArrayList<String> s = new ArrayList<>();
        String count = "SELECT id FROM Banners ORDER BY RANDOM();";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(count, null);
        while (c.moveToNext()) {
            s.add(c.getString(0));
        }
        db.close();
        c.close();
        return s;

    }
    public String getCountPublicidadByID(String id) {

        String info = "";
        String count = "SELECT * FROM Banners where id=?;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(count, new String[]{String.valueOf(id)});
        while (c.moveToNext()) {
            info = info+c.getString(0)+" ";

        }
        db.close();
        c.close();
        return info;

    }
    public BeanPubicidad getImagenes(){

	    BeanPubicidad b = new BeanPubicidad();
        String img = "";
        String img2 = "";
        String url = "";
        String count = "SELECT * FROM Banners ORDER BY RANDOM() LIMIT 1;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(count, null);
        while (c.moveToNext()) {
            img = textoDeImagen(c, 1);
            img2 = textoDeImagen(c, 2);
            url = c.getString(3);

        }

        Bitmap bitmap = decodeBase64(img);
        b.setImg(bitmap);
        b.setImg2Str(img2);
        b.setUrlMicrositio(url);
        c.close();
        return b;
    }
    public BeanPubicidad getImagenesByID(String id){

        BeanPubicidad b = new BeanPubicidad();
        String img = "";
        String img2 = "";
        String url = "";
        String count = "SELECT * FROM Banners where id=?;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(count, new String[]{String.valueOf(id)});
        while (c.moveToNext()) {
            img = textoDeImagen(c, 1);
            img2 = textoDeImagen(c, 2);
            url = c.getString(3);

        }

        Bitmap bitmap = decodeBase64(img);
        b.setImg(bitmap);
        b.setImg2Str(img2);
        b.setUrlMicrositio(url);
        c.close();
        return b;
    }
    public String getImagenesPrueba(){

        String info = "";
        String count = "SELECT * FROM Banners ORDER BY RANDOM() LIMIT 1;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(count, null);
        while (c.moveToNext()) {
            info = info+c.getString(2)+"/*88*/";
        }
        db.close();
        c.close();
        return info;
    }
    public ArrayList<BeanPubicidad>  getPosicionesSitios(){
        ArrayList<BeanPubicidad> lista=new ArrayList<BeanPubicidad>();
        BeanPubicidad b = new BeanPubicidad();
        String count = "SELECT * FROM Banners;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(count, null);
        while (c.moveToNext()) {
            BeanPubicidad beanPubicidad = new BeanPubicidad();
            beanPubicidad.setLat(c.getString(4));
            beanPubicidad.setLang(c.getString(5));
            beanPubicidad.setNombre(c.getString(6));
            beanPubicidad.setDescripcion(c.getString(7));
            lista.add(beanPubicidad);
        }
        db.close();
        c.close();
        return lista;
    }

    private Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    // La imagen en base64, sea texto de insertByteArray o bytes de actualizarBanner
    private String textoDeImagen(Cursor c, int columna) {
        if (c.getType(columna) == Cursor.FIELD_TYPE_BLOB) {
            return Base64.encodeToString(c.getBlob(columna), Base64.DEFAULT);
        }
        return c.getString(columna);
    }

    public String getData() {
    	String datos = "";
    	String selectQuery = "";
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
	    	selectQuery = "SELECT * FROM " + DataHelper.TABLE_NAME;
	    	cursor = db.rawQuery(selectQuery, null);
	    	if (cursor.getCount()>0) {
		    	while (cursor.moveToNext()) {
		    		datos += cursor.getInt(cursor.getColumnIndex("id")) + " ";
		    	}
	    	}
	    	db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.endTransaction();
            db.close();
        }
        
        return datos;
    }

    public ArrayList<BeanPubicidad> getBanners() {
        ArrayList<BeanPubicidad> datos = new ArrayList<BeanPubicidad>();
        String selectQuery = "";
        BeanPubicidad b = new BeanPubicidad();
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            selectQuery = "SELECT * FROM "+TABLE_NAME;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    b.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    b.setUrlMicrositio(cursor.getString(cursor.getColumnIndex("urlMicrositio")));
                    b.setTipo(cursor.getInt(cursor.getColumnIndex("tipo")));
                    b.setVersion(cursor.getString(cursor.getColumnIndex("version")));

                    datos.add(b);
                    b = new BeanPubicidad();
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.endTransaction();
            db.close();
        }

        return datos;
    }
    
    public int getCount() {
    	int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
	    	String selectQuery = "SELECT count(*) FROM "+DataHelper.TABLE_NAME;
	    	cursor = db.rawQuery(selectQuery, null);
	    	cursor.moveToFirst();
	    	count = cursor.getInt(0);
	    	cursor.close();
	    	db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.endTransaction();
            db.close();
        }
        cursor.close();
        db.close();
        return count;
    }
    
    public boolean getSplit() {
    	String[] d;
    	String datos = "";
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
	    	String selectQuery = "SELECT latLang FROM "+DataHelper.TABLE_NAME+" limit 1;";
	    	cursor = db.rawQuery(selectQuery, null);
	    	if(cursor.moveToFirst())
	    		datos = cursor.getString(cursor.getColumnIndex("latLang"));
	    	try {
	    		d = datos.split("/");
	    		if(d.length == 2){
	        		return false;
	        	}
	    		if(d.length == 3){
	    			return true;
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	cursor.close();
	    	db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.endTransaction();
            db.close();
        }
        return false;
    }

    public String getIdsVersion() {
        String datos = "";
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM "+DataHelper.TABLE_NAME;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    if(cursor.isLast()){
                        datos += cursor.getString(cursor.getColumnIndex("id")) + "@";
                        datos += cursor.getString(cursor.getColumnIndex("version"));
                    }else {
                        datos += cursor.getString(cursor.getColumnIndex("id")) + "@";
                        datos += cursor.getString(cursor.getColumnIndex("version")) + "/";
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.endTransaction();
            db.close();
        }

        return datos;
    }

    public int actualizarBanner(int idBanner,byte[] bm,byte[] b,String urlMicro,int tipo,String version,String loc) {
        SQLiteDatabase db = null;
        int filasAfectadas = 0;
        try{
            db = this.getWritableDatabase();
            db.beginTransaction();
            if( db != null) {
                ContentValues values = new ContentValues();


                values.put("imgGif", bm);
                values.put("imgSitio", b);
                values.put("urlMicrositio", urlMicro);
                values.put("tipo", tipo);
                values.put("version", version);
                values.put("latLang",loc);


                filasAfectadas = db.update(
                        DataHelper.TABLE_NAME,
                        values,
                        "id = ?",
                        new String[]{String.valueOf(idBanner)}
                );
                db.setTransactionSuccessful();
            }
        }catch (SQLiteException e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
            db.close();
        }
        return filasAfectadas;
    }
    public boolean deleteRegistroFromTableImage(String id) {
        SQLiteDatabase db = null;
        try{
            db =  this.getWritableDatabase();
            db.execSQL("DELETE FROM "+DataHelper.TABLE_NAME+" where id=?;", new String[]{String.valueOf(id)});
            db.close();
            return true;
        }catch(Exception ex){
            db.close();
            ex.printStackTrace();
            return false;
        }
    }

}
