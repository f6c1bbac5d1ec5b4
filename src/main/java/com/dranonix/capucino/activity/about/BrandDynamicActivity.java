/*
 * Lists the CMS entries of one brand category and opens the tapped entry's external link in
 * WebViewActivity. onCreate resolves the category id from the launching intent, builds the list
 * view, then requests the entries. The response replaces the adapter's data as a whole. Each row
 * shows the title, the part of create_time before the first space, and a preview-size cover image.
 */
package com.dranonix.capucino.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.AboutManager;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.BrandDtlBean;
import com.dranonix.capucino.model.BrandItem;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.utils.GridDividerItemDecoration;

import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.adapter.recyclerview.SimpleAdapter;

public class BrandDynamicActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener{

    private String mBrandId = "2";
    private ImageView mIvBack;
    private TextView mTvTitle;
    private Toolbar mToolbar;
    private RecyclerView mRvBrandDyn;
    private BrandItem brandItem;

    private SimpleAdapter<BrandDtlBean> adapter = new SimpleAdapter<BrandDtlBean>(R.layout.item_brand_dynamic) {
        @Override
        protected void convert(BaseViewHolder helper, BrandDtlBean item) {
            helper.setText(R.id.tv_content, item.getTitle());
            helper.setText(R.id.tv_date, formatDate(item.getCreate_time()));
            displayImg(ApiManager.createImgURL(item.getCover_img_path(), ApiManager.IMG_PERVIEW), helper.getView(R.id.iv_img));
        }

        // Returns the text before the first space, so "A B" gives "A". Null or empty input comes
        // back unchanged. A string of only spaces splits into no parts and also comes back
        // unchanged. A leading space yields an empty result.
        private String formatDate(String create_time) {
            if (!TextUtils.isEmpty(create_time)) {
                String[] split = create_time.split(" ");
                if (split.length > 0) {
                    return split[0];
                }
            }
            return create_time;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_dynamic);

        Intent intent = getIntent();
        brandItem = (BrandItem) intent.getSerializableExtra(BrandStoryActivity.ARG_BRAND_INFO);
        // The BrandItem's id takes precedence over arg_brand_id. This assignment replaces the
        // field's initial value either way, with null when the extra is absent and no item was
        // passed.
        mBrandId  = intent.getStringExtra("arg_brand_id");
        if (brandItem != null ) {
            mBrandId = brandItem.getId();
        }
        // The views are wired before the request starts, and the request runs only after mBrandId
        // is resolved, since getCmsList receives it.
        initView();
        initData();
    }

    private void initData() {
        AboutManager.getInstance().getCmsList(mBrandId, new DialogCallback<BaseRespone<ListBean<BrandDtlBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<BrandDtlBean>>> response) {
                ListBean<BrandDtlBean> listBean = response.body().data;
                List<BrandDtlBean> dblist = listBean.getList();
                // Replaces all rows at once; there is no paging or appending.
                adapter.setNewData(dblist);
            }
        });
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new OnBackClickListener());
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRvBrandDyn = (RecyclerView) findViewById(R.id.rv_brand_dyn);
        mRvBrandDyn.setLayoutManager(new LinearLayoutManager(this));
        mRvBrandDyn.setHasFixedSize(true);
        mRvBrandDyn.setAdapter(adapter);
        mRvBrandDyn.addItemDecoration(new GridDividerItemDecoration(0, ConvertUtils.dp2px(15, this), 0xFF000000));
        //点击事件
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BrandDtlBean item = (BrandDtlBean) adapter.getItem(position);
        Intent intent = new Intent(mContext, WebViewActivity.class);
        // Only the entry's out_url is forwarded; mode 2 and the click timestamp are the same
        // extras AboutActivity sends.
        intent.putExtra("param_url", item.getOut_url());
        intent.putExtra("param_mode", 2);
        intent.putExtra("clickTime", System.currentTimeMillis());
        startActivity(intent);
    }

}
