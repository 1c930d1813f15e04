/*
 * Shows each string in a list as a row with a check image that is visible only on the row equal to
 * the selected item. Rows are reused through a ViewHolder stored in the view's tag.
 * setSelectedItem only stores the value, so the checks move when the list redraws.
 */
package com.talvaFen.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvaFen.R;

import java.util.List;

public class TransportAdapter extends ArrayAdapter <String> {

    Context context;
    List<String> data;
    String selectedItem;

    public TransportAdapter(Context context, List<String> items, String selecteditem) {
        // Passes 0 as the layout resource because getView inflates transport_item itself.
        super(context, 0, items);
        this.context = context;
        data = items;
        selectedItem = selecteditem;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view;

        String item = data.get(position);

        if (convertView == null) {

            holder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.transport_item, parent, false);
            holder.name = view.findViewById(R.id.tv_name);
            holder.imageView = view.findViewById(R.id.checkbox);

            view.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so no lookups are repeated.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.name.setText(item);
        // If selectedItem is null, no row matches. INVISIBLE keeps the image's space, so the names
        // stay aligned.
        if (item.equals(selectedItem)) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else holder.imageView.setVisibility(View.INVISIBLE);

        return view;
    }

    private class ViewHolder {
        TextView name;
        ImageView imageView;
    }

}
