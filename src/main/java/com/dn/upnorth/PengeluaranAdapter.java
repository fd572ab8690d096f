/*
 * Binds a list of Pengeluaran items to striped RecyclerView rows from the pengeluaran_item layout,
 * showing each item's time as a day/month/year date and its title. The adapter keeps the reference
 * to the list it was given, so whoever owns that list must call the notify methods after changing
 * it.
 */
package com.dn.upnorth;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class PengeluaranAdapter extends RecyclerView.Adapter<PengeluaranAdapter.ViewHolder>{
    Context context;
    ArrayList<Pengeluaran> p;

    public PengeluaranAdapter(Context context, ArrayList<Pengeluaran> p){
        this.context = context;
        this.p = p;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.pengeluaran_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        Pengeluaran pengeluaran = p.get(position);

        Calendar c = Calendar.getInstance();
        // getTime() is taken as epoch milliseconds and shown in the device's default time zone.
        c.setTimeInMillis(pengeluaran.getTime());
        // Calendar.MONTH counts from 0, hence the +1: a January timestamp gives month 0 and prints
        // as 1; day and month are not zero-padded.
        vh.date.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        vh.ket.setText(pengeluaran.getTitle());
        // Even positions 0, 2, 4… get the light grey background and odd ones none, so rows are
        // striped even when a row view is reused.
        if (position % 2 == 0) {
            vh.container01.setBackgroundColor(0xffecf0f1);
        } else {
            vh.container01.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return p.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView date, ket;
        public LinearLayout container01;

        /**
         * Looks the three views up once per holder, so binding only sets their contents.
         */
        public ViewHolder(View v){
            super(v);

            container01 = v.findViewById(R.id.container01);
            date = v.findViewById(R.id.date);
            ket = v.findViewById(R.id.ket);

        }
    }
}
