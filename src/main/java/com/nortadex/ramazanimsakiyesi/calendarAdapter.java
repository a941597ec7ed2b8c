/*
 * Binds calendarClass rows to the calendar_list_row layout for a RecyclerView, one row per day
 * with its date, Hijri date and six prayer times. The adapter holds the caller's list rather than
 * a copy, so the owning activity changes that list and calls notifyDataSetChanged. The "onemli"
 * flag of each row picks its background: "1" uses a gold color, "2" uses gray (the calendar screen
 * uses this for today), and any other value uses a bottom border.
 */
package com.nortadex.ramazanimsakiyesi;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class calendarAdapter extends RecyclerView.Adapter<calendarAdapter.MyViewHolder> {

    private List<calendarClass> calendarList;

    /**
     * Looks up the row's views once so each rebind only sets text and background.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tarih, hicri, imsak, gunes, ogle, ikindi, aksam, yatsi;
        LinearLayout llbg;

        public MyViewHolder(View view) {
            super(view);
            tarih = view.findViewById(R.id.calendar_tarih);
            hicri = view.findViewById(R.id.calendar_hicri);
            imsak = view.findViewById(R.id.calendar_imsak);
            gunes = view.findViewById(R.id.calendar_gunes);
            ogle = view.findViewById(R.id.calendar_ogle);
            ikindi = view.findViewById(R.id.calendar_ikindi);
            aksam = view.findViewById(R.id.calendar_aksam);
            yatsi = view.findViewById(R.id.calendar_yatsi);
            llbg = view.findViewById(R.id.calendar_linearbg);
        }
    }


    public calendarAdapter(List<calendarClass> calendarList) {
        this.calendarList = calendarList;
    }

    @Override
    public calendarAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_list_row, parent, false);

        return new calendarAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        calendarClass calendar = calendarList.get(position);
        holder.tarih.setText(calendar.getTarih());
        holder.hicri.setText(calendar.getHicri());
        holder.imsak.setText(calendar.getImsak());
        holder.gunes.setText(calendar.getGunes());
        holder.ogle.setText(calendar.getOgle());
        holder.ikindi.setText(calendar.getIkindi());
        holder.aksam.setText(calendar.getAksam());
        holder.yatsi.setText(calendar.getYatsi());
        // Every branch sets a background because row views are reused, so a view that last showed
        // a colored row would otherwise keep that color.
        if (calendar.getOnemli().equals("1")){
            holder.llbg.setBackgroundColor(Color.parseColor("#C59553"));
        }else if (calendar.getOnemli().equals("2")){
            holder.llbg.setBackgroundColor(Color.parseColor("#D3D3D3"));
        }else {
            // setBackground exists only from API 16, so older versions use the
            // setBackgroundDrawable method that it replaced.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.llbg.setBackgroundDrawable(ContextCompat.getDrawable(holder.tarih.getContext(),R.drawable.border_bottom));
            } else {
                holder.llbg.setBackground(ContextCompat.getDrawable(holder.tarih.getContext(),R.drawable.border_bottom));
            }
            holder.llbg.setBackgroundResource(R.drawable.border_bottom);
        }
    }

    @Override
    public int getItemCount() {
        return calendarList.size();
    }



}
