/*
 * Lists phone contacts grouped under section header rows, lets the user tick contacts for
 * multi-selection and filter them by name, and supplies the data a StickHeaderItemDecoration needs
 * to pin the current section title. Two lists are kept. contacts is the shown list, the caller's
 * own list, which filter edits in place; allContacts is a private copy of the full set and is the
 * source every filter reads from. Ticking a row flips the Contact's own checked flag, reports the
 * change to ContactInterface and adjusts a running count. When the caller swaps in a new list,
 * updateData keeps the filter source in step.
 */
package com.zenravio.exclmail.adpater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenravio.exclmail.DebouncedOnClickListener;
import com.zenravio.exclmail.R;
import com.zenravio.exclmail.StickHeaderItemDecoration;
import com.zenravio.exclmail.interfaces.ContactInterface;

import jagerfield.mobilecontactslibrary.Contact.Contact;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * View types from getItemViewType: section rows get SECTION_VIEW and all other rows get
     * CONTENT_VIEW.
     */
    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;
    Context context;
    ArrayList<Contact> contacts;
    /**
     * Unfiltered copy, filled in the constructor and in updateData; filter always searches this
     * list rather than the shown one, so widening a query after narrowing it brings rows back.
     */
    ArrayList<Contact> allContacts = new ArrayList<>();
    private ContactInterface listener;
    /**
     * True while a non-empty query is applied; only filter sets it.
     */
    public boolean searched;
    Typeface typeface;
    ColorGenerator generator;
    /**
     * Count of ticked contacts; row clicks raise and lower it, and only setMultiSelect(false)
     * resets it to 0.
     */
    int numberSelected = 0;

    @Override
    public int getItemViewType(int position) {
        // Section rows are Contact objects flagged as sections, so headers and contacts share one
        // list and one index space.
        if (contacts.get(position).isSection())
            return SECTION_VIEW;
        else
            return CONTENT_VIEW;
    }

    public ContactAdapter(Context context, ArrayList<Contact> contacts, ContactInterface listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
        // Both lists hold the same Contact objects, so a checked flag set through one list is seen
        // through the other.
        allContacts.addAll(contacts);
        typeface = ResourcesCompat.getFont(context, R.font.font);
        Log.e("contactsSize", contacts.size() + "");
        generator = ColorGenerator.MATERIAL;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == SECTION_VIEW) {

            return new SectionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_header_title, parent, false));
        }
        return new ContentViewHolder(LayoutInflater.from(context).inflate(R.layout.single_contact_item, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Captured at bind time and used by both click handlers below.
        final int pos = holder.getAdapterPosition();
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).title.setText(contacts.get(pos).getHeader().toUpperCase());
        } else if (holder instanceof ContentViewHolder) {
            // Glide loads the contact photo cropped to a circle; if loading fails, the letter
            // avatar from getDrawable is shown instead.
            Glide.with(context).load(contacts.get(pos).getPhotoUri())
                    .apply(RequestOptions.circleCropTransform()).error(getDrawable(contacts.get(pos).getId(), contacts.get(pos).getDisplaydName()))
                    .into(((ContentViewHolder) holder).imageView);

            if (!TextUtils.isEmpty(contacts.get(pos).getDisplaydName())) {

                ((ContentViewHolder) holder).name.setText(contacts.get(pos).getDisplaydName());

            } else {

                ((ContentViewHolder) holder).name.setText("No Name");

            }

            // Only the first number is shown, and a contact with no numbers shows a placeholder.
            if (contacts.get(pos).getNumbers().size() == 0) {

                ((ContentViewHolder) holder).number.setText("No number");

            } else {
                ((ContentViewHolder) holder).number.setText(contacts.get(pos).getNumbers().get(0).elementValue());

            }

            if (contacts.get(pos).isChecked()) {
                ((ContentViewHolder) holder).selected.setImageResource(R.drawable.checked_box);
            } else {
                ((ContentViewHolder) holder).selected.setImageResource(R.drawable.round);
            }
            ((ContentViewHolder) holder).parent.setOnClickListener(new DebouncedOnClickListener() {
                @Override
                public void onClicked(View v) {
                    // Flips the flag on the Contact itself, then reports the new state so the
                    // listener's selection and numberSelected move together.
                    contacts.get(pos).setChecked(!contacts.get(pos).isChecked());

                    if (contacts.get(pos).isChecked()) {
                        listener.OnAddMultiSelect(contacts.get(pos));
                        numberSelected+=1;
                    } else {
                        listener.OnRemoveMultiSelect(contacts.get(pos));
                        numberSelected-=1;
                    }
                    // Rebinds just this row so its check icon swaps.
                    notifyItemChanged(pos);
                }
            });


            ((ContentViewHolder) holder).info.setOnClickListener(new DebouncedOnClickListener() {
                @Override
                public void onClicked(View v) {
                    listener.onItemClicked(pos, contacts.get(pos));
                }
            });

        }
    }

    /**
     * Builds a round letter avatar whose colour comes from ColorGenerator keyed on the contact id,
     * so a contact keeps the same colour across binds. A name containing at least one ASCII letter
     * shows its first character upper-cased, so "anna" gives A. Any other name, such as "123", or
     * null, shows #.
     */
    private Drawable getDrawable(String id, String username) {
        if (username != null && username.matches(".*[a-zA-Z]+.*")) {
            String letter;
            if (username.isEmpty()) {
                letter = "N";
            } else {
                letter = username.substring(0, 1);
            }
            return TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(typeface).fontSize(35).bold().toUpperCase().endConfig().buildRound(letter, generator.getColor(id)).getCurrent();
        } else {
            String letter = "#";
            return TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(typeface).fontSize(35).bold().toUpperCase().endConfig().buildRound(letter, generator.getColor(id)).getCurrent();
        }

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    /**
     * Rebuilds the shown list from allContacts. Null or empty text restores every contact;
     * otherwise it keeps contacts whose display name contains the text regardless of case, so "an"
     * matches both "Anna" and "Brian". A contact with a null display name never matches.
     */
    public void filter(String text) {
        ArrayList<Contact> matchingContacts = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            searched = true;
            for (int i = 0; i < allContacts.size(); i++) {
                // The name passes if either the lower-cased or the upper-cased comparison finds
                // the text.
                if (allContacts.get(i).getDisplaydName() != null && (allContacts.get(i).getDisplaydName().toLowerCase().contains(text.toLowerCase()) || allContacts.get(i).getDisplaydName().toUpperCase().contains(text.toUpperCase()))) {
                    matchingContacts.add(allContacts.get(i));
                }
            }
        } else {
            searched = false;
            matchingContacts.addAll(allContacts);
        }

        // Edits the shown list in place; it is the same list the constructor or updateData
        // received, so the caller sees the filtered contents.
        contacts.clear();
        contacts.addAll(matchingContacts);
        // Tells the listener whether anything matched before the views are refreshed.
        if (matchingContacts.isEmpty())
            listener.OnNoResultFound();
        else
            listener.OnResultFound();
        notifyDataSetChanged();
        matchingContacts.clear();

    }

    /**
     * Sets every shown contact's checked flag to show. Only the shown list is touched, so contacts
     * hidden by a filter keep their state; passing false also zeroes numberSelected, while passing
     * true leaves the count unchanged.
     */
    public void setMultiSelect(boolean show) {
        for (int i = 0; i < contacts.size(); i++) {
            contacts.get(i).setChecked(show);
        }
        if(!show)
        numberSelected = 0;
        notifyDataSetChanged();
    }

    /**
     * Makes the given list the shown list and copies it into allContacts; unlike filter, it calls
     * no notify method.
     */
    public void updateData(ArrayList<Contact> contacts) {
        allContacts.clear();
        this.contacts = contacts;
        allContacts.addAll(contacts);
    }

    /**
     * Walks upward from itemPosition to the nearest section row. With a header at 0 and contacts
     * at 1 and 2, item 2 gives 0. If no header lies above, the loop stops at -1 without testing
     * it, and -1 is returned.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        int headerPosition = itemPosition;
        do {
            if (this.isHeader(headerPosition)) {
                break;
            }
            headerPosition--;
        } while (headerPosition >= 0);

        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        TextView title = header.findViewById(R.id.title);
        // -1 means no section precedes the item, so the pinned header is blanked instead of
        // filled.
        if (headerPosition != -1) {
            title.setText(contacts.get(headerPosition).getHeader().toUpperCase());
            header.setVisibility(View.VISIBLE);
            title.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.header_background, null));
        } else {
            title.setText("");
            title.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return contacts.get(itemPosition).isSection();
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.item_header_title;
    }


    private class ContentViewHolder extends RecyclerView.ViewHolder {
        View parent;
        ImageView imageView, selected, info;
        TextView name, number;

        public ContentViewHolder(View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.parent);
            imageView = itemView.findViewById(R.id.imageView);
            selected = itemView.findViewById(R.id.selected);
            name = itemView.findViewById(R.id.name);
            number = itemView.findViewById(R.id.number);
            info = itemView.findViewById(R.id.info);

        }
    }

    private  class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public SectionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);

        }
    }
}
