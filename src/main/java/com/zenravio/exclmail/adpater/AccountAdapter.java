/*
 * Shows the shared App.accountModels list as rows of display name plus count, and highlights one
 * selected row in the accent colour. Tapping a row makes it the selection, rebinds every row so
 * the old highlight clears, and then tells the AccountCallback the position. The selected index is
 * kept only in this adapter and starts at row 0.
 */
package com.zenravio.exclmail.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenravio.exclmail.App;
import com.zenravio.exclmail.DebouncedOnClickListener;
import com.zenravio.exclmail.R;
import com.zenravio.exclmail.interfaces.AccountCallback;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.MyViewHolder> {

    Context context;
    AccountCallback listener;
    /**
     * Index of the highlighted row. It is not reset when accountModels changes, so if the list
     * shrinks below it, no row matches and none is highlighted.
     */
    int selected = 0;

    public AccountAdapter(Context context, AccountCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_account_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Captured at bind time, so the click handler reports the index this row had when it was
        // last bound.
        final int pos = holder.getAdapterPosition();

        holder.name.setTextColor((pos == selected) ? context.getResources().getColor(R.color.colorAccent) : context.getResources().getColor(R.color.header_color));


        holder.name.setText(App.accountModels.get(pos).getDisplayName() + " (" + App.accountModels.get(pos).getCount() + ")");

        holder.parent.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {

                selected = pos;
                // A full refresh is needed here, because both the newly selected row and the
                // previously selected row must repaint their colour.
                notifyDataSetChanged();
                listener.onAccountClicked(pos);
            }
        });

    }

    @Override
    public int getItemCount() {
        return App.accountModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        View parent;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            parent = itemView.findViewById(R.id.parent);

            name = itemView.findViewById(R.id.name);

        }
    }
}
