/*
 * Image view for a banner ad. showAd loads a bitmap from an image URL into this view through
 * Glide, and viewBannerAd opens an ad URL in whichever activity handles ACTION_VIEW. setBackground
 * sets the drawable as the background and also has Glide load that same drawable as the view's
 * image.
 */
package com.ads.mobitechadslib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class MobiAdBanner extends AppCompatImageView implements View.OnClickListener {

    public MobiAdBanner(Context context) {
        super(context);
        init(null);
    }

    public MobiAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MobiAdBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    @Override
    public void onClick(View view) {
    }

    /**
     * Starting the intent throws ActivityNotFoundException when no installed app can handle the
     * parsed URI.
     */
    public void viewBannerAd(Context context, String ad_url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(ad_url));
        context.startActivity(i);
    }


    public void showAd(final Context context, String image_url) {
        // Glide ties the request to the given context's lifecycle; the overridden setResource only
        // calls super, so the bitmap is shown exactly as BitmapImageViewTarget would show it.
        Glide.with(context)
                .asBitmap()
                .load(image_url)
                .into(new BitmapImageViewTarget(this){
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                    }
                });

    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        Glide.with(getContext())
                .load(background)
                .into(this);
    }


    public void init(@Nullable AttributeSet attrs) {
    }


}
