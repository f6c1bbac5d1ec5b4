/*
 * Collects a feedback text, photos and at most one voice recording, and submits them together
 * through MineManager. Each photo path passed to callback and each accepted recording becomes a
 * FileBean that is uploaded through OOSManager, and a successful upload writes the remote path
 * into that bean. clickFileBean links each bean to its upload, so it must be set just before
 * upImage runs. Recording runs from startSendVoice to endSendVoice, with a 60-second
 * CountDownTimer that shows elapsed seconds and ends the recording at the limit. Submit refuses
 * while any bean still has an empty file path.
 */
package com.dranonix.capucino.activity.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.makeramen.roundedimageview.RoundedImageView;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.base.BasePhotoActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.AudioPlayListener;
import com.dranonix.capucino.callback.BaseCallback;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.manager.OOSManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.FileBean;
import com.dranonix.capucino.utils.AudioPlayer;
import com.dranonix.capucino.utils.RecorderUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.ql.bundle.utils.FileUtils;
import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;

/**
 * Handles view clicks, receives picked file paths through BaseCallback, and plays or stops the
 * recording as the play checkbox changes.
 */
public class SuggestionActivity extends BasePhotoActivity implements View.OnClickListener, BaseCallback, CompoundButton.OnCheckedChangeListener {
    private EditText mEdtSuggestion;
    private RecyclerView mRecyclerView;
    private BaseViewAdapter<FileBean> mAdapter;
    private ImageView mIvAddPhoto;
    /**
     * After stopRecording, its time interval is compared with 1 and 60 and shown as seconds, so it
     * is read as whole seconds.
     */
    private RecorderUtil recorder = new RecorderUtil();
    private LinearLayout mLayoutSeeRecord;
    private Button mBtnRerecord;
    private Button mBtnDeleteRecord;
    private ImageView mIvStartRecord;
    private LinearLayout mLayoutStartRecord;
    private RelativeLayout mLayoutRecording;
    private TextView mTvTime;
    private ProgressBar mProgressbarVoice;
    private ImageView mIvEndRecord;
    private TextView mTvPlayTime;
    private CheckBox mCbPlay;
    private AudioPlayer mAudioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        initView();
        setTitle("意见反馈");
        initDatas();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_text, menu);
        MenuItem itemSave = menu.findItem(R.id.textview);
        itemSave.setTitle("提交");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.textview) {
            addFeedback();
        }
        return true;
    }



    /**
     * Holds the most recently built delete-confirmation dialog; each delete tap replaces it.
     */
    private AlertDialog mAlertDialog;
    /**
     * Requires non-empty text. Then, for example, two uploaded photos plus a recording give a list
     * of three beans that is checked and sent.
     */
    private void addFeedback(){
        String content=mEdtSuggestion.getText().toString();
        if(TextUtils.isEmpty(content)){
            ToastUtils.showToast("请填写反馈意见");
            return;
        }

        // The recording is added to a copy of the list at submit time, so the shown photo list
        // never holds it and only the current recording is sent.
        List<FileBean> submitBeans = new ArrayList<>(fileBeans);
        if(recordFileBean!=null){
            submitBeans.add(recordFileBean);
        }
        // A bean whose upload has not finished, or has failed, still has an empty file path, so
        // the whole submit stops here until it completes or is deleted.
        for (FileBean fileBean : submitBeans) {
            if(TextUtils.isEmpty(fileBean.getFile_path())){
                ToastUtils.showToast("文件不能为空");
                return;
            }
        }
        // On success, the server message is shown (null becomes an empty string) and the screen
        // closes; the callback is also given this activity.
        MineManager.getInstance().addFeedback(content, submitBeans, new DialogCallback<BaseRespone<String>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<String>> response) {
                ToastUtils.showToast(StringUtils.null2Length0(response.body().msg));
                finish();
            }
        });

    }

    /**
     * The bean the next upload will fill in; it is read once, when upImage hands it to the upload
     * callback as its tag.
     */
    private FileBean clickFileBean;
    /**
     * The photo list given to the adapter at creation; submit copies it and adds the recording.
     */
    private List<FileBean> fileBeans = new ArrayList<>();
    /**
     * 上传到服务器
     *
     * @param path 图片资源
     */
    private void upImage(String path) {

        // The object key is only the file name taken from the local path, and "feedback" is passed
        // alongside it.
        String objecetKey = FileUtils.getFileName(path);
        // The tag is fixed when the upload starts, so later changes to clickFileBean cannot
        // redirect this result to another bean.
        OOSManager.getInstance().upImage(this, objecetKey, path, "feedback", new OOSManager.OssUpCallback<FileBean>(clickFileBean) {
            @Override
            public void onSuccess(String path) {
                if (getTag() != null) {
                    // Writing the remote path is what lets this bean pass the empty-path check in
                    // addFeedback.
                    getTag().setFile_path(path);
                }
            }

            @Override
            public void onFailure() {
                // Posted with runOnUiThread so the toast is shown on the main thread whichever
                // thread reports the failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("上传失败，请删除后重新添加");
                    }
                });
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mEdtSuggestion = (EditText) findViewById(R.id. edt_suggestion);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The layout manager is set before the adapter is attached, so rows scroll horizontally.
        initAdapter();
        mIvAddPhoto = (ImageView) findViewById(R.id.iv_add_photo);
        mIvAddPhoto = (ImageView) findViewById(R.id.iv_add_photo);
        mIvAddPhoto.setOnClickListener(this);
        mEdtSuggestion = (EditText) findViewById(R.id.edt_suggestion);
        mEdtSuggestion.setOnClickListener(this);
        mBtnRerecord = (Button) findViewById(R.id.btn_rerecord);
        mBtnRerecord.setOnClickListener(this);
        mBtnDeleteRecord = (Button) findViewById(R.id.btn_delete_record);
        mBtnDeleteRecord.setOnClickListener(this);
        mLayoutSeeRecord = (LinearLayout) findViewById(R.id.layout_see_record);
        mIvStartRecord = (ImageView) findViewById(R.id.iv_start_record);
        mLayoutStartRecord = (LinearLayout) findViewById(R.id.layout_start_record);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mIvEndRecord = (ImageView) findViewById(R.id.iv_end_record);
        mLayoutRecording = (RelativeLayout) findViewById(R.id.layout_recording);
        mIvStartRecord.setOnClickListener(this);
        mIvEndRecord.setOnClickListener(this);
        mProgressbarVoice = (ProgressBar) findViewById(R.id.progressbar_voice);
        mTvPlayTime = (TextView) findViewById(R.id.tv_play_time);
        // Called only after all three recorder layouts are found, since it changes their
        // visibility; it starts the section in the start-recording state.
        initRecordView();
        mCbPlay = (CheckBox) findViewById(R.id.cb_play);
        mCbPlay.setOnClickListener(this);
        // The checkbox's click listener falls to the default branch of onClick; playback is driven
        // only by the checked-change listener.
        mCbPlay.setOnCheckedChangeListener(this);
    }

    /**
     * Runs after initView, because the player is given the progress bar found there. When playback
     * completes, unchecking the box fires onCheckedChanged, which calls stop once more.
     */
    private void initDatas() {
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setSkbProgress(mProgressbarVoice);
        mAudioPlayer.setAudioPlayListener(new AudioPlayListener() {
            @Override
            public void onCompletion() {
                mAudioPlayer.stop();
                mCbPlay.setChecked(false);
            }
        });

    }

    private void initRecordView() {
        mLayoutSeeRecord.setVisibility(View.GONE);
        mLayoutStartRecord.setVisibility(View.VISIBLE);
        mLayoutRecording.setVisibility(View.GONE);
    }

    private void initAdapter() {
        mAdapter = new BaseViewAdapter<FileBean>(R.layout.item_img, fileBeans) {
            @Override
            protected void convert(BaseViewHolder helper, FileBean item) {
                RoundedImageView iv = helper.getView(R.id.image);
                // A null local path is passed as an empty string. RoundedCornersTransformation(0,
                // 0) means radius 0 and margin 0, so corners stay square.
                Glide(StringUtils.null2Length0(item.getPath()))
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(0, 0))).into(iv);

                //删除
                ImageButton btnDelete = helper.getView(R.id.delete);
                // The row's position is captured when the row is bound, and the delete handler
                // below uses it.
                final int position = helper.getPosition();
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion happens only after the positive button is pressed; the negative
                        // button has no listener and only closes the dialog.
                        mAlertDialog = new AlertDialog.Builder(SuggestionActivity.this).setTitle("提示").setMessage("是否删除").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removes the item at the position captured at bind time.
                                        mAdapter.remove(position);
                                    }
                                });
                            }
                        }).setNegativeButton("取消", null).create();
                        mAlertDialog.show();
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_photo://添加照片
                showPhotoPopWindow(this);
                break;
            case R.id.iv_start_record://开始
                startSendVoice();
                break;
            case R.id.iv_end_record://结束
                endSendVoice();
                break;
            case R.id.btn_rerecord://重新录音
                // The old recording is dropped before a new one starts, so a new take that turns
                // out too short or too long leaves nothing to submit.
                recordFileBean=null;
                startSendVoice();
                break;
            case R.id.btn_delete_record://删除录音
                // Clears the recording and returns the section to the start-recording state, so
                // submit no longer includes any audio.
                recordFileBean=null;
                initRecordView();
                break;
            default:
                break;
        }
    }

    /**
     * The single recording to submit, or null when none has been accepted; endSendVoice sets it
     * and the rerecord and delete buttons clear it.
     */
    private FileBean recordFileBean;
    @Override
    public void callback(int type, Object object) {
        String path= (String) object;
        FileBean fileBean=new FileBean("1",path);
        mAdapter.addData(fileBean);
        mAdapter.notifyDataSetChanged();

        // Must be set before upImage so the upload is tagged with this bean.
        clickFileBean =fileBean;
        upImage(path);
    }


    /**
     * Starts the recorder and the countdown, then shows only the recording layout. timer.start
     * restarts the same timer instance for each take.
     */
    public void startSendVoice() {
        recorder.startRecording();
        downTimer.start();
        // Shows "0" until the first tick rewrites the label in 00:ss form.
        mTvTime.setText("0");
        mLayoutSeeRecord.setVisibility(View.GONE);
        mLayoutStartRecord.setVisibility(View.GONE);
        mLayoutRecording.setVisibility(View.VISIBLE);
    }

    public void endSendVoice() {
        // The timer is cancelled first so it does not tick or finish after recording has stopped.
        downTimer.cancel();
        recorder.stopRecording();
        // Only lengths from 1 to 60 inclusive are kept. For example, 0 gives a too-short toast, 61
        // a too-long toast, and 45 is accepted.
        if (recorder.getTimeInterval() < 1) {
            initRecordView();
            ToastUtils.showToast("录音过短，请重试");
            return;
        }
        if (recorder.getTimeInterval() > 60) {
            mLayoutSeeRecord.setVisibility(View.GONE);
            mLayoutStartRecord.setVisibility(View.VISIBLE);
            mLayoutRecording.setVisibility(View.GONE);
            ToastUtils.showToast("录音过长，请重试");
            return;
        }

        String path = recorder.getFilePath();
        // The recording bean is built with "2" and no local path; only the uploaded path fills it,
        // and it replaces any earlier recording.
        recordFileBean=new FileBean("2");
        clickFileBean = recordFileBean;
        upImage(path);
        mLayoutSeeRecord.setVisibility(View.VISIBLE);
        mLayoutStartRecord.setVisibility(View.GONE);
        mLayoutRecording.setVisibility(View.GONE);

        // Playback uses the local file, so listening does not wait for the upload.
        mAudioPlayer.setVideoUrl(path);
        mCbPlay.setChecked(false);

        // For example, 7 is shown as "00:07" and 12 as "00:12"; values above 60 returned earlier.
        palyRecordRime = recorder.getTimeInterval();
        if (palyRecordRime < 10) {
            mTvPlayTime.setText(String.format("00:0%s", palyRecordRime));
        } else {
            mTvPlayTime.setText(String.format("00:%s", palyRecordRime));
        }
    }

    private long palyRecordRime;
    /**
     * Counts down 60000 ms with a tick every 1000 ms.
     */
    private CountDownTimer downTimer = new CountDownTimer(60000, 1000) {
        //60s倒计时，每隔1s回调一次，显示已录制的秒数
        @Override
        public void onTick(long millisUntilFinished) {//每次记时都会回调该方法
            if (millisUntilFinished <= 0) return;
            if (mTvTime != null) {
                // Elapsed seconds are 60 minus the whole seconds left: with 57400 ms left, 57400 /
                // 1000 = 57, so s = 3 and the label reads "00:03".
                long s = 60 - (millisUntilFinished / 1000);
                if (s < 10) {
                    mTvTime.setText(String.format("00:0%s", s));
                } else {
                    mTvTime.setText(String.format("00:%s", s));
                }
            }
        }

        @Override
        public void onFinish() {
            // Ends the recording when the 60 seconds run out; endSendVoice then applies its usual
            // length checks.
            endSendVoice();
            ToastUtils.showToast("录制时间超过1分钟, 已结束");
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            mAudioPlayer.play();
        else
            mAudioPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so no tick or onFinish runs after the screen is gone.
        downTimer.cancel();
        // The recorder is stopped only when the recording layout is visible, which is the state
        // between startSendVoice and endSendVoice.
        if (mLayoutRecording.getVisibility() == View.VISIBLE) {
            recorder.stopRecording();
        }
        if (mCbPlay.isChecked()) {
            mAudioPlayer.stop();
        }
        // The player is stopped only if it was playing, and is always released before the base
        // class is destroyed.
        mAudioPlayer.release();
        super.onDestroy();
    }
}
