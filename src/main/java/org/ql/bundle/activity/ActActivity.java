/*
 * Base activity offering a fullscreen check, a typed view lookup and activity launches that carry
 * an optional Bundle under one private extra key. getBundleArgs in the launched activity reads
 * back that same key.
 */
package org.ql.bundle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

public class ActActivity extends AppCompatActivity {
    private static final String BUNDLE_ARGS = "bundle_args";

    protected boolean isFullScreen() {
        int flagMask = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Masking leaves either 0 or 1024, the value of FLAG_FULLSCREEN, so equality means the
        // flag is set.
        return ((getWindow().getAttributes().flags & flagMask) == 1024);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(@IdRes int resId) {
        return (T) super.findViewById(resId);
    }

    public void startActivity(Class<?> activityClass) {
        this.startActivity(activityClass, null);
    }

    public void startActivity(@NonNull Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        if(bundle != null) {
            // When bundle is null no extra is added, and getBundleArgs in the started activity
            // then returns null.
            intent.putExtra(BUNDLE_ARGS, bundle);
        }
        startActivity(intent);
    }

    public Bundle getBundleArgs() {
        Intent intent = this.getIntent();
        return intent.getBundleExtra(BUNDLE_ARGS);
    }
}
