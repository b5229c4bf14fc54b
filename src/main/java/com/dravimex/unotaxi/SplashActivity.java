/*
 * Shows the splash layout for 1500 ms, then opens MapaUsuario_V2 and finishes, so Back does not
 * return to the splash.
 */
package com.dravimex.unotaxi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    private static final long DURACION_SPLASH = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The Handler binds to the main thread's looper because onCreate runs there, so the
        // Runnable runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.setClass(SplashActivity.this, MapaUsuario_V2.class);
                startActivity(i);
                finish();
            }
        }, DURACION_SPLASH);
    }
}
