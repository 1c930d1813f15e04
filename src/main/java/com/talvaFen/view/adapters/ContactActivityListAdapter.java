/*
 * Shows contacts as Recent models in an alphabetic list, with a letter header above the first row
 * of each initial, and filters them by name prefix. StoredData holds the full list and
 * filteredList the visible one; both start as the same list. getView and getCount read
 * filteredList, and CustomFilter replaces it with a filtered copy of StoredData, then notifies the
 * adapter. Headers compare each row only with the row before it, so they are correct only when the
 * list is sorted by name.
 */
package com.talvaFen.view.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talvaFen.R;
import com.talvaFen.models.Recent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContactActivityListAdapter extends ArrayAdapter<ContactActivityListAdapter.ViewHolder> implements Filterable {

    private List<Recent> StoredData;
    public List<Recent> filteredList;
    public Context context;

    /**
     * The superclass gets no items; getCount and getView are overridden to read filteredList
     * instead.
     */
    public ContactActivityListAdapter(@NonNull Context context, @LayoutRes int resource, List<Recent> data) {
        super(context, resource);
        this.context = context;
        this.StoredData = data;
        // Both fields point to the same list until the first filter result replaces filteredList.
        this.filteredList = data;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Recent contact = filteredList.get(position);
        ViewHolder viewHolder;

        // A new row gets its holder stored as the view tag; a recycled row reads the holder back,
        // so ButterKnife binding runs once per inflated view.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_contact_activity, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(contact.getContactName());
        viewHolder.number.setText(contact.getContactNumber());
        if (!TextUtils.isEmpty(contact.getPhotoUri())) {
            // Picasso loads asynchronously into the ImageView, replacing any earlier request on
            // that view.
            Picasso.with(viewHolder.image.getContext())
                    .load(contact.getPhotoUri())
                    .into(viewHolder.image);
        } else {
            // A recycled row may still be loading the photo of the contact it showed before.
            Picasso.with(viewHolder.image.getContext()).cancelRequest(viewHolder.image);
            viewHolder.image.setImageResource(R.drawable.ic_empty_image);
        }

        // Requires a non-empty contact name, since charAt(0) is taken without a check.
        char CH = contact.getContactName().toUpperCase().charAt(0);

        // Show the letter header only on the first row of each initial
        if (position == 0) {
            viewHolder.header.setVisibility(View.VISIBLE);
            setSection(viewHolder.header, String.valueOf(CH));
        } else {
            // Example: "Alex" after "Anna" shares the initial A, so the header is hidden; "Ben"
            // after "Alex" shows header "B".
            char ch = filteredList.get(position - 1).getContactName().toUpperCase().charAt(0);
            if (CH != ch) {
                viewHolder.header.setVisibility(View.VISIBLE);
                setSection(viewHolder.header, String.valueOf(CH));
            } else viewHolder.header.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        // Each call creates a fresh filter bound to this adapter.
        return new CustomFilter(this);
    }

    public class CustomFilter extends Filter {
        private ContactActivityListAdapter mAdapter;

        private CustomFilter(ContactActivityListAdapter mAdapter) {
            super();
            this.mAdapter = mAdapter;
        }

        /**
         * Runs on a worker thread, so it fills a list of its own; publishResults hands it to the
         * rows on the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Recent> filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // An empty constraint restores a copy of every stored contact.
            if (constraint.length() == 0) {
                filteredList.addAll(StoredData);
            } else {
                // The match is a case-insensitive prefix match on the trimmed text: "  al" becomes
                // "al" and matches both "Alex" and "ALAN".
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final Recent mWords : StoredData) {
                    if (mWords.getContactName().toLowerCase().startsWith(filterPattern)) {
                        filteredList.add(mWords);
                    }
                }
            }

            System.out.println("Count Number " + filteredList.size());
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            System.out.println("Count Number 2 " + ((List<Recent>) results.values).size());
            // The visible list is swapped on the UI thread before the adapter is notified, so
            // getCount and getView see the new list together.
            filteredList = (List<Recent>) results.values;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setSection(TextView header, String categoryName) {
        header.setText(categoryName);
        Log.e("Header Label 2-------", categoryName);
    }

    /**
     * Fields are filled by ButterKnife.bind through the generated ViewBinder and looked up by the
     * ids in the Bind annotations.
     */
    public class ViewHolder {

        @Bind(R.id.name)
        TextView name;

        @Bind(R.id.number)
        TextView number;

        @Bind(R.id.image)
        ImageView image;

        @Bind(R.id.linearLayout)
        RelativeLayout linearLayout;

        @Bind(R.id.section)
        TextView header;

        @Bind(R.id.lineView)
        View lineView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
