/*
 * Base screen that shows subclass-supplied fragments in a ViewPager under a SlidingTabLayout of
 * equal-width tabs, plus a title bar. onCreate sets the fixed layout, then initViews builds the
 * pager adapter from initFragments, which subclasses override; the base version returns an empty
 * list.
 */
package com.dranonix.capucino.activity.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.FragmentAdapter;
import com.dranonix.capucino.model.FragmentItem;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.StringUtils;

public abstract class FragmentActivity extends BaseActivity implements View.OnClickListener {


    private ViewPager mVp;

    private SlidingTabLayout mTablayout;
    private FragmentAdapter mPagerAdapter;
    private ImageView mIvBack;
    private TextView mTvTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        changeStatusBarTextColor(true);
        initViews();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    /**
     * Does nothing until initViews has found the title view; a null title is shown as an empty
     * string.
     */
    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(StringUtils.null2Length0(title));
        }
    }

    private void initViews() {
        changeStatusBarTextColor(true);
        mTablayout = (SlidingTabLayout) findViewById(R.id.tablayout);
        mVp = (ViewPager) findViewById(R.id.vp);
        mTablayout.setTabSpaceEqual(true);
        mTablayout.setOnClickListener(this);
        // initFragments is called here and again two lines below, so an override should return the
        // same items on each call.
        mPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), initFragments());
        mVp.setAdapter(mPagerAdapter);

        // Keeps every page alive off screen, one per fragment, so switching tabs does not recreate
        // them.
        mVp.setOffscreenPageLimit(initFragments().size());
        mTablayout.setViewPager(mVp);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    protected List<FragmentItem> initFragments() {
        return new ArrayList<FragmentItem>();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back image id is handled; clicks on the tab layout itself fall through.
        if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
