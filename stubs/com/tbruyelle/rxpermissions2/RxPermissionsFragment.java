// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions2): the headless fragment that
// makes the system permission request and receives its result.
package com.tbruyelle.rxpermissions2;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

public class RxPermissionsFragment extends Fragment {

    interface ResultListener {
        void onResult(boolean allGranted);
    }

    private final SparseArray<ResultListener> pending = new SparseArray<>();
    private int nextRequestCode = 42;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    void request(String[] permissions, ResultListener listener) {
        // Each request gets its own code, wrapping from 255 to 0 (256 & 0xff), and its result is
        // matched by that code; the library uses the single fixed code 42.
        int requestCode = nextRequestCode++ & 0xff;
        pending.put(requestCode, listener);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ResultListener listener = pending.get(requestCode);
        if (listener == null) {
            return;
        }
        pending.remove(requestCode);
        // An empty result means the request was interrupted: nothing was granted.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        listener.onResult(allGranted);
    }
}
