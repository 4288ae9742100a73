/*
 * Feeds a list of category summary rows from parallel arrays, where index i of each array belongs
 * to the same category. getCount takes the row count from the category array, and getView inflates
 * a new view_category row for each position and writes labelled values into its five text views.
 */
package com.syrorel.mobiapps.moviesapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CustomCategoryAdapter extends BaseAdapter {

    String[] arrCategory;
    public int imgHeight;
    String[] arrRating;
    String[] arrDate;
    String[] arrRuntime;
    String[] arrCount;
    Context context;
    private LayoutInflater inflater = null;

    /**
     * imageHeight is kept as imgHeight but getView never reads it.
     */
    public CustomCategoryAdapter(Context context, int imageHeight, String[] arrCount, String[] rating, String[] category,
                                 String[] date, String[] runtime) {
        this.context = context;
        this.imgHeight = imageHeight;
        this.arrRating = rating;
        this.arrCategory = category;
        this.arrDate = date;
        this.arrRuntime = runtime;
        this.arrCount = arrCount;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public int getCount() {
        // The other four arrays must be at least this long, or getView throws
        // ArrayIndexOutOfBoundsException.
        return arrCategory.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {

        TextView text_rating;
        TextView text_category;
        TextView text_date;
        TextView text_runtime;
        TextView text_count;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so every returned row is
        // a fresh view.
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.view_category, null);

        holder.text_rating = rowView.findViewById(R.id.txtRating);
        holder.text_category = rowView.findViewById(R.id.txtCategory);
        holder.text_date = rowView.findViewById(R.id.txtDate);
        holder.text_runtime = rowView.findViewById(R.id.txtRuntime);
        holder.text_count = rowView.findViewById(R.id.txtCount);

        holder.text_rating.setText("Average Imdb Rating: " + arrRating[position]);
        holder.text_category.setText("Category: " + arrCategory[position]);
        holder.text_date.setText("Release Date: " + arrDate[position]);
        holder.text_runtime.setText("Running Time: " + arrRuntime[position]);
        // The count is shown with a plural suffix, for example "12" becomes "12 Movies".
        holder.text_count.setText(arrCount[position] + " Movies");

        return rowView;
    }


}
