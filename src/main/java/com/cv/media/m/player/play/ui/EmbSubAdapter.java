package com.cv.media.m.player.play.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adapter do Spinner de legendas embutidas: texto branco, centralizado e
 * grande, legivel sobre o video.
 */
public class EmbSubAdapter extends ArrayAdapter {

    public EmbSubAdapter(Context ctx, String[] itens) {
        super(ctx, android.R.layout.simple_spinner_item, itens);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);
        estiliza(v);
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        estiliza(v);
        return v;
    }

    /**
     * Views that are not a TextView are returned unstyled.
     */
    private static void estiliza(View v) {
        if (!(v instanceof TextView)) return;
        TextView tv = (TextView) v;
        tv.setTextColor(Color.WHITE);
        // The size is in sp, so it follows the user's font scale.
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
    }
}
