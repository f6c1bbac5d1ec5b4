/*
 * Edit form for a staff member handed in as the serializable "staff" extra, reusing the form
 * inherited from BaseStaff with its fields enabled. Saving sends only the name, together with the
 * member's id, through changeMemberInfo. On success it shows the server's message and returns
 * RESULT_OK, which makes StaffDtlActivity refetch the member.
 */
package com.dranonix.capucino.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.MemberInfo;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.utils.ToastUtils;

/**
 * 编辑员工详情
 */
public class StaffEditActivity extends BaseStaff implements View.OnClickListener {

    private MemberInfo memberInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("编辑员工详情");
        setCancle("保存");
        setLeaveVisibility(false);
        // The getId() of this object supplies the id sent on save; the details screen sets it
        // before passing the object here.
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("staff");
        loadData(memberInfo);
        setViewEnable(true);
    }

    protected void edit() {
        changeMemberInfo();
    }

    /**
     * 编辑员工信息
     */
    private void changeMemberInfo() {
        // Blocks the request only for an empty name; a name made only of spaces still passes this
        // check.
        if (TextUtils.isEmpty(mEdtName.getText())) {
            ToastUtils.showToast("请填写姓名");
            return;
        }
        MineManager.getInstance().changeMemberInfo(memberInfo.getId(), mEdtName.getText().toString(), new DialogCallback<BaseRespone<String>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<String>> response) {
                BaseRespone<String> respone = response.body();
                ToastUtils.showToast(StringUtils.null2Length0(respone.msg));
                // RESULT_OK reaches StaffDtlActivity under CODE_EDIT, which then reloads the
                // member and flags its own caller to refresh.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_cancle:
                edit();
                break;
        }
    }
}
