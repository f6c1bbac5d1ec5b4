/*
 * Fixed 300dp square popup that holds only a donut progress view; callers fetch that view through
 * getmDonutProgress to show download progress.
 */
package com.dranonix.capucino.views.pop;

import android.content.Context;
import android.view.View;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.dranonix.capucino.R;

import org.ql.bundle.utils.ConvertUtils;

public class DownloadPop extends BasePopupWindow {
    private DonutProgress mDonutProgress;

    public DownloadPop(Context context) {
        super(context);
        setWidth(ConvertUtils.dp2px(300,getContext()));
        setHeight(ConvertUtils.dp2px(300,getContext()));
    }

    /**
     * Returns null until initView has found the view in the layout.
     */
    public DonutProgress getmDonutProgress() {
        return mDonutProgress;
    }

    @Override
    public void initView(View mConvertView) {
        mDonutProgress = findViewById(R.id.donut_progress);

    }

    @Override
    protected int initLayoutRes() {
        return R.layout.layout_download_pop;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
        }
    }

    @Override
    public void setPopupOnKeyListener(View mConvertView) {

    }
}
