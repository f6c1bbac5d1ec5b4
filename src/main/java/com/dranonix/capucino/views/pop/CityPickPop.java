/*
 * Popup that walks the user from province to city to district in one reused list and hands the
 * chosen district to the subclass. The province tree is fetched once when the popup is built and
 * kept in mProList. Each tap in onItemClick replaces the adapter data with the next level down. It
 * also updates three header labels that act as a breadcrumb, accent colour for the level still to
 * pick and grey for a level already picked. Showing the popup again rewinds it to the province
 * level, and picking a district calls onSelected and dismisses.
 */
package com.dranonix.capucino.views.pop;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.IShops;
import com.dranonix.capucino.model.ProvinceList;

import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.adapter.recyclerview.SimpleAdapter;

public abstract class CityPickPop extends BasePopupWindow implements BaseQuickAdapter.OnItemClickListener {
    private TextView mTvShopName;
    private TextView mBtnCancel;
    private TextView mBtnOk;

    private TextView mTvProvince;
    private TextView mTvCity;
    private TextView mTvShop;

    private RecyclerView mRvShop;

    private SimpleAdapter mAdapter;

    /**
     * Whole province tree from the server; it is null until the request succeeds, and restData
     * uses it to rewind the list.
     */
    private List<ProvinceList.ListBean> mProList;

    public CityPickPop(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full width and 394dp tall, converted to pixels for the device density.
        setHeight(ConvertUtils.dp2px(394, getContext()));
        initData();
    }

    private void initData() {
        // Runs from the constructor, and the context is cast for DialogCallback, so the popup's
        // context must be an Activity or the cast throws.
        UserManager.getInstance()
                .getCityCodeV1(new DialogCallback<BaseRespone<ProvinceList>>((Activity) getContext()) {
                    @Override
                    public void onSuccess(Response response) {
                        ProvinceList list = (ProvinceList) ((BaseRespone) response.body()).data;
                        mProList = list.getList();
                        // mAdapter is created in initView, which has to have run before this
                        // response arrives or setNewData would be called on a null adapter.
                        mAdapter.setNewData(mProList);
                    }
                });
    }

    @Override
    public void initView(View view) {
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCancel.setVisibility(View.GONE);

        mTvShopName = findViewById(R.id.tv_shop_name);
        mTvShopName.setText("城市选择");

        mBtnOk = findViewById(R.id.btn_ok);
        // The confirm button is relabelled as a cancel action; onClick dismisses for both buttons,
        // so either one just closes the popup.
        mBtnOk.setText("取消");

        mTvProvince = findViewById(R.id.tv_province);
        mTvCity = findViewById(R.id.tv_city);
        mTvShop = findViewById(R.id.tv_shop);

        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);

        mTvCity.setVisibility(View.GONE);
        mTvShop.setVisibility(View.GONE);
        mTvProvince.setText("选择省份");
        // Accent colour marks the level the user still has to choose.
        mTvProvince.setTextColor(getColorRes(R.color.colorAccent));

        // One adapter serves all three levels; only its data changes as the user drills down.
        mAdapter = new SimpleAdapter<IShops>(R.layout.item_shops) {
            @Override
            protected void convert(BaseViewHolder helper, IShops item) {
                helper.setVisible(R.id.iv_checked, item.isChecked());
                helper.setText(R.id.tv_name, item.getName());
            }
        };
        mAdapter.setOnItemClickListener(this);

        mRvShop = findViewById(R.id.rv_shop);
        mRvShop.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvShop.setAdapter(mAdapter);
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.layout_pop_shop;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                dismiss();
                break;
            default:
        }
    }

    @Override
    public void show(View view) {
        super.show(view);
        // Resets after showing, so each opening starts again at the province list rather than
        // where the last pick left off.
        restData();
    }

    private void restData() {
        // If the province request has not returned yet, nothing is reset; initData fills the list
        // once it does.
        if (mProList != null) {
            mTvCity.setVisibility(View.GONE);
            mTvShop.setVisibility(View.GONE);
            mTvProvince.setText("选择省份");
            mTvProvince.setTextColor(getColorRes(R.color.colorAccent));
            mAdapter.setNewData(mProList);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item's type tells which level was tapped: a province loads its cities, a city loads
        // its towns, and a town ends the pick.
        Object item = adapter.getItem(position);
        if (item instanceof ProvinceList.ListBean) {
            // The chosen province turns grey and the city label appears as the next prompt.
            mTvProvince.setTextColor(getColorRes(R.color.color_7f7f7f));
            mTvProvince.setText(((ProvinceList.ListBean) item).getName());
            mTvCity.setText("选择城市");
            mTvCity.setTextColor(getColorRes(R.color.colorAccent));
            mTvCity.setVisibility(View.VISIBLE);

            List<ProvinceList.ListBean.CitysBean> citys = ((ProvinceList.ListBean) item).getCitys();
            mAdapter.setNewData(citys);
        } else if (item instanceof ProvinceList.ListBean.CitysBean) {
            // Same step one level down: the city is shown in grey and the district label becomes
            // the prompt.
            mTvCity.setText(((ProvinceList.ListBean.CitysBean) item).getName());
            mTvCity.setTextColor(getColorRes(R.color.color_7f7f7f));
            mTvShop.setText("选择区县");
            mTvShop.setTextColor(getColorRes(R.color.colorAccent));
            mTvShop.setVisibility(View.VISIBLE);
            List<ProvinceList.ListBean.CitysBean.TownsBean> towns =
                    ((ProvinceList.ListBean.CitysBean) item).getTowns();
            mAdapter.setNewData(towns);
        } else if (item instanceof ProvinceList.ListBean.CitysBean.TownsBean) {
            mTvShop.setText(((ProvinceList.ListBean.CitysBean.TownsBean) item).getName());
            mTvShop.setTextColor(getColorRes(R.color.color_7f7f7f));
            ProvinceList.ListBean.CitysBean.TownsBean item1 =
                    (ProvinceList.ListBean.CitysBean.TownsBean) item;
            // TownsBean is passed as IShops, so it must implement that interface for this call to
            // compile; the popup closes right after the subclass is told.
            onSelected(item1);
            dismiss();
        }
    }

    private void cleanCheckState() {
        for (Object shops : mAdapter.getData()) {
            if (shops instanceof IShops) {
                ((IShops) shops).setChecked(false);
            }
        }
    }

    /**
     * Called once per completed pick, with the chosen district.
     */
    public abstract void onSelected(IShops shops);

    @Override
    public void setPopupOnKeyListener(View mConvertView) {

    }
}
