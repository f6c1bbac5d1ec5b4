/*
 * Shows a "热度排行" (heat ranking) screen with two tabs. The tabs are a product ranking and a case
 * ranking, each handed to the FragmentActivity base class as a titled FragmentItem.
 */
package com.dranonix.capucino.activity.mine;

import android.os.Bundle;

import com.dranonix.capucino.activity.base.FragmentActivity;
import com.dranonix.capucino.fragment.minefragment.CaseHeatFragment;
import com.dranonix.capucino.fragment.minefragment.ProductHeatFragment;
import com.dranonix.capucino.model.FragmentItem;

import java.util.ArrayList;
import java.util.List;

public class ProductHeatActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("热度排行");
    }

    @Override
    protected List<FragmentItem> initFragments() {
        // The order of the list is the tab order: products first, then cases. Each call creates
        // new fragment instances.
        List<FragmentItem> items = new ArrayList<>();
        items.add(new FragmentItem("产品", ProductHeatFragment.newInstance()));
        items.add(new FragmentItem("案例", CaseHeatFragment.newInstance()));
        return items;
    }

}
