package com.quavedor.wallpaper.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quavedor.wallpaper.fragments.NewsFragment;

/**
 * Hosts the news list; NewsFragment brings its own toolbar.
 */
public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // The fragment goes straight into android.R.id.content, so no layout is inflated here.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NewsFragment())
                    .commit();
        }
    }
}
