/*
 * Binds BeanContactos items to rows showing a name, a phone and an image, and filters them by name
 * prefix for an autocomplete. Two references start on the same list: lstContactosFrst keeps the
 * full set, and contactosList is what getCount, getItem and getView read. FiltroContactos builds a
 * new list from the full set on the filter's worker thread, and publishResults swaps that list
 * into contactosList. resetData points contactosList back at the full set.
 */
package com.dravimex.unotaxi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class AdaptadorContactos extends ArrayAdapter<BeanContactos> implements Filterable {

    private List<BeanContactos> contactosList;
    private List<BeanContactos> lstContactosFrst;
    private Context context;
    private Filter filtro;


    public AdaptadorContactos(List<BeanContactos> contactos, Context ctx) {
        super(ctx, R.layout.entrada, contactos);
        this.contactosList = contactos;
        this.context = ctx;
        this.lstContactosFrst = contactos;
    }

    public int getCount() {
        return contactosList.size();
    }

    public BeanContactos getItem(int position) {
        return contactosList.get(position);
    }

    public long getItemId(int position) {
        // The id is the bean's hashCode, so two beans with equal hash codes share an id.
        return contactosList.get(position).hashCode();
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // The fresh holder is used only for a newly inflated row. A recycled row replaces it with
        // the holder stored in its tag, which skips repeated findViewById calls.
        ContactosHolder holder = new ContactosHolder();

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.entrada, null);
            TextView tv = (TextView) v.findViewById(R.id.nombre);
            TextView distView = (TextView) v.findViewById(R.id.telefono);
            ImageView img = (ImageView) v.findViewById(R.id.imageView_imagen);

            holder.txtNombre = tv;
            holder.txtTelefono = distView;
            holder.img = img;
            v.setTag(holder);
        } else {
            holder = (ContactosHolder) v.getTag();
        }
        BeanContactos p = contactosList.get(position);

        holder.txtNombre.setText(p.getNombre());
        holder.txtTelefono.setText(p.getTelefono());
        holder.img.setImageResource(p.getIdImagen());

        return v;
    }

    private static class ContactosHolder {
        public ImageView img;
        public TextView txtNombre;
        public TextView txtTelefono;
    }

    public void resetData() {
        contactosList = lstContactosFrst;
    }

    /* filtro para el autocomplete */
    @Override
    public Filter getFilter() {
        // Created once on the first request and returned on every later call.
        if (filtro == null)
            filtro = new FiltroContactos();

        return filtro;
    }


    private class FiltroContactos extends Filter {

        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults respuesta = new FilterResults();
            // Null or empty text restores the full list rather than giving an empty one.
            if (constraint == null || constraint.length() == 0) {
                respuesta.values = lstContactosFrst;
                respuesta.count = lstContactosFrst.size();
            } else {
                // We perform filtering operation
                List<BeanContactos> contactosFiltrados = new ArrayList<>();

                for (BeanContactos p : lstContactosFrst) {
                    // Case-insensitive prefix match: the text an matches Ana and ANDRES but not
                    // Juana. Filtering always starts from the full set, so deleting characters
                    // widens the results again.
                    if (p.getNombre().toUpperCase().startsWith(constraint.toString().toUpperCase()))
                        contactosFiltrados.add(p);
                }

                respuesta.values = contactosFiltrados;
                respuesta.count = contactosFiltrados.size();
            }
            return respuesta;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the list the adapter reads. The full set in lstContactosFrst is never
            // modified.
            contactosList = (List<BeanContactos>) results.values;
            // With no matches, the view is told the data is invalid rather than changed.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
