/*
 * Presets the parent for screens without server photos: picList is null, so every photo is local,
 * and the grid stops at nine.
 */
package com.belrimex.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Photo grid of the report and feedback screens: the work-desk grid with local photos only (the
 * compressed copies in urlList, the picker's originals in imagePaths), at most nine.
 */
public class PicAdapter extends UpdatepicAdapter {

    public PicAdapter(Context context, ArrayList<String> urlList, ArrayList<String> imagePaths) {
        super(context, urlList, null, imagePaths, 9);
    }
}
