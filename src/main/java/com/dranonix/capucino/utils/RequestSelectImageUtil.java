package com.dranonix.capucino.utils;

import android.app.Activity;
import android.content.Intent;

import com.dranonix.capucino.activity.img.ImageChooserActivity;

/**
 * Opens the multi-image chooser for result. The caller receives requestCode 1001 and the chosen
 * paths, joined by ",", in the "choose_images" extra.
 */
public class RequestSelectImageUtil {

    public static final int IMAGE_CHOOSER_REQUEST_CODE = 1001;
    private static final int MAX_IMAGES = 9;

    /**
     * Lets the user pick up to 9 images in all, counting the alreadySelected ones.
     */
    public static void requestSelectImage9(Activity activity, String title, int alreadySelected) {
        Intent intent = new Intent(activity, ImageChooserActivity.class);
        intent.putExtra(ImageChooserActivity.EXTRA_TITLE, title);
        intent.putExtra(ImageChooserActivity.EXTRA_MAX_COUNT, MAX_IMAGES - alreadySelected);
        activity.startActivityForResult(intent, IMAGE_CHOOSER_REQUEST_CODE);
    }
}
