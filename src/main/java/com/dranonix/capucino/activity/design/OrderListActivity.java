/*
 * Hosts two OrderListFragment tabs, one built with type "1" and one with type "2", which the two
 * title views switch between. Each fragment is added with its type as its tag, so onCreate can
 * find fragments the framework restored after recreation instead of creating duplicates.
 * switchFragment hides the current fragment, adds or shows the target, and records the target in
 * currentFragment. onActivityResult forwards results to currentFragment.
 */
package com.dranonix.capucino.activity.design;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.fragment.design.OrderListFragment;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_black;
    private FrameLayout fl_container;
    private TextView tv_title_need;
    private TextView tv_title_booking;
    private ImageView iv_drop;
    private OrderListFragment bookingOrder;
    private OrderListFragment needOrder;
    private FragmentManager fragmentManager;
    /**
     * Set by every switch that changes tabs. The first switch in onCreate always sets it, because
     * needOrder is never the from argument there.
     */
    private Fragment currentFragment;
    private PopupWindow pop;

    public static void newIntent(Context context) {
        Intent intent = new Intent(context, OrderListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        tv_title_need = (TextView) findViewById(R.id.tv_title_need);
        tv_title_booking = (TextView) findViewById(R.id.tv_title_booking);
        iv_drop = (ImageView) findViewById(R.id.iv_drop);
        fl_container = (FrameLayout) findViewById(R.id.fl_container);

        ll_black.setOnClickListener(new OnBackClickListener());
        fragmentManager = getSupportFragmentManager();
        // Tag "2" matches the type argument that switchFragment uses as the tag when adding.
        bookingOrder = (OrderListFragment) fragmentManager.findFragmentByTag("2");
        if (bookingOrder == null) {
            bookingOrder = new OrderListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "2");
            bookingOrder.setArguments(bundle);
        }

        needOrder = (OrderListFragment) fragmentManager.findFragmentByTag("1");
        if (needOrder == null) {
            needOrder = new OrderListFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("type", "1");
            needOrder.setArguments(bundle1);
        }

        // A restored bookingOrder is hidden; needOrder is added, or shown again if restored.
        switchFragment(bookingOrder.isAdded() ? bookingOrder : null, needOrder);
        tv_title_need.setSelected(true);
        tv_title_need.setOnClickListener(this);
        tv_title_booking.setOnClickListener(this);

    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    /**
     * 切换界面
     */
    private void switchFragment(Fragment from, Fragment target) {
        // Switching to the tab already shown, or to null, does nothing, so repeated taps on the
        // selected title commit no transaction.
        if (from != target && target != null) {
            currentFragment = target;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (from != null) {
                // 隐藏当前Fragment
                transaction.hide(from);
            }
            // A fragment not yet in the manager is added to fl_container, tagged with its "type"
            // argument, which both fragments receive in onCreate. A fragment that is already
            // added, including a restored one, is only shown.
            if (!target.isAdded()) {
                // 添加Fragment
                transaction.add(R.id.fl_container, target, target.getArguments().getString("type")).commit();

            } else {
                // 显示新的Fragment
                transaction.show(target).commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach only the visible tab. currentFragment is always set during onCreate, so it
        // is not null here.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The titles' selected state is updated before the switch, so tapping the already-selected
        // title just selects it again.
        switch (v.getId()) {
            case R.id.tv_title_need:
                tv_title_need.setSelected(true);
                tv_title_booking.setSelected(false);
                switchFragment(currentFragment, needOrder);
                break;
            case R.id.tv_title_booking:
                tv_title_need.setSelected(false);
                tv_title_booking.setSelected(true);
                switchFragment(currentFragment, bookingOrder);
                break;
        }
    }
}
