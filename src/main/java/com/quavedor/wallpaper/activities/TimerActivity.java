package com.quavedor.wallpaper.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.quavedor.wallpaper.R;
import com.quavedor.wallpaper.database.WallpaperStore;
import com.quavedor.wallpaper.model.WallpaperInfo;
import com.quavedor.wallpaper.utilities.ImageUtils;
import com.quavedor.wallpaper.utilities.Preferences;

import java.io.IOException;
import java.util.List;

/**
 * Auto wallpaper: a switch turns timed wallpaper changes on or off and a spinner picks the
 * interval. While on, a repeating alarm wakes WallpaperChangeReceiver, which sets the next stored
 * wallpaper.
 */
public class TimerActivity extends AppCompatActivity {

    /**
     * Same order as @array/timer_intervals; the stored "auto_wallpaper_interval" is an index here.
     */
    static final long[] INTERVALS = {
            AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            AlarmManager.INTERVAL_HALF_HOUR,
            AlarmManager.INTERVAL_HOUR,
            AlarmManager.INTERVAL_HALF_DAY,
            AlarmManager.INTERVAL_DAY
    };

    Preferences prefs;
    AlarmManager alarmManager;
    PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        prefs = new Preferences(this);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same receiver intent give the same PendingIntent on every
        // creation, so cancel and setRepeating act on an alarm set by an earlier instance.
        pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, WallpaperChangeReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        SwitchCompat timerSwitch = (SwitchCompat) findViewById(R.id.timer_switch);
        Spinner intervalSpinner = (Spinner) findViewById(R.id.timer_interval);

        // The stored state is shown before the listeners are set, so showing it changes nothing.
        timerSwitch.setChecked(prefs.getBoolean("auto_wallpaper"));
        // The stored value is an index into both the spinner entries and INTERVALS.
        intervalSpinner.setSelection(prefs.getInt("auto_wallpaper_interval"));

        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("auto_wallpaper", isChecked);
                scheduleAlarm();
            }
        });

        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its first layout; only a real change reschedules.
                if (position != prefs.getInt("auto_wallpaper_interval")) {
                    prefs.putInt("auto_wallpaper_interval", position);
                    scheduleAlarm();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sets the repeating alarm from the stored interval when on, and cancels it when off. The
     * first change comes one interval from now.
     */
    private void scheduleAlarm() {
        if (prefs.getBoolean("auto_wallpaper")) {
            // For example, index 2 is INTERVAL_HOUR, so the first change comes one hour from now
            // and then every hour.
            long interval = INTERVALS[prefs.getInt("auto_wallpaper_interval")];
            // RTC does not wake the device, so a change that falls due during sleep waits for the
            // next wake. A new setRepeating with this PendingIntent replaces the earlier alarm.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Sets the next wallpaper of the stored latest list, in turn. The download runs off the main
     * thread, and the broadcast is kept alive until it ends.
     */
    public static class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The thread can outlive this broadcast, so it holds only the application context.
            final Context appContext = context.getApplicationContext();
            // goAsync keeps the broadcast alive past onReceive until finish. The finally runs on
            // every path, including the early return for an empty list.
            final PendingResult result = goAsync();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<WallpaperInfo> wallpapers = new WallpaperStore(appContext).getWallpapers();
                        if (wallpapers.size() == 0) {
                            return;
                        }
                        Preferences prefs = new Preferences(appContext);
                        // The stored index only grows, and the modulo wraps it onto the current
                        // list. For example, a stored 7 with 5 wallpapers picks index 2 and stores
                        // 3.
                        int index = prefs.getInt("auto_wallpaper_index") % wallpapers.size();
                        // This is stored before the download, so a failed download still moves on
                        // to the next wallpaper.
                        prefs.putInt("auto_wallpaper_index", index + 1);

                        // Only spaces are escaped; other characters in the image name go into the
                        // URL unchanged.
                        Bitmap bitmap = ImageUtils.getBitmapFromUrl("http://images.example/gaming//upload/" + wallpapers.get(index).getImage().replace(" ", "%20"));
                        // A null bitmap leaves the current wallpaper as it is.
                        if (bitmap != null) {
                            WallpaperManager.getInstance(appContext).setBitmap(bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        result.finish();
                    }
                }
            }).start();
        }
    }
}
