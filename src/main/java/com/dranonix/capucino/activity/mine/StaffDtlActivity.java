/*
 * Shows one staff member's details, fetched by the id passed in the intent, and lets the user
 * either open the edit screen or mark the member as having left. The inherited loadData fills the
 * form, and setViewEnable is called with false here and with true in the edit screen. isEdit
 * records that server data changed, either through a successful edit or a successful leave
 * request. On back press, that flag turns into RESULT_OK, so the screen that launched this one can
 * reload its list.
 */
package com.dranonix.capucino.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.MemberInfo;
import com.dranonix.capucino.utils.CommonDialogBuilder;

import org.ql.bundle.utils.ToastUtils;

/**
 * 员工详情
 */
public class StaffDtlActivity extends BaseStaff implements View.OnClickListener {

    //员工ID
    private static final String MEMBER_ID = "Member_ID";

    /**
     * Request code for StaffEditActivity; only a RESULT_OK coming back with this code triggers a
     * refetch.
     */
    private static final int CODE_EDIT = 0x1011;

    /**
     * getStringExtra returns null when the extra is absent, and getMemberInfo then silently skips
     * the request because TextUtils.isEmpty treats null as empty.
     */
    private String member_id = "";
    /**
     * Stays null until the first fetch succeeds; edit() refuses to open the editor while it is
     * null.
     */
    private MemberInfo memberInfo;
    private CommonDialogBuilder builder;
    /**
     * Set after a successful edit or leave request, and read by onBackPressedSupport to report
     * RESULT_OK to the caller.
     */
    private boolean isEdit = false;

    /**
     * Started for a result so the caller can learn that the member changed; code is the caller's
     * own request code, echoed back in its onActivityResult.
     */
    public static void newIntent(Activity activity, String id,int code) {
        Intent intent = new Intent(activity, StaffDtlActivity.class);
        intent.putExtra(MEMBER_ID, id);
        activity.startActivityForResult(intent,code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("员工详情");
        setCancle("编辑");

        member_id = getIntent().getStringExtra(MEMBER_ID);
        setViewEnable(false);
        getMemberInfo();
    }

    private void getMemberInfo() {
        if (TextUtils.isEmpty(member_id)) return;
        MineManager.getInstance().getMemberInfo(member_id, new DialogCallback<BaseRespone<MemberInfo>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<MemberInfo>> response) {
                BaseRespone<MemberInfo> body = response.body();
                memberInfo = body.data;
                // The id is written onto the fetched object because StaffEditActivity sends
                // memberInfo.getId() back to the server when saving.
                memberInfo.setId(member_id);
                loadData(memberInfo);
            }
        });
    }

    protected void edit() {
        if (memberInfo == null){
            ToastUtils.showToast("数据异常");
            return;
        }
        Intent intent = new Intent(this,StaffEditActivity.class);
        // Hands the loaded member to the edit screen; it is only opened once the first fetch
        // has succeeded.
        intent.putExtra("staff",memberInfo);
        startActivityForResult(intent,CODE_EDIT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.btn_leave:
                showLeaveDialog();
                break;
            // tv_cancle is the title-bar action whose label onCreate sets to "编辑".
            case R.id.tv_cancle:
                edit();
                break;
        }
    }

    /**
     * 离职
     */
    private void changeMemberLeave() {
        if (TextUtils.isEmpty(member_id)){
            ToastUtils.showToast("数据异常");
            return;
        }
        MineManager.getInstance().changeMemberLeave(member_id, new DialogCallback<BaseRespone<String>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<String>> response) {
                // Marks the data as changed before leaving, so the caller receives RESULT_OK and
                // reloads.
                isEdit = true;
                onBackPressedSupport();
            }
        });
    }

    private void showLeaveDialog() {
        // The dialog is built once and reused; its text never changes, so later calls only show it
        // again.
        if (builder == null) {
            builder = new CommonDialogBuilder();
            builder.createDialog(this, R.layout.dialog_message, 0, 0, Gravity.CENTER);
            builder.setText(R.id.tv_title, "提示");
            builder.setText(R.id.tv_text, "确定要对员工进行离职操作？");
            builder.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.cancle();
                }
            });
            builder.setOnClick(R.id.tv_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.cancle();
                    changeMemberLeave();
                }
            });
        } else {
            builder.showDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a saved edit, the details are refetched to show the new data, and isEdit makes the
        // caller refresh as well.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_EDIT){
            isEdit = true;
            getMemberInfo();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // setResult must run before super, which finishes the activity and delivers the result.
        if (isEdit) setResult(Activity.RESULT_OK);
        super.onBackPressedSupport();
    }
}
