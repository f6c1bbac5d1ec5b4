/*
 * Displays one case's cover image and lets the user open that case's detail screen or a remark
 * popup for it. Callers start it through newIntent, which packs the image path and the case,
 * record and image IDs as string extras. onCreate reads them back under the same keys, resolves
 * the path with the case image folder through ApiManager, and loads the result into the cover
 * view. The IDs are then passed on unchanged to CasesDetailActivity and RemarkPop.
 */
package com.dranonix.capucino.activity.cases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.app.Constants;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.views.pop.RemarkPop;

import org.ql.bundle.utils.imgloader.ImgGlideLoader;

public class CaseImageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_cover;
    private ImageView iv_case;
    private ImageView iv_black;
    private TextView iv_remark;
    private RemarkPop remarkPop;
    private ImgGlideLoader imgGlideLoader;
    private String path;
    private String id;
    private String record_id;
    private String img_id;

    /**
     * The extra keys here must match the ones onCreate reads; any value may be null, and
     * getStringExtra then returns null for it.
     */
    public static void newIntent(Context context,String path,String id,String record_id,String img_id){
        Intent intent =new Intent(context,CaseImageActivity.class);
        intent.putExtra("path",path);
        intent.putExtra("id",id);
        intent.putExtra("record_id",record_id);
        intent.putExtra("img_id",img_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_image);
        imgGlideLoader=new ImgGlideLoader();
        path=getIntent().getStringExtra("path");
        id=getIntent().getStringExtra("id");
        record_id=getIntent().getStringExtra("record_id");
        img_id=getIntent().getStringExtra("img_id");
        iv_cover=findViewById(R.id.iv_cover);
        iv_case=findViewById(R.id.iv_case);
        iv_black=findViewById(R.id.iv_black);
        iv_remark=findViewById(R.id.iv_remark);
        iv_black.setOnClickListener(new OnBackClickListener());
        iv_case.setOnClickListener(this);
        iv_remark.setOnClickListener(this);
        ApiManager apiManager=new ApiManager();
        // getImgPath gets both the stored path and Constants.SDCARD_CASE_PATH, the same folder
        // CasesActivity hands to CacheManager when caching case images.
        String imgUrl=apiManager.getImgPath(path, Constants.SDCARD_CASE_PATH);
        imgGlideLoader.dispalyImg(this, imgUrl, iv_cover);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_case:
                // The detail screen is given the IDs under the uppercase keys CasesID, RECORD_ID
                // and IMG_ID, not the lowercase keys newIntent uses.
                Intent intent=new Intent(mContext,CasesDetailActivity.class);
                intent.putExtra("CasesID",id);
                intent.putExtra("RECORD_ID",record_id);
                intent.putExtra("IMG_ID",img_id);
                startActivity(intent);
                break;
            case R.id.iv_remark:
                showRemark();
                break;
        }
    }

    private void showRemark() {
        // A popup already on screen is left alone; otherwise a new RemarkPop is built on each open
        // instead of reusing the dismissed one, with the literal "2" and the sizes 0.95 and 0.6
        // passed through as given.
        if (remarkPop == null || !remarkPop.isShowing()) {
            remarkPop = new RemarkPop(this, id, "2", record_id,img_id,R.drawable.bg_white_round,0.95f,0.6f);
            remarkPop.show(getWindow().getDecorView());
        }
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
