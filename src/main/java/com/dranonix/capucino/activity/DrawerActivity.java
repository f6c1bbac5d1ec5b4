/*
 * Base for screens that sit inside a side drawer. onCreate sets the shared drawer layout, init
 * inflates the subclass layout into the content frame and fills the drawer header from the current
 * user, and initMenu then fills the menu list. Menu and avatar clicks mostly do not start screens
 * directly: they store a pending intent and flag, and CloseDrawerListener starts it once the
 * drawer has closed. Subclasses call bindToolbar to let the toolbar open the drawer. A back press
 * closes an open drawer first, and a screen started from the drawer returns to Home when left.
 */
package com.dranonix.capucino.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.cases.CasesActivity;
import com.dranonix.capucino.activity.core.CoreProductActivity;
import com.dranonix.capucino.activity.design.WorkListActivity;
import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.mine.MineActivity;
import com.dranonix.capucino.activity.product.ProductActivity;
import com.dranonix.capucino.adapter.MenuAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CheckVer;
import com.dranonix.capucino.model.MenuItem;
import com.dranonix.capucino.model.UserInfo;
import com.dranonix.capucino.utils.CommonDialogBuilder;
import com.dranonix.capucino.utils.WxShareUtils;

import java.util.List;

import org.ql.bundle.utils.NumberUtils;
import org.ql.bundle.utils.StringUtils;

public abstract class DrawerActivity extends BaseActivity {

    protected DrawerLayout mDrawerLayout;
    private MenuAdapter mAdapter;
    protected Toolbar mToolbar;
    private FrameLayout mHomeContent;
    private TextView mTvVer;
    private RecyclerView mRvHome;
    /**
     * True when this screen was started from a drawer menu item, read from ARG_IS_DRAWER_START in
     * init and checked on back press.
     */
    private boolean isStartDrawer;
    private static final String ARG_IS_DRAWER_START = "arg_is_drawer_start";
    private ImageView userImg;
    private NavigationView mNavView;
    /**
     * hasStarAct and intent together form the pending navigation set by clicks and consumed by
     * onDrawerClosed.
     */
    private boolean hasStarAct = false;
    private Intent intent = null;
    /**
     * Kept as a field so the dialog's OK listener can reach the builder to cancel it.
     */
    private CommonDialogBuilder builder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_drawer);
        // init must run before initMenu because init creates mAdapter, which initMenu fills.
        init();
        initMenu();
    }


    private void initMenu() {
        mAdapter.addData(new MenuItem("首页", 0, 0, HomeActivity.class));
        MenuItem menuItem = new MenuItem("皇牌产品", 0, 0, CoreProductActivity.class);

        mAdapter.addData(menuItem);


        mAdapter.addData(new MenuItem("产品中心", 0, 0, ProductActivity.class));
        mAdapter.addData(new MenuItem("案例中心", 0, 0, CasesActivity.class));
        mAdapter.addData(new MenuItem("设计+平台", 0, 0, WorkListActivity.class));


        // Marks as checked the item whose target class has the same simple name as this activity,
        // so the current screen is highlighted and the rest are cleared.
        for (MultiItemEntity data : mAdapter.getData()) {
            if (data instanceof MenuItem) {
                MenuItem item = (MenuItem) data;
                Class aClass = item.getaClass();
                if (aClass != null && mActivity.getClass().getSimpleName().equals(aClass.getSimpleName())) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
            }
        }

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            MenuItem item = (MenuItem) adapter.getItem(position);
            if (item != null) {
                // The menu sits inside the drawer, so closing it here is what later fires
                // onDrawerClosed and starts the pending intent.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                Class aClass = item.getaClass();
                // Clicking the entry for the screen already shown does nothing.
                if (aClass != null && !aClass.getSimpleName().equals(mActivity.getClass().getSimpleName())) {
                    hasStarAct = true;
                    // The design platform entry acts at once instead of waiting for the drawer to
                    // close: the first permission opens the WeChat mini program, else the second
                    // calls WorkListActivity.newIntent, else a notice dialog explains who may use
                    // it.
                    if ("设计+平台".equals(item.getTitle())) {
                        if (getUserPermission("409a718a-ec0f-4306-aac9-3195cb7fbbe2")) {
                            WxShareUtils.jumpAppletWX();
                        } else if (getUserPermission("9889815d-f50d-4d70-a5f8-c2a3e8c0c2f3")) {
                            WorkListActivity.newIntent(this);
                        } else {
                            showMessage();
                        }

                    } else {
                        // The intent is only stored here; onDrawerClosed starts it after the
                        // drawer finishes closing.
                        intent = new Intent(mActivity, aClass);
                        // Home gets FLAG_ACTIVITY_CLEAR_TOP so an existing Home in the task is
                        // reused and the screens above it are removed, rather than stacking a new
                        // Home.
                        if (aClass.getSimpleName().contains(HomeActivity.class.getSimpleName())) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        // Tells the started screen it came from the drawer, so its back press
                        // returns to Home.
                        intent.putExtra(ARG_IS_DRAWER_START, true);
                        intent.putExtra("arg_brand_id", item.getBradId());

                    }

                }
            }

        });


    }

    private void init() {
        isStartDrawer = getIntent().getBooleanExtra(ARG_IS_DRAWER_START, false);
        //设置内容
        int layoutRes = initLayoutRes();
        // The subclass layout is inflated without a parent and then added to the home_content
        // frame of the shared drawer layout.
        View view = getLayoutInflater().inflate(layoutRes, null);
        mHomeContent = (FrameLayout) findViewById(R.id.home_content);
        mHomeContent.addView(view);

        mTvVer = (TextView) findViewById(R.id.tv_version);
        // The label text is fixed; clicking it asks the server for a newer version through
        // checkVer.
        mTvVer.setText(String.format("V %s", "2.0.5"));
        mTvVer.setOnClickListener(v -> checkVer());

        mRvHome = (RecyclerView) findViewById(R.id.rv_home);



        mNavView = (NavigationView) findViewById(R.id.nav_view);
        //侧滑布局
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // This listener handles deferred navigation and the record layouts; bindToolbar later adds
        // the toggle as a second listener.
        mDrawerLayout.addDrawerListener(new CloseDrawerListener());

        View headerView = mNavView.inflateHeaderView(R.layout.nav_header_home);
        userImg = (ImageView) headerView.findViewById(R.id.iv_user_phone);
        TextView userName = (TextView) headerView.findViewById(R.id.tv_user_name);
        TextView userJob = (TextView) headerView.findViewById(R.id.tv_user_job);

        // Queues MineActivity unless this screen already is MineActivity, in which case it only
        // closes the drawer.
        userImg.setOnClickListener(v -> {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
            if (!(this instanceof MineActivity)) {
                hasStarAct = true;
                intent = new Intent(mContext, MineActivity.class);
            }
        });

        // The header avatar, name and job line come from the user held by UserManager when the
        // screen is created.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        Glide.with(this).load(ApiManager.createImgURL(userInfo.getHeadimg())).apply(getHeadImgRoundOptions()).into(userImg);
        userName.setText(userInfo.getRealname());
        userJob.setText(userInfo.getLevelNameAndJobtitle());

        // Created empty; initMenu adds the items after init returns.
        mAdapter = new MenuAdapter(null);
        mAdapter.closeLoadAnimation();
        mRvHome.clearAnimation();
        mRvHome.setLayoutManager(new LinearLayoutManager(this));
        mRvHome.setAdapter(mAdapter);

        // Called last, so subclasses can find their own views in home_content and use the drawer
        // views already set up.
        initView();
    }

    /**
     * 检测版本更新
     */
    private void checkVer() {
        UserManager.getInstance().checkVersion(new DialogCallback<BaseRespone<CheckVer>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<CheckVer>> response) {
                CheckVer checkVer = response.body().data;
                // An update is offered only while the activity is alive and the server build
                // number exceeds 205: "206" shows the dialog, "205" shows the toast. A destroyed
                // activity also falls through to the toast.
                if (!isDestroyed() && 205 < NumberUtils.str2Int(checkVer.getBuild_version_num())) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
                            .setTitle("版本升级")
                            .setMessage("检测到新版本，更新内容：" + checkVer.getContent())
                            .setPositiveButton("更新", (dialogInterface, i) -> {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(StringUtils.null2Length0(checkVer.getUrl()));
                                intent.setData(content_url);
                                startActivity(intent);
                            });
                    // is_force "1" makes the dialog non-cancelable with only the update button;
                    // any other value adds a later button.
                    if (!checkVer.getIs_force().equals("1")) {
                        dialog.setNegativeButton("稍后更新", null);
                    } else {
                        dialog.setCancelable(false);
                    }
                    dialog.create().show();
                } else {
                    showToast("已是最新版本");
                }
            }
        });
    }

    /**
     * Lets subclasses refresh the drawer avatar after it changes; the null check skips calls made
     * before init has found the view.
     */
    public void loadHeadImg(String imgPath) {
        if (userImg != null) {
            Glide.with(this).load(ApiManager.createImgURL(imgPath)).apply(getHeadImgRoundOptions()).into(userImg);
        }
    }


    @Override
    public void onBackPressedSupport() {
        // The first back press only closes an open drawer; the screen stays.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return;
        } else {
            super.onBackPressedSupport();
        }
        // This runs only when the back press did not just close the drawer, so on a
        // drawer-started non-Home screen leaving it launches Home.
        if (isStartDrawer && !(this instanceof HomeActivity)) {
            Intent intent = new Intent(mActivity, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Toggles the drawer open or closed on each click, for subclasses to attach to their own menu
     * buttons.
     */
    public class MenuOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        }
    }


    /**
     * Needs mDrawerLayout, so call it only after onCreate has run init.
     */
    public  void bindToolbar(Toolbar toolbar) {
        this.mToolbar = toolbar;
        setSupportActionBar(toolbar);
        mToolbar.setTitle("");
        // The toolbar shows no title of its own; subclasses place titles in their layouts.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ActionBarDrawerToggle mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        mActionBarDrawerToggle.syncState();
        // With the drawer indicator disabled the toggle no longer opens the drawer by itself, so
        // the navigation click listener below does it.
        mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        mActionBarDrawerToggle.setToolbarNavigationClickListener(view -> mDrawerLayout.openDrawer(Gravity.START));
    }

    /**
     * Returns true when any permission of the current user has a guid equal to the argument; a
     * null user or a null or empty list gives false.
     */
    protected boolean getUserPermission(String url) {
        UserInfo info = UserManager.getInstance().getUserInfo();
        if (info != null) {
            List<UserInfo.Permission> permissionList = info.getPermission_list();
            if (permissionList != null && !permissionList.isEmpty()) {
                for (UserInfo.Permission permission : permissionList) {
                    if (url.equals(permission.getGuid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 打开设计+平台的提示
     */
    protected void showMessage() {
        // A new builder is made on each call, replacing the one the previous OK listener used.
        builder = new CommonDialogBuilder();
        builder.createDialog(this, R.layout.dialog_message1, 0.8f, 0, Gravity.CENTER);
        builder.setText(R.id.tv_content, "当前设计+平台仅限店长、经销商");
        TextView tvCancel = (TextView) builder.getView(R.id.tv_cancel);
        View view = builder.getView(R.id.line);
        // Hiding the cancel button and its divider leaves OK as the only way to close the dialog.
        tvCancel.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        builder.setOnClick(R.id.tv_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancle();
            }
        });
    }


    /**
     * While the drawer is open, the record layouts that were visible are hidden and remembered,
     * and closing the drawer restores them and starts any pending screen.
     */
    private class CloseDrawerListener extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            // Saves VISIBLE into bottomLayoutState only when the layout was visible, so
            // onDrawerClosed reshows just what this method hid.
            if (recordLayout != null
                    && recordLayout.getVisibility() == View.VISIBLE) {
                bottomLayoutState = recordLayout.getVisibility();
                recordLayout.setVisibility(View.GONE);
            }
            if (recordingLayout != null
                    && recordingLayout.getVisibility() == View.VISIBLE) {
                bottomLayoutState2 = recordingLayout.getVisibility();
                recordingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            // The pending screen starts after the close animation, and both fields are cleared so
            // the next close does not start it again.
            if (hasStarAct && intent != null) {
                startActivity(intent);
                hasStarAct = false;
                intent = null;
            }
            if (recordLayout != null &&
                    bottomLayoutState == View.VISIBLE) {
                recordLayout.setVisibility(View.VISIBLE);
            }
            // Reset to GONE so a later close without a hiding open does not reshow the layout:
            // visible, then open hides it, close shows it, state returns to GONE.
            bottomLayoutState = View.GONE;
            if (recordingLayout != null &&
                    bottomLayoutState2 == View.VISIBLE) {
                recordingLayout.setVisibility(View.VISIBLE);
            }
            bottomLayoutState2 = View.GONE;

        }
    }


    /**
     * GONE means the drawer hid nothing; onDrawerOpened sets VISIBLE when it hides a layout.
     */
    private int bottomLayoutState = View.GONE;
    private int bottomLayoutState2 = View.GONE;

    /**
     * Layout resource that init inflates into the home_content frame.
     */
    public abstract int initLayoutRes();

    /**
     * Called at the end of init, once the subclass layout and drawer are in place.
     */
    public abstract void initView();

}
