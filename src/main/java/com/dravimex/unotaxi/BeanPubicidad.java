/*
 * Mutable record filled only through setters: an id, an image held both as a Bitmap and as a
 * String, a microsite URL, lat and lang strings, a name, a description, an integer tipo and a
 * version string. It has no getters, so nothing set here can be read back through this class.
 */
package com.dravimex.unotaxi;

import android.graphics.Bitmap;

public class BeanPubicidad {
    private int id;
    private Bitmap img;
    private String img2Str;
    private String urlMicrositio;
    private String lat;
    private String lang;
    private String nombre;
    private String descripcion;
    private int tipo;
    private String version;

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }

    public void setImg2Str(String img2Str) {
        this.img2Str = img2Str;
    }

    public void setUrlMicrositio(String urlMicrositio) {
        this.urlMicrositio = urlMicrositio;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
