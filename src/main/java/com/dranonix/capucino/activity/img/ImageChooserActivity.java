/*
 * Lists image paths from the device gallery in a 3-column grid once READ_EXTERNAL_STORAGE is
 * granted. Loading starts at once if the permission is already granted, or after the permission
 * result otherwise. A tap adds a path to mSelected or removes it, up to mMaxCount paths. The
 * adapter's convert reads the same list to show check marks. Confirm returns the ticked paths in
 * the order they were ticked.
 */
package com.dranonix.capucino.activity.img;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks several images from the device gallery in a 3-column grid. 确定 returns the ticked paths,
 * joined by ",", as the "choose_images" extra with RESULT_OK. Started by RequestSelectImageUtil.
 */
public class ImageChooserActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MAX_COUNT = "max_count";
    public static final String EXTRA_CHOOSE_IMAGES = "choose_images";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_STORAGE = 1;

    private int mMaxCount;
    /**
     * Keeps the paths in tick order, which is also their order in the result string.
     */
    private final List<String> mSelected = new ArrayList<>();
    private BaseQuickAdapter<String, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_chooser);
        // The default is 9. A count of 0 or less blocks every pick, because the size check passes
        // at once. The toast then shows 0 for negative values.
        mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image_chooser) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                Glide.with(mContext).load(item).into((ImageView) helper.getView(R.id.iv_image));
                // The check icon is visible only for paths in mSelected.
                helper.setGone(R.id.iv_check, mSelected.contains(item));
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Selection works by path equality, so if the same path appears twice, both cells
                // show as ticked.
                String path = mAdapter.getItem(position);
                if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() >= mMaxCount) {
                    showToast("最多只能选择" + Math.max(mMaxCount, 0) + "张图片");
                    return;
                } else {
                    mSelected.add(path);
                }
                // Only the tapped cell is redrawn, to update its check mark.
                adapter.notifyItemChanged(position);
            }
        });
        recyclerView.setAdapter(mAdapter);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            // An empty result, as when the request is cancelled, is treated as a denial and closes
            // the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                showToast("没有读取相册的权限");
                finish();
            }
        }
    }

    /**
     * Reads the file paths of the gallery's images, newest first.
     */
    private void loadImages() {
        List<String> paths = new ArrayList<>();
        // Only the DATA column is requested, so getString(0) reads the file path. DATE_ADDED DESC
        // puts the newest images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows without a path are skipped.
                    if (!TextUtils.isEmpty(path)) {
                        paths.add(path);
                    }
                }
            } finally {
                // The cursor is closed even if reading it throws.
                cursor.close();
            }
        }
        // If the query returns null, the grid shows an empty list.
        mAdapter.setNewData(paths);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                Intent data = new Intent();
                // With nothing ticked, the extra is an empty string and the result is still
                // RESULT_OK.
                data.putExtra(EXTRA_CHOOSE_IMAGES, TextUtils.join(",", mSelected));
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }
}
