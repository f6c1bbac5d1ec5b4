/*
 * Fills the hooks of the generic FavoriteActivity for cases: a two-column grid with 6dp spacing,
 * cards that show the name, preview image and star rating, a search that loads the favourite cases
 * matching a name, and a click that opens CasesDetailActivity. The list starts from each search
 * result, and the detail screen gets only the case id.
 */
package com.dranonix.capucino.activity.cases;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.FavoriteActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.CasesManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.utils.GridDividerItemDecoration;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.NumberUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;

public class CasesFavoriteActivity extends FavoriteActivity<CasesBean> {

    @Override
    protected void onSearch(String szName) {
        CasesManager.getInstance().getCaseFav(szName,new DialogCallback<BaseRespone<ListBean<CasesBean>>>(this) {
            @Override
            public void onSuccess(Response response) {
                BaseRespone<ListBean<CasesBean>> result = (BaseRespone<ListBean<CasesBean>>) response.body();
                ListBean<CasesBean> caseInfo = result.data;
                // A non-empty result replaces the rows; a null result, a null list or an empty
                // list clears the rows and shows the empty view instead.
                if (caseInfo!=null&&caseInfo.getList()!=null && !caseInfo.getList().isEmpty()) {
                    List<CasesBean> list = caseInfo.getList();
                    getAdapter().setNewData(list);
                }else {
                    getAdapter().setNewData(null);
                    getAdapter().setEmptyView(getEmptyView());
                }
            }
        });
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        // Gives 6dp of spacing between grid cells, converted to pixels for the device density.
        int space = ConvertUtils.dp2px(6,this);
        return new GridDividerItemDecoration(space);
    }

    @Override
    protected RecyclerView.LayoutManager setLayoutManager() {
        return new GridLayoutManager(this, 2);
    }

    private ImgGlideLoader imgGlideLoader;
    @Override
    protected BaseViewAdapter<CasesBean> setAdapter() {
        imgGlideLoader = new ImgGlideLoader();
        return new BaseViewAdapter<CasesBean>(R.layout.item_cases) {
            @Override
            protected void convert(BaseViewHolder helper, CasesBean item) {

                ImageView iv_favorite = helper.getView(R.id.iv_favorite);
                // The heart is always shown as selected, because every row comes from the
                // favourites query.
                iv_favorite.setSelected(true);
                helper.setText(R.id.tv_name, item.getCase_name());
                displayImg(ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_PERVIEW), helper.getView(R.id.iv_preview));
                ScaleRatingBar ratingBar = helper.getView(R.id.srb_score);
                // The star string is turned into a float rating, just as in the detail header.
                ratingBar.setRating(NumberUtils.str2Float(item.getStar()));
            }
        };
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, CasesDetailActivity.class);
        // Only the id is passed; the detail screen loads the case itself, or falls back to its
        // cache when offline.
        intent.putExtra(CasesDetailActivity.CASES_ID, getAdapter().getItem(position).getId());
        startActivity(intent);
    }
}
