/*
 * Shows a version-upgrade dialog for a CheckVer passed as an extra, with the version number and
 * change notes. "Upgrade" opens the update URL in whatever app handles ACTION_VIEW and closes the
 * screen. When is_force is "1" there is no "later" button and the dialog can't be dismissed, so
 * the user can only upgrade.
 */
package com.dranonix.capucino.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.dranonix.capucino.R;
import com.dranonix.capucino.model.CheckVer;

import org.ql.bundle.utils.StringUtils;

public class UpdateVerActivity extends AppCompatActivity {

    private static final String ARG_VER_INFO = "arg_ver_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_ver);
        Intent intent = getIntent();
        CheckVer checkVer = (CheckVer) intent.getSerializableExtra(ARG_VER_INFO);

        checkVer(checkVer);
    }

    public static void startActivity(Context mContext, CheckVer checkVersion) {
        Intent intent = new Intent(mContext, UpdateVerActivity.class);
        intent.putExtra(ARG_VER_INFO, checkVersion);
        // Needed when mContext is not an Activity, for example an application context, which can
        // only start activities in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void checkVer(CheckVer info) {

        AlertDialog.Builder update = new AlertDialog.Builder(this)
                .setTitle("版本升级")
                .setMessage(String.format("检测到新版本V%s，更新内容：%s", info.getVersion_num(), info.getContent()))
                .setPositiveButton("升级", (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(StringUtils.null2Length0(info.getUrl())));
                    startActivity(intent);
                    // Closes this screen once the viewer is launched, so returning to the app
                    // doesn't show the dialog again.
                    finish();
                });
        // A plain string comparison: only "1" forces the update, and any other value offers
        // "later", which just closes the screen.
        if (!info.getIs_force().equals("1"))
            update.setNegativeButton("稍后升级", (dialog, which) -> finish());
        else update.setCancelable(false);
        update.create().show();

    }
}
