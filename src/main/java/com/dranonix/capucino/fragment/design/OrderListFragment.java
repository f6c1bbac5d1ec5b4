/*
 * Shows a paged list of design orders that can be filtered by stage, using fixed stage tabs, a
 * "more" stage popup, pull-to-refresh and pull-up load-more. Every tab change, refresh, load-more
 * and OK result from the status screen first sets or advances `page` and then calls getOrderList.
 * Its callback replaces the adapter data when page is 1 and appends it otherwise, then ends the
 * matching refresh or load-more animation. The fields page, limit, order_stage and order_type are
 * the shared query state. order_type comes from the "type" argument and also decides which tabs
 * appear, how rows are labelled and which title the reason dialog shows. Each row's action buttons
 * are picked in the adapter from the order's stage and status, and their clicks open other screens
 * or show a review or reason dialog.
 */
package com.dranonix.capucino.fragment.design;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.design.AddAppointmentActivity;
import com.dranonix.capucino.activity.design.ChangeOrderStatusActivity;
import com.dranonix.capucino.activity.design.DesignerListActivity;
import com.dranonix.capucino.activity.design.OrderInfoActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.fragment.BaseFragment;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.DesignManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.DesignerOrder;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.utils.CommonDialogBuilder;
import com.dranonix.capucino.views.pop.DesignerOrderStagePop;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.List;

import org.ql.bundle.utils.NetworkUtils;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

/**
 * The fragment is itself the SmartRefreshLayout refresh/load-more listener and the click listener
 * for the tabs, so both kinds of callback read and write the same query fields.
 */
public class OrderListFragment extends BaseFragment implements OnRefreshLoadMoreListener, View.OnClickListener {

    /**
     * The page number starts at 1 and is sent as a string. onLoadMore increments it, every new
     * query resets it to 1, and a failed load-more decrements it so a retry asks for the same page
     * again.
     */
    protected int page = 1;
    /**
     * The page size is kept as a string and passed unchanged to every request.
     */
    protected String limit = "10";

    /**
     * An empty string means the "All" tab, with no stage filter. The tabs set "1" to "4", and the
     * popup sets whatever stageType it reports.
     */
    protected String order_stage = "";
    /**
     * Defaults to "1" when the fragment has no arguments. "1" shows stage tab 1 and labels rows
     * without a designer as demand-pool orders; any other value takes the else branches.
     */
    protected String order_type = "1";

    /**
     * Request code passed to ChangeOrderStatusActivity. onActivityResult matches it to reload page
     * 1.
     */
    private static final int CODE_REFRESH = 0x1001;

    private ImageView iv_drop;
    private TextView tv_all, tv_stage1, tv_stage2, tv_stage3, tv_stage4, tv_more;
    private SmartRefreshLayout smart_refresh;
    private RecyclerView recyclerView;

    /**
     * lookCause is built once and then reused. lookDiscuss is rebuilt on every call to
     * showLookDiscuss.
     */
    private CommonDialogBuilder lookDiscuss, lookCause;
    /**
     * Created lazily on the first tap of "more" and kept afterwards, so cleanMore can clear its
     * selection when a fixed tab is chosen.
     */
    private DesignerOrderStagePop stagePop;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the bundle has no "type" key, getString returns null. Every "1".equals(order_type)
        // check then takes the non-"1" branch.
        if (getArguments() != null) {
            order_type = getArguments().getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_order, container, false);
        iv_drop = view.findViewById(R.id.iv_drop);
        tv_all = view.findViewById(R.id.tv_all);
        tv_stage1 = view.findViewById(R.id.tv_stage1);
        tv_stage2 = view.findViewById(R.id.tv_stage2);
        tv_stage3 = view.findViewById(R.id.tv_stage3);
        tv_stage4 = view.findViewById(R.id.tv_stage4);
        tv_more = view.findViewById(R.id.tv_more);

        smart_refresh = view.findViewById(R.id.smart_refresh);
        // The refresh layout is configured before the list is set up, so the listener and
        // header/footer are in place before the first load.
        initSmartRefreshLayout();
        recyclerView = view.findViewById(R.id.recyclerView);
        // recyclerView 设置
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ItemDividerDecoration decoration = new ItemDividerDecoration(getContext());
        decoration.setDrawable(getResources().getDrawable(R.drawable.shape_divier_gray10));
        recyclerView.addItemDecoration(decoration);
        // adapter is a field initializer, so it already exists when onCreateView runs.
        recyclerView.setAdapter(adapter);
        // Must run after all views are found and the adapter is attached, because it registers
        // listeners on both.
        initListener();

        // Type "1" shows stage tab 1 and hides tab 4; every other type does the reverse.
        if ("1".equals(order_type)) {
            tv_stage1.setVisibility(View.VISIBLE);
            tv_stage4.setVisibility(View.GONE);
        } else {
            tv_stage1.setVisibility(View.GONE);
            tv_stage4.setVisibility(View.VISIBLE);
        }

        // Starts with "All" selected, which matches the initial empty order_stage.
        tv_all.setSelected(true);
        return view;
    }

    private void initListener() {
        tv_all.setOnClickListener(this);
        tv_stage1.setOnClickListener(this);
        tv_stage2.setOnClickListener(this);
        tv_stage3.setOnClickListener(this);
        tv_stage4.setOnClickListener(this);
        tv_more.setOnClickListener(this);

        // Tapping a row opens the order detail with the row's id and this fragment's order_type.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DesignerOrder designerOrder = (DesignerOrder) adapter.getItem(position);
                // 订单详情
                OrderInfoActivity.newIntent(mActivity, designerOrder.getId(), order_type);
            }
        });
        // Only views whose ids convert registered with addOnClickListener reach this handler.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DesignerOrder designerOrder = (DesignerOrder) adapter.getItem(position);
                String id = designerOrder.getId();
                switch (view.getId()) {
                    // Reject, agree and confirm all open the status screen with codes "3", "2" and
                    // "1" and empty designer fields. Each passes CODE_REFRESH, which
                    // onActivityResult checks to reload the list.
                    case R.id.tv_repulse:
                        // 拒绝接单
                        ChangeOrderStatusActivity.newIntent(mActivity, id, "3", "", "", "", "", CODE_REFRESH);
                        break;
                    case R.id.tv_agree:
                        ChangeOrderStatusActivity.newIntent(mActivity, id, "2", "", "", "", "", CODE_REFRESH);
                        break;
                    case R.id.tv_confirm:
                        // 确认接单
                        ChangeOrderStatusActivity.newIntent(mActivity, id, "1", "", "", "", "", CODE_REFRESH);
                        break;
                    // Code "4" also passes the designer's name, level, head image and job title.
                    // The head image falls back to the WeChat one when the designer's own image is
                    // empty.
                    case R.id.tv_discuss:
                        String headImg = designerOrder.getDesigner_headimg();
                        if (TextUtils.isEmpty(headImg)) {
                            headImg = designerOrder.getDesigner_wx_headimg();
                        }
                        ChangeOrderStatusActivity.newIntent(mActivity, id, "4", designerOrder.getDesigner_realname(), designerOrder.getDesigner_level_name(), headImg, designerOrder.getDesigner_jobtitle(), CODE_REFRESH);
                        break;
                    case R.id.tv_look_cause:
                        // 查看拒单原因
                        showLookCause(designerOrder.getOrder_log_remark());
                        break;
                    case R.id.tv_look_discuss:
                        // 查看点评
                        showLookDiscuss(designerOrder);
                        break;
                    // Both the re-book and re-publish actions open a new screen and then finish
                    // the host activity.
                    case R.id.tv_booking:
                        // 重新预约
                        DesignerListActivity.newIntent(mContext);
                        mActivity.finish();
                        break;
                    case R.id.tv_publish:
                        // 重新发布
                        AddAppointmentActivity.newIntent(getContext());
                        mActivity.finish();
                        break;
                }
            }
        });
    }

    /**
     * The first load waits until the activity exists, because the request's DialogCallback is
     * built with getActivity().
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getOrderList();
    }

    /**
     * A tab that is already selected ignores the tap, so re-tapping does not refetch. Otherwise
     * the handler clears every tab and the "more" state, selects the tapped tab, sets its stage
     * and restarts from page 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                if (!tv_all.isSelected()) {
                    cleanTag();
                    cleanMore();
                    tv_all.setSelected(true);
                    order_stage = "";
                    page = 1;
                    getOrderList();
                }
                break;
            case R.id.tv_stage1:
                if (!tv_stage1.isSelected()) {
                    cleanTag();
                    cleanMore();
                    tv_stage1.setSelected(true);
                    order_stage = "1";
                    page = 1;
                    getOrderList();
                }
                break;
            case R.id.tv_stage2:
                if (!tv_stage2.isSelected()) {
                    cleanTag();
                    cleanMore();
                    tv_stage2.setSelected(true);
                    order_stage = "2";
                    page = 1;
                    getOrderList();
                }
                break;
            case R.id.tv_stage3:
                if (!tv_stage3.isSelected()) {
                    cleanTag();
                    cleanMore();
                    tv_stage3.setSelected(true);
                    order_stage = "3";
                    page = 1;
                    getOrderList();
                }
                break;
            case R.id.tv_stage4:
                if (!tv_stage4.isSelected()) {
                    cleanTag();
                    cleanMore();
                    tv_stage4.setSelected(true);
                    order_stage = "4";
                    page = 1;
                    getOrderList();
                }
                break;
            // "more" only opens the popup. A stage is applied only when the popup calls
            // onChangeStage.
            case R.id.tv_more:
                showTitleDialog();
                break;
        }
    }

    /**
     * Puts the default "更多" label back on "more" and clears the popup's selection, but only once
     * the popup has been created.
     */
    private void cleanMore() {
        tv_more.setSelected(false);
        tv_more.setText("更多");
        if (stagePop != null) {
            stagePop.cleanSelect();
        }
    }

    private void cleanTag() {
        tv_all.setSelected(false);
        tv_stage1.setSelected(false);
        tv_stage2.setSelected(false);
        tv_stage3.setSelected(false);
        tv_stage4.setSelected(false);
    }

    /**
     * The popup is created once with order_type. dismiss is overridden to restore the unfold arrow
     * and deselect "more". onChangeStage applies the chosen stage the way a tab does, but marks
     * "more" as selected and shows the stage title on it.
     */
    private void showTitleDialog() {
        if (stagePop == null) {
            stagePop = new DesignerOrderStagePop(getContext(), order_type) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    iv_drop.setImageResource(R.mipmap.dropmenu_unfold);
                    tv_more.setSelected(false);
                }

                @Override
                public void onChangeStage(String stageTitle, String stageType) {
                    cleanTag();
                    tv_more.setSelected(true);
                    tv_more.setText(stageTitle);
                    order_stage = stageType;
                    page = 1;
                    getOrderList();
                }
            };
        }
        // Marks "more" as selected and switches to the fold arrow while the popup is showing.
        tv_more.setSelected(true);
        iv_drop.setImageResource(R.mipmap.dropmenu_fold);
        stagePop.showAsDropDown(tv_more);
    }

    //-----------------------------------------------------RecyclerView--------------------------------
    protected void initSmartRefreshLayout() {
        smart_refresh.setOnRefreshLoadMoreListener(this);
        smart_refresh.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        smart_refresh.setEnableScrollContentWhenRefreshed(true);//是否在刷新完成时滚动列表显示新的内容
        smart_refresh.setEnablePureScrollMode(false);//是否开启纯滚动模式
        smart_refresh.setEnableAutoLoadMore(false);
        smart_refresh.setEnableLoadMoreWhenContentNotFull(false);
        smart_refresh.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        smart_refresh.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        smart_refresh.setEnableLoadMore(true);
        smart_refresh.setEnableRefresh(true);

        ClassicsHeader mClassicsHeader = new ClassicsHeader(getContext());
        mClassicsHeader.setBackgroundResource(R.color.color_dedede);
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        smart_refresh.setRefreshHeader(mClassicsHeader);

        ClassicsFooter mClassicsFooter = new ClassicsFooter(getContext());
        mClassicsFooter.setBackgroundResource(R.color.color_dedede);
        mClassicsFooter.setSpinnerStyle(SpinnerStyle.Translate);
        smart_refresh.setRefreshFooter(mClassicsFooter);
        // A finish duration of 0 makes the footer go away with no delay once loading ends.
        mClassicsFooter.setFinishDuration(0);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // When the network check fails, the load-more animation is ended and page is left
        // unchanged, so no request is sent.
        if (!NetworkUtils.isConnectInternet(getContext(), true, "当前没有网络连接，请检查网络并重试")) {
            smart_refresh.finishLoadMore();
            return;
        }
        // page is advanced before the request. onError rolls it back if the request fails.
        page++;
        getOrderList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (!NetworkUtils.isConnectInternet(getContext(), true, "当前没有网络连接，请检查网络并重试")) {
            smart_refresh.finishRefresh();
            return;
        }
        // A refresh reloads from page 1 and keeps the current stage filter.
        page = 1;
        getOrderList();
    }

    /**
     * convert runs on every bind, and recycled row views keep their old state. That is why every
     * button is reset before the stage rules run.
     */
    private BaseViewAdapter<DesignerOrder> adapter = new BaseViewAdapter<DesignerOrder>(R.layout.item_order_list) {
        @Override
        protected void convert(BaseViewHolder helper, DesignerOrder item) {
            ImageView iv_head_img = helper.getView(R.id.iv_head_img);
            // For type "1", a row with an empty designer name hides the avatar and shows the
            // demand-pool label instead of a designer name.
            if ("1".equals(order_type)) {
                if (TextUtils.isEmpty(item.getDesigner_realname())) {
                    iv_head_img.setVisibility(View.GONE);
                    helper.setText(R.id.tv_realname, "需求池订单");
                } else {
                    iv_head_img.setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_realname, "预约设计师：" + item.getDesigner_realname());
                }
            } else {
                iv_head_img.setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_realname, "预约设计师：" + item.getDesigner_realname());
            }
            // The avatar uses the designer's own head image and falls back to the WeChat head
            // image when it is empty.
            if (!TextUtils.isEmpty(item.getDesigner_headimg())) {
                Glide.with(mActivity).load(ApiManager.createImgURL(item.getDesigner_headimg(), ApiManager.IMG_PERVIEW_NO_W))
                        .apply(getHeadImgRoundOptions())
                        .into(iv_head_img);
            } else {
                Glide.with(mActivity).load(ApiManager.createImgURL(item.getDesigner_wx_headimg(), ApiManager.IMG_PERVIEW_NO_W))
                        .apply(getHeadImgRoundOptions())
                        .into(iv_head_img);
            }
            helper.setText(R.id.tv_time, item.getCreate_time());
            helper.setText(R.id.tv_remark, item.getRemark());
            helper.setText(R.id.tv_budget, item.getBudget());
            helper.setText(R.id.tv_status, item.getOrder_stageStr());

            TextView tv_repulse = helper.getView(R.id.tv_repulse);
            TextView tv_agree = helper.getView(R.id.tv_agree);
            TextView tv_confirm = helper.getView(R.id.tv_confirm);
            TextView tv_discuss = helper.getView(R.id.tv_discuss);
            TextView tv_look_discuss = helper.getView(R.id.tv_look_discuss);
            TextView tv_look_cause = helper.getView(R.id.tv_look_cause);
            TextView tv_booking = helper.getView(R.id.tv_booking);
            TextView tv_publish = helper.getView(R.id.tv_publish);

            // All eight buttons are hidden first, so a recycled row never keeps buttons from an
            // earlier order. Stages and statuses not matched below show no buttons.
            tv_repulse.setVisibility(View.GONE);
            tv_agree.setVisibility(View.GONE);
            tv_confirm.setVisibility(View.GONE);
            tv_discuss.setVisibility(View.GONE);
            tv_look_discuss.setVisibility(View.GONE);
            tv_look_cause.setVisibility(View.GONE);
            tv_booking.setVisibility(View.GONE);
            tv_publish.setVisibility(View.GONE);

            // Registering these ids is what routes their clicks to onItemChildClick in
            // initListener.
            helper.addOnClickListener(R.id.tv_repulse);
            helper.addOnClickListener(R.id.tv_agree);
            helper.addOnClickListener(R.id.tv_confirm);
            helper.addOnClickListener(R.id.tv_discuss);
            helper.addOnClickListener(R.id.tv_look_discuss);
            helper.addOnClickListener(R.id.tv_look_cause);
            helper.addOnClickListener(R.id.tv_booking);
            helper.addOnClickListener(R.id.tv_publish);

            // 按钮显示逻辑
            String status = item.getOrder_status();
            // Stage "4" shows confirm for two fixed status ids, or reject plus agree for a third.
            // Stage "5" always shows the review button, and stage "6" shows "look review" for one
            // status id.
            if ("4".equals(item.getOrder_stage())) {
                if ("2367d1df-9e1b-4f18-b22b-446e9775e219".equals(status)
                        || "ec4d9912-51ee-40ce-91bc-3bc9ce29c619".equals(status)) {
                    tv_confirm.setVisibility(View.VISIBLE);
                } else if ("9630fed6-803d-4d38-8509-09975cbf4240".equals(status)) {
                    tv_repulse.setVisibility(View.VISIBLE);
                    tv_agree.setVisibility(View.VISIBLE);
                }
            } else if ("5".equals(item.getOrder_stage())) {
                tv_discuss.setVisibility(View.VISIBLE);
            } else if ("6".equals(item.getOrder_stage())) {
                if ("afdc81e6-4bb7-481a-ab1e-39d4bf408e01".equals(status)) {
                    tv_look_discuss.setVisibility(View.VISIBLE);
                }
            } else if ("7".equals(item.getOrder_stage())) {
                if ("6fa8a6af-5337-49e3-b2b9-16d643d9a58a".equals(status)) {
                    // This uses the item's own order type, not the fragment's: "1" shows
                    // re-publish, anything else shows re-book.
                    if ("1".equals(item.getOrder_type())) {
                        tv_publish.setVisibility(View.VISIBLE);
                    } else {
                        tv_booking.setVisibility(View.VISIBLE);
                    }
                } else if ("58d22684-f6e9-437e-9d2b-3575e78ed1de".equals(status)) {
                    if ("1".equals(item.getOrder_type())) {
                        tv_publish.setVisibility(View.VISIBLE);
                    } else {
                        tv_booking.setVisibility(View.VISIBLE);
                    }
                } else if ("31ab8d47-f028-4e36-8cb0-0f14414c09bf".equals(status)) {
                    tv_look_cause.setVisibility(View.VISIBLE);
                } else if ("46923818-0be5-49bf-89b3-02e479eebad2".equals(status)) {
                    tv_look_cause.setVisibility(View.VISIBLE);
                } else if ("0884ab5c-303e-4023-b0f7-8da65c78e361".equals(status)) {
                    tv_publish.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    //-----------------------------------------------------接口--------------------------------
    private void getOrderList() {
        // Sends the page as a string together with the limit, stage and type. Which branch runs in
        // the callback depends on the value of page when the response arrives.
        DesignManager.getInstance().getOrderList(String.valueOf(page), limit, order_stage, order_type, new DialogCallback<BaseRespone<ListBean<DesignerOrder>>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<DesignerOrder>>> response) {
                // If page is 1 the list is replaced, otherwise the data is appended. For example,
                // after two load-mores page is 3 and a success appends page 3's rows.
                ListBean<DesignerOrder> data = response.body().data;
                List<DesignerOrder> dataList = data.getList();
                if (page == 1) {
                    smart_refresh.finishRefresh();
                    adapter.setNewData(dataList);
                } else {
                    smart_refresh.finishLoadMore();
                    adapter.addData(dataList);
                }
            }

            @Override
            public void onError(Response<BaseRespone<ListBean<DesignerOrder>>> response) {
                // A failed refresh only ends the animation and keeps the current rows. A failed
                // load-more also moves page back, so with page 3 it becomes 2 again.
                super.onError(response);
                if (page == 1) {
                    smart_refresh.finishRefresh();
                } else {
                    page--;
                    smart_refresh.finishLoadMore();
                }
            }
        });
    }

    /**
     * Builds a new dialog on each call and fills it with the star rating, designer name, star
     * description, log remark and avatar.
     */
    private void showLookDiscuss(final DesignerOrder item) {
        lookDiscuss = new CommonDialogBuilder();
        lookDiscuss.createDialog(getActivity(), R.layout.dialog_look_discuss, 0, 0, Gravity.CENTER);
        lookDiscuss.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookDiscuss.cancle();
            }
        });
        float star = item.getStar();
        ScaleRatingBar rating = (ScaleRatingBar) lookDiscuss.getView(R.id.srb_score);
        rating.setRating(star);
        lookDiscuss.setText(R.id.tv_realname, item.getDesigner_realname());
        lookDiscuss.setText(R.id.tv_describe, item.getStarDescribe());
        lookDiscuss.setText(R.id.tv_remark, item.getOrder_log_remark());

        ImageView iv_head_img = (ImageView) lookDiscuss.getView(R.id.iv_head_img);
        if (!TextUtils.isEmpty(item.getDesigner_headimg())) {
            Glide.with(mActivity).load(ApiManager.createImgURL(item.getDesigner_headimg(), ApiManager.IMG_PERVIEW_NO_W))
                    .apply(getHeadImgRoundOptions())
                    .into(iv_head_img);
        } else {
            Glide.with(mActivity).load(ApiManager.createImgURL(item.getDesigner_wx_headimg(), ApiManager.IMG_PERVIEW_NO_W))
                    .apply(getHeadImgRoundOptions())
                    .into(iv_head_img);
        }
        // 背景按评分区分：大于3、等于3、小于3
        LinearLayout ll_content = (LinearLayout) lookDiscuss.getView(R.id.ll_content);
        // The background depends on the star value. For example, 4.5 selects evaluation_1, exactly
        // 3 selects evaluation_2, and 2.5 selects evaluation_3.
        if (item.getStar() > 3) {
            ll_content.setBackgroundResource(R.mipmap.evaluation_1);
        } else if ((item.getStar() == 3)) {
            ll_content.setBackgroundResource(R.mipmap.evaluation_2);
        } else {
            ll_content.setBackgroundResource(R.mipmap.evaluation_3);
        }
    }

    /**
     * The first call creates the dialog and sets a title chosen by order_type along with the
     * content. Later calls only replace the note text and call showDialog.
     */
    private void showLookCause(String content) {
        if (lookCause == null) {
            lookCause = new CommonDialogBuilder();
            lookCause.createDialog(getActivity(), R.layout.dialog_alert, 1f, 0, Gravity.BOTTOM);
            lookCause.setOnClick(R.id.btn_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lookCause.cancle();
                }
            });
            if ("1".equals(order_type)) {
                lookCause.setText(R.id.tv_title, "需求发布未通过审核");
            } else {
                lookCause.setText(R.id.tv_title, "设计师拒绝接单");
            }
            lookCause.setText(R.id.tv_note, content);
        } else {
            lookCause.setText(R.id.tv_note, content);
            lookCause.showDialog();
        }
    }

    /**
     * The list reloads from page 1 only when the request code is CODE_REFRESH and the result is
     * RESULT_OK; any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REFRESH && resultCode == Activity.RESULT_OK) {
            page = 1;
            getOrderList();
        }
    }

}
