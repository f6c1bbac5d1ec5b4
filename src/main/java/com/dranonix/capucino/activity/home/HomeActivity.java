/*
 * Home screen inside the drawer layout. initView links four fixed image tiles and the avatar to
 * other activities and sets up a list of rounded images. It then starts background work in this
 * order: offline favorites, local folders, phone info, runtime permissions, a version check, and
 * offline record upload. The version check opens UpdateVerActivity only when the server build
 * number is greater than 205. Back presses first close an open drawer; otherwise two presses
 * within WAIT_TIME are needed to finish the screen.
 */
package com.dranonix.capucino.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.DrawerActivity;
import com.dranonix.capucino.activity.UpdateVerActivity;
import com.dranonix.capucino.activity.cases.CasesActivity;
import com.dranonix.capucino.activity.core.CoreProductActivity;
import com.dranonix.capucino.activity.design.WorkListActivity;
import com.dranonix.capucino.activity.mine.MineActivity;
import com.dranonix.capucino.activity.product.ProductActivity;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.app.Constants;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.OfflineFavManager;
import com.dranonix.capucino.manager.RecordManager;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CheckVer;
import com.dranonix.capucino.model.ItemHome;
import com.dranonix.capucino.model.UserInfo;
import com.dranonix.capucino.utils.GridDividerItemDecoration;
import com.dranonix.capucino.utils.RecorderUtil;
import com.dranonix.capucino.utils.WxShareUtils;

import java.io.File;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.NumberUtils;
import org.ql.bundle.utils.ScreenUtils;
import org.ql.bundle.utils.adapter.recyclerview.SimpleAdapter;

public class HomeActivity extends DrawerActivity implements View.OnClickListener {
    /**
     * Window in milliseconds within which a second back press exits; it is compared against
     * TOUCH_TIME.
     */
    private static final long WAIT_TIME = 2000L;
    /**
     * Time of the last back press that only showed the exit toast. It starts at 0, so the first
     * press always falls outside the window.
     */
    private long TOUCH_TIME = 0;
    private SimpleAdapter<ItemHome> mAdapter;
    /**
     * Pixel height for each list row, computed once in initView and read by every convert call.
     */
    private int itemHeght;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.white);
    }

    @Override
    public void initView() {
        changeStatusBarTextColor(true);

        // Row height is the screen width minus 20dp of margin on each side, divided by 2.1612904.
        // For a 1080px-wide screen at density 3, 20dp is 60px, so (1080 - 120) / 2.1612904 ≈
        // 444.18, which the cast cuts to 444.
        itemHeght = (int) ((ScreenUtils.getScreenWidth(getApplicationContext()) - ConvertUtils.dp2px(20,mContext)*2) /2.1612904f);
        ImageView iv_bg = findViewById(R.id.iv_bg);
        ImageView iv_bg2 = findViewById(R.id.iv_bg2);
        ImageView iv_case_bg = findViewById(R.id.iv_case);
        ImageView iv_design = findViewById(R.id.iv_design);
        iv_bg.setOnClickListener(this);
        iv_bg2.setOnClickListener(this);
        iv_case_bg.setOnClickListener(this);
        iv_design.setOnClickListener(this);
        setImg(R.mipmap.ic_nb_product3x,iv_bg);
        setImg(R.mipmap.ic_product_bg3x,iv_bg2);
        setImg(R.mipmap.ic_case_bg3x,iv_case_bg);
        setImg(R.mipmap.design2x,iv_design);
        ImageView imageView = findViewById(R.id.iv_head_img);
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The avatar URL is built from the logged-in user's head image path, so UserManager must
        // already hold user info when this screen opens.
        Glide.with(this).load(ApiManager.createImgURL(userInfo.getHeadimg())).apply(getHeadImgRoundOptions()).into(imageView);
        imageView.setOnClickListener(v -> startActivity(new Intent(mContext, MineActivity.class)));
        bindToolbar((Toolbar) findViewById(R.id.toolbar));
        LinearLayout iv_mine_menu = findViewById(R.id.iv_mine_menu);
        iv_mine_menu.setOnClickListener(new MenuOnClickListener());

        RecyclerView rv_menu = findViewById(R.id.rv_home_menu);
        rv_menu.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SimpleAdapter<ItemHome>(R.layout.item_home_img) {
            @Override
            protected void convert(BaseViewHolder helper, ItemHome item) {
                // -1 is MATCH_PARENT, so each row fills the width and takes the fixed height from
                // itemHeght, whatever the image's own size.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, itemHeght);
                ImageView iv_bg = helper.getView(R.id.iv_bg);
                iv_bg.setLayoutParams(layoutParams);
                Glide.with(mContext).load(item.res).apply(getImgRoundOptions(10)).into(iv_bg);
            }
        };
        rv_menu.setAdapter(mAdapter);
        // Adds 15dp of spacing between rows.
        rv_menu.addItemDecoration(new GridDividerItemDecoration(0, ConvertUtils.dp2px(15,mContext),0));
        OfflineFavManager.getInstance().OfflineFav();
        initSdDir();
        AppApplication.getPhoneInfo();
        // Requests the permission set and subscribes with no consumer, so the grant result is not
        // acted on here.
        new RxPermissions(this).request(Constants.needPermissions).subscribe();
        checkVer();
        RecordManager.getInstance().addOfflineRecordList();
    }

    /**
     * Loads a local drawable into a tile with the same 10-radius rounding used for list rows.
     */
    private void setImg(int res,ImageView iv_bg){
        Glide.with(mContext).load(res).apply(getImgRoundOptions(10)).into(iv_bg);

    }




    /**
     * Makes sure the product, case and recording folders exist; the boolean results of makeDirs
     * are not read.
     */
    private void initSdDir() {

        makeDirs(Constants.SDCARD_PRODUCT_PATH);
        makeDirs(Constants.SDCARD_CASE_PATH);
        makeDirs(RecorderUtil.SDCARD_RECPED_PATH);
    }

    /**
     * Returns true only when the folder was missing and mkdirs created it; an existing folder, or
     * a creation that did not succeed, gives false.
     */
    public boolean makeDirs(String filePath) {
        File folder = new File(filePath);
        // 这里面是判断有木有这个文件夹
        if (!folder.exists()) {
            // 如果不存在就创建
            return folder.mkdirs();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private void checkVer(){
        UserManager.getInstance().checkVersion(new JsonCallback<BaseRespone<CheckVer>>() {
            @Override
            public void onSuccess(Response<BaseRespone<CheckVer>> response) {
                BaseRespone<CheckVer> body = response.body();
                CheckVer checkVer = body.data;
                // build_version_num arrives as a string and is converted to an int before the
                // comparison.
                int ver = NumberUtils.str2Int(checkVer.getBuild_version_num());
                // Shows the update screen only for a server build above 205; an equal or lower
                // number does nothing.
                if (205 < ver){
                    UpdateVerActivity.startActivity(mContext,checkVer);
                }
            }
        });
    }
    @Override
    public void onBackPressedSupport() {
        // An open drawer takes the back press first, so closing it never counts toward the
        // double-press exit.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if ((System.currentTimeMillis() - TOUCH_TIME) < WAIT_TIME) {
            // Turns off the transition animation before finishing.
            setIsTransAnim(false);
            finish();
        } else {
            TOUCH_TIME = System.currentTimeMillis();
            showToast("再按一次退出程序");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bg:
                startActivity(new Intent(mContext, CoreProductActivity.class));
                break;
            case R.id.iv_bg2:
                startActivity(new Intent(mContext, ProductActivity.class));
                break;
            case R.id.iv_case:
                startActivity(new Intent(mContext, CasesActivity.class));
                break;
            case R.id.iv_design:
                // The design tile checks two permission IDs in order. The first opens a WeChat
                // mini program, the second opens the work list, and a user with neither gets
                // showMessage.
                if(getUserPermission("409a718a-ec0f-4306-aac9-3195cb7fbbe2")){
                    WxShareUtils.jumpAppletWX();
                }else if(getUserPermission("9889815d-f50d-4d70-a5f8-c2a3e8c0c2f3")){
                    WorkListActivity.newIntent(this);
                }else{
                    showMessage();
                }



                break;
        }
    }

    @Override
    public int initLayoutRes() {
        return R.layout.activity_home;
    }

    /**
     * @return 是否适配屏幕
     */
    @Override
    protected boolean isAdjustDensity() {
        return false;
    }

    /**
     * Both record overlays are turned on for this screen.
     */
    @Override
    protected boolean showRecordLayout() {
        return true;
    }

    @Override
    protected boolean showRecordingLayout() {
        return true;
    }
}
