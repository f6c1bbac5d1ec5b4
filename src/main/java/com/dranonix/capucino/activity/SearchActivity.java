/*
 * Base search screen: typing in the search field filters the saved keyword history by substring,
 * and pressing Enter or tapping a history row submits a keyword. Submitting moves the keyword to
 * the front of the history, saves the whole list as JSON under the subclass's key, swaps the
 * history list for the subclass's content view, and calls startSearching. Any later edit brings
 * the history list back. Subclasses supply the storage key, the content layout and its setup, and
 * the search itself, and may react to the image-type radio group. onCreate builds the views before
 * loading history, so the content hooks run before mSputils exists.
 */
package com.dranonix.capucino.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;
import com.dranonix.capucino.adapter.BaseViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.ConvertGson;
import org.ql.bundle.utils.SpUtils;

/**
 * 搜索页面，具有搜索历史功能
 */
public abstract class SearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, RadioGroup.OnCheckedChangeListener {

    private RecyclerView mSearchRv;
    private EditText mEdtSearch;
    private TextView tv_cancel;
    private ImageView iv_back;
    private BaseViewAdapter<String> mAdapter;
    protected SpUtils mSputils;
    /**
     * Keyword history, most recent first and free of duplicates. resetAdapter reads it and
     * saveSearchHistory rewrites it.
     */
    private List<String> datas = new ArrayList<>();
    protected final String SEARCH_TYPE_CASES = "search_type_cases";
    protected final String SEARCH_TYPE_PRODUCT = "search_type_product";
    private View mContentView;
    private ViewStub mContentViewStub;
    private RadioGroup mSearchImgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        changeStatusBarTextColor(true);
        initView();
        // Must run before any keyword is submitted, because saveSearchHistory writes through
        // mSputils, which this call creates.
        initSearchData();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }


    private void initSearchData() {
        mSputils = new SpUtils(this);
         String s = mSputils.get(setSearchKey(), "");
        if (!TextUtils.isEmpty(s)) {
            // Parses the stored JSON back into a list of the same runtime class as the current
            // empty ArrayList. It only runs when something was saved before.
            datas = ConvertGson.fromJson(s, datas.getClass());
        }
    }

    /**
     * 设置保存搜索历史所用的键
     */
    protected abstract String setSearchKey();

    /**
     * 设置内容页面
     */
    protected abstract int setContentView() ;

    private void initView() {
        mSearchRv = (RecyclerView) findViewById(R.id.searchRv);
        mSearchRv.setLayoutManager(new LinearLayoutManager(this));
        mSearchRv.setAdapter(mAdapter = new BaseViewAdapter<String>(R.layout.item_search) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_value, item);
            }
        });
        mEdtSearch = (EditText) findViewById(R.id.edt_search);
        mEdtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up, so filtering on ACTION_DOWN saves and
                // searches once per Enter press. The text goes through as is, even when empty.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String value = mEdtSearch.getText().toString();
                    hiddenKeyboard();
                    saveSearchHistory(value);
                }
                // Returning false leaves the key event to the field's default handling.
                return false;
            }
        });
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(
                    BaseQuickAdapter adapter, View view, int position) {
                String obj = "" + mAdapter.getItem(position);
                // setText fires afterTextChanged, which shows the history list again. That is why
                // saveSearchHistory has to come after it, to hide the list once more.
                mEdtSearch.setText(obj);
                // Puts the cursor after the inserted keyword.
                mEdtSearch.setSelection(obj.length());
                hiddenKeyboard();
                saveSearchHistory(obj);
            }
        });
        mEdtSearch.addTextChangedListener(this);
        findViewById(R.id.iv_clear).setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // Starts in the editing state: back icon hidden, cancel shown. resetAdapter and
        // saveSearchHistory swap these two.
        iv_back.setVisibility(View.GONE);
        // 切换图片类型控件
        mSearchImgType = (RadioGroup) findViewById(R.id.search_img_type);
        RadioButton all = findViewById(R.id.img_type_all);
        // Checked before the listener is attached, so this first selection never reaches
        // onImgTypeChange.
        all.setChecked(true);
        mSearchImgType.setOnCheckedChangeListener(this);
        // Hidden by default; a subclass calls setImgTypeLayoutVisible(true) to show it.
        setImgTypeLayoutVisible(false);
        mContentViewStub = (ViewStub) findViewById(R.id.content_vs);
        // With no stub, or a subclass layout id of 0 or less, nothing is inflated and
        // initContentView is not called.
        if (mContentViewStub!=null&&setContentView() > 0){
            mContentViewStub.setLayoutResource(setContentView());
            mContentView = mContentViewStub.inflate();
            initContentView(mContentView);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only these two ids map to a label for onImgTypeChange; any other checked id is ignored.
        if (checkedId == R.id.img_type_one) {
            onImgTypeChange("单图");
        } else if (checkedId == R.id.img_type_all) {
            onImgTypeChange("整套");
        }
    }

    protected void setImgTypeLayoutVisible(boolean visible) {
        mSearchImgType.setVisibility(visible? View.VISIBLE:View.GONE);
    }

    protected abstract void initContentView(View mContentView);

    /**
     * No-op by default, for subclasses that show the type selector.
     */
    protected void onImgTypeChange(String type){ }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 开始搜索
     */
    protected abstract void startSearching(String keyWord);


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        resetAdapter(s.toString());
    }

    private void resetAdapter(String s) {
        // After a search the history list is GONE, so the first edit switches back to the editing
        // state, hiding the results and the back icon.
        if (mSearchRv.getVisibility() == View.GONE) {
            mSearchRv.setVisibility(View.VISIBLE);
            mContentViewStub.setVisibility(View.GONE);
            iv_back.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.VISIBLE);
        }
        // Clears the rows so each edit rebuilds the matches from scratch.
        mAdapter.setNewData(null);
        // An empty query shows no history at all. Otherwise rows keep history order, e.g. history
        // [red sofa, lamp, blue sofa] with "sofa" typed shows red sofa, then blue sofa.
        if (!TextUtils.isEmpty(s) && datas != null && !datas.isEmpty()) {
            for (String data : datas) {
                if (data.contains(s)) {
                    mAdapter.addData(data);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Emptying the field triggers afterTextChanged, which clears the suggestion rows.
            case R.id.iv_clear://清空搜索
                mEdtSearch.setText("");
                break;
            case R.id.tv_cancel://取消
            case R.id.iv_back://取消
                finish();
                break;
        }
    }

    // 保存历史数据
    private void saveSearchHistory(String name) {
        // Walks backwards so a removal never shifts an index that is still to be checked.
        for (int i = datas.size() - 1; i >= 0; i--) {
            if (datas.get(i).equals(name)) { // 移除重复项
                datas.remove(i);
            }
        }
        // Newest first, e.g. [a, b, c] after saving b becomes [b, a, c].
        datas.add(0, name);
        // Persists the whole list on every submit, so the history survives the activity.
        mSputils.putString(setSearchKey(), ConvertGson.toJson(datas));
        mSearchRv.setVisibility(View.GONE);
        mContentViewStub.setVisibility(View.VISIBLE);
        iv_back.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.GONE);
       startSearching(name);
    }


}
