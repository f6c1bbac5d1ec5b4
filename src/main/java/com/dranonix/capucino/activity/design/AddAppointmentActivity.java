/*
 * Builds a design request form that either publishes an open need or, when launched with a
 * designer's id, books that designer, and submits it with attached photos. onCreate reads the
 * designer extras, picks the mode in initView and loads the need items. Only after those arrive
 * does initData put the upload tile into imgList. imgList is shared by the photo grid, the chooser
 * result handler and the uploader: its String entries are local paths and its Integer entry is the
 * upload tile. A submit goes through a confirmation dialog, then upImage uploads the paths on a
 * background thread into img_path_list, then addAppointment or addNeed posts the form and
 * showBookingDialog reports the order.
 */
package com.dranonix.capucino.activity.design;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import com.dranonix.capucino.adapter.DesignerNeedAdapter;
import com.dranonix.capucino.adapter.PostImageAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.DesignManager;
import com.dranonix.capucino.manager.OOSManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ImageBean;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.model.NeedInfoItem;
import com.dranonix.capucino.utils.BitmapUtil;
import com.dranonix.capucino.utils.CommonDialogBuilder;
import com.dranonix.capucino.utils.GridDividerItemDecoration;
import com.dranonix.capucino.utils.RequestSelectImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

public class AddAppointmentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 照片最多添加张数
     */
    private final int IMG_NUM = 9;
    private RecyclerView rv_need, rv_img;
    private TextView tv_submit, tv_booking, tv_name, tv_title;
    private LinearLayout ll_booking, ll_black;
    private EditText et_remark, ev_budget;
    private ImageView iv_head_img;

    /**
     * 设计师id 如果设计师id为空，表示未请求设计师确认，否则就是预约设计师服务
     */
    private String user_id;
    /**
     * 设计师名称
     */
    private String user_name;
    /**
     * 设计师头像
     */
    private String head_img;

    /**
     * Confirmation dialog builder; showMessage replaces it with a new one on every tap of the
     * submit or booking button.
     */
    private CommonDialogBuilder builder;
    /**
     * Result dialog builder; it is created on the first showBookingDialog call and reused after
     * that.
     */
    private CommonDialogBuilder commonDialogBuilder;
    // 已上传的图片
    public List<ImageBean> img_path_list = new ArrayList<>();

    /**
     * Single worker thread, so upload batches queued by upImage run one at a time in the order
     * they were submitted.
     */
    private ExecutorService executorService;
    private PostImageAdapter imageAdapter;
    private DesignerNeedAdapter adapterNeed;
    public String TAG = "AddAppointmentActivity";

    /**
     * Booking-mode entry: a non-empty user_id makes the screen show the booking row and send the
     * form through addAppointment.
     */
    public static void newIntent(Context mContext, String user_id, String user_name, String head_img) {
        Intent intent = new Intent(mContext, AddAppointmentActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("user_name", user_name);
        intent.putExtra("head_img", head_img);
        mContext.startActivity(intent);
    }

    /**
     * Publish-mode entry: with no extras user_id is null, so the screen uses the submit button and
     * addNeed.
     */
    public static void newIntent(Context mContext) {
        Intent intent = new Intent(mContext, AddAppointmentActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appointment);
        changeStatusBarTextColor(true);
        user_id = getIntent().getStringExtra("user_id");
        user_name = getIntent().getStringExtra("user_name");
        head_img = getIntent().getStringExtra("head_img");
        executorService = Executors.newSingleThreadExecutor();
        initView();
        // Fetches the need items; the photo grid gets its upload tile only when this request
        // succeeds.
        getNeedInfoItem();
    }

    private void initView() {
        et_remark = (EditText) findViewById(R.id.et_remark);
        ev_budget = (EditText) findViewById(R.id.ev_budget);
        rv_need = (RecyclerView) findViewById(R.id.rv_need);
        rv_img = (RecyclerView) findViewById(R.id.rv_img);
        iv_head_img = (ImageView) findViewById(R.id.iv_head_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_booking = (TextView) findViewById(R.id.tv_booking);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_booking = (LinearLayout) findViewById(R.id.ll_booking);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);

        // 需求adapter
        rv_need.setLayoutManager(new LinearLayoutManager(this));
        rv_need.addItemDecoration(new ItemDividerDecoration(this));
        // Anonymous subclass, so every edited need value also re-checks whether the submit and
        // booking buttons may be enabled.
        adapterNeed = new DesignerNeedAdapter(this) {
            @Override
            public void changeValue(int position, String text) {
                super.changeValue(position, text);
                AddAppointmentActivity.this.setEnabled();
            }
        };
        rv_need.setAdapter(adapterNeed);
        // 图片adapter
        rv_img.setLayoutManager(new GridLayoutManager(this, 4));
        rv_img.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 5)));
        imageAdapter = new PostImageAdapter(this);
        rv_img.setAdapter(imageAdapter);

        // The designer avatar is loaded only when a head image key was passed, and
        // ApiManager.createImgURL turns that key into the URL that Glide loads.
        if (!TextUtils.isEmpty(head_img)) {
            Glide.with(mActivity).load(ApiManager.createImgURL(head_img, ApiManager.IMG_PERVIEW_NO_W)).
                    apply(getHeadImgRoundOptions()).into(iv_head_img);
        }
        tv_name.setText(StringUtils.null2Length0(user_name));

        // Mode switch: an empty or missing user_id means publishing an open need, otherwise the
        // screen books the named designer, and only one of the two submit controls is visible.
        if (TextUtils.isEmpty(user_id)) {
            tv_title.setText("发布需求");
            ll_booking.setVisibility(View.GONE);
            tv_submit.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText("预约服务");
            tv_submit.setVisibility(View.GONE);
            ll_booking.setVisibility(View.VISIBLE);
        }

        initListener();
    }

    private void initListener() {
        imageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_img:
                        // An Integer item is the upload tile, so tapping it opens the chooser,
                        // while tapping a real photo opens the preview at that position.
                        if (adapter.getItem(position) instanceof Integer) {
                            String title = mContext.getResources().getString(R.string.img);
                            requestPicture(title);
                        } else {
                            PerviewPictureActivity.showMoreImageView(mContext, (ArrayList) imageAdapter.getImagePath(), position);
                        }
                        break;
                    case R.id.iv_delete:
                        // Removing a photo can leave the list below the cap with no upload tile;
                        // refreshList adds the tile back, so nine photos minus one become eight
                        // photos plus the tile.
                        imgList.remove(position);
                        refreshList();
                        break;
                }
            }
        });
        // The buttons are re-checked when either field gains or loses focus, not on each
        // keystroke.
        et_remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setEnabled();
            }
        });
        ev_budget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setEnabled();
            }
        });

        tv_booking.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_black.setOnClickListener(this);
    }

    /**
     * 设置按钮是否可用
     */
    private void setEnabled() {
        String remark = StringUtils.null2Length0(et_remark.getText());
        String budget = StringUtils.null2Length0(ev_budget.getText());
        // Both buttons are enabled only when remark and budget are non-empty and every need item
        // has a value, that is, when the adapter's value list is as long as its item list. With 3
        // items and 2 answered, the buttons stay disabled.
        if (!TextUtils.isEmpty(remark) && !TextUtils.isEmpty(budget)
                && adapterNeed.getValue().size() == adapterNeed.getItemCount()) {
            tv_booking.setEnabled(true);
            tv_submit.setEnabled(true);
        } else {
            tv_booking.setEnabled(false);
            tv_submit.setEnabled(false);
        }
    }

    private void getNeedInfoItem() {
        DesignManager.getInstance().getNeedInfoItem(new DialogCallback<BaseRespone<ListBean<NeedInfoItem>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<NeedInfoItem>>> response) {
                // Replaces the need items with the server list; initData follows so the upload
                // tile is added once the form has its items.
                List<NeedInfoItem> data = response.body().data.getList();
                adapterNeed.setNewData(data);
                initData();
            }
        });
    }

    private void initData() {
        // Binds imgList to imageAdapter; later changes to imgList reach the screen through
        // refreshList's notifyDataSetChanged, not through another setNewData call.
        imgList.add(R.mipmap.img_upload);
        imageAdapter.setNewData(imgList);
    }

    /**
     * 移除
     */
    private void deleteAddImg() {
        // Rebuilds imgList without any Integer entries, which drops the upload tile, so [a.jpg,
        // b.jpg, tile] becomes [a.jpg, b.jpg]. The list is cleared and refilled in place rather
        // than replaced, so the imgList field keeps pointing to the list given to imageAdapter.
        List<Object> temp = new ArrayList<>();
        if (imgList != null) {
            for (int i = 0; i < imgList.size(); i++) {
                if (!(imgList.get(i) instanceof Integer)) {
                    temp.add(imgList.get(i));
                }
            }
            imgList.clear();
            for (int h = 0; h < temp.size(); h++) {
                imgList.add(temp.get(h));
            }
        }
    }

    /**
     * 刷新图片列表
     */
    private void refreshList() {
        // Appends the upload tile only when there are fewer than IMG_NUM entries and none of them
        // is an Integer. Eight photos become eight photos plus the tile, and nine photos stay nine
        // with no tile.
        boolean isCan = false;
        if (imgList != null && imgList.size() < IMG_NUM) {// 当图片数量小于目标数量时
            for (int i = 0; i < imgList.size(); i++) {
                if (imgList.get(i) instanceof Integer) {// 含有资源id的图片，跳过
                    isCan = true;
                }
            }
            if (!isCan) {
                imgList.add(R.mipmap.img_upload);
            }
        }
        imageAdapter.notifyDataSetChanged();
    }

    private void requestPicture(String title) {
        deleteAddImg();
        // The upload tile is removed first, so the count passed to the chooser is the number of
        // real photos: two photos plus the tile pass 2.
        RequestSelectImageUtil.requestSelectImage9(this, title, imgList != null ? imgList.size() : 0);
    }

    private void upImage(final boolean isBooking) {
        // Both submit controls are disabled, and the previous upload results are cleared so that a
        // repeated submit does not send the same URLs twice.
        tv_booking.setEnabled(false);
        tv_submit.setEnabled(false);
        showProgressDialog("正在发布中...");
        img_path_list.clear();
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                String url_str = "";
                // 发送图片
                for (int i = 0; i < imgList.size(); i++) {
                    // Only String entries are local paths, so the Integer upload tile is skipped.
                    if (imgList.get(i) instanceof String) {
                        String path = (String) imgList.get(i);
                        if (!TextUtils.isEmpty(path)) {
                            // The extension is taken from the last dot, so /x/photo.jpg uploads as
                            // <millis>.jpg, and a path with no dot gets no extension.
                            int po = path.lastIndexOf(".");
                            String type = po >= 0 ? path.substring(po) : "";
                            String fileName = System.currentTimeMillis() + type;
                            // If compression returns null or the upload returns an empty URL, that
                            // photo is left out of img_path_list, and the form is still sent with
                            // the photos that did upload.
                            byte[] bmp = BitmapUtil.compress2Byte(path, 500);
                            if (bmp == null) {
                                ToastUtils.showShortToastSafe("图片上传失败");
                            } else {
                                url_str = OOSManager.getInstance().upImage(AddAppointmentActivity.this, fileName, bmp, "order_log");
                                if (!TextUtils.isEmpty(url_str)) {
                                    ImageBean image = new ImageBean(url_str);
                                    img_path_list.add(image);
                                }
                            }
                        } else {
                            ToastUtils.showShortToastSafe("图片上传失败");
                        }
                    }
                }

                hideProgressDialog();
                // The request is posted back to the main thread because addAppointment and addNeed
                // read the EditTexts and open dialogs.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isBooking) {
                            addAppointment();
                        } else {
                            addNeed();
                        }
                    }
                });
            }
        });
    }

    /**
     * 预约
     */
    private void addAppointment() {
        // 需求信息
        String remark = StringUtils.null2Length0(et_remark.getText());
        if (TextUtils.isEmpty(remark)) {
            showToast("请填写需求信息");
            return;
        }
        // 设计费价格
        String budget = StringUtils.null2Length0(ev_budget.getText());
        if (TextUtils.isEmpty(budget)) {
            showToast("请填设计费预算");
            return;
        }
        // Incomplete need items stop the request without a message; this is the same condition
        // that setEnabled uses to disable the buttons.
        if (adapterNeed.getValue().size() != adapterNeed.getItemCount()) {
            return;
        }

        // Sends the designer id together with the form and the uploaded images; the returned order
        // id opens the result dialog with order type "2".
        DesignManager.getInstance().addAppointment(user_id, budget, remark, adapterNeed.getValue(), img_path_list, new DialogCallback<BaseRespone<OrderID>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<OrderID>> response) {
                OrderID orderID = response.body().data;
                showBookingDialog(orderID.getOrder_id(), "2");
            }
        });
    }

    /**
     * 添加需求
     */
    private void addNeed() {
        // 需求信息
        String remark = StringUtils.null2Length0(et_remark.getText());
        if (TextUtils.isEmpty(remark)) {
            showToast("请填写需求信息");
            return;
        }
        // 设计费价格
        String budget = StringUtils.null2Length0(ev_budget.getText());
        if (TextUtils.isEmpty(budget)) {
            showToast("请填设计费预算");
            return;
        }
        if (adapterNeed.getValue().size() != adapterNeed.getItemCount()) {
            return;
        }

        // Same checks and payload as addAppointment but without the designer id; a success reports
        // the order with type "1".
        DesignManager.getInstance().addNeed(budget, remark, adapterNeed.getValue(), img_path_list, new DialogCallback<BaseRespone<OrderID>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<OrderID>> response) {
                OrderID orderID = response.body().data;
                showBookingDialog(orderID.getOrder_id(), "1");
            }
        });
    }

    /**
     * Raw comma-separated result from the last chooser return.
     */
    public String select_img_path;
    /**
     * Backing list of the photo grid. It mixes String local paths with the Integer upload tile and
     * is shared by the grid, onActivityResult and upImage.
     */
    public List<Object> imgList = new ArrayList<>();

    protected static final int IMAGE_CHOOSER_REQUEST_CODE = 1001;// 选择图片requestCode

    private void showBookingDialog(final String order_id, final String order_type) {
        // The dialog and its button handlers are set up only on the first call; later calls just
        // show it again.
        if (commonDialogBuilder == null) {
            commonDialogBuilder = new CommonDialogBuilder();
            commonDialogBuilder.createDialog(this, R.layout.dialog_booking, 0.9f, 0, Gravity.CENTER);
            commonDialogBuilder.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialogBuilder.cancle();
                    // Both buttons close this screen, so the form cannot be sent again from it.
                    finish();
                }
            });
            commonDialogBuilder.setOnClick(R.id.tv_order, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialogBuilder.cancle();
                    OrderInfoActivity.newIntent(mActivity, order_id, order_type);
                    finish();
                }
            });
            // In publish mode the dialog's icon and texts switch to the submitted-for-review
            // version; in booking mode the layout keeps its own content.
            if (TextUtils.isEmpty(user_id)) {
                ((ImageView) commonDialogBuilder.getView(R.id.iv_icon)).setImageResource(R.mipmap.icon_subimt);
                commonDialogBuilder.setText(R.id.tv_title, "已提交");
                commonDialogBuilder.setText(R.id.tv_text, "等待后台审核");
            }
        } else {
            commonDialogBuilder.showDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IMAGE_CHOOSER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        select_img_path = "";
                        select_img_path = data.getStringExtra("choose_images");
                        Log.d(TAG, "--->图片选择成功 select_img_path = " + select_img_path);
                        // A non-empty result may hold several paths separated by commas.
                        if (!TextUtils.isEmpty(select_img_path)) {// 选择多张图片
                            List<String> tempList = new ArrayList<>();
                            if (select_img_path.contains(",")) {// 是否含有多张图片
                                String[] imageArray = select_img_path.split(",");
                                if (imageArray != null && imageArray.length != 0) {
                                    tempList.clear();
                                    // For a multi-pick, the upload tile is removed and tempList
                                    // keeps at most the first IMG_NUM paths. A single pick is
                                    // appended straight to imgList, and tempList stays empty.
                                    deleteAddImg();
                                    if (imageArray.length <= IMG_NUM) {
                                        for (int i = 0; i < imageArray.length; i++) {
                                            tempList.add(imageArray[i]);
                                        }
                                    } else {
                                        for (int i = 0; i < IMG_NUM; i++) {
                                            tempList.add(imageArray[i]);
                                        }
                                    }
                                }
                            } else {// 选择单张图片
                                imgList.add(select_img_path);
                            }
                            // The unary plus leaves the tempList bound at 10. The merge then adds
                            // at most 9 minus imgList.size() new paths. With 3 existing photos and
                            // 8 picked, unm is 11 and temNum is 6, which gives 9 photos. With 2
                            // existing and 3 picked, unm is 5, so all 3 are added.
                            if (imgList != null && imgList.size() < (IMG_NUM + 1) && tempList.size() < +(IMG_NUM + 1)) {// 限制图片数量
                                // 相加后超过目标数量
                                int unm = imgList.size() + tempList.size();// 当前图片总数
                                int temNum = IMG_NUM - imgList.size();// 还可以增加图片数量
                                if (unm >= IMG_NUM) {// 相加超过最大数，可用取 剩余总数
                                    for (int i = 0; i < temNum; i++) {
                                        imgList.add(tempList.get(i));
                                    }
                                } else if (unm < IMG_NUM) {// 相加没有自己最大信后，取全部
                                    for (int i = 0; i < tempList.size(); i++) {
                                        imgList.add(tempList.get(i));
                                    }
                                }
                            }
                            refreshList();
                        } else {// 放入默认图
                            // An empty result adds the upload tile back directly, without calling
                            // refreshList.
                            imgList.add(R.mipmap.img_upload);
                        }
                    } else {
                        refreshList();
                    }
                } else {
                    // Backing out of the chooser puts back the placeholder removed in requestPicture.
                    refreshList();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_black:
                finish();
                break;

            case R.id.tv_booking:
                // Both buttons first show a confirmation dialog, and the upload starts only from
                // that dialog's OK button.
                showMessage(true);
                break;

            case R.id.tv_submit:
                showMessage(false);
                break;
        }
    }

    private void showMessage(final boolean isBooking) {
        builder = new CommonDialogBuilder();
        builder.createDialog(this, R.layout.dialog_message1, 0.8f, 0, Gravity.CENTER);
        String tv_ok = isBooking ? "确定预约" : "确定提交";
        String tv_content = isBooking ? "预约前请确保内容填写准确，一经发布，不可修改" : "提交前请确保内容填写准确，一经发布，不可修改";
        builder.setText(R.id.tv_ok, tv_ok);
        builder.setText(R.id.tv_content, tv_content);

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
                // Confirming closes the dialog and starts upImage in the mode of the button that
                // was tapped.
                upImage(isBooking);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the executor from accepting new upload tasks; shutdown does not interrupt a batch
        // that is already running.
        executorService.shutdown();
        super.onDestroy();
    }

    /**
     * Holds the order id returned by both submit requests and read by showBookingDialog.
     */
    class OrderID {
        private String order_id;

        public String getOrder_id() {
            return order_id;
        }
    }

}
