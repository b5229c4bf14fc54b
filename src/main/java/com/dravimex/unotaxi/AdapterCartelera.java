/*
 * Lists BeanCartelera entries as rows showing a title, a start date and a flyer image decoded from
 * Base64 text. getView reuses rows through a holder stored in the tag, and it falls back to a
 * bundled icon when the decoded bytes do not form an image.
 */
package com.dravimex.unotaxi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterCartelera extends ArrayAdapter<BeanCartelera> {
    private ArrayList<BeanCartelera> carteleraList;
    private Context context;

    public AdapterCartelera(ArrayList<BeanCartelera> contactos, Context ctx) {
        super(ctx, R.layout.entrada, contactos);
        this.carteleraList = contactos;
        this.context = ctx;
    }

    public int getCount() {
        return carteleraList.size();
    }

    public BeanCartelera getItem(int position) {
        return carteleraList.get(position);
    }

    public long getItemId(int position) {
        // The id comes from the bean's hashCode, so the list has no stable key of its own.
        return carteleraList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Kept only for a newly inflated row; recycled rows use the holder stored in their tag.
        ContactosHolder holder = new ContactosHolder();

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.lista_cultura, null);
            TextView tv = (TextView) v.findViewById(R.id.txtLista_cultura);
            TextView distView = (TextView) v.findViewById(R.id.txtLista_cultura_debajo);
            ImageView img = (ImageView) v.findViewById(R.id.img_lista_cultura);

            holder.txtNombre = tv;
            holder.txtFecha = distView;
            holder.img = img;
            v.setTag(holder);
        } else {
            holder = (ContactosHolder) v.getTag();
        }

        BeanCartelera p = carteleraList.get(position);
        holder.txtNombre.setText(p.getC_Titulo());
        holder.txtFecha.setText(p.getC_FechaInicio());
        // BitmapFactory returns null for bytes it cannot read as an image, which sends the row to
        // the placeholder below.
        Bitmap bitmap = decodeBase64(p.getC_ImagenFlyer());
        if (bitmap != null)
            holder.img.setImageBitmap(bitmap);
        else
            holder.img.setImageResource(R.mipmap.ic_cin_imagen);
        return v;
    }

    private static class ContactosHolder {
        public ImageView img;
        public TextView txtNombre;
        public TextView txtFecha;
    }

    /**
     * Decodes the text to bytes and then the bytes to a bitmap. Base64.decode throws
     * IllegalArgumentException on malformed text instead of returning null.
     */
    public Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
