/*
 * Hosts the navigation drawer and a fragment container that starts with MainTabsFragment, swapping
 * fragments or starting activities as drawer items are chosen. On creation it records the screen
 * width, shows a one-time welcome dialog, sets the OneSignal push subscription from the stored
 * block_notification preference and asks the server for the current version code through Volley.
 * The favorite and settings fragments go on the back stack, which onBackPressed pops before
 * leaving the activity. selectedIndex is written to the saved state and read back in onCreate to
 * check a drawer item, and registerToolbar ties the drawer to a toolbar passed in from outside.
 */
package com.quavedor.wallpaper.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.config.FavoritesTabFragment;
import com.quavedor.wallpaper.config.MainTabsFragment;
import com.quavedor.wallpaper.fragments.SettingsFragment;
import com.quavedor.wallpaper.utilities.Preferences;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Static, so every instance of this activity shares it; it holds the drawer index saved with
     * the instance state.
     */
    private static int selectedIndex;

    private String currentTag = "";
    Preferences prefs;

    /**
     * Marks the first run as done before showing the dialog, so onCreate shows it only once; back
     * and outside taps cannot cancel it, only its button closes it.
     */
    private void showFirstTimeDialog(){
    prefs.putBoolean("is_first_time", true);

    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
    builder.setCancelable(false);
    builder.setTitle("Welcome \uD83D\uDC4B");
    builder.setMessage("Thank you for installing our app, we add new wallpapers almost every day so  stay tuned \uD83D\uDE2E  and for the ads we know that  some times they are annoying but we need them to update the app regularly \u2764  ");
    builder.setPositiveButton("OK I udnerstand", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }

  private void openUpdateActivity() {
    startActivity(new Intent(this, UpdateActivity.class));
  }

  private void checkAppVersion() {
      // Fetches the version JSON with a GET request; the error listener is empty, so a failed
      // request leaves the app running without any prompt.
      JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://wallpaper-api.example/gaming/api_version.php", null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              // A missing version object throws JSONException, which is logged, and the update
              // check is skipped.
              JSONObject jsonObject = response.getJSONObject("version");

              jsonObject.optString("id");
              jsonObject.optString("version_name");
              int versionNumber = Integer.parseInt(jsonObject.optString("version_code"));

              // Compares the server version_code with 44 and opens the update screen when the
              // server reports a higher value. This is skipped on API level 14.
              if (versionNumber > 44 && Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                openUpdateActivity();
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
      }
    });
    // Waits up to 20000 ms and makes zero retries, so a slow or failed request is tried only once.
    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
      20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
    );
    MyApplication.getRequestQueue(getApplicationContext()).add(jsonObjReq);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    navigationView = (NavigationView) findViewById(R.id.navigation_view);
    navigationView.setNavigationItemSelectedListener(this);
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

    prefs = new Preferences(this);
    // Stores the screen width in pixels under device_width in the app preferences.
    prefs.putInt("device_width", getResources().getDisplayMetrics().widthPixels);

    // The tab fragment is placed on every creation, including after recreation, and is not added
    // to the back stack.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainTabsFragment(), "collapsing_toolbar").commit();

    if (savedInstanceState != null) {
      // Restores the checked drawer item from the index saved in onSaveInstanceState.
      navigationView.getMenu().getItem(savedInstanceState.getInt("selected_index")).setChecked(true);
      navigationView.getMenu().getItem(0).setChecked(true);
    }

    selectedIndex = 0;

    // On first run block_notification is set to "1" before the subscription check below, so a new
    // install starts subscribed.
    if(!prefs.getBoolean("is_first_time")){
      prefs.putString("block_notification", "1");
      showFirstTimeDialog();
    }
    // Push is turned off only when block_notification holds a non-empty value other than "1";
    // null, empty or "1" subscribes. For example, "0" unsubscribes.
    if (!TextUtils.isEmpty(prefs.getString("block_notification")) && !prefs.getString("block_notification").equals("1")){
      OneSignal.setSubscription(false);
    }else {
      OneSignal.setSubscription(true);
    }
    checkAppVersion();
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem menuItem) {
    Intent i;
    switch (menuItem.getItemId()) {
      // Recent and favorite skip the fragment swap when their item is already checked, so
      // selecting them again does nothing; of the fragment swaps, only favorite and settings go on
      // the back stack.
      case R.id.drawer_recent:
        if (!menuItem.isChecked()) {
          selectedIndex = 0;
          menuItem.setChecked(true);

          FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
          fragmentTransaction.replace(R.id.fragment_container, new MainTabsFragment(), "collapsing_toolbar");
          fragmentTransaction.commit();
        }
        break;
      case R.id.drawer_news:
        selectedIndex = 0;
        menuItem.setChecked(true);
        // News and the auto-wallpaper item start NewsActivity and TimerActivity instead of
        // replacing the fragment.
        i = new Intent(this, NewsActivity.class);
        startActivity(i);
        break;
      case R.id.drawer_favorite:
        if (!menuItem.isChecked()) {
          selectedIndex = 2;
          menuItem.setChecked(true);

          getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
            new FavoritesTabFragment(), "favorite").addToBackStack(null).commit();
        }
        break;
      case R.id.drawer_autowallpaper:
        selectedIndex = 7;
        menuItem.setChecked(true);
        i = new Intent(this, TimerActivity.class);
        startActivity(i);
        break;
      case R.id.drawer_settings:
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
          new SettingsFragment(), "favorite").addToBackStack(null).commit();
        break;
      default:
        // Unhandled items return false, so they are not shown as selected and the drawer stays
        // open.
        return false;
    }
    drawerLayout.closeDrawer(GravityCompat.START);
    return true;
  }

  /**
   * Connects the drawer to the given toolbar: the toggle's own indicator is disabled and replaced
   * by a menu drawable, and a click on the navigation button opens the drawer directly. The
   * toolbar title text is set to black.
   */
  public void registerToolbar(final Toolbar mToolbar) {
    drawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, mToolbar,
      R.string.drawer_open, R.string.drawer_open) {
      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
      }
    };
    drawerLayout.addDrawerListener(drawerToggle);
    drawerToggle.syncState();
    drawerToggle.setDrawerIndicatorEnabled(false);

    Drawable myMenu = ResourcesCompat.getDrawable(getResources(),R.drawable.ic_menu_black_24dp, getTheme());
    drawerToggle.setHomeAsUpIndicator(myMenu);
    mToolbar.setTitleTextColor(Color.BLACK);

    // Set after the toggle is created, so this listener replaces the one the toggle installs on
    // the navigation button.
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
      }
    });
  }

  @Override
  public void onBackPressed() {
    // Pops the favorite or settings fragment first; only when the back stack is empty does back
    // leave the activity.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
      return;
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("selected_index", selectedIndex);
  }

}
