/*
 * Shows a donut progress view inside the drawer screen. The drawer base inflates the layout from
 * initLayoutRes and calls initView, then onCreate sets a different layout and calls initView
 * again.
 */
package com.dranonix.capucino.activity;

import android.os.Bundle;
import android.view.View;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.dranonix.capucino.R;

public  class DemoActivity extends DrawerActivity implements View.OnClickListener{

    private DonutProgress mDonutProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_submit_pop);
        initView();

    }

    @Override
    public int initLayoutRes() {

        return R.layout.layout_download_pop;
    }

    @Override
    public void initView() {
        // Runs twice: once from the base init and once from onCreate, and the second lookup
        // searches the layout set last by setContentView.
        mDonutProgress = (DonutProgress) findViewById(R.id.donut_progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

}
