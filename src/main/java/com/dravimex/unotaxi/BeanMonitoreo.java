/*
 * Mutable record of an id, a name, a date kept as text, a LatLng position and an integer status,
 * filled through setters. Only name, position and status have getters, so id and date cannot be
 * read back through this class.
 */
package com.dravimex.unotaxi;

import com.google.android.gms.maps.model.LatLng;

public class BeanMonitoreo {
    private int id;
    private String nombre;
    private String fecha;
    private LatLng locacion;
    private int status;

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public LatLng getLocacion() {
        return locacion;
    }

    public void setLocacion(LatLng locacion) {
        this.locacion = locacion;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
