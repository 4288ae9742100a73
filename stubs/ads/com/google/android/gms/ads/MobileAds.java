/*
 * Stand-in for Google Mobile Ads (an ad service that can't be had here): only the members that
 * VideoActivity calls. It never has an ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
