/*
 * Shows one design order log entry that arrives as a serialized DesignerLog extra: its content,
 * time and remark, plus a three-column grid of its images. newIntent stores the entry under the
 * "logInfo" key, and onCreate reads it back from that key. onCreate turns each image path into a
 * preview URL and gives that list to the grid adapter. Tapping a cell opens the picture previewer
 * with the same list and the tapped index.
 */
package com.dranonix.capucino.activity.design;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.activity.img.PerviewPictureActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.model.DesignerLog;
import com.dranonix.capucino.utils.GridDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.ConvertUtils;

public class LogInfoActivity extends BaseActivity {

    private DesignerLog logInfo;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_remark;
    private RecyclerView recyclerView;
    private LinearLayout ll_black;
    private List<String> imageList;

    public static void newIntent(Context context, DesignerLog logInfo) {
        Intent intent = new Intent(context, LogInfoActivity.class);
        intent.putExtra("logInfo", logInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_info);
        changeStatusBarTextColor(true);
        // This is null when the activity starts without the "logInfo" extra; the text views and
        // the grid then stay empty and imageList stays null.
        logInfo = (DesignerLog) getIntent().getSerializableExtra("logInfo");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // 10 dp, converted to pixels, sets the gap between grid cells.
        recyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 10)));
        // adapter is a field initializer, so it already exists here even though it is declared
        // below onCreate.
        recyclerView.setAdapter(adapter);
        if (logInfo != null) {
            tv_title.setText(logInfo.getOrder_log_content());
            tv_time.setText(logInfo.getCreate_time());
            tv_remark.setText(logInfo.getRemark());
            // A fresh list is built for each entry. It is both the adapter's data and what the
            // click handler passes to the previewer, so positions in the two match.
            imageList = new ArrayList<>();
            if (logInfo.getImgs() != null) {
                for (int i = 0; i < logInfo.getImgs().size(); i++) {
                    String createImgURL = (String) ApiManager.createImgURL(logInfo.getImgs().get(i).getPath(), ApiManager.IMG_PERVIEW);
                    imageList.add(createImgURL);
                }
            }
            adapter.setNewData(imageList);
        }
        ll_black.setOnClickListener(new OnBackClickListener());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because imageList is only ever assigned an ArrayList, and
                // position indexes that same list.
                PerviewPictureActivity.showMoreImageView(mActivity, (ArrayList<String>) imageList, position);
            }
        });
    }

    /**
     * Each grid cell passes its string item through ApiManager.createImgURL with the preview size,
     * then loads the result with displayImg.
     */
    private BaseViewAdapter<String> adapter = new BaseViewAdapter<String>(R.layout.image) {

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView iv_img = helper.getView(R.id.iv_img);
            displayImg(ApiManager.createImgURL(item, ApiManager.IMG_PERVIEW), iv_img);
        }
    };
}
