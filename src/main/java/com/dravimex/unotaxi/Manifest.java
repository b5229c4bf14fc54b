/*
 * Constants naming the app's own permissions, nested like the platform's Manifest.permission
 * class.
 */
package com.dravimex.unotaxi;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dravimex.unotaxi.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dravimex.unotaxi.permission.MAPS_RECEIVE";
    }
}
