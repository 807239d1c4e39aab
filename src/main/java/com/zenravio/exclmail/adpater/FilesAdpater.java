/*
 * Lists file paths as rows showing the file name, the last-modified time and a coloured type icon
 * chosen from the extension. Row taps and menu-button taps go to an OnItemClick listener together
 * with the path. The menu callback also receives the index given to the constructor and the row's
 * current adapter position.
 */
package com.zenravio.exclmail.adpater;

import android.content.Context;
import android.graphics.Color;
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
import com.zenravio.exclmail.interfaces.OnItemClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FilesAdpater extends RecyclerView.Adapter<FilesAdpater.MyViewHolder> {


    private ArrayList<String> modelArrayList;
    private OnItemClick clickListener;
    Context context;
    /**
     * Handed unchanged to onMenuItemClick.
     */
    int index;
    Calendar calendar;

    public FilesAdpater(Context context, ArrayList<String> modelArrayList, OnItemClick clickListener, int index) {
        this.modelArrayList = modelArrayList;
        this.context = context;
        this.clickListener = clickListener;
        this.index = index;
        calendar = Calendar.getInstance();


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View listItem = layoutInflater.inflate(R.layout.single_my_creation, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        String path = modelArrayList.get(position);

        // The name is everything after the last slash; a path with no slash gives the whole path,
        // because lastIndexOf returns -1.
        String name = path.substring(path.lastIndexOf("/") + 1);
        // Starts at the last dot and includes it, so /a/report.pdf gives .pdf. Each path must
        // contain a dot, since substring(-1) throws.
        String extension =  path.substring(path.lastIndexOf("."));
        File file = new File(path);
        // File.lastModified returns 0 for a missing file, so such a row shows time zero.
        long timestamp = file.lastModified();
        Date date = new Date(timestamp);
        // android.icu's SimpleDateFormat needs API level 24 or higher. The pattern gives day,
        // short month and year, then 12-hour time with AM/PM.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy | hh:mm a");
        String time = sdf.format(date);

        holder.file_date.setText("" + time);





        // Checks run in order and use contains, so .xlsx matches xls and .docx matches doc. An
        // extension matching none of them leaves whatever icon a recycled holder showed before.
        if(extension.contains("pdf")){
            holder.imgIcon.setBackgroundColor(Color.parseColor("#E1574C"));
            holder.imgIcon1.setImageResource(R.drawable.ic_pdf);

        }else  if(extension.contains("xls")){
            holder.imgIcon.setBackgroundColor(Color.parseColor("#23A565"));
            holder.imgIcon1.setImageResource(R.drawable.ic_excel);
        }
        else  if(extension.contains("txt")){
            holder.imgIcon.setBackgroundColor(Color.parseColor("#776EFF"));
            holder.imgIcon1.setImageResource(R.drawable.ic_text);
        }
        else  if(extension.contains("vcf")){
            holder.imgIcon.setBackgroundColor(Color.parseColor("#82619A"));
            holder.imgIcon1.setImageResource(R.drawable.ic_vcf);
        }
        else  if(extension.contains("doc")){
            holder.imgIcon.setBackgroundColor(Color.parseColor("#2196f3"));
            holder.imgIcon1.setImageResource(R.drawable.ic_word);
        }

        holder.file_path.setText("" + name);
        try {
            // Glide then loads the file itself into the coloured view, so image files can show
            // their own picture; any exception thrown while starting the load is ignored.
            Glide.with(context).load(Uri.fromFile(new File(path))).into(holder.imgIcon);
        } catch (Exception e) {
        }
        // Row taps use the bind-time position, while the menu tap below reads getAdapterPosition
        // for its last argument.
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
                    clickListener.onMenuItemClick(v, modelArrayList.get(position), index,holder.getAdapterPosition());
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
         * Field initializers run after super(view) has set itemView, so these lookups find views
         * in the inflated row.
         */
        ImageView imgIcon = itemView.findViewById(R.id.imgIcon);
        ImageView imgIcon1 = itemView.findViewById(R.id.imgIcon1);
        TextView file_path = itemView.findViewById(R.id.file_path);
        LinearLayout main_layout = itemView.findViewById(R.id.main_layout);
        LinearLayout menu_item = itemView.findViewById(R.id.menu_item);
        TextView file_date = itemView.findViewById(R.id.file_date);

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
     * Replaces the constructor's listener. The handlers read the field at click time, so the
     * change also applies to rows already bound.
     */
    public void setClickListener(OnItemClick itemClickListener) {
        this.clickListener = itemClickListener;

    }
}
