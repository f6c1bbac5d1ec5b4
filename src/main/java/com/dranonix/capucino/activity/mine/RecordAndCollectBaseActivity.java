/*
 * A base screen with two tabs, products and cases, for record or favourite lists. Both fragments
 * are built from getType() before the superclass setup runs, and initFragments then returns those
 * same instances as the "产品" and "案例" tabs.
 */
package com.dranonix.capucino.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.dranonix.capucino.activity.base.FragmentActivity;
import com.dranonix.capucino.fragment.minefragment.CaseRCFragment;
import com.dranonix.capucino.fragment.minefragment.ProductRCFragment;
import com.dranonix.capucino.model.FragmentItem;

import java.util.ArrayList;
import java.util.List;

public abstract class RecordAndCollectBaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * These constants are the type codes passed to the fragments. RECORD is what this class
     * supplies by default.
     */
    public static final String TYPE = "Type";
    public static final int RECORD = 1;
    public static final int COLLECT = 2;

    public ProductRCFragment productRCFragment;
    public CaseRCFragment caseRCFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are built before super.onCreate. If the superclass asks for initFragments
        // during its own onCreate, it then gets built fragments rather than null fields.
        initData();
        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses override this to pick COLLECT. Both fragments receive the same value, so the two
     * tabs always list the same kind of data.
     */
    protected int getType() {
        return RECORD;
    }

    private void initData() {
        productRCFragment = ProductRCFragment.newInstance(getType());
        caseRCFragment = CaseRCFragment.newInstance(getType());
    }

    @Override
    protected List<FragmentItem> initFragments() {
        List<FragmentItem> items = new ArrayList<>();
        items.add(new FragmentItem("产品", productRCFragment));
        items.add(new FragmentItem("案例", caseRCFragment));
        return items;
    }

    protected void getCustomerRecord(int type) {
    }

    protected void getProductFav() {
    }

    protected void getCaseFav() {
    }
}
