package com.dravimex.unotaxi;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {

    /**
     * validar que todos los permisos sean concedidos
     * @param grantResults
     * @return true si todos los permisos fueron otorgados (PackageManager.PERMISSION_GRANTED) false si alguno fue denegado o no hay resultados
     */
    public static boolean  verifyPermissions(int[] grantResults){
        // An empty array is what Android returns when the permission request is interrupted, so it
        // counts as denied.
        if(grantResults.length < 1 ){
            return false;
        }
        for(int result : grantResults){
            if(result != PackageManager.PERMISSION_GRANTED){
                return  false;
            }
        }
        return true;
    }
}
