/*
 * Shows one design order's details to the requester and lets them act on it, based on the order id
 * and type passed in the launching Intent. onCreate binds the views and both list adapters before
 * fetching through DesignManager. Each successful fetch stores the result in `info`, and initData
 * fills the texts, the need-info list, the image grid and the `urls` preview list. initData then
 * resets the bottom buttons and reveals a set chosen by order stage and status. Most actions open
 * ChangeOrderStatusActivity with a status code and CODE_REFRESH; a RESULT_OK reply sets isChange
 * and triggers a refetch, and going back then returns RESULT_OK.
 */
package com.dranonix.capucino.activity.design;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.activity.img.PerviewPictureActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.DesignManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.DesignerOrderInfo;
import com.dranonix.capucino.model.ImageBean;
import com.dranonix.capucino.utils.CommonDialogBuilder;
import com.dranonix.capucino.utils.GridDividerItemDecoration;
import com.dranonix.capucino.utils.LinearDividerItemDecoration;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

import org.ql.bundle.utils.ConvertUtils;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_order_stage;
    private TextView tv_realname;
    private TextView tv_level_name;
    private TextView tv_jobtitle;
    private TextView tv_create_time;
    private RecyclerView rv_info;
    private RecyclerView rv_img;
    private TextView tv_call;
    private LinearLayout ll_black;
    private TextView tv_end_time;
    private TextView tv_log;
    private TextView tv_log_time;
    private LinearLayout ll_log;
    private TextView tv_budget;
    private RelativeLayout rl_info;
    private ImageView iv_question;
    private TextView tv_order_message;
    private ImageView iv_close;
    private LinearLayout ll_message;

    /**
     * Replaced by every successful fetch and null until the first one; click handlers and dialog
     * listeners read it directly when they run.
     */
    private DesignerOrderInfo info;
    private TextView tv_repulse;
    private TextView tv_agree;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private TextView tv_discuss;
    private TextView tv_look_discuss;
    private TextView tv_look_cause;
    private TextView tv_booking;
    private LinearLayout ll_bottom_bar;
    private TextView tv_publish;
    /**
     * Read from the launching Intent; sent to every fetch and every status change.
     */
    private String order_id;
    private BaseViewAdapter<DesignerOrderInfo.NeedinfoBean> adapterInfo;
    private BaseViewAdapter<ImageBean> adapterImg;
    /**
     * Request code for ChangeOrderStatusActivity; onActivityResult refetches only when this code
     * comes back with RESULT_OK.
     */
    private static final int CODE_REFRESH = 4097;
    /**
     * Call-number dialog, created on the first tap of tv_call and reused after that.
     */
    CommonDialogBuilder builder;
    /**
     * Only the value "1" selects the published-requirement branches; any other value, including
     * null, takes the appointment branches.
     */
    private String order_type;
    /**
     * Full-size image URLs built in the same order as adapterImg's data, so a grid position
     * indexes straight into this list.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private boolean isChange = false;//是否有修改

    /**
     * The extra keys here must match the ones onCreate reads; the screen is started with
     * startActivity, not for a result.
     */
    public static void newIntent(Context context, String order_id, String order_type) {
        Intent intent = new Intent(context, OrderInfoActivity.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("order_type", order_type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        // Both extras are read before initView and getOrderInfo because the fetch and later
        // actions use them.
        order_id = getIntent().getStringExtra("order_id");
        order_type = getIntent().getStringExtra("order_type");

        // initView must run first: it creates adapterInfo and adapterImg, which initData calls
        // setNewData on when the fetch returns.
        initView();
        getOrderInfo();

    }

    private void initView() {
        tv_order_stage = (TextView) findViewById(R.id.tv_order_stage);
        tv_realname = (TextView) findViewById(R.id.tv_realname);
        tv_level_name = (TextView) findViewById(R.id.tv_level_name);
        tv_jobtitle = (TextView) findViewById(R.id.tv_jobtitle);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        rv_info = (RecyclerView) findViewById(R.id.rv_info);
        rv_img = (RecyclerView) findViewById(R.id.rv_img);
        tv_call = (TextView) findViewById(R.id.tv_call);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_log = (TextView) findViewById(R.id.tv_log);
        tv_log_time = (TextView) findViewById(R.id.tv_log_time);
        ll_log = (LinearLayout) findViewById(R.id.ll_log);
        tv_budget = (TextView) findViewById(R.id.tv_budget);
        rl_info = (RelativeLayout) findViewById(R.id.rl_info);
        iv_question = (ImageView) findViewById(R.id.iv_question);
        tv_order_message = (TextView) findViewById(R.id.tv_order_message);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        ll_message = (LinearLayout) findViewById(R.id.ll_message);
        tv_repulse = (TextView) findViewById(R.id.tv_repulse);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_discuss = (TextView) findViewById(R.id.tv_discuss);
        tv_look_discuss = (TextView) findViewById(R.id.tv_look_discuss);
        tv_look_cause = (TextView) findViewById(R.id.tv_look_cause);
        tv_booking = (TextView) findViewById(R.id.tv_booking);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);

        // Need-info rows are stacked vertically and the images sit in a four-column grid, each
        // with a 10-unit gap passed through ConvertUtils.convertDIP2PX.
        rv_info.setLayoutManager(new LinearLayoutManager(this));
        rv_info.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 10)));
        getAdapterInfo();
        rv_info.setAdapter(adapterInfo);
        rv_img.setLayoutManager(new GridLayoutManager(this, 4));
        rv_img.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 10)));
        getAdapterImg();
        rv_img.setAdapter(adapterImg);

        // Every clickable view shares this activity as its listener, and onClick dispatches on the
        // view id.
        tv_call.setOnClickListener(this);
        tv_repulse.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_discuss.setOnClickListener(this);
        tv_look_discuss.setOnClickListener(this);
        tv_look_cause.setOnClickListener(this);
        tv_booking.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        ll_log.setOnClickListener(this);
        ll_black.setOnClickListener(this);
        iv_question.setOnClickListener(this);
        iv_close.setOnClickListener(this);


    }

    /**
     * Binds each NeedinfoBean to one item_info row, with its name in tv_name and its value in
     * tv_value.
     */
    private void getAdapterInfo() {
        adapterInfo = new BaseViewAdapter<DesignerOrderInfo.NeedinfoBean>(R.layout.item_info) {
            @Override
            protected void convert(BaseViewHolder helper, DesignerOrderInfo.NeedinfoBean item) {
                helper.setText(R.id.tv_name, item.getNeedinfo_name());
                helper.setText(R.id.tv_value, item.getNeedinfo_value());
            }
        };
    }

    /**
     * Thumbnails load through displayImg using the IMG_PERVIEW_NO_W URL variant. A tap opens the
     * full-size list instead.
     */
    private void getAdapterImg() {
        adapterImg = new BaseViewAdapter<ImageBean>(R.layout.image) {
            @Override
            protected void convert(BaseViewHolder helper, ImageBean item) {
                ImageView iv_img = helper.getView(R.id.iv_img);
                // An item with an empty path gets no load call, so its image view is left as it
                // is.
                if (!TextUtils.isEmpty(item.getPath())) {
                    OrderInfoActivity.this.displayImg(ApiManager.createImgURL(item.getPath(), ApiManager.IMG_PERVIEW_NO_W), iv_img);
                }
            }
        };
        // The clicked position is passed with `urls`. This works only while `urls` and the adapter
        // data both come from info.getImgs() in the same order.
        adapterImg.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PerviewPictureActivity.showMoreImageView(mActivity, urls, position);
            }
        });



    }

    /**
     * Used both at start and after a confirmed status change. Only onSuccess is handled, so a
     * failed request leaves the screen and `info` as they were.
     */
    private void getOrderInfo() {
        DesignManager.getInstance().getOrderInfo(order_id, new DialogCallback<BaseRespone<DesignerOrderInfo>>(this) {

            @Override
            public void onSuccess(Response<BaseRespone<DesignerOrderInfo>> response) {
                // A response whose data is null reaches initData as null, and initData returns
                // without touching the views.
                info = response.body().data;
                initData();
            }
        });
    }

    /**
     * Fills the header texts, both lists and `urls`, hides every bottom button and the message
     * banner, then lets the stage switch reveal what applies. The reset is needed because initData
     * runs again after each refresh, and buttons from an earlier stage would otherwise stay
     * visible. tv_call and rl_info are not part of the reset: here they are only hidden, and
     * tv_call is shown again only in the last branch of stage "7".
     */
    private void initData() {
        if (info == null) {
            return;
        }
        //显示信息
        tv_order_stage.setText(info.getOrder_stageStr());
        tv_realname.setText(info.getDesigner_realname());
        tv_jobtitle.setText(info.getDesigner_jobtitle());
        tv_level_name.setText(info.getDesigner_level_name());
        tv_create_time.setText(info.getCreate_time());
        // The end time gets a fixed suffix saying the order cancels automatically at that time.
        // Several branches below overwrite this text or hide the view.
        tv_end_time.setText(info.getEnd_time() + "订单自动取消");
        tv_log.setText(info.getOrder_log());
        tv_budget.setText(info.getBudget());
        tv_log_time.setText(info.getOrder_log_time());
        // Cleared first so a refetch does not append a second copy. getImgs() is dereferenced
        // without a check, so it must not be null here.
        urls.clear();
        for (int i = 0; i < info.getImgs().size(); i++) {
            String path = info.getImgs().get(i).getPath();
            // The single-argument createImgURL builds the full-size URL used for preview, unlike
            // the thumbnail variant in the grid adapter.
            urls.add((String) ApiManager.createImgURL(path));
        }


        // With no phone number the call button is hidden. Stages "2" and "7" also hide it below.
        if (TextUtils.isEmpty(info.getDesigner_tel())) {
            tv_call.setVisibility(View.GONE);
        }

        adapterInfo.setNewData(info.getNeedinfo());
        adapterImg.setNewData(info.getImgs());

        //发布的需求还没有设计师时隐藏设计师信息
        if ("1".equals(order_type) && TextUtils.isEmpty(info.getDesigner_realname())) {
            rl_info.setVisibility(View.GONE);
        }

        //隐藏所有按钮
        ll_bottom_bar.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        tv_repulse.setVisibility(View.GONE);
        tv_agree.setVisibility(View.GONE);
        tv_confirm.setVisibility(View.GONE);
        tv_discuss.setVisibility(View.GONE);
        tv_look_discuss.setVisibility(View.GONE);
        tv_look_cause.setVisibility(View.GONE);
        tv_booking.setVisibility(View.GONE);
        tv_publish.setVisibility(View.GONE);
        tv_end_time.setVisibility(View.VISIBLE);

        ll_message.setVisibility(View.GONE);



        //根据order_stage和order_status显示提示和按钮
        switch (info.getOrder_stage()) {
            case "1"://1需求待审核
                ll_bottom_bar.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.VISIBLE);
                tv_order_message.setText("已经成功发送需求，请等待总部审核");
                ll_message.setVisibility(View.VISIBLE);

                tv_end_time.setVisibility(View.GONE);
                break;
            case "2"://2待接单（预约待接单）
                // A published requirement (type "1") can still be cancelled at this stage and
                // hides the end time. An appointment only shows the waiting message, with the
                // auto-cancel time still visible.
                if ("1".equals(order_type)) {
                    ll_bottom_bar.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.VISIBLE);
                    tv_order_message.setText("需求已上架，请等待设计师接单");
                    tv_end_time.setVisibility(View.GONE);
                } else {
                    tv_order_message.setText("已经成功发送预约，请等待设计师接单");
                }
                tv_call.setVisibility(View.GONE);
                ll_message.setVisibility(View.VISIBLE);

                break;
            case "3"://3需求待需求方确认,
                ll_bottom_bar.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.VISIBLE);
                tv_order_message.setText("请联系设计师确认需求，并等待设计师将双方确认后的工作内容上传至系统。");
                ll_message.setVisibility(View.VISIBLE);

                break;
            case "4"://设计师工作中
                // The status is matched against fixed identifiers, each choosing a button set. A
                // status matching none shows no buttons and keeps the auto-cancel end-time text.
                // The banner message below is set in every case.
                if ("2367d1df-9e1b-4f18-b22b-446e9775e219".equals(info.getOrder_status())) {
                    ll_bottom_bar.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.VISIBLE);
                    tv_confirm.setVisibility(View.VISIBLE);
                    tv_end_time.setText("等待需求方确定完成");
                } else if ("9630fed6-803d-4d38-8509-09975cbf4240".equals(info.getOrder_status())) {
                    ll_bottom_bar.setVisibility(View.VISIBLE);
                    tv_repulse.setVisibility(View.VISIBLE);
                    tv_agree.setVisibility(View.VISIBLE);
                } else if ("ec4d9912-51ee-40ce-91bc-3bc9ce29c619".equals(info.getOrder_status())) {
                    ll_bottom_bar.setVisibility(View.VISIBLE);
                    tv_confirm.setVisibility(View.VISIBLE);
                    tv_end_time.setText("等待需求方确定完成");
                } else if ("0f0a3d70-bb6f-429f-8ece-a31b8d39c10d".equals(info.getOrder_status())) {
                    tv_end_time.setText("异议订单处理中");
                }
                tv_order_message.setText("设计师完成工作内容后，请上传竣工资料，以完成订单。");
                ll_message.setVisibility(View.VISIBLE);

                break;
            case "5"://提交待评论
                ll_bottom_bar.setVisibility(View.VISIBLE);
                tv_discuss.setVisibility(View.VISIBLE);
                tv_order_message.setText("设计师工作已结束，请对设计师服务进行评价");
                ll_message.setVisibility(View.VISIBLE);
                tv_end_time.setText("服务已完成，请双方进行评价");
                break;
            case "6"://评价结束
                // Only under this one status does the finished order offer viewing the review. The
                // end time is hidden for every stage-6 status.
                if ("afdc81e6-4bb7-481a-ab1e-39d4bf408e01".equals(info.getOrder_status())) {
                    ll_bottom_bar.setVisibility(View.VISIBLE);
                    tv_look_discuss.setVisibility(View.VISIBLE);
                }
                tv_end_time.setVisibility(View.GONE);
                break;
            case "7":
                // Hidden up front for all stage-7 statuses. Only the final else branch brings the
                // call button back.
                tv_call.setVisibility(View.GONE);

                if ("6fa8a6af-5337-49e3-b2b9-16d643d9a58a".equals(info.getOrder_status())) {//设计师超时未处理
                    ll_bottom_bar.setVisibility(View.VISIBLE);
                    tv_end_time.setText("订单超时处理未处理，系统自动取消预约");
                    // The retry button follows the order type: type "1" offers re-publishing, any
                    // other type offers re-booking. Both open AddAppointmentActivity.
                    if ("1".equals(order_type)) {
                        tv_publish.setVisibility(View.VISIBLE);
                    } else {
                        tv_booking.setVisibility(View.VISIBLE);
                    }
                } else if ("58d22684-f6e9-437e-9d2b-3575e78ed1de".equals(info.getOrder_status())) {//超时未处理
                    ll_bottom_bar.setVisibility(View.VISIBLE);
                    if ("1".equals(order_type)) {
                        tv_publish.setVisibility(View.VISIBLE);
                    } else {
                        tv_booking.setVisibility(View.VISIBLE);
                    }
                    tv_end_time.setText("订单超时处理未处理，系统自动取消预约");
                } else if ("31ab8d47-f028-4e36-8cb0-0f14414c09bf".equals(info.getOrder_status())) {//设计师拒绝
                    ll_bottom_bar.setVisibility(View.VISIBLE);
                    tv_look_cause.setVisibility(View.VISIBLE);
                    tv_end_time.setText("设计师拒绝接单");
                } else if ("46923818-0be5-49bf-89b3-02e479eebad2".equals(info.getOrder_status())) {//总部拒绝
                    ll_bottom_bar.setVisibility(View.VISIBLE);
                    tv_look_cause.setVisibility(View.VISIBLE);
                    tv_publish.setVisibility(View.VISIBLE);
                    tv_end_time.setText("需求发布未通过审核");
                } else if ("0884ab5c-303e-4023-b0f7-8da65c78e361".equals(info.getOrder_status())) {//取消
                    ll_bottom_bar.setVisibility(View.VISIBLE);
                    tv_publish.setVisibility(View.VISIBLE);
                    tv_end_time.setText("需求发布已取消");
                } else {
                    tv_end_time.setVisibility(View.GONE);
                    tv_call.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Actions that read `info` assume a fetch has already succeeded, because `info` is null
        // until then.
        switch (v.getId()) {
            // iv_close and iv_question toggle each other: closing the banner shows the question
            // icon, and tapping the icon brings the banner back.
            case R.id.iv_close:
                iv_question.setVisibility(View.VISIBLE);
                ll_message.setVisibility(View.GONE);
                break;
            case R.id.iv_question:
                iv_question.setVisibility(View.GONE);
                ll_message.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_black:
                onBackPressedSupport();
                break;
            case R.id.ll_log://查看备案
                // Falls back to the WeChat head image when the designer's own head image is empty.
                // tv_discuss uses the same fallback below.
                String headimg = info.getDesigner_headimg();
                if (TextUtils.isEmpty(headimg)) {
                    headimg = info.getDesigner_wx_headimg();
                }
                LogListActivity.newIntent(this, order_id, headimg, info.getDesigner_realname(), info.getStar());

                break;
            case R.id.tv_agree://同意
                // Status codes sent from this screen: "1" confirms completion, "2" agrees, "3"
                // rejects, "4" opens the review, and the cancel dialog sends "5", "7" or "8". Each
                // is started with CODE_REFRESH so a RESULT_OK reply refreshes this screen.
                ChangeOrderStatusActivity.newIntent(mActivity, order_id, "2", "", "", "", "", CODE_REFRESH);


                break;
            case R.id.tv_booking://重新预约
                // Re-booking and re-publishing both open AddAppointmentActivity without a request
                // code, so returning from it does not refresh this screen.
                AddAppointmentActivity.newIntent(mContext);
                break;
            case R.id.tv_call:
                showCallPhone(info.getDesigner_tel());
                break;
            case R.id.tv_cancel:
                showCancelOrder();
                break;
            case R.id.tv_confirm://完成
                ChangeOrderStatusActivity.newIntent(mActivity, order_id, "1", "", "", "", "", CODE_REFRESH);
                break;
            case R.id.tv_discuss://去评价
                String headImgs = info.getDesigner_headimg();
                if (TextUtils.isEmpty(headImgs)) {
                    headImgs = info.getDesigner_wx_headimg();
                }
                ChangeOrderStatusActivity.newIntent(mActivity, order_id, "4", info.getDesigner_realname(), info.getDesigner_level_name(), headImgs, info.getDesigner_jobtitle(), CODE_REFRESH);
                break;
            case R.id.tv_look_cause://查看原因
                showLookCause();
                break;
            case R.id.tv_look_discuss://查看评论
                showLookDiscuss();
                break;
            case R.id.tv_publish://重新发布
                AddAppointmentActivity.newIntent(this);
                break;
            case R.id.tv_repulse://拒绝
                ChangeOrderStatusActivity.newIntent(mActivity, order_id, "3", "", "", "", "", CODE_REFRESH);
                break;
        }
    }

    /**
     * The dialog is built once, with the number it is first given. Later calls only reshow it, so
     * that number stays in its text.
     */
    private void showCallPhone(final String phoneNum) {
        if (builder == null) {
            builder = new CommonDialogBuilder();
            builder.createDialog(this, R.layout.dialog_call, 0f, 0f, Gravity.CENTER);
            builder.setText(R.id.tv_call, phoneNum);
            builder.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.cancle();

                }
            });
            builder.setOnClick(R.id.tv_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.cancle();
                    // The dialog is dismissed before the dialer opens with the number captured at
                    // creation.
                    callPhone(phoneNum);
                }
            });

        } else {
            builder.showDialog();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    private CommonDialogBuilder cancelOrder;

    /**
     * The confirm dialog is built once and reshown afterwards. Its submit listener reads `info` at
     * tap time, so it always uses the latest fetched stage.
     */
    private void showCancelOrder() {
        if (cancelOrder == null) {
            cancelOrder = new CommonDialogBuilder();
            cancelOrder.createDialog(this, R.layout.dialog_cancel_order, 0f, 0f, Gravity.CENTER);
            cancelOrder.setOnClick(R.id.tv_submit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder.cancle();
                    // The status code comes from the stage label text, not the stage id. For
                    // example, a label equal to "待审核" gives "7", "待接单" gives "8", and any other
                    // label gives "5". A label worded differently by the server changes which code
                    // is sent.
                    String status = "5";
                    if ("待审核".equals(info.getOrder_stageStr())) {
                        status = "7";
                    }else if ("待接单".equals(info.getOrder_stageStr())) {
                        status = "8";
                    }
                    ChangeOrderStatusActivity.newIntent(mActivity, order_id, status, "", "", "", "", CODE_REFRESH);

                }
            });
            cancelOrder.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder.cancle();
                }
            });
        } else {
            cancelOrder.showDialog();
        }


    }

    private CommonDialogBuilder lookDiscuss;

    /**
     * The review dialog's rating, names, remark, head image and background are filled only when it
     * is first built. Later calls reshow that same content even if a refetch has changed `info`.
     */
    private void showLookDiscuss() {
        if (lookDiscuss == null) {
            lookDiscuss = new CommonDialogBuilder();
            lookDiscuss.createDialog(this, R.layout.dialog_look_discuss, 0f, 0f, Gravity.CENTER);
            lookDiscuss.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lookDiscuss.cancle();
                }
            });

            ScaleRatingBar srb_score = (ScaleRatingBar) lookDiscuss.getView(R.id.srb_score);
            // getStar() also picks the background below. For example, 5 gives evaluation_1,
            // exactly 3 gives evaluation_2, and 2 gives evaluation_3.
            srb_score.setRating(info.getStar());

            lookDiscuss.setText(R.id.tv_realname, info.getDesigner_realname());
            lookDiscuss.setText(R.id.tv_describe, info.getStarDescribe());
            lookDiscuss.setText(R.id.tv_remark, info.getOrder_log_remark());
            ImageView iv_head_img = (ImageView) lookDiscuss.getView(R.id.iv_head_img);
            // Uses the designer's own head image when present, otherwise the WeChat one. Both load
            // through the same round-crop options and the IMG_PERVIEW_NO_W URL variant.
            if (!TextUtils.isEmpty(info.getDesigner_headimg())) {
                Glide.with(mActivity)
                        .load(ApiManager.createImgURL(info.getDesigner_headimg(), ApiManager.IMG_PERVIEW_NO_W))
                        .apply(getHeadImgRoundOptions())
                        .into(iv_head_img);
            } else {
                Glide.with(mActivity)
                        .load(ApiManager.createImgURL(info.getDesigner_wx_headimg(), ApiManager.IMG_PERVIEW_NO_W))
                        .apply(getHeadImgRoundOptions())
                        .into(iv_head_img);
            }

            LinearLayout ll_content = (LinearLayout) lookDiscuss.getView(R.id.ll_content);
            if (info.getStar() > 3) {
                ll_content.setBackgroundResource(R.mipmap.evaluation_1);
            } else if (info.getStar() == 3) {
                ll_content.setBackgroundResource(R.mipmap.evaluation_2);
            } else {
                ll_content.setBackgroundResource(R.mipmap.evaluation_3);
            }
        } else {
            lookDiscuss.showDialog();
        }


    }

    private CommonDialogBuilder lookCause;

    /**
     * The cause dialog is anchored to the bottom. Its title and note are set only on first
     * creation, so later calls reshow the same reason.
     */
    private void showLookCause() {
        if (lookCause == null) {
            lookCause = new CommonDialogBuilder();
            lookCause.createDialog(this, R.layout.dialog_alert, 1f, 0, Gravity.BOTTOM);

            lookCause.setOnClick(R.id.btn_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lookCause.cancle();
                }
            });
            // The title follows the order type and the note is the order's reason, as in the
            // order list.
            lookCause.setText(R.id.tv_title, "1".equals(order_type) ? "需求发布未通过审核" : "设计师拒绝接单");
            // The note shows the order log remark, the same field the review dialog uses as its
            // remark.
            lookCause.setText(R.id.tv_note, info.getOrder_log_remark());
        } else {
            lookCause.showDialog();
        }


    }

    /**
     * Returns true to the base class's translucent status bar hook for this screen.
     */
    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    /**
     * The ll_black back button routes here as well. RESULT_OK is set before finishing only if a
     * status change came back confirmed while this screen was open.
     */
    @Override
    public void onBackPressedSupport() {
        if (isChange) {
            setResult(RESULT_OK);
        }
        super.onBackPressedSupport();
    }

    /**
     * Other request codes, and a cancelled ChangeOrderStatusActivity, are ignored. A confirmed
     * change marks isChange and refetches, and initData then rebuilds the visible buttons for the
     * new stage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REFRESH && resultCode == RESULT_OK) {
            isChange = true;
            getOrderInfo();
        }
    }
}
