/*
 * Lets the user pick a level from a tree that the server sends as one flat list. Each entry points
 * to its parent through plevel_id, and the top level has parent 0. Opening a level with children
 * pushes the shown page onto oldList and shows the children; back pops the last page. Choosing a
 * level with no children posts it on the default EventBus and closes the screen.
 */
package com.dranonix.capucino.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.LevelList;
import com.dranonix.capucino.model.ListBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.ql.bundle.utils.adapter.recyclerview.SimpleAdapter;

public class LevelListActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;


    private SimpleAdapter<LevelList> mAdapter;
    private RecyclerView recyclerView;
    /**
     * Full flat list from the server. It stays empty until initData succeeds, so getCurrentLevl
     * returns nothing before then.
     */
    private List<LevelList> mProList = new ArrayList<>();
    /**
     * Stack of earlier pages, newest last.
     */
    private List<List<LevelList>> oldList = new ArrayList<>();
    public static void newIntent(Activity activity){
        Intent intent  = new Intent(activity,LevelListActivity.class);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_list);
        changeStatusBarTextColor(true);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });
        mAdapter = new SimpleAdapter<LevelList>(R.layout.item_shop_level) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, LevelList level) {
                baseViewHolder.setText(R.id.tv_level,level.getLevel_name());
                // Scans the whole list on every bind to find children; the arrow's visibility is
                // set by whether any exist.
                List<LevelList> currentLevl = getCurrentLevl(level.getLevel_id());
                if( currentLevl.size()>0){
                    baseViewHolder.setGone(R.id.iv_arrow,true);
                }else{
                    baseViewHolder.setGone(R.id.iv_arrow,false);
                }
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                LevelList item = (LevelList) baseQuickAdapter.getItem(i);
                List<LevelList> currentLevl = getCurrentLevl(item.getLevel_id());
                // Example: A(id 1, parent 0), B(id 2, parent 1), C(id 3, parent 1). The first page
                // is [A]. Tapping A pushes [A] and shows [B, C]. Tapping B finds no children, so B
                // is posted and the screen finishes.
                if(currentLevl.size()>0){
                    oldList.add(mAdapter.getData());
                    mAdapter.setNewData(currentLevl);
                }else{
                    EventBus.getDefault().post(item);
                    finish();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        initData();
    }

    private void initData(){
        UserManager.getInstance().getLevelList(new DialogCallback<BaseRespone<ListBean<LevelList>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<LevelList>>> response) {
                BaseRespone<ListBean<LevelList>> body = response.body();
                ListBean<LevelList> listBean = body.data;
                mProList = listBean.getList();
                mAdapter.setNewData(getCurrentLevl(0));
            }
        });
    }
    /**
     * Returns, in list order, every entry whose parent ID equals level_id. It builds a new list on
     * each call, so the adapter never holds mProList itself.
     */
    private List<LevelList> getCurrentLevl(int level_id){
        List<LevelList> temp_under = new ArrayList<>();
        for (int i = 0; i < mProList.size(); i++) {
            if (level_id== mProList.get(i).getPlevel_id()) {
                temp_under.add(mProList.get(i));
            }
        }
        return temp_under;
    }
    @Override
    public void onBackPressedSupport() {

        // With no stored pages the press leaves the screen; otherwise it restores the previous
        // page and drops it from the stack.
        if(oldList.isEmpty()){
            super.onBackPressedSupport();
        }else{
            mAdapter.setNewData(oldList.get(oldList.size()-1));
            oldList.remove(oldList.size()-1);
        }
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
