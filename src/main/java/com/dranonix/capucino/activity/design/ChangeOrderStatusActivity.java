/*
 * Collects a remark plus either up to nine photos or a 1–5 star rating, depending on the action
 * code passed in, and submits one status change for the order given by order_id. On success it
 * returns RESULT_OK to the caller. The photo grid is backed by imgList, which mixes String file
 * paths with one Integer drawable id used as the "+" add tile. requestPicture, deleteAddImg,
 * refreshList and onActivityResult keep that tile at the end and out of the count. Submitting runs
 * upImage, which uploads each path in turn on a background thread, then goes back to the UI thread
 * to call changeOrderStatus with the collected names.
 */
package com.dranonix.capucino.activity.design;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.activity.img.PerviewPictureActivity;
import com.dranonix.capucino.adapter.PostImageAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.DesignManager;
import com.dranonix.capucino.manager.OOSManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ImageBean;
import com.dranonix.capucino.utils.BitmapUtil;
import com.dranonix.capucino.utils.GridDividerItemDecoration;
import com.dranonix.capucino.utils.RequestSelectImageUtil;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ql.bundle.utils.ConvertUtils;

/**
 * description 改变订单状态的页面(包括：确定完成、同意取消订单、拒绝取消订单、评论、取消订单)
 */

public class ChangeOrderStatusActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_black;
    private TextView tv_title;
    private TextView tv_submit;
    private EditText et_remark;
    private String order_id;
    private String order_status; // 操作符,1:确认完成，2:同意取消订单，3:拒绝取消订单，4:评论，5/7/8:取消订单
    private String realname; // 设计师昵称
    private String level_name; // 设计师级别
    private String headimg; // 设计师头像
    private String jobtitle; // 设计师职位、职称
    private TextView tv_describe;
    private ScaleRatingBar srb_score;
    /**
     * Single-thread executor created in onCreate and shut down in onDestroy; upload tasks queued
     * on it run one after another, off the UI thread.
     */
    private ExecutorService executorService;

    private LinearLayout ll_discuss;

    private RecyclerView rv_img;
    private PostImageAdapter imageAdapter;
    private TextView tv_realname;
    private TextView tv_level_name;
    private ImageView iv_head_img;
    //------------------------图片上传-----------------------
    protected static final int IMAGE_CHOOSER_REQUEST_CODE = 1001;
    private String TAG = "ChangeOrderStatusActivity";
    /**
     * Maximum number of photos; refreshList shows the "+" tile only while imgList holds fewer
     * entries than this.
     */
    private final int IMG_NUM = 9;
    public String select_img_path;
    /**
     * Names returned by the uploads of the current submission, in the same order as the paths in
     * imgList; cleared at the start of each upImage so a retry carries no names from a failed
     * attempt.
     */
    private List<ImageBean> img_path_list = new ArrayList<>();
    /**
     * Grid contents: String local paths, plus at most one Integer (the R.mipmap.img_upload id) for
     * the "+" tile; the click handler and the upload loop tell them apart with instanceof.
     */
    public List<Object> imgList = new ArrayList<>();

    /**
     * 页面的跳转
     *
     * @param activity 上下文
     */
    public static void newIntent(Activity activity, String order_id, String order_status, String realname, String level_name, String headimg, String jobtitle, int requestCode) {
        // All six values travel as string extras read back in onCreate; starting for a result lets
        // the caller learn through RESULT_OK that the status was changed.
        Intent intent = new Intent(activity, ChangeOrderStatusActivity.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("order_status", order_status);
        intent.putExtra("realname", realname);
        intent.putExtra("level_name", level_name);
        intent.putExtra("headimg", headimg);
        intent.putExtra("jobtitle", jobtitle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_order_status);
        changeStatusBarTextColor(true);
        executorService = Executors.newSingleThreadExecutor();
        // 获取到上一个页面传递过来的Intent对象
        Intent intent = this.getIntent();
        // 获取Intent中的order_id和order_status值
        // 获取Intent中的对象，并调用get获取值
        order_id = intent.getStringExtra("order_id");
        // order_status chooses the title, the hint and which of the rating area and photo grid is
        // shown, in the switch at the end of onCreate.
        order_status = intent.getStringExtra("order_status");
        realname = intent.getStringExtra("realname");
        level_name = intent.getStringExtra("level_name");
        headimg = intent.getStringExtra("headimg");
        jobtitle = intent.getStringExtra("jobtitle");
        // findView must run before initRecyclerView, which uses rv_img, and initRecyclerView must
        // run before the listener below, which needs imageAdapter.
        findView();
        initRecyclerView();
        ll_black.setOnClickListener(new OnBackClickListener());
        tv_submit.setOnClickListener(this);
        // 监听子item的按钮点击事件
        imageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_img:

                        // Only the "+" tile is an Integer, so tapping it opens the picker, while
                        // tapping a photo previews all photos starting at the tapped position.
                        if (adapter.getItem(position) instanceof Integer) {
                            String choose_img = mContext.getResources().getString(R.string.img);
                            requestPicture(choose_img);
                        } else {
                            // 查看图片
                            PerviewPictureActivity.showMoreImageView(mContext, (ArrayList<String>) imageAdapter.getImagePath(), position);
                        }

                        break;
                    case R.id.iv_delete:

                        // Removes the tapped entry; refreshList then re-adds the "+" tile if the
                        // grid was full, e.g. 9 photos and no tile become 8 photos plus the tile.
                        imgList.remove(position);
                        refreshList();

                        break;
                }
            }
        });
        // 增加一个+号默认项
        imgList.add(R.mipmap.img_upload);
        imageAdapter.setNewData(imgList);

        tv_realname.setText(realname);
        // Level and job title are joined by a space; a null part prints as "null".
        tv_level_name.setText(level_name + " " + jobtitle);
        Glide.with(mActivity).load(ApiManager.createImgURL(headimg, ApiManager.IMG_PERVIEW_NO_W))
                .apply(getHeadImgRoundOptions())
                .into(iv_head_img);

        srb_score.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating) {
                // Only whole ratings from 1 to 5 change the description; any other value leaves
                // the previous text in place.
                if (rating == 1) {
                    tv_describe.setText("非常不满意");
                } else if (rating == 2) {
                    tv_describe.setText("不满意");
                } else if (rating == 3) {
                    tv_describe.setText("一般");
                } else if (rating == 4) {
                    tv_describe.setText("较满意");
                } else if (rating == 5) {
                    tv_describe.setText("非常满意");
                }
            }
        });


        // 默认为隐藏
        ll_discuss.setVisibility(View.GONE);
        rv_img.setVisibility(View.VISIBLE);

        // Codes outside the listed ones keep the layout's default title and hint. For "4" the grid
        // is hidden, so imgList keeps only the "+" tile and upImage uploads nothing.
        switch (order_status) {
            case "1": // 确认完成
                tv_title.setText("确定完成");
                et_remark.setHint("请填写设计师完成的工作内容，一旦确认就不能修改");

                break;
            case "2": // 同意取消订单
                tv_title.setText("同意取消订单");
                et_remark.setHint("请说明订单情况及同意理由");

                break;
            case "3": // 拒绝取消订单
                tv_title.setText("拒绝取消订单");
                et_remark.setHint("请说明订单情况及拒绝理由");

                break;
            case "4": // 评论
                ll_discuss.setVisibility(View.VISIBLE);
                rv_img.setVisibility(View.GONE);
                tv_title.setText("评论");
                et_remark.setHint("说点什么…");
                break;
            case "5": // 取消订单
            case "7":
            case "8":
                tv_title.setText("取消订单");
                et_remark.setHint("请说明订单情况及取消原因");

                break;
        }
    }

    // 显示选择图片选择器
    private void requestPicture(String choose) {
        // 每次选择前，先删除图片资源，防止+号出现在首列
        deleteAddImg();

        // After deleteAddImg, imgList.size() is the number of photos already chosen (3 photos plus
        // the tile gives 3), and that count goes to the picker; the tile comes back through
        // onActivityResult.
        RequestSelectImageUtil.requestSelectImage9(this, choose, imgList != null ? imgList.size() : 0);
    }

    /**
     * 删除"+"按钮，防止页面刷新多余的重复"+"号
     */
    private void deleteAddImg() {
        // Copies every non-Integer entry aside, then refills imgList in place, so the order is
        // kept and only the tile is dropped: three paths plus the tile become the three paths.
        List<Object> newList = new ArrayList<>();
        if (imgList != null) {
            for (int i = 0; i < imgList.size(); i++) {
                if (!(imgList.get(i) instanceof Integer)) {
                    newList.add(imgList.get(i));
                }
            }

            imgList.clear();
            for (int i = 0; i < newList.size(); i++) {
                imgList.add(newList.get(i));
            }
        }
    }

    private void refreshList() {
        // At nine or more entries no tile is added, which caps the grid at nine photos; below that
        // a tile is appended only when none is present, so repeated calls never add a second one.
        if (imgList != null && imgList.size() < IMG_NUM) {
            boolean has_add = false;
            for (int i = 0; i < imgList.size(); i++) {
                if (imgList.get(i) instanceof Integer) {
                    has_add = true;
                }
            }
            if (!has_add) {
                imgList.add(R.mipmap.img_upload);
            }
        }

        imageAdapter.notifyDataSetChanged();
    }

    private void initRecyclerView() {
        // Three-column grid with a 5dp gap converted to pixels.
        rv_img.setLayoutManager(new GridLayoutManager(this, 3));
        rv_img.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 5)));
        imageAdapter = new PostImageAdapter(this);
        rv_img.setAdapter(imageAdapter);
    }

    private void findView() {
        ll_black = findViewById(R.id.ll_black);
        tv_title = findViewById(R.id.tv_title);
        tv_submit = findViewById(R.id.tv_submit);
        et_remark = findViewById(R.id.et_remark);
        rv_img = findViewById(R.id.rv_img);

        srb_score = findViewById(R.id.srb_score);

        ll_discuss = findViewById(R.id.ll_discuss);
        tv_describe = findViewById(R.id.tv_describe);
        tv_realname = findViewById(R.id.tv_realname);
        tv_level_name = findViewById(R.id.tv_level_name);
        iv_head_img = findViewById(R.id.iv_head_img);
    }

    // 点击事件的处理
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit: // 发布
                upImage();

                break;
        }
    }

    private void upImage() {
        // Disabling submit blocks a second submission until an upload failure or a request error
        // re-enables it.
        tv_submit.setEnabled(false);
        showProgressDialog("正在发布中...");
        img_path_list.clear();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < imgList.size(); i++) { // 循环上传
                    // Skips the Integer "+" tile; only String paths are uploaded.
                    if (imgList.get(i) instanceof String) {
                        String path = (String) imgList.get(i);
                        // The extension keeps its dot, so "/x/a.jpg" gives ".jpg". A path without
                        // a dot gives none.
                        int dot = path.lastIndexOf(".");
                        String extend = dot >= 0 ? path.substring(dot) : "";
                        // The object key is the current time in milliseconds followed by the
                        // extension, e.g. a millisecond count followed by ".jpg".
                        String objectkey = System.currentTimeMillis() + extend;

                        // Compresses the file to bytes and uploads it under that key; the worker
                        // thread waits for the returned name, which is what the status request
                        // later carries.
                        String name = OOSManager.getInstance().upImage(mContext, objectkey, BitmapUtil.compress2Byte(path, 500),
                                "order_log");
                        // An empty returned name stops the submission, tells the user and
                        // lets them submit again.
                        if (TextUtils.isEmpty(name)) {
                            hideProgressDialog();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("图片上传失败，请重试");
                                    tv_submit.setEnabled(true);
                                }
                            });
                            return;
                        }
                        ImageBean bean = new ImageBean(name);
                        // One name per uploaded path, added in grid order.
                        img_path_list.add(bean);
                    }
                }

                // Reached only when every path has uploaded; the status request reads the remark
                // and rating views, so it is posted to the UI thread.
                hideProgressDialog();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeOrderStatus();
                    }
                });

            }
        });
    }

    private void changeOrderStatus() {
        String content = et_remark.getText().toString();
        // Sends the remark text, the rating cut to an int (3.0 becomes "3") and the uploaded
        // names; the rating is sent for every action code, not only "4".
        DesignManager.getInstance().changeOrderStatus(order_id, order_status, content, String.valueOf((int) srb_score.getRating()),
                img_path_list, new DialogCallback<BaseRespone>(this) {
                    @Override
                    public void onSuccess(Response<BaseRespone> response) {
                        // RESULT_OK tells the launching activity that the change went through.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Response<BaseRespone> response) {
                        super.onError(response);
                        // Re-enables submit after a failed request; a retry uploads every photo
                        // again, because upImage starts from a cleared name list.
                        tv_submit.setEnabled(true);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IMAGE_CHOOSER_REQUEST_CODE:

                if (resultCode == RESULT_OK) {

                    if (data != null) {
                        select_img_path = "";
                        // The picker returns the chosen paths as one comma-separated string.
                        select_img_path = data.getStringExtra("choose_images");//选好的图片地址数组

                        Log.d(TAG, "--->图片选择成功 select_img_path = " + select_img_path);

                        if (!TextUtils.isEmpty(select_img_path)) {
                            List<String> tmp_list = new ArrayList<>();

                            // With several paths, the "+" tile is removed again and tmp_list keeps
                            // at most the first nine, e.g. 12 paths give 9. A single path is
                            // appended straight to imgList, and tmp_list stays empty.
                            if (select_img_path.contains(",")) {
                                String[] array = select_img_path.split(",");
                                if (array != null && array.length != 0) {
                                    tmp_list.clear();

                                    // 每次选择前，先删除图片资源，防止+号出现在首列
                                    deleteAddImg();

                                    if (array.length <= IMG_NUM) {
                                        for (int j = 0; j < array.length; j++) {
                                            tmp_list.add(array[j]);
                                        }
                                    } else {
                                        for (int j = 0; j < IMG_NUM; j++) {
                                            tmp_list.add(array[j]);
                                        }
                                    }
                                }
                            } else {
                                imgList.add(select_img_path);
                            }

                            // 判断是否超过最大个数
                            if (imgList != null && imgList.size() < IMG_NUM + 1 && tmp_list.size() < IMG_NUM + 1) {
                                int img_count = tmp_list.size();
                                int available_num = IMG_NUM - imgList.size(); // 可用空间

                                if (img_count >= available_num) {
                                    for (int j = 0; j < available_num; j++) {
                                        imgList.add(tmp_list.get(j));
                                    }
                                } else if (img_count < available_num) {
                                    for (int j = 0; j < img_count; j++) {
                                        imgList.add(tmp_list.get(j));
                                    }
                                }
                            }
                            refreshList();
                        } else {
                            // An empty result puts the "+" tile back without redrawing the grid.
                            imgList.add(R.mipmap.img_upload);
                        }
                    } else {
                        // With no data returned, refreshList restores the tile that requestPicture
                        // removed.
                        refreshList();
                    }

                } else {
                    // Backing out of the chooser restores the "+" tile removed in requestPicture.
                    refreshList();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A running upload may still finish, but no new tasks are accepted after this.
        executorService.shutdown();
        super.onDestroy();
    }
}
