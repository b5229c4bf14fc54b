/*
 * Plain record pairing an integer id with a rubro string, set and read through its accessors.
 */
package com.dravimex.unotaxi;

public class BeanMotivosCancelacion {
    private int id;
    private String rubro;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRubro() {
        return rubro;
    }

    public void setRubro(String rubro) {
        this.rubro = rubro;
    }
}
