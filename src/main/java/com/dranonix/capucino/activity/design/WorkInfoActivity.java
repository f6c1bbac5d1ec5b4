/*
 * Shows the detail of one designer case: the designer's head image and name, the city, attributes,
 * description and a three-column image grid. newIntent passes the case id, and onCreate sets up
 * the views and calls getCaseList. Its success callback hands the response data to initData, which
 * fills in every view. initData also stores the designer's user id, which a tap on the header uses
 * to open DesignerInfoActivity, and sets the grid click to open PhotoActivity on the tapped image.
 */
package com.dranonix.capucino.activity.design;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.activity.img.PhotoActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.DesignManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.DesignerWorkInfo;
import com.dranonix.capucino.model.ImageAttrBean;
import com.dranonix.capucino.utils.GridDividerItemDecoration;

import java.util.ArrayList;

import org.ql.bundle.utils.ConvertUtils;

public class WorkInfoActivity extends BaseActivity implements View.OnClickListener {

    private String case_id;
    private ImageView iv_head_img;
    private TextView tv_realname;
    private TextView tv_case_name;
    private TextView tv_city;
    private LinearLayout ll_black;
    private TextView tv_attrs;
    private TextView tv_content;
    private RecyclerView recyclerView;
    private LinearLayout ll_head;
    /**
     * Null until initData runs, so a header tap before the response arrives passes null to
     * DesignerInfoActivity.
     */
    private String user_id;

    /**
     * Cells whose path is null or empty skip the load; other cells load the no-width preview URL
     * of their path.
     */
    private BaseViewAdapter<ImageAttrBean> adapter = new BaseViewAdapter<ImageAttrBean>(R.layout.image) {

        @Override
        protected void convert(BaseViewHolder helper, ImageAttrBean item) {
            ImageView iv_img = helper.getView(R.id.iv_img);
            if (!TextUtils.isEmpty(item.getPath())) {
                displayImg(ApiManager.createImgURL(item.getPath(), ApiManager.IMG_PERVIEW_NO_W), iv_img);
            }
        }
    };

    public static void newIntent(Context context, String case_id) {
        Intent intent = new Intent(context, WorkInfoActivity.class);
        intent.putExtra("case_id", case_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_info);
        changeStatusBarTextColor(true);
        case_id = getIntent().getStringExtra("case_id");
        iv_head_img = (ImageView) findViewById(R.id.iv_head_img);
        tv_realname = (TextView) findViewById(R.id.tv_realname);
        tv_case_name = (TextView) findViewById(R.id.tv_case_name);
        tv_city = (TextView) findViewById(R.id.tv_city);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        tv_attrs = (TextView) findViewById(R.id.tv_attrs);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        // Three columns with a 6 dp gap, where LogInfoActivity uses 10 dp for the same kind of
        // image grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.dp2px(6, this)));
        recyclerView.setAdapter(adapter);
        ll_black.setOnClickListener(new OnBackClickListener());
        ll_head.setOnClickListener(this);
        getCaseList();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.white);
    }

    private void getCaseList() {
        DesignManager.getInstance().getCaseInfo(case_id, new DialogCallback<BaseRespone<DesignerWorkInfo>>(this) {

            @Override
            public void onSuccess(Response<BaseRespone<DesignerWorkInfo>> response) {
               // When data is null, initData returns early and the screen keeps its empty views.
               final DesignerWorkInfo info = response.body().data;
                initData(info);
            }

        });
    }

    private void initData(final DesignerWorkInfo info) {
        if (info == null) return;
        // When is_non_staff is "1" the head image comes from wx_headimg, otherwise from headimg.
        // Both go through the same no-width preview URL and round options.
        if ("1".equals(info.getIs_non_staff())) {
            Glide.with(mActivity).load(ApiManager.createImgURL(info.getWx_headimg(), ApiManager.IMG_PERVIEW_NO_W)).apply(getHeadImgRoundOptions()).into(iv_head_img);
        } else {
            Glide.with(mActivity).load(ApiManager.createImgURL(info.getHeadimg(), ApiManager.IMG_PERVIEW_NO_W)).apply(getHeadImgRoundOptions()).into(iv_head_img);
        }
        tv_city.setText(info.getCity_name());
        tv_attrs.setText(info.getStitle());
        tv_content.setText(info.getCase_content());
        tv_case_name.setText(info.getCase_name());
        tv_realname.setText(info.getRealname());
        adapter.setNewData(info.getImgs());
        // The listener reads info.getImgs() again, so PhotoActivity gets the same list the grid
        // shows, and position lines up with it. The case name is passed along as well.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PhotoActivity.newIntent(mActivity, info.getCase_name(), (ArrayList<ImageAttrBean>) info.getImgs(), position);
            }
        });
        this.user_id = info.getUser_id();
    }

    @Override
    public void onClick(View v) {
        // Only the header is registered with this listener, in onCreate.
        if (v.getId() == R.id.ll_head) {
            DesignerInfoActivity.newIntent(mContext, user_id);
        }
    }
}
