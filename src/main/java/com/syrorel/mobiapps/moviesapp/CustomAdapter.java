/*
 * Feeds a grid or list of movie rows from parallel string arrays, one array per field, where index
 * i of every array describes the same movie. The constructor keeps the arrays and sets up the
 * shared ImageLoader singleton through initImageLoader. getView then inflates a new row for each
 * position, fills its text views with labelled values and starts the poster download. imgHeight
 * decides both the poster height and which of two size presets the row uses.
 */
package com.syrorel.mobiapps.moviesapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class CustomAdapter extends BaseAdapter {

    /**
     * Row count comes from this array alone, so every other array must be at least as long or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    String[] arrTitle;
    String[] arrImages;
    /**
     * Poster height in dp, converted to pixels per row; values above 350 also switch the row to
     * the large text preset.
     */
    public int imgHeight;
    String[] arrRating;
    String[] arrCategory;
    String[] arrDate;
    String[] arrRuntime;
    String[] arrGenre;
    String[] arrCountry;
    String[] arrStarring;
    String[] arrSeasonEpisode;
    String[] arrDirector;
    String[] arrDescription;
    Context context;
    private LayoutInflater inflater = null;

    /**
     * Arrays are stored as given, not copied, so later changes to them by the caller show up in
     * rows drawn afterwards.
     */
    public CustomAdapter(Context mainActivity, int imageHeight, String[] titleArr, String[] iconLinkArr,
                         String[] ratingArr, String[] categoryArr, String[] dateArr, String[] runtimeArr,
                         String[] genreArr, String[] countryArr, String[] starringArr, String[] seasonArr,
                         String[] directorArr, String[] descArr) {
        this.arrTitle = titleArr;
        this.context = mainActivity;
        this.imgHeight = imageHeight;
        this.arrImages = iconLinkArr;
        this.arrRating = ratingArr;
        this.arrCategory = categoryArr;
        this.arrDate = dateArr;
        this.arrRuntime = runtimeArr;
        this.arrGenre = genreArr;
        this.arrCountry = countryArr;
        this.arrStarring = starringArr;
        this.arrSeasonEpisode = seasonArr;
        this.arrDirector = directorArr;
        this.arrDescription = descArr;

        // The inflater is taken from the passed Context, so the row layouts pick up that context's
        // theme.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every new adapter calls this again on the process-wide ImageLoader, not just the first
        // one.
        initImageLoader(context);
    }

    /**
     * Configures the ImageLoader singleton that displayImage in getView depends on, so it has to
     * run before any row is drawn.
     */
    public static void initImageLoader(Context context) {

        // RGB_565 uses 2 bytes per pixel instead of 4, halving poster memory at the cost of
        // transparency. EXACTLY_STRETCHED scales each bitmap to the target ImageView's size. The
        // three system drawables cover the loading, empty URL and failed download states.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(android.R.drawable.stat_sys_download)
                .showImageForEmptyUri(android.R.drawable.ic_dialog_alert)
                .showImageOnFail(android.R.drawable.stat_notify_error)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        // LIFO processing serves the most recently requested images first, so rows just scrolled
        // into view load before older requests. Disk cache names are MD5 hashes of the URL, and
        // only one decoded size per URL stays in memory.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(configuration);

    }



    @Override
    public int getCount() {
        // Uses arrTitle only; the lengths of the other arrays are never checked.
        return arrTitle.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the movie data; callers index the
        // source arrays or JSON with it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Plain container for one row's views. getView creates a fresh Holder for every call, so
     * nothing is kept between rows.
     */
    public class Holder {

        ImageView img_poster;
        TextView text_title;
        TextView text_rating;
        TextView text_category;
        TextView text_date;
        TextView text_runtime;
        TextView text_genre;
        TextView text_director;
        TextView text_country;
        TextView text_starring;
        TextView text_seasonepisode;
        TextView text_preview;

    }

    /**
     * Inflates view_listitem_2row on every call and ignores convertView, so each returned row is a
     * new view. The text, image and size settings below are applied to that new view in order.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView;
        // A null parent means the layout root's own layout params come from the inflated XML, not
        // from the grid.
        rowView = inflater.inflate(R.layout.view_listitem_2row, null);

        holder.text_title = rowView.findViewById(R.id.txtTitle);
        holder.text_rating = rowView.findViewById(R.id.txtRating);
        holder.img_poster = rowView.findViewById(R.id.list_images);
        holder.text_category = rowView.findViewById(R.id.txtCategory);
        holder.text_date = rowView.findViewById(R.id.txtDate);
        holder.text_runtime = rowView.findViewById(R.id.txtRuntime);
        holder.text_genre = rowView.findViewById(R.id.txtGenre);
        holder.text_director = rowView.findViewById(R.id.txtDirector);
        holder.text_country = rowView.findViewById(R.id.txtCountry);
        holder.text_starring = rowView.findViewById(R.id.txtStarring);
        holder.text_seasonepisode = rowView.findViewById(R.id.txtSeasonsEpisodes);
        holder.text_preview = rowView.findViewById(R.id.txtPreview);
        // A null or empty URL here makes the loader show the ic_dialog_alert image set in
        // initImageLoader.
        String imgUrl = arrImages[position];

        holder.text_title.setText(arrTitle[position]);
        ImageLoader.getInstance().displayImage(imgUrl, holder.img_poster);
        holder.text_rating.setText("Imdb: " + arrRating[position]);
        holder.text_category.setText("Category: " + arrCategory[position]);
        holder.text_date.setText("Release Date: " + arrDate[position]);
        holder.text_runtime.setText("Running Time: " + arrRuntime[position]);
        holder.text_genre.setText("Genre: " + arrGenre[position]);
        holder.text_director.setText("Director: " + arrDirector[position]);
        holder.text_country.setText("Country: " + arrCountry[position]);
        holder.text_starring.setText("Starring: " + arrStarring[position]);
        holder.text_seasonepisode.setText("Episodes: " + arrSeasonEpisode[position]);
        holder.text_preview.setText("Description: " + arrDescription[position]);
        ImageView imageView = rowView.findViewById(R.id.list_images);
        // Converts dp to pixels with the screen density; for example 240 dp on a density-2.0
        // screen gives 480 px, truncated by the int cast.
        imageView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                imgHeight, context.getResources().getDisplayMetrics());

        RelativeLayout relative_holder = rowView.findViewById(R.id.relative_holder);
        ImageView play_button = rowView.findViewById(R.id.play_button);

        TextView title = rowView.findViewById(R.id.txtTitle);
        TextView rating = rowView.findViewById(R.id.txtRating);
        TextView category = rowView.findViewById(R.id.txtCategory);
        TextView date = rowView.findViewById(R.id.txtDate);
        TextView runtime = rowView.findViewById(R.id.txtRuntime);
        TextView genre = rowView.findViewById(R.id.txtGenre);
        TextView director = rowView.findViewById(R.id.txtDirector);
        TextView country = rowView.findViewById(R.id.txtCountry);
        TextView starring = rowView.findViewById(R.id.txtStarring);
        TextView seasonEp = rowView.findViewById(R.id.txtSeasonsEpisodes);
        TextView preview = rowView.findViewById(R.id.txtPreview);

        // For example, the one-column setting passes 390, which takes this branch: the container
        // wraps its content, the play button is 80 dp and the text is enlarged. The two-column
        // setting passes 240, which takes the else branch.
        if (imgHeight > 350) {
            relative_holder.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            play_button.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    80, context.getResources().getDisplayMetrics());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
            rating.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            category.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.5f);
            date.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.5f);
            runtime.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.5f);
            genre.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.5f);
            director.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.5f);
            country.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.5f);
            starring.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.5f);
            seasonEp.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.5f);
            preview.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.5f);

        } else {
            // The smaller preset fixes the container at 430 dp and the play button at 45 dp and
            // keeps the text sizes from the layout XML.
            relative_holder.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    430, context.getResources().getDisplayMetrics());
            play_button.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    45, context.getResources().getDisplayMetrics());
        }

        return rowView;
    }


}
