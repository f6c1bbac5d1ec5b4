/*
 * Profile screen on a drawer base, showing the avatar, name, role, points, rank, unread message
 * count and a menu of feature screens. initView builds the menu, then getUserInfo loads the
 * profile, and its onFinish chains getMesg for the unread badge. Changing the avatar runs through
 * several screens: tapping the image opens an action sheet that starts the camera or the gallery.
 * Each result returns to onActivityResult, which moves on to UCrop cropping, then
 * ImagePreviewActivity, then setPreview. setPreview uploads the image through OOSManager and saves
 * the new address on the server. Between these steps the fields fileUri, tempFile and destFileName
 * carry state from one activity result to the next.
 */
package com.dranonix.capucino.activity.mine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.DrawerActivity;
import com.dranonix.capucino.activity.about.WebViewActivity;
import com.dranonix.capucino.adapter.ItemAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.manager.OOSManager;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.ItemBean;
import com.dranonix.capucino.model.MessageBean;
import com.dranonix.capucino.model.UserInfo;
import com.dranonix.capucino.utils.FileUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.FileUtils;
import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.views.BottomSheet.AlertView;
import org.ql.bundle.views.BottomSheet.OnItemClickListener;

public class MineActivity extends DrawerActivity implements View.OnClickListener, OnItemClickListener {
    private LinearLayout mIvMineMenu;
    private Toolbar mToolbar;
    private ImageView mRivMineImg;
    private TextView mTvName;
    private TextView mTvRole;
    private TextView mTvIntegral;
    private TextView mTvRank;
    private TextView mTvRule;
    private RelativeLayout mRelativeLayout;
    private RecyclerView mRecyclerView;
    private ItemAdapter mAdapter;
    private RelativeLayout mLayoutMessage;
    private KProgressHUD hud;
    private TextView mTvMessageNum;
    private static final int IMAGE_STORE = 200;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int IMAGE_PREVIEW = 400;
    private UCrop.Options options;
    private UCrop uCrop;
    private String destFileName;
    /**
     * These start as dp values and initData converts them to pixels in place. For example, at a
     * density factor of 3, 80 becomes 240, so initData must run only once.
     */
    private int width = 80, height = 80;
    private Uri fileUri;
    private File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // initCrop must run before any crop starts, because uCropPhoto passes options to UCrop.
        initCrop();
    }


    private void initData() {
        width = ConvertUtils.dp2px(width, this);
        height = ConvertUtils.dp2px(height, this);
    }

    @Override
    public void initView() {
        mIvMineMenu = findViewById(R.id.iv_mine_menu);
        mToolbar = findViewById(R.id.toolbar);
        mRivMineImg = findViewById(R.id.riv_mine_img);
        mRivMineImg.setOnClickListener(this);
        mTvName = findViewById(R.id.tv_name);
        mTvRole = findViewById(R.id.tv_role);
        mTvIntegral = findViewById(R.id.tv_integral);
        mTvRank = findViewById(R.id.tv_rank);
        mTvRule = findViewById(R.id.tv_rule);
        mRelativeLayout = findViewById(R.id.relative_layout);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mIvMineMenu.setOnClickListener(new MenuOnClickListener());
        mLayoutMessage = findViewById(R.id.layout_message);
        mLayoutMessage.setOnClickListener(this);
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        bindToolbar(mToolbar);

        initAdapter();
        getUserInfo();
        mTvMessageNum = findViewById(R.id.tv_message_num);
    }

    private void initAdapter() {
        List<ItemBean> data = new ArrayList<>();
        // An ItemBean with type 1 is a menu row that opens its class, and ItemBean(2) adds a
        // divider row.
        data.add(new ItemBean("进店记录", R.mipmap.icon_mine_visiting_record2x, VisitingRecordActivity1.class, 1));

        // This row is added only when the cached user holds this permission id, so the positions
        // of later rows depend on the user's permissions.
        if (getUsetPermission("bc86249f-40de-4e35-b29b-ea941c41efb9"))
            data.add(new ItemBean("客户管理", R.mipmap.icon_mine_customer_center2x, CustomerCenterActivity.class, 1));
        data.add(new ItemBean("案例管理", R.mipmap.icon_mine_case_management2x, CaseManagerActivity.class, 1));

        //分割线
        data.add(new ItemBean(2));

        data.add(new ItemBean("个人收藏", R.mipmap.icon_mine_personal_collection2x, CollectActivity.class, 1));
        data.add(new ItemBean("积分排行", R.mipmap.icon_mine_ranking2x, IntegralActivity.class, 1));
        data.add(new ItemBean("热度排行", R.mipmap.icon_mine_hot2x, ProductHeatActivity.class, 1));

        //分割线
        data.add(new ItemBean(2));

        // Another row shown only with its permission id, which shifts the position of the settings
        // row after it.
        if (getUsetPermission("a2fe453d-5e55-40cf-82b3-d0501bcf7e06"))
            data.add(new ItemBean("员工管理", R.mipmap.icon_mine_staff_management2x, StaffManagerActivity.class, 1));

        data.add(new ItemBean("设置", R.mipmap.icon_mine_setting2x, SettingActivity.class, 1));

        mAdapter = new ItemAdapter(MineActivity.this, data);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ItemBean item = mAdapter.getItem(position);
                // Rows with a class open that screen. A type-1 row without a class shows a
                // "feature in development" toast, and divider rows do nothing.
                if (item.getaClass() != null)
                    startActivity(new Intent(MineActivity.this, item.getaClass()));
                else if (item.getItemType() == 1)
                    ToastUtils.showToast("功能开发中");
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_divier_gray));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // A spacer footer view is appended after the last menu row.
        mAdapter.addFooterView(getSpaceView());
    }

    public void getUserInfo() {
        MineManager.getInstance().getUserInfo(new DialogCallback<BaseRespone<UserInfo>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<UserInfo>> response) {
                UserInfo data = response.body().data;
                // The avatar, points and rank come from this response, while the name and role
                // come from the user cached in UserManager.
                initData(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs whether the request succeeded or failed, so the unread count is
                // always fetched, and only after the user-info request has ended.
                getMesg();
            }
        });
    }

    public void getMesg() {
        MineManager.getInstance().getMyMsg(new DialogCallback<BaseRespone<MessageBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<MessageBean>> response) {
                MessageBean data = response.body().data;
                initMessage(data);
            }
        });
    }

    private void initMessage(MessageBean data) {
        // When the data is null or the count is zero, the badge is hidden; otherwise it shows the
        // count, for example "3".
        if (data != null && data.getUnread_count() != 0)
            mTvMessageNum.setText(String.valueOf(data.getUnread_count()));
        else
            mTvMessageNum.setVisibility(View.GONE);
    }

    private void initData(UserInfo data) {
        Glide.with(this).load(ApiManager.createImgURL(data.getHeadimg())).apply(getHeadImgRoundOptions()).into(mRivMineImg);
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        mTvName.setText(StringUtils.null2Length0(userInfo.getRealname()));
        mTvRole.setText(userInfo.getLevelNameAndJobtitle());
        mTvIntegral.setText(StringUtils.null2Length0(data.getIntegral()));
        mTvRank.setText(StringUtils.null2Length0(data.getIntegral_ranking()));
    }

    private void editHeadImg(final String headimg) {
        MineManager.getInstance().editHeadImg(headimg, new DialogCallback(this) {
            @Override
            public void onSuccess(Response response) {
                // Shows the msg field of the server's reply as a toast, or an empty string when it
                // is null.
                ToastUtils.showToast(StringUtils.null2Length0(((BaseRespone) response.body()).msg));
            }
        });
    }


    private void loadMineHeadimg(String url) {
        // Shows the new avatar right away, using the same round options as initData.
        Glide.with(this).load(ApiManager.createImgURL(url)).apply(getHeadImgRoundOptions()).into(mRivMineImg);
        loadHeadImg(url);
    }


    /**
     * 上传选中的头像图片
     */
    private void setPreview(String path) {
        // An empty or null path shows a "selection failed, please choose again" toast and uploads
        // nothing.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast("选择失败，请重新选择");
            return;
        }

        String fileName = FileUtils.getFileName(path);

        // The cached UserInfo is handed to the callback as its tag, so getTag() in onSuccess
        // returns that same object.
        OOSManager.getInstance().upHeadImage(this, fileName, path, "headimg", new OOSManager.OssUpCallback<UserInfo>(UserManager.getInstance().getUserInfo()) {
            @Override
            public void onSuccess(final String url) {
                // The upload result may arrive off the main thread, so the view and cache updates
                // are posted to the UI thread. There the address is stored on the cached user
                // first, then sent to the server, then shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getTag().setHeadimg(url);
                        editHeadImg(url);
                        loadMineHeadimg(url);
                    }
                });


            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }
        });
    }


    private void initCrop() {
        options = new UCrop.Options();
        options.setHideBottomControls(true);
        // Sets the JPEG quality of the cropped output to 90 out of 100.
        options.setCompressionQuality(90);
        options.setToolbarColor(Color.parseColor("#000000"));
        options.setStatusBarColor(Color.parseColor("#000000"));
    }


    /**
     * 裁剪图片
     *
     * @param uri 图片的uri
     */
    private void uCropPhoto(Uri uri) {
        // The name comes from the calling thread's CPU time in milliseconds, not wall-clock time,
        // plus ".jpg", and the file is written in the app cache directory.
        destFileName = SystemClock.currentThreadTimeMillis() + ".jpg";
        // Width and height are equal after initData, so the crop is square, and the result is
        // capped at those pixel sizes, for example 240 by 240.
        uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destFileName)))
                .withAspectRatio(width, height)
                .withMaxResultSize(width, height)
                .withOptions(options);
        uCrop.start(MineActivity.this);
    }

    /**
     * 选择图片
     */
    private void showPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_STORE);
    }

    /**
     * 启动相机拍照
     */
    private void sendPhoto() {
        //步骤一：创建存储照片的文件
        //步骤二：创建代表照片的Uri对象
        //步骤三：设置拍照意图
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens unless some app can handle the capture intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            tempFile = FileUtil.getTempFile(FileUtil.FileType.IMG);
            if (tempFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                    fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                } else {
                    fileUri = Uri.fromFile(tempFile);
                }
            }

            // If getTempFile returned null, fileUri still holds whatever an earlier call left in
            // it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * 图片预览页面
     */
    private void showImagePreview(String path) {
        // A null path opens no preview.
        if (path == null) return;
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, IMAGE_PREVIEW);
    }

    @Override
    public void onItemClick(Object o, int position) {
        switch (position) {
            case 0:
                sendPhoto();
                break;
            case 1:
                showPhoto();
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_rule:
                Intent intent = new Intent(MineActivity.this, WebViewActivity.class);
                // Opens the points-rule page in WebViewActivity with the URL, display mode 0, the
                // click time and the title "rule description".
                intent.putExtra("param_url", ApiManager.createRequestURL("smi/Jifen_front"));
                intent.putExtra("param_mode", 0);
                intent.putExtra("clickTime", System.currentTimeMillis());
                intent.putExtra("Title", "规则说明");
                startActivity(intent);
                break;
            case R.id.layout_message:
                startActivity(new Intent(MineActivity.this, MessageActivity.class));
                break;
            case R.id.riv_mine_img:
                String[] others = {"拍照", "相册"};
                // Shows the take-photo and album options as a bottom action sheet, with this
                // activity handling the picks in onItemClick.
                new AlertView("请选择", null, "取消", null, others, this, AlertView.Style.ActionSheet, this).show();
                break;
            default:
                break;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择图片
        if (requestCode == IMAGE_STORE && resultCode == Activity.RESULT_OK && data != null) {
            uCropPhoto(data.getData());
        } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (fileUri != null) {
                    uCropPhoto(fileUri);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // A successful crop opens the preview on the path of the cropped file in the cache
            // directory.
            showImagePreview(UCrop.getOutput(data).getPath());
        } else if (requestCode == IMAGE_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("path");
                File file = new File(path);
                // The image is uploaded only when the preview returned OK and the file at its path
                // still exists.
                if (file.exists()) {
                    setPreview(path);
                }
            } else {
                ToastUtils.showToast("文件不存在");
            }
        }
    }

    /**
     * Checks the cached user's permission list for a matching guid, in list order. It returns
     * false when there is no cached user or the list is null or empty.
     */
    private boolean getUsetPermission(String guid) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) return false;

        List<UserInfo.Permission> permission_list = userInfo.getPermission_list();
        if (permission_list == null || permission_list.isEmpty()) return false;

        for (UserInfo.Permission per : permission_list) {
            if (guid.equals(per.getGuid())) return true;
        }
        return false;
    }


    @Override
    public int initLayoutRes() {
        return R.layout.activity_mine;
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    @Override
    protected boolean showRecordingLayout() {
        return true;
    }

    @Override
    protected boolean showRecordLayout() {
        return true;
    }
}
