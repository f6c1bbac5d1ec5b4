/*
 * Full-screen popup that lists items of type T, marks one as selected, and reports a tapped item
 * to the subclass through OnInquire. setData fills the adapter and sets the highlighted index, 0
 * by default; each row shows item.toString(), with a check mark and the selected text color when
 * its position equals selectPosition. A tap updates the selection, redraws the list, and after 100
 * ms posts OnInquire and dismiss to the UI thread, which needs the context to be an Activity. A
 * click on layout_root or outside the window dismisses without a callback.
 */
package com.dranonix.capucino.views.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;
import com.dranonix.capucino.adapter.BaseViewAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ql.bundle.utils.ScreenUtils;

public abstract class SortWindow<T> extends PopupWindow implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private Context mContext;
    private BaseViewAdapter<T> mAdapter;
    private RecyclerView recyclerView;
    /**
     * Index compared in convert; -1 until setData, so no row is highlighted.
     */
    private int selectPosition = -1;
    /**
     * Read when the delayed callback fires, so a second tap within 100 ms overwrites it and both
     * pending callbacks report the later item.
     */
    private T selectItem;
    /**
     * Holds the most recent timer; each tap creates a new one.
     */
    Timer timer;

    public SortWindow(Context context) {
        super(context);
        mContext = context;
        View views = View.inflate(context, R.layout.window_sort, null);
        recyclerView = views.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new BaseViewAdapter<T>(R.layout.item_window_sort) {
            @Override
            protected void convert(BaseViewHolder helper, T item) {
                helper.setText(R.id.value, item.toString())
                        .setVisible(R.id.select, selectPosition == helper.getPosition())
                        .setTextColor(R.id.value, selectPosition == helper.getPosition()
                                ? mContext.getResources().getColor(R.color.color_select_text) :
                                mContext.getResources().getColor(R.color.color_747474));
            }
        };
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        views.findViewById(R.id.layout_root).setOnClickListener(this);
        setContentView(views);
        // A MATCH_PARENT height is replaced in showAsDropDown on Android N and later.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Half-transparent black background dims whatever the popup covers.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    public void setData(List<T> list) {
        setData(list, 0);
    }

    /**
     * Any position is accepted; one outside the list simply highlights no row.
     */
    public void setData(List<T> list, int position) {
        selectPosition = position;
        mAdapter.setNewData(list);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From API 24 the window is placed by hand at the anchor's bottom-left screen point, and
        // its height is cut to the space below; for example a 1920 screen with the anchor at 200
        // and 100 tall gives 1620.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int height = getHeight();
            if (height == ViewGroup.LayoutParams.MATCH_PARENT || ScreenUtils.getScreenHeight(mContext) <= height) {
                setHeight(ScreenUtils.getScreenHeight(mContext) - location[1] - anchor.getHeight());
            }
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight());
            update();
        } else {
            super.showAsDropDown(anchor);
            update();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses; the layout_root case adds nothing.
        switch (v.getId()) {
            case R.id.layout_root:
                break;
        }
        dismiss();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectPosition = position;
        selectItem = mAdapter.getItem(position);
        mAdapter.notifyDataSetChanged();
        // The timer cancels itself after posting, which ends its thread; the posted runnable runs
        // later on the UI thread.
        final Timer taskTimer = new Timer();
        timer = taskTimer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OnInquire(selectItem);
                        dismiss();
                    }
                });
                taskTimer.cancel();
            }
        };
        // 延迟100毫秒后回调选中项并关闭
        timer.schedule(timerTask, 100);
    }

    /**
     * Called on the UI thread with the chosen item, just before the window closes.
     */
    public abstract void OnInquire(T item);
}
