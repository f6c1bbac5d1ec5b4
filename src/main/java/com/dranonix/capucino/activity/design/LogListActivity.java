/*
 * Lists the progress log of one design order as a timeline and lets the user open each entry.
 * newIntent passes the order id plus the designer's head image, name and star rating. onCreate
 * reads these, builds the adapter and fetches the log with getOrderLog, whose success callback
 * replaces the adapter data. Each row's link opens LogInfoActivity for that entry, or, for rows
 * labelled as a review, a dialog that showLookDiscuss builds from the intent's star, name and head
 * image and the row's remark.
 */
package com.dranonix.capucino.activity.design;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.DesignManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.DesignerLog;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.utils.CommonDialogBuilder;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.List;

public class LogListActivity extends BaseActivity {

    private String order_id;//订单id
    private String headimg;
    private String realname;
    /**
     * Comes from the intent and defaults to 0. The same value drives the dialog's rating bar, its
     * text from getStarDescribe and its background.
     */
    private int star;//评论星级
    private LinearLayout ll_black;
    private RecyclerView recyclerView;
    private BaseViewAdapter<DesignerLog> adapter;
    /**
     * Holds the most recently built review dialog, so its cancel button can close it.
     */
    private CommonDialogBuilder lookDiscuss;

    public static void newIntent(Context context, String order_id, String headimg, String realname, int star) {
        Intent intent = new Intent(context, LogListActivity.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("headimg", headimg);
        intent.putExtra("realname", realname);
        intent.putExtra("star", star);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_list);
        changeStatusBarTextColor(true);
        order_id = getIntent().getStringExtra("order_id");
        headimg = getIntent().getStringExtra("headimg");
        realname = getIntent().getStringExtra("realname");
        star = getIntent().getIntExtra("star", 0);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        ll_black.setOnClickListener(new OnBackClickListener());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Must run before setAdapter, because this call is what assigns the adapter field.
        getAdapter();
        recyclerView.setAdapter(adapter);
        getOrderLog();
    }

    private void getAdapter() {
        adapter = new BaseViewAdapter<DesignerLog>(R.layout.item_log_list) {

            @Override
            protected void convert(BaseViewHolder helper, DesignerLog item) {
                TextView tv_title = helper.getView(R.id.tv_title);
                TextView tv_time = helper.getView(R.id.tv_time);
                tv_title.setText(item.getOrder_log_content());
                tv_time.setText(item.getCreate_time());
                // The first row uses the darker color with one dot view shown; every other row
                // uses the lighter color with the other dot. Rows are rebound as they scroll, so
                // both branches set both colors and both dots.
                if (helper.getLayoutPosition() == 0) {//说明是第一个
                    tv_title.setTextColor(getResources().getColor(R.color.color_393939));
                    tv_time.setTextColor(getResources().getColor(R.color.color_393939));
                    helper.setGone(R.id.iv_dot0, false);
                    helper.setGone(R.id.iv_dot1, true);
                } else {
                    tv_title.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                    tv_time.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                    helper.setGone(R.id.iv_dot0, true);
                    helper.setGone(R.id.iv_dot1, false);
                }
                // The last row swaps which of the two connector lines is shown. With a single
                // item, that row takes both the first-row and the last-row branch.
                if (helper.getLayoutPosition() == getItemCount() - 1) {//说明是最后一个
                    helper.setGone(R.id.line1, false);
                    helper.setGone(R.id.line2, true);
                } else {
                    helper.setGone(R.id.line1, true);
                    helper.setGone(R.id.line2, false);
                }
                TextView tv_look = helper.getView(R.id.tv_look);
                // The link starts visible only when the entry has a remark or at least one image.
                if (!TextUtils.isEmpty(item.getRemark()) || (item.getImgs() != null && !item.getImgs().isEmpty())) {
                    tv_look.setVisibility(View.VISIBLE);
                } else {
                    tv_look.setVisibility(View.GONE);
                }
                // A status check then overrides this: one fixed status id always hides the link, a
                // second labels it "view review", and any other status labels it "view details".
                if ("afdc81e6-4bb7-481a-ab1e-39d4bf408e01".equals(item.getOrder_status())) {
                    tv_look.setVisibility(View.GONE);
                } else if ("64d73274-2c89-44d6-918d-497d643fc990".equals(item.getOrder_status())) {
                    tv_look.setText("查看评价");
                } else {
                    tv_look.setText("查看详情");
                }
                tv_look.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The branch goes by the label set above. A review row opens the dialog
                        // with this entry's remark; every other row opens LogInfoActivity with the
                        // whole entry.
                        if ("查看评价".equals(tv_look.getText().toString())) {
                            showLookDiscuss(item.getRemark());
                        } else {
                            LogInfoActivity.newIntent(mActivity, item);
                        }
                    }
                });
            }
        };
    }

    /**
     * Fetches the log for order_id. On success the returned list replaces the adapter data, which
     * rebinds every row and so recomputes the first-row and last-row styling.
     */
    private void getOrderLog() {
        DesignManager.getInstance().getOrderLog(order_id, new DialogCallback<BaseRespone<ListBean<DesignerLog>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<DesignerLog>>> response) {
                List<DesignerLog> list = response.body().data.getList();
                adapter.setNewData(list);
            }
        });
    }


    private void showLookDiscuss(String remark) {
        // A new dialog is created on each call and stored in the field that the cancel listener
        // reads.
        lookDiscuss = new CommonDialogBuilder();
        lookDiscuss.createDialog(this, R.layout.dialog_look_discuss, 0, 0, Gravity.CENTER);
        lookDiscuss.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lookDiscuss.cancle();
            }
        });
        ScaleRatingBar srb_score = (ScaleRatingBar) lookDiscuss.getView(R.id.srb_score);
        srb_score.setRating(star);
        lookDiscuss.setText(R.id.tv_realname, realname);
        lookDiscuss.setText(R.id.tv_describe, getStarDescribe());
        lookDiscuss.setText(R.id.tv_remark, remark);
        ImageView iv_head_img = (ImageView) lookDiscuss.getView(R.id.iv_head_img);
        // The rating, name and head image are order-level values from the intent, not from the
        // clicked entry; only the remark comes from the entry.
        Glide.with(mActivity).load(ApiManager.createImgURL(headimg, ApiManager.IMG_PERVIEW_NO_W)).apply(getHeadImgRoundOptions()).into(iv_head_img);
        LinearLayout ll_content = (LinearLayout) lookDiscuss.getView(R.id.ll_content);
        // The background follows the star: 4 or more gives evaluation_1, exactly 3 gives
        // evaluation_2, and 0 to 2 gives evaluation_3.
        if (star > 3) {
            ll_content.setBackgroundResource(R.mipmap.evaluation_1);
        } else if (star == 3) {
            ll_content.setBackgroundResource(R.mipmap.evaluation_2);
        } else {
            ll_content.setBackgroundResource(R.mipmap.evaluation_3);
        }
    }

    /**
     * Maps the star to a satisfaction phrase running from very dissatisfied to very satisfied. 0
     * and 1 both give the lowest phrase, 2, 3 and 4 get one phrase each, and 5 or more gives the
     * highest.
     */
    public String getStarDescribe() {
        if (star <= 1) {
            return "非常不满意";
        } else if (star == 2) {
            return "不满意";
        } else if (star == 3) {
            return "一般";
        } else if (star == 4) {
            return "较满意";
        } else {
            return "非常满意";
        }
    }
}
