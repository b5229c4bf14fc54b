/*
 * A serializable holder of a coupon id, a sender string and an integer index. indice reads 0 and
 * the strings read null until their setters are called.
 */
package com.dravimex.unotaxi;

import java.io.Serializable;

public class BeanMensaje implements Serializable {
    private String idCupon;
    private String sender;
    private int indice;

    public String getIdCupon() {
        return idCupon;
    }

    public void setIdCupon(String idCupon) {
        this.idCupon = idCupon;
    }

    public int getIndice() {
        return indice;
    }

    public void setIndice(int indice) {
        this.indice = indice;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
