package com.dravimex.unotaxi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravimex.unotaxi.utilerias.Tools;

import java.lang.ref.WeakReference;

public class DetalleCartelera extends AppCompatActivity {

    private TextView donde, cuando, cuanto, subtitulo, descripcion, masdetalles,titulo;
    ImageView img,imgsound,imgyou;
    BeanCartelera bean =new BeanCartelera();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_cartelera);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        donde = (TextView) findViewById(R. id.txtDonde);
        cuando = (TextView) findViewById(R. id.txtCuando);
        cuanto = (TextView) findViewById(R. id.txtCuanto);
        subtitulo = (TextView) findViewById(R. id.txtSubtituloCartelera);
        descripcion = (TextView) findViewById(R. id.txtDescripcionCartelera);
        masdetalles = (TextView) findViewById(R. id.txtMas);
        titulo = (TextView) findViewById(R. id.txtTituloDetalleCartelera);
        img= (ImageView)findViewById(R.id.imgDetallesCar);
        imgsound= (ImageView)findViewById(R.id.imgSound);
        imgyou= (ImageView)findViewById(R.id.imgYou);

        // The BEAN extra must be present and be a BeanCartelera, because putText reads it straight
        // away.
        bean=(BeanCartelera)getIntent().getSerializableExtra("BEAN");
        putText(bean);

        imgyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The URL is read at tap time from the bean set in onCreate.
                    openBrowser(bean.getC_URLVideo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imgsound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openBrowser(bean.getC_URLSoundCloud());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds an ACTION_VIEW intent from the parsed URI. If no installed app can open it, the
     * ActivityNotFoundException is caught and the Sitio no disponible message is shown. Other
     * failures are only printed.
     */
    private void openBrowser(String dato){
        try {
            Log.e(dato,dato);
            Log.e(dato,dato);
            Log.e(dato,dato);
            Log.e(dato,dato);
            Log.e(dato,dato);
            Log.e(dato,dato);
            Log.e(dato,dato);
            Log.e(dato,dato);
            Log.e(dato,dato);
            Log.e(dato,dato);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(dato));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Tools.imprime("Sitio no disponible", "", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void putText(BeanCartelera b){
        donde.setText(b.getC_Recinto());
        cuando.setText(b.getC_FechaInicio());
        cuanto.setText(b.getC_Costos());
        titulo.setText(b.getC_Titulo());
        masdetalles.setText(b.getC_Tags());
        subtitulo.setText(b.getC_Subtitulo());
        descripcion.setText(b.getC_Descripcion());

        if(b.getC_URLVideo().toLowerCase().startsWith("http://") || b.getC_URLVideo().toLowerCase().startsWith("https://")){
            imgyou.setVisibility(View.VISIBLE);
        }

        if(b.getC_URLSoundCloud().toLowerCase().startsWith("http://") || b.getC_URLSoundCloud().toLowerCase().startsWith("https://")){
            imgsound.setVisibility(View.VISIBLE);
        }

        // The task holds the view only through a WeakReference, so it does not keep the view alive
        // while decoding.
        ImagenDetalle i=new ImagenDetalle(img);
        i.execute(b.getC_ImagenFlyer());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }



    /**
     * Decodes one Base64 image string per execution. The bitmap is applied on the UI thread only
     * if the view still exists and decoding produced an image.
     */
    public class ImagenDetalle extends AsyncTask<String, Void, Bitmap>{
        String r="";
        private final WeakReference<ImageView> imageViewReference;

        public ImagenDetalle(ImageView imageView){
            imageViewReference=new WeakReference<>(imageView);

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            r=params[0];
            Bitmap bitmap=decodeBase64(params[0]);
            // A StrictMode thread policy belongs to one thread, so this one covers the task's
            // worker thread, while the VM policy covers the whole process. Both only log what they
            // detect.
            if(version()){
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()   // or .detectAll() for all detectable problems
                        .penaltyLog()
                        .build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .detectLeakedClosableObjects()
                        .penaltyLog()
                        .build());
            }
            return bitmap;
        }

        /**
         * True on API levels above HONEYCOMB, that is 12 and later.
         */
        private boolean version(){
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            return currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB;
        }

        @Override
        protected void onPostExecute(Bitmap resultado){
            if(img!=null){

            }
            // BitmapFactory.decodeByteArray returns null when the bytes are not an image, and the
            // view then keeps what it already shows.
            if(imageViewReference != null && resultado != null){
                final ImageView imageView=imageViewReference.get();
                if(imageView != null){
                    imageView.setImageBitmap(resultado);
                }
            }
        }

        public Bitmap decodeBase64(String input) {
            byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        }
    } //Fin class image.
}
