/*
 * A ListView adapter that shows each entry of data with the title at the same index, in a
 * selected_shop_item row with title and description text views. The row count comes from data, so
 * title must be at least as long as data. getItem returns the data string and the item id is the
 * position.
 */
package com.norrabex.prod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class selected_shop_List_adapter extends BaseAdapter {

    Context context;

    String[] data;

    /**
     * Static, so it is shared by every instance, and each constructor replaces it with one from
     * its own context.
     */
    private static LayoutInflater inflater = null;
    String[] title;

    public selected_shop_List_adapter(Context context, String[] title, String[] data ) {
        this.context = context;
        this.title = title;
        this.data = data;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled convertView is reused as the row, and a new row is inflated only when there
        // is none.
        if (convertView == null){
            vi = inflater.inflate(R.layout.selected_shop_item, null);}
            View view = convertView;
            if (view == null){
                inflater.inflate(R.layout.selected_shop_popup, null);
            }


        TextView txtTitle =  (TextView) vi.findViewById(R.id.title);
        TextView txtDescription =  (TextView) vi.findViewById(R.id.description);

        // For example, with title ["Name"] and data ["Shop A"], there is one row showing "Name"
        // above "Shop A".
        txtTitle.setText(title[position]);
        txtDescription.setText(data[position]);

        return vi;
    }


}
