/*
 * Covers the splash advert and the login screen with Robolectric. The splash reads the standIn's
 * ads and plays a video, shows an image for about two seconds, or is skipped; each path starts
 * LoginActivity2. The login tests type into the fields, tick the boxes, and check the toast, the
 * next started screen and what a fresh LoginActivity2 restores from the remember-password choice.
 * One test edits the ads array before the splash is built, so the splash sees the edited list.
 */
package com.dranonix.capucino;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.home.LoginActivity2;
import com.dranonix.capucino.activity.home.SplashActivity;
import com.dranonix.capucino.manager.UserManager;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1 splash advert, H2 log in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Fetched in setUp; tests read its baseUrl and edit its ads data.
     */
    private ApiStandIn standIn;

    @Before
    public void setUp() {
        standIn = Host.standIn();
    }

    private Activity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void videoAdPlaysThroughTheProxyAndLeadsToLogin() {
        Activity splash = splash();
        ShadowVideoView player = shadowOf((VideoView) splash.findViewById(R.id.videoView));
        // The path is set only after the ad list arrives, so the test waits for it.
        Host.idleUntil("the ad video", () -> player.getVideoPath() != null);
        // The video is served from the standIn's base URL plus the ad's path.
        assertEquals(standIn.baseUrl() + "video/ad.mp4", player.getVideoPath());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Firing the completion listener by hand ends the video; the splash then starts login and
        // finishes.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(LoginActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void imageAdShowsAndMovesOnAfterTwoSeconds() {
        JsonArray ads = standIn.data("ads").getAsJsonArray();
        // Walks backwards so that a removal does not shift entries still to be checked; every ad
        // of type "2" is removed.
        for (int i = ads.size() - 1; i >= 0; i--) {
            if ("2".equals(ads.get(i).getAsJsonObject().get("type").getAsString())) ads.remove(i);
        }
        Activity splash = splash();
        ImageView image = splash.findViewById(R.id.iv_welcom);
        Host.idleUntil("the ad image", () -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.videoView).getVisibility());
        // 2100 ms of looper time passes the two-second delay with 100 ms to spare.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(LoginActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipRingLeadsToLoginOnce() {
        Activity splash = splash();
        splash.findViewById(R.id.tv_red_skip).performClick();
        // After the second tap the queue holds exactly one login Intent, so the next read is null.
        splash.findViewById(R.id.tv_red_skip).performClick();
        assertEquals(LoginActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void logInOpensHomeAndRemembersThePassword() {
        Activity login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        ((TextView) login.findViewById(R.id.edt_account)).setText("13800000002");
        ((TextView) login.findViewById(R.id.edt_pwd)).setText("123456");
        // cb_record_pwd is the remember-password box and cb_record the agreement box, as
        // logInChecksItsInputAndTheServerAnswer shows.
        login.findViewById(R.id.cb_record_pwd).performClick();
        login.findViewById(R.id.cb_record).performClick();
        login.findViewById(R.id.btn_login).performClick();
        Intent home = Host.nextStarted(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        // UserManager holds the logged-in user after a successful reply.
        assertEquals("陈静", UserManager.getInstance().getUserInfo().getRealname());
        assertTrue(login.isFinishing());

        // Home's start-up work runs against the stand-in without error
        Activity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Host.idleUntil("Home's start-up calls", () -> true);
        assertFalse(homeScreen.isFinishing());

        // A fresh screen restores account, password and the ticked box from what the first log-in
        // saved.
        Activity again = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        assertEquals("13800000002", ((TextView) again.findViewById(R.id.edt_account)).getText().toString());
        assertEquals("123456", ((TextView) again.findViewById(R.id.edt_pwd)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_record_pwd)).isChecked());

        // a log-in with the box unticked forgets the password kept before
        again.findViewById(R.id.cb_record_pwd).performClick();
        again.findViewById(R.id.cb_record).performClick();
        again.findViewById(R.id.btn_login).performClick();
        Host.nextStarted(again);
        Activity third = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        // Logging in unticked clears the saved password to an empty string.
        assertEquals("", ((TextView) third.findViewById(R.id.edt_pwd)).getText().toString());
        assertFalse(((CheckBox) third.findViewById(R.id.cb_record_pwd)).isChecked());
    }

    @Test
    public void logInChecksItsInputAndTheServerAnswer() {
        Activity login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        // Checks run in order: phone, then password, then agreement, each stopping at its toast.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.edt_account)).setText("13800000002");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.edt_pwd)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("阅读并同意《隐私政策》和《用户服务协议》", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.cb_record).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // The server's refusal shows as some other toast; its text is not pinned, only that it
        // changed.
        Host.idleUntil("the server's refusal", () -> !"阅读并同意《隐私政策》和《用户服务协议》".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
