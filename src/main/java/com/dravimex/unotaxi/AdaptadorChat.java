/*
 * Renders a list of ChatMessage items as chat bubbles and reuses the row views the list recycles.
 * The layout id given to the constructor is both the ArrayAdapter resource and the one inflated
 * here, so it must contain both txtBurbuja and contenedorBurbuja.
 */
package com.dravimex.unotaxi;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdaptadorChat extends ArrayAdapter<ChatMessage> {

    private int layout;

    public AdaptadorChat(Context context, int layout) {
        super(context, layout);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflate only when no recycled view is offered; attachToRoot false lets the list add the
        // row itself while parent still supplies layout params.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layout, parent, false);
        }
        ChatMessage mensaje = getItem(position);
        TextView burbuja = (TextView) v.findViewById(R.id.txtBurbuja);
        burbuja.setText(mensaje.message);
        LinearLayout contenedor = (LinearLayout) v.findViewById(R.id.contenedorBurbuja);
        // Messages with left set sit at the start edge and all others at the end, so one row
        // layout serves both sides.
        contenedor.setGravity(mensaje.left ? Gravity.START : Gravity.END);
        return v;
    }
}
