package com.dranonix.capucino;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranonix.capucino.activity.home.LoginActivity2;
import com.dranonix.capucino.app.ApiServer;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.OOSManager;

import com.lzy.okgo.OkGo;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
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

    /** A stand-in with fresh seed data, with the API, page, image and upload hosts pointed at it. */
    public static synchronized ApiStandIn standIn() {
        if (standIn != null) standIn.stop();
        standIn = ApiStandIn.start(0);
        String old = ApiServer.DEBUG_HOST;
        ApiServer.RELEASE_HOST = standIn.baseUrl();
        ApiServer.DEBUG_HOST = standIn.baseUrl();
        ApiServer.PROTOCOL = ApiServer.PROTOCOL.replace(old, standIn.baseUrl());
        ApiServer.POLICY = ApiServer.POLICY.replace(old, standIn.baseUrl());
        ApiManager.IMG_HOST = standIn.baseUrl();
        OOSManager.P_ENDPOINT = "http://127.0.0.1:" + standIn.port();
        return standIn;
    }

    /**
     * The phone loses or regains its network: with none, every host name fails to resolve with
     * the message Android's resolver gives.
     */
    public static void network(boolean on) {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(client.newBuilder().dns(on ? Dns.SYSTEM : hostname -> {
            throw new UnknownHostException("Unable to resolve host \"" + hostname + "\": No address associated with hostname");
        }).build());
    }

    /**
     * Runs the main looper until the condition holds with no API call in flight (a late reply
     * may still change the screen), or fails after ten seconds.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
            // a call that has finished has already posted its callbacks, which idle() runs
            boolean quiet = calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (quiet && condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another screen and returns that Intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil("a screen started from " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in on the login screen as a user would, and returns the Intent of the screen it opens (Home). */
    public static Intent logIn(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        ((TextView) login.findViewById(R.id.edt_account)).setText(phone);
        ((TextView) login.findViewById(R.id.edt_pwd)).setText(password);
        login.findViewById(R.id.cb_record).performClick();
        login.findViewById(R.id.btn_login).performClick();
        return nextStarted(login);
    }

    /** Lays the view out 1080 px wide and the given height, as a phone's screen would, so that its rows exist. */
    public static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** The texts of the visible TextViews under the view, in layout order; hints in brackets. */
    public static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        visibleTexts(view, out);
        return out;
    }

    private static void visibleTexts(View view, List<String> out) {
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
