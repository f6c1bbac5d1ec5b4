/*
 * Lists a brand's video cards and opens the tapped one in VideoPlayActivity. onCreate settles the
 * brand id, and initView attaches the adapter and the click listener to the RecyclerView. initData
 * then asks AboutManager for that brand's CMS list, and its success callback replaces the
 * adapter's data, so the list stays empty until the request returns. A tap reads the card back
 * from the adapter and hands it on as a serializable extra.
 */
package com.dranonix.capucino.activity.about;

import android.content.Intent;
import android.graphics.Color;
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

public class BrandVideoActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Extra key under which a BrandDtlBean is passed on; VideoPlayActivity reads the same key and
     * plays that card's out_url instead of a bundled asset.
     */
    public static final String ARG_BRAND_DTL_INFO="arg_brand_dtl_info";
    public static final String ARG_BRAND_ID="arg_brand_id";

    private ImageView mIvBack;
    private TextView mTvTitle;
    private Toolbar mToolbar;
    private RecyclerView mRvBrandDyn;
    /**
     * Each row shows the title, the creation time cut to its first space-separated part, and a
     * cover image whose URL ApiManager builds with the IMG_PERVIEW option.
     */
    private SimpleAdapter<BrandDtlBean> adapter =new SimpleAdapter<BrandDtlBean>(R.layout.item_brand_video) {
        @Override
        protected void convert(BaseViewHolder helper, BrandDtlBean item) {
            helper.setText(R.id.tv_title, item.getTitle());
            helper.setText(R.id.tv_date, formatDate(item.getCreate_time()));
            displayImg(ApiManager.createImgURL(item.getCover_img_path(), ApiManager.IMG_PERVIEW), helper.getView(R.id.iv_img));
        }

        // Returns the text before the first space, or the input itself when it is null or empty or
        // splits to nothing. For example, a value made only of spaces splits to an empty array and
        // comes back unchanged, and a value with a leading space returns an empty string.
        private String formatDate(String dateTime){
            if (!TextUtils.isEmpty(dateTime)){
                String [] _date=dateTime.split(" ");
                if (_date.length>0){
                    return _date[0];
                }
            }

            return dateTime;
        }
    };
    private BrandItem brandItem;
    private String mBrandId="2";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_video);

        brandItem = (BrandItem) getIntent().getSerializableExtra("arg_brand_info");
        // getStringExtra replaces the initial value and yields null when the extra is absent; a
        // BrandItem under "arg_brand_info" then takes precedence with its own id.
        mBrandId =getIntent().getStringExtra(ARG_BRAND_ID);

        if (null!=brandItem){
            mBrandId=brandItem.getId();
        }

        initView();
        initData();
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
        mRvBrandDyn.addItemDecoration(new GridDividerItemDecoration(0, ConvertUtils.dp2px(15,this), Color.BLACK));
        // Row taps are delivered to this activity's onItemClick.
        adapter.setOnItemClickListener(this);
    }


    private void initData(){
        AboutManager.getInstance().getCmsList(mBrandId, new DialogCallback<BaseRespone<ListBean<BrandDtlBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<BrandDtlBean>>> response) {
                // The returned list replaces the adapter's current rows rather than being appended
                // to them.
                List<BrandDtlBean> brandDtlBeanList=response.body().data.getList();
                adapter.setNewData(brandDtlBeanList);
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter parameter shadows the field of the same name; the item at position is the
        // card shown in the tapped row.
        BrandDtlBean item= (BrandDtlBean) adapter.getItem(position);
        Intent intent=new Intent(this,VideoPlayActivity.class);
        intent.putExtra(ARG_BRAND_DTL_INFO,item);
        startActivity(intent);
    }
}
