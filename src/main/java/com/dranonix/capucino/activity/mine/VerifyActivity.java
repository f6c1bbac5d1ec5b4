/*
 * Shows the review screen as three tabs of VerifyFragment lists, each built with its own filter
 * argument and a tab title.
 */
package com.dranonix.capucino.activity.mine;

import android.os.Bundle;

import com.dranonix.capucino.activity.base.FragmentActivity;
import com.dranonix.capucino.fragment.minefragment.VerifyFragment;
import com.dranonix.capucino.model.FragmentItem;

import java.util.ArrayList;
import java.util.List;

public class VerifyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("审核");
    }

    @Override
    protected List<FragmentItem> initFragments() {
        List<FragmentItem> items = new ArrayList<>();
        // The first tab passes null; the pending and reviewed tabs pass "2" and "1".
        items.add(new FragmentItem("全部", VerifyFragment.newInstance(null)));
        items.add(new FragmentItem("待审核", VerifyFragment.newInstance("2")));
        items.add(new FragmentItem("已审核", VerifyFragment.newInstance("1")));
        return items;
    }
}
