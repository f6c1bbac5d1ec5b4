/*
 * A guided-shopping questionnaire. The question list is fetched from the server, and each question
 * gets its own fragment page in a pager. On the last page an OK button replaces the tip text.
 * Pressing it collects each page's selection into one string and opens the result screen with it.
 * `mFragments` holds the pages in question order and is read both when building the pager and when
 * collecting answers.
 */
package com.dranonix.capucino.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.activity.img.HackyViewPager;
import com.dranonix.capucino.adapter.FragmentAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.fragment.product.ProductGuideFragment;
import com.dranonix.capucino.manager.ProductManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.FragmentItem;
import com.dranonix.capucino.model.GuideShop;
import com.dranonix.capucino.model.ItemHome;
import com.dranonix.capucino.model.ListBean;

import java.util.ArrayList;
import java.util.List;

public class ProductGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the concatenated selections are passed to
     * `GuideResultActivity`.
     */
    public static final String ARG_ATTR = "arg_attr";
    private HackyViewPager mVPager;
    private FragmentAdapter mAdapter;
    private List<FragmentItem> mFragments = new ArrayList<>();
    private int[] res1 = {R.mipmap.guide1_1_2x, R.mipmap.guide1_2_2x, R.mipmap.guide1_3_2x, R.mipmap.guide1_4_2x, R.mipmap.guide1_5_2x};
    private int[] res2 = {R.mipmap.guide2_1_2x, R.mipmap.guide2_2_2x, R.mipmap.guide2_3_2x, R.mipmap.guide2_4_2x, R.mipmap.guide2_5_2x, R.mipmap.guide2_6_2x};
    private int[] res3 = {R.mipmap.guide3_1_2x, R.mipmap.guide3_2_2x, R.mipmap.guide3_3_2x, R.mipmap.guide3_4_2x, R.mipmap.guide3_5_2x};
    private int[] res4 = {R.mipmap.guide4_1_2x, R.mipmap.guide4_2_2x, R.mipmap.guide4_3_2x, R.mipmap.guide4_4_2x, R.mipmap.guide4_5_2x};
    private ArrayList<ItemHome> itemHomes1 = new ArrayList<>();
    private ArrayList<ItemHome> itemHomes2 = new ArrayList<>();
    private ArrayList<ItemHome> itemHomes3 = new ArrayList<>();
    private ArrayList<ItemHome> itemHomes4 = new ArrayList<>();
    private Button mBtnOk;
    private View mTvTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_guide);
        changeStatusBarTextColor(true);
        // The request is only started here; `handleData`, called from its callback, uses the
        // pager, adapter and views that `initView` sets up.
        initData();
        initView();
        setTitle("智能导购");
    }

    private void initFragments() {}

    private void initData() {
        ProductManager.getInstance().getShoppingQuestion(new DialogCallback<BaseRespone<ListBean<GuideShop>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<GuideShop>>> response) {
                ListBean<GuideShop> lb = response.body().data;
                // `lb` is not checked for null; an empty or null list leaves the pager empty.
                List<GuideShop> list =lb.getList();
                handleData(list);
            }
        });
    }

    /**
     * Numbers each question from 1 and tells it the total, e.g. three questions get index 1, 2 and
     * 3, each with size 3. Their page titles are "01", "02" and "03". A null or empty list changes
     * nothing.
     */
    private void handleData(List<GuideShop> list) {
        if(list!=null&&!list.isEmpty()){
            int count=1;
            for (GuideShop gs:list) {
                gs.setIndex(count);
                gs.setSize(list.size());
                mFragments.add(new FragmentItem("0"+count, ProductGuideFragment.newInstance(gs)));
                count++;
            }
            mAdapter.setItems(mFragments);
            // Keeps every page alive rather than letting the pager drop off-screen ones, so each
            // fragment still holds its selection when OK collects them.
            mVPager.setOffscreenPageLimit(mFragments.size());
            mVPager.setCurrentItem(0);
            // With a single page `onPageSelected` never fires for a last-page change, so the OK
            // button and tip are set here directly.
            mBtnOk.setVisibility(mFragments.size() == 1 ? View.VISIBLE : View.GONE);
            mTvTip.setVisibility(mFragments.size() == 1 ? View.GONE : View.VISIBLE);
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new OnBackClickListener());
        mVPager = (HackyViewPager) findViewById(R.id.vPager);
        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        mVPager.setAdapter(mAdapter);

        mVPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On the last page the OK button shows and the tip hides; on any other page it is
                // the reverse.
                mBtnOk.setVisibility(position == mAdapter.getCount() - 1 ? View.VISIBLE : View.GONE);
                mTvTip.setVisibility(position == mAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
            }
        });

        mTvTip = findViewById(R.id.tv_tip);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        // Hidden at start; handleData shows it at once when there is only one page, otherwise it
        // appears when a page change lands on the last page.
        mBtnOk.setVisibility(View.GONE);
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                startResultAct();
                break;
        }
    }

    private void startResultAct() {
        StringBuilder attr = new StringBuilder();
        // Selections are appended in page order with no separator; items that are not
        // `ProductGuideFragment` are skipped.
        for (FragmentItem item : mFragments) {
            if (item.fragment instanceof ProductGuideFragment) {
                ProductGuideFragment f = (ProductGuideFragment) item.fragment;
                attr.append(f.getSelected());
            }
        }
        Intent intent = new Intent(mActivity, GuideResultActivity.class);
        intent.putExtra(ARG_ATTR, attr.toString());
        startActivity(intent);
    }
}
