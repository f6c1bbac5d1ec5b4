/*
 * A full-screen image pager. showMoreImageView builds the launch intent, and onCreate reads its
 * extras, using an empty list when the URL list is absent. setUpPager, which PhotoActivity also
 * uses, creates one tappable PhotoView per image as the pager asks for it. It keeps the label as a
 * 1-based "n/total" and clamps the start position into range.
 */
package com.dranonix.capucino.activity.img;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen gallery of image URLs (or local paths) opened at a given position, with an
 * "n/total" label. Tapping an image closes it.
 */
public class PerviewPictureActivity extends BaseActivity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_POSITION = "position";

    /**
     * Passing a null list is allowed; onCreate replaces it with an empty list.
     */
    public static void showMoreImageView(Context context, ArrayList<String> urls, int position) {
        Intent intent = new Intent(context, PerviewPictureActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the layout is inflated full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_perview_picture);

        List<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        if (urls == null) {
            urls = new ArrayList<>();
        }
        HackyViewPager viewPager = findViewById(R.id.view_pager);
        TextView tvIndicator = findViewById(R.id.tv_indicator);
        setUpPager(this, viewPager, tvIndicator, urls, getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    /**
     * Fills the pager with one PhotoView per image model (URL, path or resource id) loaded by
     * Glide, opens it at position and keeps the label at "n/total". Also used by PhotoActivity.
     */
    static void setUpPager(final BaseActivity activity, ViewPager viewPager, final TextView tvIndicator,
                           final List<?> images, int position) {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the PhotoView that instantiateItem returns.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an image closes the viewer through the activity's back handling.
                        activity.onBackPressed();
                    }
                });
                // Glide loads each image only when the pager builds its page, using the activity's
                // lifecycle.
                Glide.with(activity).load(images.get(position)).into(photoView);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes a page once the pager no longer keeps it.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page position starts at 0 and the label starts at 1. Example: the third of 8
                // images reads "3/8".
                tvIndicator.setText((position + 1) + "/" + images.size());
            }
        });
        if (images.isEmpty()) {
            // With no images there is no page to select, and the label keeps its layout text.
            return;
        }
        // Clamps the requested position into range. Example: with 5 images, 7 becomes 4 ("5/5")
        // and -2 becomes 0 ("1/5").
        int start = Math.max(0, Math.min(position, images.size() - 1));
        viewPager.setCurrentItem(start, false);
        // Written directly, so the label is correct even when the page change listener does not
        // fire for the first page.
        tvIndicator.setText((start + 1) + "/" + images.size());
    }
}
