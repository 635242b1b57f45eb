/*
 * Shows the GDPR screen by placing a GdprFragment, tagged "GDPR", into the layout's fragment
 * container when the activity is created.
 */
package com.quavedor.wallpaper.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.fragments.GdprFragment;

public class GDPRActivity extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gdpr);
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new GdprFragment(), "GDPR").commit();
  }
}
