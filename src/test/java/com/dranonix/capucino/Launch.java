package com.dranonix.capucino;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.dranonix.capucino.activity.home.LoginActivity2;
import com.dranonix.capucino.activity.home.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: the launcher activity with the real AppApplication, through the
 * splash into the login screen. Prints the screen shown and its texts and writes
 * target/launch.png (drawn with native graphics where Robolectric has them: see the pom's
 * "screen" profile). Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + Host.standIn().baseUrl());
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        VideoView video = splash.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(video);
        Host.idleUntil("the splash's ads", () -> player.getVideoPath() != null
                || shadowOf(splash).peekNextStartedActivity() != null);
        if (player.getVideoPath() != null) {
            // the device plays the ad video to its end
            System.out.println("splash video: " + player.getVideoPath());
            player.getOnCompletionListener().onCompletion(null);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity2.class, next).setup().visible().get();
        System.out.println("shown: " + login.getClass().getName());
        System.out.println("texts: " + Host.visibleTexts(login.getWindow().getDecorView()));
        File png = new File("target/launch.png");
        Host.screenshot(login.getWindow().getDecorView(), png);
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
