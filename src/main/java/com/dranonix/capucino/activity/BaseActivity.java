/*
 * Provides the shared base for the app's screens: window and status-bar setup, dialogs, toasts,
 * Glide image loading and a background handler. It also drives a floating "visit record" overlay
 * pinned to the bottom of the content view. setContentView and onResume call initRecord, which
 * reads the start time held in RecordManager. If that time is non-zero it shows the recording bar
 * and starts a one-second ticker; otherwise it shows the start bar. The start bar opens a customer
 * pop whose server call begins a record. The recording bar opens a submit pop that can end, cancel
 * or inspect the record, and ending or cancelling returns the screen to the start bar through
 * reStart.
 */
package com.dranonix.capucino.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.mine.BrowseRecordActivity;
import com.dranonix.capucino.activity.mine.EditCustomerRecordActivity;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.callback.BaseCallback;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.manager.RecordManager;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.PostRecordItem;
import com.dranonix.capucino.model.StartRecordBean;
import com.dranonix.capucino.utils.CommonDialogBuilder;
import com.dranonix.capucino.views.pop.AddCustomerPop;
import com.dranonix.capucino.views.pop.MineSubmitPop;
import com.dranonix.capucino.views.pop.TipPop;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.SupportActivity;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.utils.DensityUtils;
import org.ql.bundle.utils.TimeUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.utils.imgloader.ImgGlideLoader;
import org.ql.bundle.utils.imgloader.RoundedCornersTransform;

public abstract class BaseActivity extends SupportActivity {

    /**
     * Time-of-day pattern for formatting: hours, minutes and seconds with 24-hour hours.
     */
    public static final String FORMATTERTIME = "HH:mm:ss";
    protected Activity mActivity;
    /**
     * Backs isTransAnim()/setIsTransAnim(); defaults to true until a subclass changes it.
     */
    protected boolean isTransAnim = true;
    private Handler mBackgroundHandler;
    /**
     * Set at the start of onDestroy so that runnables posted earlier through runOnUiThread skip
     * showing dialogs or toasts on a dying activity.
     */
    private boolean isDestroy = false;

    /**
     * Scratch values shared by the ticker and showSubmitPop; both recompute them before each use,
     * so they hold only the last elapsed-time calculation.
     */
    long startTime;
    long endTime;

    static {
        // Lets AppCompat inflate vector drawables referenced from resources on platform versions
        // that lack native vector support; it runs once, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * An inner (non-static) class so that finish() acts on the enclosing activity; attach it to
     * any back button that should simply close the screen.
     */
    public class OnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    protected Context mContext;
    /**
     * Replaced rather than reused by startTime(), because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    Timer timer = new Timer();
    TipPop tipPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity in the application's list; onDestroy removes it again, so the two
        // calls must stay paired.
        AppApplication.getInstance().addActivity(this);
        mContext = this;
        mActivity = this;
        // init applies the status-bar setup here, before any subclass calls setContentView.
        init(savedInstanceState);
        // Subclasses that return false from isAdjustDensity keep the system density and free
        // rotation.
        if (isAdjustDensity())
            applyOritation();
        // Keeps the soft keyboard hidden when the screen first opens, even if a text field takes
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Locks the screen to portrait and applies the app's default density scaling through
     * DensityUtils.
     */
    protected void applyOritation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DensityUtils.setDefault(this);
    }

    protected boolean isAdjustDensity() {
        return true;
    }

    protected void initStatusBarAndNavBar() {

    }

    /**
     * Sets the refresh spinner to cycle through four colours; the brand colour appears first and
     * last. A null layout is ignored.
     */
    protected void initSwipeRefreshColors(SwipeRefreshLayout layout) {
        if (layout != null) {
            layout.setColorSchemeResources(R.color.color_72497C, android.R.color.holo_red_light,
                    android.R.color.holo_blue_light, R.color.color_72497C);
        }
    }

    /**
     * Overlay holding the start-record button, created lazily by addRecordLayout and then only
     * toggled between visible and gone.
     */
    protected View recordLayout;
    /**
     * Overlay showing the running record time; tv_time is its time label and is null until this
     * overlay is first inflated.
     */
    protected View recordingLayout;
    private TextView tv_time;
    private AddCustomerPop mAddCustomerPop;

    /**
     * Chooses which bottom overlay to show. A non-zero start time in RecordManager means a record
     * is in progress: the start bar is hidden and, if the subclass opts in, the recording bar is
     * shown and the ticker restarted. Otherwise the recording bar is hidden and the start bar is
     * shown only when showRecordLayout() allows it. Because onResume calls this, a record started
     * or finished on another screen is reflected on return.
     */
    public void initRecord() {
        if (RecordManager.getInstance().getStartRecodTime() != 0) {
            if (recordLayout != null)
                recordLayout.setVisibility(View.GONE);
            if (showRecordingLayout()) {
                addRecordingLayout();
                startTime();
            }
        } else {
            if (showRecordLayout()) {
                if (recordingLayout != null)
                    recordingLayout.setVisibility(View.GONE);
                if (showRecordLayout())
                    addRecordLayout();
            } else {
                if (recordingLayout != null)
                    recordingLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Hook: subclasses return true to show the start-record bar on their screen; the default shows
     * nothing.
     */
    protected boolean showRecordLayout() {
        return false;
    }

    /**
     * Hook: subclasses return true to show the running-record bar while a record is in progress.
     */
    protected boolean showRecordingLayout() {
        return false;
    }

    /**
     * Adds the start bar to the activity's content FrameLayout, anchored to the bottom at full
     * width, so it floats over the subclass layout. Later calls only make the existing view
     * visible again.
     */
    private void addRecordLayout() {
        if (recordLayout == null) {
            ViewGroup mContentView = getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            // Inflating against the content view without attaching lets the layout's root
            // attributes resolve; the view is attached below with bottom-gravity parameters.
            recordLayout = LayoutInflater.from(this).inflate(R.layout.layout_record, mContentView, false);
            recordLayout.bringToFront();
            recordLayout.findViewById(R.id.tv_start_record).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showpop();
                }
            });
            mContentView.addView(recordLayout, params);
        } else {
            recordLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the recording bar to the bottom of the content view the same way as the start bar.
     * Tapping anywhere on it opens the submit pop.
     */
    private void addRecordingLayout() {
        if (recordingLayout == null) {
            ViewGroup mContentView = getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            recordingLayout = LayoutInflater.from(this).inflate(R.layout.layout_recording, null);
            recordingLayout.bringToFront();
            tv_time = recordingLayout.findViewById(R.id.tv_time);
            recordingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubmitPop();
                }
            });
            mContentView.addView(recordingLayout, params);
        } else {
            recordingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Begins a local record. RecordManager is cleared first so that nothing from an earlier record
     * carries over. The record id, the visit number, the current user's token and the start time
     * are then stored; the non-zero start time is what later makes initRecord treat the record as
     * running. The start bar is hidden and the recording bar is shown, created if needed, with the
     * ticker restarted. An empty cardId is used when the start request could not reach the server.
     */
    public void startRecord(String cardId, String num) {
        long now = TimeUtils.getNowTimeMills();
        RecordManager.getInstance().clear();
        RecordManager.getInstance().setRecord_id(cardId);
        RecordManager.getInstance().setRecordTime(now);
        RecordManager.getInstance().setNum(num);
        RecordManager.getInstance().setToken(UserManager.getInstance().getUserInfo().getAccess_user_token());
        if (recordLayout != null)
            recordLayout.setVisibility(View.GONE);
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.VISIBLE);
            startTime();
        } else {
            addRecordingLayout();
            startTime();
        }
    }

    /**
     * Starts the ticker that refreshes the elapsed-time labels once per second, with the first
     * tick at once. The TimerTask runs on the Timer's own thread, so each update is posted to the
     * UI thread. The elapsed time is the absolute difference between now and the stored start
     * time; a record started at 10:00:00 and checked at 10:01:05 gives 65000 ms, which
     * ConvertUtils formats. The submit pop's time label is updated as well while that pop exists.
     */
    private void startTime() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        if (tv_time != null) {
                            startTime = RecordManager.getInstance().getStartRecodTime();
                            endTime = TimeUtils.getNowTimeMills();
                            String millis2FitTimeSpan = ConvertUtils.millis2FitTimeSpan(Math.abs(endTime - startTime));
                            tv_time.setText(millis2FitTimeSpan);
                            if (mMineSubmitPop != null) {
                                if (mMineSubmitPop.getTvTime() != null) {
                                    mMineSubmitPop.getTvTime().setText(millis2FitTimeSpan);
                                }
                            }
                        }
                    }
                });
            }
        };
        // stop the previous ticker so only one timer is left running
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }

    /**
     * Returns a vertical spacer 40dp tall, a convenience form of getSpaceView(int).
     */
    protected View getSpaceView() {
        return getSpaceView(40);
    }

    protected View getSpaceView(int num) {
        Space space = new Space(this);
        // Uses a width of 1 pixel, with the height converted from dp to pixels for the current
        // display.
        space.setLayoutParams(new ViewGroup.LayoutParams(1, ConvertUtils.dp2px(num, this)));
        return space;
    }

    /**
     * Resolves a colour resource id to its colour value through the activity's resources.
     */
    protected int getColorRes(@ColorRes int mipmap) {
        return getResources().getColor(mipmap);
    }

    /**
     * Lazily creates the customer pop; its callback receives the entered number as a String and
     * starts a record on the server. The same pop instance is reused on every tap.
     */
    private void showpop() {
        if (mAddCustomerPop == null) {
            mAddCustomerPop = new AddCustomerPop(this);
            mAddCustomerPop.setCallback(new BaseCallback() {
                @Override
                public void callback(int type, Object data) {
                    String num = (String) data;
                    customerRecordStart(num);
                }
            });
        }
        mAddCustomerPop.show(getWindow().getDecorView());
    }

    /**
     * Asks the server to start a customer record. On success it starts the local record with the
     * returned record id. On a host-resolution failure, which indicates no network, it starts the
     * record locally with an empty id so work can go on offline. Other errors, and a success with
     * null data, leave the screen unchanged.
     */
    private void customerRecordStart(final String num) {
        MineManager.getInstance().customerRecordStart(num, new DialogCallback<BaseRespone<StartRecordBean>>(this) {
            @Override
            public void onSuccess(Response response) {
                BaseRespone<StartRecordBean> respone = (BaseRespone<StartRecordBean>) response.body();
                StartRecordBean data = respone.data;
                if (data != null) {
                    startRecord(data.getRecord_id(), num);
                }
            }

            @Override
            public void onError(Response<BaseRespone<StartRecordBean>> response) {
                Throwable exception = response.getException();
                if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
                    if (exception.getMessage().contains("Unable to resolve host")) {
                        startRecord("", num);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to drop the current record. Both a success and a host-resolution failure
     * reset the overlays through reStart; any other error keeps the record running.
     */
    private void customerRecordQuit() {
        String card_id = RecordManager.getInstance().getRecord_id();
        MineManager.getInstance().customerRecordQuit(card_id, new DialogCallback<BaseRespone<String>>(this) {
            @Override
            public void onSuccess(Response response) {
                BaseRespone<String> respone = (BaseRespone<String>) response.body();
                ToastUtils.showToast("已取消");
                reStart();
            }

            @Override
            public void onError(Response<BaseRespone<String>> response) {
                Throwable exception = response.getException();
                if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
                    if (exception.getMessage().contains("Unable to resolve host")) {
                        reStart();
                    }
                }
            }
        });
    }

    /**
     * Submits the finished record. Without a customer attached, it opens the customer editor
     * instead of sending anything. Otherwise it sends the record id, customer id, new-customer
     * flag, remarks, trade status and the item list taken from RecordManager. A success shows a
     * toast and resets. A host-resolution failure stores the record as offline data before
     * resetting, and other errors leave the record in place.
     */
    private void customerRecordEnd() {
        RecordManager recordManager = RecordManager.getInstance();
        if (recordManager.getCustomerBean() == null) {
            finishCustomer();
            return;
        }
        String card_id = recordManager.getRecord_id();
        String customerId = recordManager.getCustomerBean().getId();
        String is_new_customer = recordManager.getIs_new_customer();
        String trade_status = recordManager.getTrade_status();
        String remarks = recordManager.getRecord_remark();
        List<PostRecordItem> cardsList = recordManager.getValueList();
        if (recordManager.getCustomerBean() == null) {
            finishCustomer();
            return;
        }
        MineManager.getInstance().customerRecordEnd(card_id, customerId, is_new_customer, remarks, trade_status, cardsList, new DialogCallback<BaseRespone<String>>(this) {
            @Override
            public void onSuccess(Response response) {
                BaseRespone<String> respone = (BaseRespone<String>) response.body();
                ToastUtils.showToast("提交成功");
                reStart();
            }

            @Override
            public void onError(Response<BaseRespone<String>> response) {
                Throwable exception = response.getException();
                if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
                    if (exception.getMessage().contains("Unable to resolve host")) {
                        RecordManager.getInstance().setOffineData();
                        reStart();
                    }
                }
            }
        });

    }

    /**
     * Returns the screen to its idle state: dismisses the submit pop, hides the recording bar,
     * shows the start bar if this screen opts in, and clears RecordManager. Clearing the manager
     * makes the next initRecord see no running record.
     */
    private void reStart() {
        if (mMineSubmitPop != null)
            mMineSubmitPop.dismiss();
        recordingLayout.setVisibility(View.GONE);
        if (showRecordLayout()) {
            addRecordLayout();
        }
        RecordManager.getInstance().clear();
    }

    private MineSubmitPop mMineSubmitPop;

    /**
     * Lazily builds the submit pop with a blank first field and four option labels. Its callback
     * receives the chosen option as an Integer: 1 opens the customer editor, 2 opens the browse
     * history for the current record id, 3 ends and submits, 4 asks to cancel. Any other value
     * does nothing.
     */
    private void showSubmitPop() {
        if (mMineSubmitPop == null) {
            mMineSubmitPop = new MineSubmitPop(this);
            mMineSubmitPop.setData("", "客户资料", "浏览记录", "结束并提交", "取消记录");
            mMineSubmitPop.setCallback(new BaseCallback() {
                @Override
                public void callback(int type, Object data) {
                    int integer = (Integer) data;
                    switch (integer) {
                        case 1:
                            finishCustomer();
                            break;
                        case 2:
                            Intent intent = new Intent(BaseActivity.this, BrowseRecordActivity.class);
                            intent.putExtra("recordId", RecordManager.getInstance().getRecord_id());
                            startActivity(intent);
                            break;
                        case 3:
                            customerRecordEnd();
                            break;
                        case 4:
                            cancelRecord();
                            break;
                    }
                }
            });
        }
        mMineSubmitPop.show(getWindow().getDecorView());
        // Fills the pop's time label at once, so it does not show a stale value until the next
        // one-second tick.
        if (mMineSubmitPop != null) {
            if (mMineSubmitPop.getTvTime() != null) {
                startTime = RecordManager.getInstance().getStartRecodTime();
                endTime = TimeUtils.getNowTimeMills();
                long l = Math.abs(endTime - startTime);
                String millis2FitTimeSpan = ConvertUtils.millis2FitTimeSpan(l);
                mMineSubmitPop.getTvTime().setText(millis2FitTimeSpan);
            }
        }

    }

    /**
     * Opens the customer-record editor, passing the record id, the customer bean and the record
     * bean from RecordManager as extras; the last two may be null when nothing has been filled in
     * yet.
     */
    private void finishCustomer() {
        Intent intent = new Intent(this, EditCustomerRecordActivity.class);
        intent.putExtra("recordId", RecordManager.getInstance().getRecord_id());
        intent.putExtra("customer", RecordManager.getInstance().getCustomerBean());
        intent.putExtra("CustomerRecordBean", RecordManager.getInstance().getCustomerRecordBean());
        startActivity(intent);
    }

    private CommonDialogBuilder cancelRecordDialog = null;

    /**
     * Builds the cancel-confirmation dialog on first use and reuses it afterwards through
     * showDialog. Its OK button closes the dialog and then sends the quit request, so
     * RecordManager is cleared only after the server call returns.
     */
    private void cancelRecord() {
        if (cancelRecordDialog == null) {
            cancelRecordDialog = new CommonDialogBuilder();
            cancelRecordDialog
                    .createDialog(this, R.layout.dialog_message, 0, 0, Gravity.CENTER);
            cancelRecordDialog.setText(R.id.tv_title, "取消进店记录");
            cancelRecordDialog.setText(R.id.tv_text, "确定退出进店记录？所有保存的内容将会被清空。");
            cancelRecordDialog.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelRecordDialog.cancle();
                }
            });
            cancelRecordDialog.setOnClick(R.id.tv_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelRecordDialog.cancle();
                    customerRecordQuit();
                }
            });
        } else {
            cancelRecordDialog.showDialog();
        }
    }

    private ImgGlideLoader mImgLoader;

    /**
     * Creates a single ImgGlideLoader for this activity on first use and returns the same one
     * afterwards.
     */
    public ImgGlideLoader getImgLoader() {
        if (mImgLoader == null)
            mImgLoader = new ImgGlideLoader();
        return mImgLoader;
    }

    /**
     * Views that are not ImageViews are ignored without error.
     */
    public void displayImg(Object resPath, View imageView) {
        if (imageView instanceof ImageView) {
            getImgLoader().dispalyImg(this, resPath, (ImageView) imageView);
        }
    }

    /**
     * Loads through Glide with getCacheOptions(), which turns disk caching off. The view is cast
     * without a check, so it must be an ImageView.
     */
    public void displayCacheImg(Object resPath, View imageView) {
        Glide.with(this).load(resPath).apply(getCacheOptions()).into(((ImageView) imageView));
    }

    private RequestOptions options;
    private RequestOptions mCacheOptions;

    /**
     * Lazily built default options: a placeholder image while loading and on error, no cross-fade,
     * and only the transformed result cached on disk.
     */
    public RequestOptions getGlideOptions() {
        if (options == null) {
            options = new RequestOptions()
                    .error(R.drawable.ic_placeholder)//异常时候显示的图片
                    .placeholder(R.drawable.ic_placeholder)//加载成功前显示的图片
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        return options;
    }

    /**
     * Same as getGlideOptions() except that nothing is written to or read from the disk cache, for
     * images whose content changes behind the same path.
     */
    public RequestOptions getCacheOptions() {
        if (mCacheOptions == null) {
            mCacheOptions = new RequestOptions()
                    .error(R.drawable.ic_placeholder)//异常时候显示的图片
                    .placeholder(R.drawable.ic_placeholder)//加载成功前显示的图片
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return mCacheOptions;
    }

    /**
     * Starts a Glide request bound to mContext with the default options; callers chain further
     * calls and then into(...).
     */
    protected RequestBuilder Glide(Object object) {
        return Glide
                .with(mContext)
                .load(object)
                .apply(getGlideOptions());
    }

    /**
     * Rounded avatar options with a default corner radius of 50.
     */
    protected RequestOptions getHeadImgRoundOptions() {
        return getHeadImgRoundOptions(50);
    }

    /**
     * Clones the shared default options before changing them, so the cached instance keeps its
     * placeholder. The clone centre-crops, uses the default-photo image for placeholder and error,
     * and rounds all four corners by radius.
     */
    protected RequestOptions getHeadImgRoundOptions(int radius) {
        return getGlideOptions()
                .clone()
                .centerCrop()
                .error(R.mipmap.ic_def_photo)//异常时候显示的图片
                .placeholder(R.mipmap.ic_def_photo)//加载成功前显示的图片
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new RoundedCornersTransform(radius, RoundedCornersTransform.CornerType.ALL));
    }

    /**
     * Like getHeadImgRoundOptions(int) but keeps the general placeholder image instead of the
     * default photo.
     */
    protected RequestOptions getImgRoundOptions(int radius) {
        return getGlideOptions()
                .clone()
                .centerCrop()
                .error(R.drawable.ic_placeholder)//异常时候显示的图片
                .placeholder(R.drawable.ic_placeholder)//加载成功前显示的图片
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new RoundedCornersTransform(radius, RoundedCornersTransform.CornerType.ALL));
    }

    @Override
    protected void onDestroy() {
        // Set before anything else so that pending UI runnables see the activity as destroyed.
        isDestroy = true;
        destroyBackgroundHandler();
        AppApplication.getInstance().removeActivity(this);
        // Stops the elapsed-time ticker so its task stops posting updates to this activity.
        if (timer != null) {
            timer.cancel();
        }
        // Dismisses any visible dialog before the window is torn down.
        if (mWaitPorgressDialog != null && mWaitPorgressDialog.isShowing())
            mWaitPorgressDialog.dismiss();
        if (mTipDialog != null && mTipDialog.isShowing())
            mTipDialog.dismiss();
        if (mAlertDialog != null && mAlertDialog.isShowing())
            mAlertDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The ticker is stopped whenever the screen leaves view; onResume calls initRecord, which
        // starts a fresh Timer if a record is still running.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Installs the toolbar as the action bar with an up arrow that behaves like the back key, then
     * hides the overflow menu. If no action bar results, it returns without touching the toolbar's
     * navigation.
     */
    public void setCustomToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.hideOverflowMenu();
    }


    @Override
    public void setContentView(int layoutResID) {
        // After the subclass layout is set, the watermark hook and the record overlays are added,
        // so the overlays sit above that layout in the content view.
        super.setContentView(layoutResID);
        addWater();
        initRecord();
    }

    /**
     * Hook for subclasses to draw a watermark over the content; the default adds nothing.
     */
    protected void addWater() {
    }

    private View emptyView = null;

    /**
     * Inflates the empty-state view once and returns the same instance, so it should be attached
     * to only one parent at a time.
     */
    protected View getEmptyView() {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.layout_emptyview, null);
        }
        return emptyView;
    }

    private void init(Bundle savedInstanceState) {
        initSystemBarTint();
    }



    /**
     * Restarts this screen with its original intent and no transition animation. The pending
     * transition is overridden both before and after finish so that neither the exit nor the entry
     * animates.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Applies only above Android 6.0 (API 23). Passing true sets the light-status-bar flag for
     * dark icons; false resets the decor view's system UI flags to 0, which clears every other
     * flag set there as well.
     */
    protected void changeStatusBarTextColor(boolean isBlack) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (isBlack) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /**
     * Lazily starts a HandlerThread named "background" and returns a Handler on its looper, so
     * posted work runs off the UI thread. The thread lives until onDestroy calls
     * destroyBackgroundHandler.
     */
    public
    @NonNull
    Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    private void destroyBackgroundHandler() {
        if (mBackgroundHandler != null) {
            // quitSafely (API 18+) lets messages that are already due run before the looper stops;
            // older versions quit at once and drop every pending message.
            if (Build.VERSION.SDK_INT >= 18)
                mBackgroundHandler.getLooper().quitSafely();
            else
                mBackgroundHandler.getLooper().quit();
            // Clearing the reference means a later getBackgroundHandler call starts a new thread.
            mBackgroundHandler = null;
        }
    }

    protected KProgressHUD mWaitPorgressDialog;

    /**
     * Creates a spinning HUD on first use and shows it unless the activity is being destroyed.
     */
    protected void showProgressDialog() {
        if (mWaitPorgressDialog == null) {
            mWaitPorgressDialog = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        if (!isDestroy)
            mWaitPorgressDialog.show();
    }

    /**
     * The label is applied only when the HUD is first created; if the HUD already exists, it is
     * shown with its current label.
     */
    protected void showProgressDialog(String str) {
        if (mWaitPorgressDialog == null) {
            mWaitPorgressDialog = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(str);
        }
        if (!isDestroy)
            mWaitPorgressDialog.show();
    }

    protected void hideProgressDialog() {
        if (mWaitPorgressDialog != null && !isDestroy) {
            if (mWaitPorgressDialog.isShowing()) {
                mWaitPorgressDialog.dismiss();
            }
        }

    }


    private AlertDialog mTipDialog;

    /**
     * Runs on the UI thread. The dialog's title and OK button are fixed at creation; later calls
     * replace only the message and show the dialog if it is hidden.
     */
    public void showTipDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroy) {
                    if (mTipDialog == null)
                        mTipDialog = new AlertDialog.Builder(BaseActivity.this)
                                .setTitle(R.string.tip)
                                .setMessage(msg)
                                .setPositiveButton("确定", null)
                                .create();
                    else
                        mTipDialog.setMessage(msg);
                    if (!mTipDialog.isShowing())
                        mTipDialog.show();
                }

            }
        });
    }

    public void hideTipDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTipDialog != null && mTipDialog.isShowing()) {
                    mTipDialog.dismiss();
                }
            }
        });
    }

    private AlertDialog mAlertDialog;

    /**
     * Uses the app's tip title and OK and cancel strings from resources.
     */
    public void showMsgDialog(@NonNull final String msg, DialogInterface.OnClickListener ok) {
        showMsgDialog(getResources().getString(R.string.tip), msg, getResources().getString(R.string.tip_ok),
                getResources().getString(R.string.tip_cancel), ok);
    }

    public void showMsgDialog(String title, String msg) {
        showMsgDialog(title, msg, "确定", "取消", null);
    }

    /**
     * Runs on the UI thread and reuses one dialog. Only the first call's title, button names and
     * OK listener are used; later calls change only the message. The cancel button has no listener
     * and just dismisses.
     */
    public void showMsgDialog(@NonNull final String tip, @NonNull final String msg, @NonNull final String positiveBtnName, @NonNull final String negativeBtnName, DialogInterface.OnClickListener ok) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroy) {
                    if (mAlertDialog == null) {
                        mAlertDialog = new AlertDialog.Builder(BaseActivity.this)
                                .setTitle(tip)
                                .setMessage(msg)
                                .setPositiveButton(positiveBtnName, ok)
                                .setNegativeButton(negativeBtnName, null)
                                .create();
                    } else {
                        mAlertDialog.setMessage(msg);
                    }

                    if (!mAlertDialog.isShowing()) {
                        mAlertDialog.show();
                    }
                }
            }
        });

    }

    public void hideMsgDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Long toast posted to the UI thread, skipped once the activity is being destroyed.
     */
    public void showToast(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroy)
                    ToastUtils.showLongToast(BaseActivity.this, msg);
            }
        });
    }

    /**
     * Short toast posted to the UI thread; unlike showToast it does not check isDestroy.
     */
    public void showShortToast(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(BaseActivity.this, msg);
            }
        });
    }

    public void showToast(@StringRes int res) {
        showToast(getResources().getString(res));
    }


    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Returns true when the keyboard was hidden. A view must currently hold focus, because its
     * window token is what is passed to the input method manager.
     */
    protected boolean hiddenKeyboard() {
        return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Sets the title before installing the toolbar as the action bar, then enables the up arrow,
     * which acts as back.
     */
    protected void initTitleBar(Toolbar toolbar, String title) {
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Hook: returning true makes the content draw behind a transparent status bar.
     */
    protected boolean translucentStatusBar() {
        return false;
    }

    protected boolean isTransAnim() {
        return isTransAnim;
    }

    protected void setIsTransAnim(boolean isTransAnim) {
        this.isTransAnim = isTransAnim;
    }

    /**
     * Hook for the status bar colour used when the bar is not translucent; the default is the
     * theme's colorPrimaryDark.
     */
    protected int setStatusBarColor() {
        return getColorPrimary();
    }

    public int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        // Resolves references, so for a colour attribute data holds the final ARGB value.
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void initSystemBarTint() {
        Window window = getWindow();
        if (translucentStatusBar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(setStatusBarColor());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            }
        }
    }

    /**
     * 弹出提示
     */
    public void showTipWindow(String str) {
        // Uses no text gravity by default.
        showTipWindow(str, Gravity.NO_GRAVITY);
    }

    /**
     * Reuses a single TipPop, updating its text and gravity before each show; the gravity argument
     * applies to the tip text, not to where the pop is placed.
     */
    public void showTipWindow(String str, int gravity) {
        if (tipPop == null)
            tipPop = new TipPop(this);
        tipPop.setTipStr(str, gravity);
        /**最后的两个参数，x,y偏移量*/
        tipPop.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 17);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the overlays and restarts the ticker, which onStop cancelled.
        initRecord();

    }
}
