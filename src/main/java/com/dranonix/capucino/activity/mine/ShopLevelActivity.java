/*
 * A level picker. Callers start it for a result through newIntent. It loads levels from
 * MineManager.getSonLevelList, optionally filtered by the search text, and shows their names in a
 * list. Tapping a row returns that LevelList under the "level" extra with RESULT_OK and closes the
 * screen.
 */
package com.dranonix.capucino.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.LevelList;
import com.dranonix.capucino.model.ListBean;

import java.util.List;

public class ShopLevelActivity extends BaseActivity implements View.OnClickListener {
    private EditText edt_search;
    private RecyclerView recyclerView;

    /**
     * The chosen level comes back in the caller's onActivityResult under this requestCode, as the
     * "level" extra.
     */
    public static void newIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ShopLevelActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_level);
        changeStatusBarTextColor(true);
        recyclerView = findViewById(R.id.recyclerView);
        edt_search = findViewById(R.id.edt_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows only the level name, and the arrow icon is hidden with setGone(...,
        // false).
        adapter = new BaseViewAdapter<LevelList>(R.layout.item_shop_level) {
            @Override
            protected void convert(BaseViewHolder helper, LevelList item) {
                helper.setText(R.id.tv_level, item.getLevel_name());
                helper.setGone(R.id.iv_arrow, false);
            }
        };
        recyclerView.setAdapter(adapter);
        edt_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN half of an Enter press is handled, so each press sends one
                // search. Returning false lets the key event continue to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String sStr = edt_search.getText().toString();
                    hiddenKeyboard();
                    getSonLevelList(sStr);
                }
                return false;
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LevelList level = (LevelList) adapter.getItem(position);
                Intent intent = new Intent();
                // LevelList is put into the Intent whole, so it must be Serializable or Parcelable
                // for putExtra to accept it.
                intent.putExtra("level", level);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The first load uses an empty filter, the same request that iv_clear sends.
        getSonLevelList("");
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.white);
    }

    private BaseViewAdapter<LevelList> adapter;

    /**
     * Each successful response replaces the whole list with setNewData, so results from earlier
     * searches never pile up.
     */
    private void getSonLevelList(String leName) {
        MineManager.getInstance().getSonLevelList(leName, new DialogCallback<BaseRespone<ListBean<LevelList>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<LevelList>>> response) {
                List<LevelList> levelList = response.body().data.getList();
                adapter.setNewData(levelList);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_clear:
                // The unfiltered list is requested before the text is cleared. The search box and
                // the list end up in the same empty-filter state.
                getSonLevelList("");
                edt_search.setText("");
                break;
            case R.id.iv_search:
                getSonLevelList(edt_search.getText().toString());
                break;
        }
    }
}
