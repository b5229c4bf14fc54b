/*
 * Immutable contact entry holding a name, a phone number and an image resource id, all fixed at
 * construction and only read afterwards.
 */
package com.dravimex.unotaxi;

public class BeanContactos {
    private String nombre;
    private String telefono;
    private int idImagen;

    public BeanContactos(String nombre, String telefono, int idImagen) {
        this.nombre = nombre;
        this.telefono = telefono;
        this.idImagen = idImagen;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public int getIdImagen() {
        return idImagen;
    }
}
