/*
 * Shows case management as four tabs, each a CaseManagerFragment given a different filter string.
 * The empty string is for all cases, then "1", "2" and "3" for published, under review and
 * unpublished.
 */
package com.dranonix.capucino.activity.mine;

import android.os.Bundle;

import com.dranonix.capucino.activity.base.FragmentActivity;
import com.dranonix.capucino.fragment.minefragment.CaseManagerFragment;
import com.dranonix.capucino.model.FragmentItem;

import java.util.ArrayList;
import java.util.List;

public class CaseManagerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("案例管理");
    }

    @Override
    protected List<FragmentItem> initFragments() {
        List<FragmentItem> fragmentItems = new ArrayList<>();
        FragmentItem fragmentItem = new FragmentItem("全部", CaseManagerFragment.newInstance(""));
        fragmentItems.add(fragmentItem);
        FragmentItem fragmentItem1 = new FragmentItem("已发布", CaseManagerFragment.newInstance("1"));
        fragmentItems.add(fragmentItem1);
        FragmentItem fragmentItem2 = new FragmentItem("审核中", CaseManagerFragment.newInstance("2"));
        fragmentItems.add(fragmentItem2);
        FragmentItem fragmentItem3 = new FragmentItem("未发布", CaseManagerFragment.newInstance("3"));
        fragmentItems.add(fragmentItem3);
        return fragmentItems;
    }
}
