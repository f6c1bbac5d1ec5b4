/*
 * Shows the user's saved cases and products in the two list fragments inherited from
 * RecordAndCollectBaseActivity, and puts a styled search box in the toolbar. getCaseFav and
 * getProductFav each follow the same path. Each requests its favourites with an empty string
 * argument and hands the returned list to the matching fragment, also with an empty string. Each
 * then stops that fragment's refresh indicator in onFinish. onFinish runs after the request ends,
 * so the indicator also stops when no data arrives.
 */
package com.dranonix.capucino.activity.mine;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.CasesManager;
import com.dranonix.capucino.manager.ProductManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.Products;

public class CollectActivity extends RecordAndCollectBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("个人收藏");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The submit button is enabled before its icon is swapped, and both text field and button
        // are reached through the SearchView's internal child ids rather than public setters.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setSubmitButtonEnabled(true);
        ImageView iv_search = (ImageView) searchView.findViewById(R.id.search_go_btn);
        iv_search.setImageResource(R.mipmap.icon_check_white);
        SearchView.SearchAutoComplete searchAutocompleteTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);//search_src_text-》输入文本框
        searchAutocompleteTextView.setHintTextColor(this.getResources().getColor(R.color.color_999));//输入文本框中提示文字的颜色
        searchAutocompleteTextView.setTextColor(this.getResources().getColor(android.R.color.white));//输入文本框中的正在输入文字的颜色
        searchAutocompleteTextView.setBackground(this.getResources().getDrawable(R.drawable.shape_search_bg));//输入文本框的背景
        searchAutocompleteTextView.setHint("搜索");
        // Both callbacks return true, which tells SearchView the query event is handled, so no
        // default search action runs on submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
        return true;
    }

    /**
     * Supplies the fixed type code 2 to the base activity through this override.
     */
    @Override
    protected int getType() {
        return 2;
    }

    @Override
    public void getCaseFav() {
        CasesManager.getInstance().getCaseFav("", new JsonCallback<BaseRespone<ListBean<CasesBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CasesBean>>> response) {
                ListBean<CasesBean> listBean = response.body().data;
                caseRCFragment.setCaseData(listBean.getList(), "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Placed in onFinish rather than onSuccess so the pull-to-refresh spinner is
                // cleared whatever the outcome.
                caseRCFragment.setStopFresh();
            }
        });
    }

    @Override
    public void getProductFav() {
        ProductManager.getInstance().getProductFav("", new JsonCallback<BaseRespone<ListBean<Products>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<Products>>> response) {
                ListBean<Products> listBean = response.body().data;
                productRCFragment.setProductData(listBean.getList(), "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Same pattern as the case list: the refresh stop runs once the product request
                // ends, on success or not.
                productRCFragment.setStopFresh();
            }
        });
    }
}
