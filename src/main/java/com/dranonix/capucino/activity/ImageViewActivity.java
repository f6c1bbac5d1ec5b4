/*
 * Full-screen viewer for one image: the path from IMG_PATH is turned into a URL by
 * ApiManager.createImgURL and loaded into a zoomable PhotoView. IMG_TYPE picks the link below it
 * (cases, the default, or product; any other value hides it), and the link opens the matching
 * detail screen with IMG_ID. Tapping the root or the back icon calls onBackPressed. getImage
 * decodes a local file downsampled to about half the screen and turned by its EXIF orientation.
 */
package com.dranonix.capucino.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.activity.product.ProductDetailActivity;
import com.dranonix.capucino.manager.ApiManager;

import java.io.IOException;

import org.ql.bundle.utils.imgloader.ImgGlideLoader;

public class ImageViewActivity extends BaseActivity implements View.OnClickListener{
	
	public final static String IMG_PATH = "imgPath";
	public final static String IMG_ID = "imgID";
	public final static String IMG_TYPE = "imgType";
	public final static int IMG_TYPE_CASES = 1;
	public final static int IMG_TYPE_PRODUCT = 2;

	private int imgType;	//图片类型
	private String imgID;
	private TextView mTvLookAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_view);
		
		FrameLayout layout = (FrameLayout) findViewById(R.id.root);
		layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});

		String imgPath = getIntent().getStringExtra(IMG_PATH);
		imgID = getIntent().getStringExtra(IMG_ID);
        // A missing type counts as cases, so a screen opened by startPerviewImg, which passes only
        // the path, shows the case link.
        imgType = getIntent().getIntExtra(IMG_TYPE, IMG_TYPE_CASES);

		PhotoView imageView = (PhotoView) findViewById(R.id.image);
        new ImgGlideLoader().dispalyImg(this, ApiManager.createImgURL(imgPath),imageView);

		mTvLookAll = (TextView) findViewById(R.id.tv_look_all);
        mTvLookAll.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        if (imgType == IMG_TYPE_CASES) {
            mTvLookAll.setText("查看整套案例");
        } else if (imgType == IMG_TYPE_PRODUCT) {
            mTvLookAll.setText("查看整套产品");
        } else {
            mTvLookAll.setVisibility(View.GONE);
        }

	}

    /**
     * Puts only IMG_PATH in the intent, so imgID stays null and the type falls back to cases.
     */
    public static void startPerviewImg(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, ImageViewActivity.class);
        intent.putExtra(ImageViewActivity.IMG_PATH, imageUrl);
        activity.startActivity(intent);
    }

	private Bitmap getImage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);

		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 设置想要缩放的目标尺寸
		int ww = 1;
		int hh = 1;
		// Landscape images aim at half the screen width and portrait or square ones at half the
		// screen height, with the other side kept in proportion.
		if (w > h) {
			// 横图
			ww = getWindowManager().getDefaultDisplay().getWidth() / 2;
			hh = (ww * h) / w;
		} else {
			hh = getWindowManager().getDefaultDisplay().getHeight() / 2;
			ww = (hh * w) / h;
		}
		// 计算缩放比例
		int be = 1;
		if (h > hh || w > ww) { // 缩放
			int beWidth = h / 2;
			int beHeight = w / 2;
			// Doubles be while both halved sides divided by be stay above the target. For
			// 4000x3000 on a 1080 wide screen: ww 540, hh 405, beWidth 1500, beHeight 2000; be 2
			// passes (750, 1000), be 4 fails (375), so be is 4.
			while (beWidth / be > hh && beHeight / be > ww) {
				be *= 2;
			}
		}

		try {
			// Used as inSampleSize, so the file decodes at 1/be of each side, 1000x750 in the
			// example.
			newOpts.inSampleSize = be;
			newOpts.inJustDecodeBounds = false;
			Matrix matrix = new Matrix();
			Bitmap bm = BitmapFactory.decodeFile(srcPath, newOpts);

			// A null decode means the file could not be read; the user gets a toast and the caller
			// gets null.
			if (bm == null) {
				Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
				return null;
			}
			ExifInterface exif = new ExifInterface(srcPath);
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only 90 and 180 degree orientations rotate; any other value leaves the identity
			// matrix.
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			}

			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					matrix, true);

			return bm;
		} catch (IOException e) {
			return null;
		}
	}

    @Override
    public void onClick(View v) {
        // With the link hidden for other types, only cases and products open a detail screen, each
        // given imgID under its own extra key.
        if (v.getId() == R.id.tv_look_all) {
            if (imgType == IMG_TYPE_CASES) {    //跳转案例详情
                Intent intent = new Intent(this, CasesDetailActivity.class);
                intent.putExtra("CasesID", imgID);
                startActivity(intent);
            } else if (imgType == IMG_TYPE_PRODUCT) {   //跳转产品详情
                Intent intent = new Intent(this, ProductDetailActivity.class);
                intent.putExtra("PRODUCT_ID", imgID);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
