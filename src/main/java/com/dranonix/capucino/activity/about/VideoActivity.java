/*
 * Displays the activity_video layout with no further setup, extending AppCompatActivity directly
 * instead of BaseActivity.
 */
package com.dranonix.capucino.activity.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dranonix.capucino.R;

public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
    }
}
