/*
 * A serializable holder of twelve text fields describing one listing entry, read and written
 * through plain getters and setters with no checks. AdapterCartelera reads the title, the start
 * date and the flyer. It shows the start date as stored, with no parsing, and it decodes the flyer
 * from Base64.
 */
package com.dravimex.unotaxi;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances be placed in Intent extras or a Bundle as a whole.
 */
public class BeanCartelera implements Serializable {

    private String C_RazonSocial;
    private String C_Seccion;
    private String C_Titulo;
    private String C_Subtitulo;
    private String C_Costos;
    private String C_Recinto;
    private String C_Descripcion;
    private String C_Tags;
    /**
     * Stored as plain text; nothing here checks that it is a valid address.
     */
    private String C_URLVideo;
    private String C_URLSoundCloud;
    /**
     * Base64 text, which AdapterCartelera.decodeBase64 turns into a bitmap.
     */
    private String C_ImagenFlyer;
    /**
     * Kept as text and displayed unchanged under the title.
     */
    private String C_FechaInicio;


    public String getC_RazonSocial() {
        return C_RazonSocial;
    }

    public void setC_RazonSocial(String c_RazonSocial) {
        C_RazonSocial = c_RazonSocial;
    }

    public String getC_Seccion() {
        return C_Seccion;
    }

    public void setC_Seccion(String c_Seccion) {
        C_Seccion = c_Seccion;
    }

    public String getC_Titulo() {
        return C_Titulo;
    }

    public void setC_Titulo(String c_Titulo) {
        C_Titulo = c_Titulo;
    }

    public String getC_Subtitulo() {
        return C_Subtitulo;
    }

    public void setC_Subtitulo(String c_Subtitulo) {
        C_Subtitulo = c_Subtitulo;
    }

    public String getC_Costos() {
        return C_Costos;
    }

    public void setC_Costos(String c_Costos) {
        C_Costos = c_Costos;
    }

    public String getC_Recinto() {
        return C_Recinto;
    }

    public void setC_Recinto(String c_Recinto) {
        C_Recinto = c_Recinto;
    }

    public String getC_Descripcion() {
        return C_Descripcion;
    }

    public void setC_Descripcion(String c_Descripcion) {
        C_Descripcion = c_Descripcion;
    }

    public String getC_Tags() {
        return C_Tags;
    }

    public void setC_Tags(String c_Tags) {
        C_Tags = c_Tags;
    }

    public String getC_URLVideo() {
        return C_URLVideo;
    }

    public void setC_URLVideo(String c_URLVideo) {
        C_URLVideo = c_URLVideo;
    }

    public String getC_URLSoundCloud() {
        return C_URLSoundCloud;
    }

    public void setC_URLSoundCloud(String c_URLSoundCloud) {
        C_URLSoundCloud = c_URLSoundCloud;
    }

    public String getC_ImagenFlyer() {
        return C_ImagenFlyer;
    }

    public void setC_ImagenFlyer(String c_ImagenFlyer) {
        C_ImagenFlyer = c_ImagenFlyer;
    }

    public String getC_FechaInicio() {
        return C_FechaInicio;
    }

    public void setC_FechaInicio(String c_FechaInicio) {
        C_FechaInicio = c_FechaInicio;
    }
}
