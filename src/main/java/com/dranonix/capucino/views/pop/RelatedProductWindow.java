/*
 * Full-screen dimmed popup listing the products linked to a case image, each row showing a model
 * number, two product names and a preview image; tapping a row hands that product to the subclass
 * through onProductClick. setData replaces the list, and a click on the root layout closes the
 * window. On API 24 and up, showAsDropDown positions the window itself, sizing it to fill the
 * screen below the anchor.
 */
package com.dranonix.capucino.views.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.model.CasesBean;

import java.util.List;

import org.ql.bundle.utils.ScreenUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;

public abstract class RelatedProductWindow extends PopupWindow implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private BaseViewAdapter<CasesBean.CaseImgBean.ProductListBean> mAdapter;
    private Context mContext;
    private ImgGlideLoader loader = new ImgGlideLoader();
    public RelatedProductWindow(Context context) {
        super(context);
        this.mContext = context;
        View view = View.inflate(context, R.layout.window_related_product, null);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new BaseViewAdapter<CasesBean.CaseImgBean.ProductListBean>( R.layout.item_window_related_product) {
            @Override
            protected void convert(BaseViewHolder helper, CasesBean.CaseImgBean.ProductListBean item) {
                helper.setText(R.id.tv_name, item.getModel_number());
                helper.setText(R.id.tv_type, String.format("%s %s", item.getProduct_name(), item.getProduct_name_en()));
                ImageView img = helper.getView(R.id.iv_preview);
                loader.dispalyImg(mContext, ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_PERVIEW) ,img);
            }
        };
        recyclerView.setAdapter(mAdapter);
        // Row taps go to onItemClick, which forwards the tapped product to the subclass.
        mAdapter.setOnItemClickListener(this);
        view.findViewById(R.id.layout_root).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true); // 设置能否瀑布,不透传事件
        setOutsideTouchable(true);//设置是否在外部触摸的时候取消
        setBackgroundDrawable(new ColorDrawable(0x80000000)); // 设置半透明背景
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setData(List<CasesBean.CaseImgBean.ProductListBean> productListBeans){
        mAdapter.setNewData(productListBeans);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // 适配 android 7.0
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int height = getHeight();
            if (height == ViewGroup.LayoutParams.MATCH_PARENT || ScreenUtils.getScreenHeight(mContext) <= height) {
                height = ScreenUtils.getScreenHeight(mContext) - location[1] - anchor.getHeight();
                setHeight(height);
            }
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight());
            update();
        } else {
            super.showAsDropDown(anchor);
            update();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click routed here closes the window; the iv_close case adds nothing beyond that.
        switch (v.getId()) {
            case R.id.iv_close:

                break;
        }
        dismiss();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is read from mAdapter, the only adapter this listener is attached to.
        onProductClick(mAdapter.getItem(position));
    }

    public abstract void onProductClick(CasesBean.CaseImgBean.ProductListBean productListBean);
}
