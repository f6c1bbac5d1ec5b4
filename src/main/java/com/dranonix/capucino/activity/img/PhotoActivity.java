/*
 * Shows the images of one work under its title. newIntent packs the title, the ImageAttrBean list
 * and the tapped position. onCreate turns each bean's path into a URL with ApiManager.createImgURL
 * and the IMG_BIG_NO_W type, then passes them to PerviewPictureActivity.setUpPager.
 */
package com.dranonix.capucino.activity.img;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.model.ImageAttrBean;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.StringUtils;

/**
 * A designer work's images under its title, opened at the tapped image, with an "n/total" label.
 */
public class PhotoActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_POSITION = "position";

    public static void newIntent(Activity activity, String title, ArrayList<ImageAttrBean> images, int position) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        // Sent as a Serializable ArrayList and read back with getSerializableExtra in onCreate.
        intent.putExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        findViewById(R.id.iv_back).setOnClickListener(new OnBackClickListener());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(StringUtils.null2Length0(getIntent().getStringExtra(EXTRA_TITLE)));

        List<Object> urls = new ArrayList<>();
        // A missing extra leaves urls empty, and the pager then shows nothing.
        ArrayList<ImageAttrBean> images = (ArrayList<ImageAttrBean>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        if (images != null) {
            for (ImageAttrBean image : images) {
                // Keeps the beans' order, so the position passed to newIntent still points at the
                // tapped image.
                urls.add(ApiManager.createImgURL(image.getPath(), ApiManager.IMG_BIG_NO_W));
            }
        }
        PerviewPictureActivity.setUpPager(this, (HackyViewPager) findViewById(R.id.view_pager),
                (TextView) findViewById(R.id.tv_indicator), urls, getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    @Override
    protected int setStatusBarColor() {
        // Black status bar to match the dark image viewer.
        return getColorRes(R.color.black);
    }
}
