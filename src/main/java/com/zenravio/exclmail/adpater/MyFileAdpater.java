/*
 * Binds each path to a row with its file name, modification time and a Glide-loaded preview. Taps
 * are forwarded to an ItemClick listener that is attached through setClickListener; until then,
 * taps do nothing.
 */
package com.zenravio.exclmail.adpater;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenravio.exclmail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists file paths with their modification time; `showMenu` decides whether each row shows its menu
 * button.
 */
public class MyFileAdpater extends RecyclerView.Adapter<MyFileAdpater.MyViewHolder> {


    private ArrayList<String> modelArrayList;
    private ItemClick clickListener;
    Context context;
    boolean showMenu;

    public MyFileAdpater(Context context, ArrayList<String> modelArrayList, boolean showMenu) {
        this.modelArrayList = modelArrayList;
        this.context = context;
        this.showMenu = showMenu;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View listItem = layoutInflater.inflate(R.layout.excel_file_layout, parent, false);
        MyViewHolder viewHolder = new MyFileAdpater.MyViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        String path = modelArrayList.get(position);

        // The name is everything after the last slash; a path with no slash gives the whole path.
        String name = path.substring(path.lastIndexOf("/") + 1);

        Log.d("onBindViewHolder_file", "onBindViewHolder: "+path);

        File file = new File(path);
        // Returns 0 for a missing file, so such a row shows time zero.
        long timestamp = file.lastModified();
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy | hh:mm a");

        String time = sdf.format(date);

        holder.file_date.setText("" + time);

        // Set explicitly on every bind, so the layout's default visibility never decides whether
        // the menu button shows.
        if (showMenu) {
            holder.menu_item.setVisibility(View.VISIBLE);
        } else {
            holder.menu_item.setVisibility(View.GONE);
        }



        holder.file_path.setText("" + name);
        try {
            // Loads the file itself as a preview; any exception thrown while starting the load is
            // ignored.
            Glide.with(context).load(Uri.fromFile(new File(path))).into(holder.imgIcon);
        } catch (Exception e) {
        }
        // position is the index at bind time, so the tap reports the path that was at that index
        // when the row was bound.
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("file_name", "onBindViewHolder-----: " + modelArrayList.get(position));
                if (clickListener != null) {
                    clickListener.onItemClick(v, modelArrayList.get(position));
                }
        }
        });
        holder.menu_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // ItemClick takes the index first, unlike OnItemClick, whose onMenuItemClick
                    // takes the view first.
                    clickListener.onMenuItemClick(position,v, modelArrayList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.e("kakkwkwkwkwk", "getItemCount: " + modelArrayList.size());
        return modelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Initializers run after super(view) sets itemView, so these lookups search the inflated
         * row.
         */
        ImageView imgIcon = itemView.findViewById(R.id.imgIcon);
        TextView file_path = itemView.findViewById(R.id.file_path);
        TextView file_date = itemView.findViewById(R.id.file_date);
        LinearLayout menu_item = itemView.findViewById(R.id.menu_item);
        View main_layout = itemView.findViewById(R.id.main_layout);

        public MyViewHolder(View view) {
            super(view);

        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onItemClick(view, modelArrayList.get(getAdapterPosition()));
            }
        }
    }

    /**
     * The handlers read this field at click time, so setting it after binding still takes effect.
     */
    public void setClickListener(ItemClick itemClickListener) {
        this.clickListener = itemClickListener;

    }
}
