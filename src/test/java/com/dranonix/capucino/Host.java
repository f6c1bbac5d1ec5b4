package com.dranonix.capucino;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranonix.capucino.app.ApiServer;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.OOSManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.api.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: the API stand-in on a free loopback port, the app's settings pointed at it,
 * and the main looper run while replies arrive on OkHttp's threads.
 */
public final class Host {

    private static ApiStandIn standIn;

    private Host() {
    }

    /** Starts the stand-in once per JVM and points the API, image and upload hosts at it. */
    public static synchronized ApiStandIn standIn() {
        if (standIn == null) {
            standIn = ApiStandIn.start(0);
        }
        ApiServer.RELEASE_HOST = standIn.baseUrl();
        ApiServer.DEBUG_HOST = standIn.baseUrl();
        ApiManager.IMG_HOST = standIn.baseUrl();
        OOSManager.P_ENDPOINT = "http://127.0.0.1:" + standIn.port();
        return standIn;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews (and their subclasses) under the view, in layout order. */
    public static void visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
            else if (((TextView) view).getHint() != null) out.add("(" + ((TextView) view).getHint() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleTexts(group.getChildAt(i), out);
        }
    }

    /** Draws the view into a PNG. */
    public static void screenshot(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
