/*
 * Shows a customer's browse record as case and product lists held in fragments supplied by
 * RecordAndCollectBaseActivity. The record id comes from the intent. getCustomerRecord fetches
 * that record and routes one part of the response to one fragment. An edit text toggles both
 * fragments into edit mode, and the back press leaves that mode before leaving the screen.
 */
package com.dranonix.capucino.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CustomerRecordBean;

public class BrowseRecordActivity extends RecordAndCollectBaseActivity {
    public static final String RECORDID = "recordId";
    private TextView tv_edit;
    private String recordid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("浏览记录");
        recordid = getIntent().getStringExtra(RECORDID);
        tv_edit = findViewById(R.id.tv_edit);
        // The edit button starts visible; its visibility is the only flag for whether the
        // fragments are in edit mode.
        tv_edit.setVisibility(View.VISIBLE);
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode hides the edit button
                boolean b = tv_edit.getVisibility() != View.GONE;
                // The button is hidden once editing starts, so a tap here always sees b true;
                // leaving edit mode goes through onBackPressedSupport.
                productRCFragment.setEdit(b);
                caseRCFragment.setEdit(b);
                tv_edit.setVisibility(b ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected int getType() {
        return 1;
    }

    @Override
    public void getCustomerRecord(final int type) {
        // One request serves both lists, and type picks the part used. 1 sends getCase_list to the
        // case fragment, 2 sends getProduct_list to the product fragment, and any other value uses
        // neither.
        MineManager.getInstance().getCustomerRecord(recordid, new JsonCallback<BaseRespone<CustomerRecordBean>>() {
            @Override
            public void onSuccess(Response<BaseRespone<CustomerRecordBean>> response) {
                CustomerRecordBean customerRecordBean = response.body().data;
                if (type == 1) {
                    // A null or empty list skips the update, so a response with no entries leaves
                    // the fragment's current data in place.
                    if (customerRecordBean.getCase_list() != null && customerRecordBean.getCase_list().size() > 0) {
                        caseRCFragment.setCaseData(customerRecordBean.getCase_list(), recordid);
                    }
                } else if (type == 2) {
                    if (customerRecordBean.getProduct_list() != null && customerRecordBean.getProduct_list().size() > 0) {
                        productRCFragment.setProductData(customerRecordBean.getProduct_list(), recordid);
                    }
                }
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish when the request ends, after success or error, so the
                // matching fragment's refresh indicator always stops.
                super.onFinish();
                if (type == 1) {
                    caseRCFragment.setStopFresh();
                } else if (type == 2) {
                    productRCFragment.setStopFresh();
                }
            }
        });
    }

    @Override
    public void onBackPressedSupport() {
        // While editing, back first restores the button and clears edit mode in both fragments;
        // only a second back leaves the screen.
        if (tv_edit.getVisibility() == View.GONE) {
            tv_edit.setVisibility(View.VISIBLE);
            productRCFragment.setEdit(false);
            caseRCFragment.setEdit(false);
        } else {
            super.onBackPressedSupport();
        }
    }
}
