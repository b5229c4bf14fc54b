package com.dravimex.unotaxi;

import android.os.StrictMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * En las pruebas todas las pantallas corren en una sola JVM: una fuga que StrictMode detecta al recolectar
 * basura se registra en el log en vez de terminar la JVM entera (penaltyDeath).
 */
@Implements(StrictMode.VmPolicy.Builder.class)
public class SombraPoliticaVm {

    @RealObject
    private StrictMode.VmPolicy.Builder real;

    @Implementation
    protected StrictMode.VmPolicy.Builder penaltyDeath() {
        return real.penaltyLog();
    }
}
