/*
 * Lets the user pick or type a search term, keeps a history of typed terms and returns the chosen
 * term to the caller as an activity result. For the works type, the history is read from the app's
 * sp store as a JSON list of strings, and saved again after a new term is added. list holds the
 * full history, and search_list the filtered subset that afterTextChanged rebuilds as the user
 * types. A typed search and a tapped history row both end in result, which closes the screen.
 */
package com.dranonix.capucino.activity.design;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.app.AppApplication;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.ConvertGson;

public class HistorySearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * The only type that has a storage key; any other type starts with an empty history.
     */
    public static final int TYPE_WORKS = 1;
    private int type;

    /**
     * Storage key for the works history; its value is a JSON array of strings.
     */
    public static final String SP_WORKS_SEARCH = "sp_works_search";

    private EditText et_search;
    private ImageView iv_search, iv_delete;
    private TextView tv_cancel;


    private RecyclerView recyclerView;
    /**
     * Full history in insertion order; only onFind adds to it.
     */
    private List<String> list;
    /**
     * Filtered view of list, and the list the adapter shows.
     */
    private List<String> search_list;

    private Gson gson;

    public static void newIntent(Activity activity, int requestCode, int type) {
        Intent intent = new Intent(activity, HistorySearchActivity.class);
        intent.putExtra("type", type);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_search);
        changeStatusBarTextColor(true);

        // A missing extra gives 0, which matches no type, so the history starts empty.
        type = getIntent().getIntExtra("type", 0);

        et_search = (EditText) findViewById(R.id.et_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        iv_search.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        et_search.addTextChangedListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onFind();
                    hiddenKeyboard();//收起键盘
                    return true;
                }
                return false;
            }
        });

        gson = new Gson();

        String jsonStr = "";
        if (type == TYPE_WORKS) {
            jsonStr = AppApplication.getInstance().getSpUtils().getString(SP_WORKS_SEARCH, "");
        }

        // An empty stored value gives a new empty list; otherwise the JSON is parsed into a list
        // of strings.
        if (TextUtils.isEmpty(jsonStr)) {
            list = new ArrayList<>();
        } else {
            list = (List<String>) ConvertGson.fromJson(jsonStr, new TypeToken<List<String>>() {
            }.getType());
        }

        search_list = new ArrayList<>();
        // Kept as a separate list so that filtering can clear and refill it without touching the
        // saved history.
        search_list.addAll(list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // adapter is a field initialised when the activity is constructed, so it already exists
        // when onCreate runs.
        recyclerView.setAdapter(adapter);
        adapter.setNewData(search_list);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String history = (String) adapter.getItem(position);
                result(history);
            }
        });
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.white);
    }

    private String search = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                et_search.setText("");
                break;
            case R.id.iv_search:
                onFind();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private void onFind() {
        // Trimmed, so leading and trailing spaces are neither saved nor returned.
        String search = et_search.getText().toString().trim();
        if (!TextUtils.isEmpty(search)) {
            boolean isExist = false;
            // The duplicate check ignores case: with Sofa saved, typing sofa adds nothing but
            // still returns sofa.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equalsIgnoreCase(search)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                list.add(search);

                String sp_key = "";
                // For any type other than works, sp_key stays empty and the list is written under
                // that empty key.
                if (type == TYPE_WORKS) {
                    sp_key = SP_WORKS_SEARCH;
                }

                // The whole list is serialised and written again each time a new term is added.
                AppApplication.getInstance().getSpUtils().putString(sp_key, gson.toJson(list));

            }
        }
        result(search);
    }

    private void result(String search) {
        // An empty term finishes without setting a result, so the caller gets no search extra.
        if (!TextUtils.isEmpty(search)) {
            Intent data = new Intent();
            data.putExtra("search", search);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search) {
        @Override
        protected void convert(BaseViewHolder baseViewHolder, String s) {
            baseViewHolder.setText(R.id.tv_value, s);
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Matching ignores case and finds the input anywhere in an entry: with history Sofa and
        // Table, typing so shows only Sofa. Empty input shows the full history again.
        String input = s.toString();
        search_list.clear();
        if (TextUtils.isEmpty(input)) {
            search_list.addAll(list);
        } else {
            String like;
            for (int i = 0; i < list.size(); i++) {
                like = list.get(i);
                if (like.toLowerCase().contains(input.toLowerCase())) {
                    search_list.add(list.get(i));
                }
            }
        }

        adapter.setNewData(search_list);
    }
}
