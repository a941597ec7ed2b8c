/*
 * RecyclerView adapter that inflates one info_row view per item and fills it with the title and
 * desc entries at that position.
 */
package com.nortadex.ramazanimsakiyesi;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class infoAdapter extends RecyclerView.Adapter<infoAdapter.MyViewHolder> {

    private String[] title, desc;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView info_title, info_desc;
        LinearLayout llbg;

        public MyViewHolder(View view) {
            super(view);
            info_title = view.findViewById(R.id.info_title);
            info_desc = view.findViewById(R.id.info_desc);
        }
    }

    public infoAdapter(String[] title, String[] desc) {
        // The arrays are kept as passed and are not copied.
        this.title = title;
        this.desc = desc;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position i shows title[i] and desc[i].
        holder.info_title.setText(title[position]);
        holder.info_desc.setText(desc[position]);
    }

    @Override
    public int getItemCount() {
        // The row count comes from title alone, so desc needs at least as many entries, or
        // onBindViewHolder throws for the extra positions.
        return title.length;
    }
}
