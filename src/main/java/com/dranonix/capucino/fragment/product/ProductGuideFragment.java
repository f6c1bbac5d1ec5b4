/*
 * Shows one step of a product guide questionnaire, built from a GuideShop that supplies the
 * question, its answers and the step position. newInstance stores the GuideShop in the arguments
 * and onCreate reads it back. onCreateView builds a two-column answer grid, and onActivityCreated
 * fills the grid and header once the views exist. Tapping an answer unchecks all others and checks
 * it, and getSelected later reads that choice back from the same adapter data.
 */
package com.dranonix.capucino.fragment.product;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;
import com.dranonix.capucino.fragment.BaseFragment;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.model.GuideShop;
import com.dranonix.capucino.utils.GridDividerItemDecoration;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.adapter.recyclerview.SimpleAdapter;

/**
 * 商品导购
 */
public class ProductGuideFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Guide step read from the arguments in onCreate; onActivityCreated dereferences it directly,
     * so the arguments must carry it, as newInstance ensures.
     */
    private GuideShop mParam2;

    private View view;
    /**
     * Hint view, hidden on the final step by onActivityCreated.
     */
    private View mTvTip;
    private TextView mTvCount1;
    private TextView mTvCount2;
    private TextView mTvQuestion;
    private RecyclerView mRvGuide;
    /**
     * The adapter's data list also holds the checked flags shared by convert, onItemClick and
     * getSelected.
     */
    private SimpleAdapter<GuideShop.AnswerListBean> adapter;

    public ProductGuideFragment() {
    }

    public static ProductGuideFragment newInstance(GuideShop param2) {
        ProductGuideFragment fragment = new ProductGuideFragment();
        Bundle args = new Bundle();
        // Stored in the arguments bundle so that onCreate can read it back under the same key
        // after the fragment is recreated.
        args.putSerializable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam2 = (GuideShop) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_guide, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the adapter and text views from initView already exist here.
        adapter.setNewData(mParam2.getAnswer_list());

        int index = mParam2.getIndex();
        // A literal zero is prefixed to both numbers, so index 3 of size 5 shows as "03" and "/
        // 05".
        mTvCount2.setText(String.format("/ 0%s",mParam2.getSize()));
        mTvCount1.setText(String.format("0%s", index));

        mTvQuestion.setText(mParam2.getQuestion());

        // The tip is hidden only when the index equals the total size, so with size 5 it
        // disappears only at index 5.
        if (index == mParam2.getSize()) {
            mTvTip.setVisibility(View.GONE);
        } else {
            mTvTip.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        adapter = new SimpleAdapter<GuideShop.AnswerListBean>(R.layout.item_product_guide) {
            @Override
            protected void convert(BaseViewHolder helper, GuideShop.AnswerListBean item) {
                displayImg(ApiManager.createImgURL(item.getAnswer_img()), helper.getView(R.id.iv_bg));
                // The overlay shows only on the checked answer; onItemClick refreshes the whole
                // list so that this is re-evaluated for every row.
                helper.setVisible(R.id.view_bg,item.isChecked);
            }
        };
        mTvTip = view.findViewById(R.id.tv_tip);
        mTvCount1 = view.findViewById(R.id.tv_count1);
        mTvCount2 = view.findViewById(R.id.tv_count2);
        mTvQuestion = view.findViewById(R.id.tv_question);
        mRvGuide = view.findViewById(R.id.rv_guide);

        mRvGuide.setLayoutManager(new GridLayoutManager(_mActivity, 2));
        // 18 dp is converted to pixels for both gap arguments.
        mRvGuide.addItemDecoration(new GridDividerItemDecoration(
                ConvertUtils.dp2px(18, mContext), ConvertUtils.dp2px(18, mContext)), Color.BLACK);
        mRvGuide.setHasFixedSize(true);
        mRvGuide.setAdapter(adapter);

        // The footer spacer is not part of getData, so the loops over the data below see only
        // answers.
        adapter.addFooterView(getSpaceView());
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem can yield null when no data item sits at that position, and in that case nothing
        // changes.
        GuideShop.AnswerListBean item = (GuideShop.AnswerListBean) adapter.getItem(position);
        if (item != null) {
            // Clearing every flag first keeps a single answer checked; tapping the already checked
            // answer leaves it checked.
            for (Object o : adapter.getData()) {
                if (o instanceof GuideShop.AnswerListBean) {
                    ((GuideShop.AnswerListBean) o).isChecked = false;
                }
            }
            item.isChecked = true;
            adapter.notifyDataSetChanged();
        }
    }

    //获取选中的attr_id
    public String getSelected() {
        // Returns the first checked answer's attr_id with a comma appended, so "7" gives "7,"; if
        // none is checked or that answer's id is empty, the result is "".
        for (Object o : adapter.getData()) {
            if (o instanceof GuideShop.AnswerListBean) {
                GuideShop.AnswerListBean bean = (GuideShop.AnswerListBean) o;
                if (bean.isChecked) {
                    if (!TextUtils.isEmpty(bean.getAttr_id())) {
                        return bean.getAttr_id() + ",";
                    } else {
                        // Stops at the first checked answer, so any later checked answers are
                        // never consulted.
                        break;
                    }
                }
            }
        }

        return "";
    }
}
