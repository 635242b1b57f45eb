package com.quavedor.wallpaper;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;

import com.quavedor.wallpaper.activities.MainActivity;
import com.quavedor.wallpaper.activities.TimerActivity;
import com.quavedor.wallpaper.adapters.RecentWallpaperAdapter;
import com.quavedor.wallpaper.database.WallpaperStore;
import com.quavedor.wallpaper.model.WallpaperInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto wallpaper from the drawer, its alarm and the receiver that sets the stored wallpapers in turn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AutoWallpaperTest.HomeScreen.class)
public class AutoWallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerSwitchOnSchedulesAlarmThatSetsAStoredWallpaper() throws Exception {
        Host.api();
        final MainActivity main = Host.launchMain();
        // the Recent and Popular tabs store the latest wallpapers as they load
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int loaded = 0;
                for (RecyclerView list : Host.find(main.getWindow().getDecorView(), RecyclerView.class)) {
                    if (list.getAdapter() instanceof RecentWallpaperAdapter && list.getAdapter().getItemCount() > 1) {
                        loaded++;
                    }
                }
                // Both lists must hold more than one row before the drawer is used, or the store
                // may still be empty when the alarm fires.
                return loaded == 2;
            }
        });
        Host.drawer(main, R.id.drawer_autowallpaper);
        // Robolectric only records the started intent, so TimerActivity is built by hand from it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), started.getComponent().getClassName());
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, started).setup().get();
        timer.findViewById(R.id.timer_switch).performClick();

        // Switching on with no earlier choice schedules a repeating alarm every fifteen minutes.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval);
        // Fires the alarm's PendingIntent directly instead of waiting out the interval.
        alarm.operation.send();
        // The first firing must set the wallpaper at index 0 of the store.
        String first = new WallpaperStore(app).getWallpapers().get(0).getImage();
        // Compares pixels with the upload file the stored entry names.
        assertTrue(nextWallpaper(null).sameAs(BitmapFactory.decodeFile("stubs/server/data/upload/" + first)));
    }

    @Test
    public void receiverSetsTheStoredWallpapersInTurn() throws Exception {
        Host.api();
        WallpaperStore store = new WallpaperStore(app);
        // Two stored wallpapers and three broadcasts check that the turn wraps around: castle,
        // dragon, castle.
        store.insertWallpaper(new WallpaperInfo("Fantasy", "castle.jpg", "6", "77", "fantasy,castle"));
        store.insertWallpaper(new WallpaperInfo("Fantasy", "dragon.png", "5", "580", "fantasy,dragon"));
        Bitmap shown = null;
        for (String image : new String[]{"castle.jpg", "dragon.png", "castle.jpg"}) {
            app.sendBroadcast(new Intent(app, TimerActivity.WallpaperChangeReceiver.class));
            // The wait compares identity, not pixels. The third castle is a newly decoded bitmap,
            // so it still ends the wait.
            shown = nextWallpaper(shown);
            assertTrue(image, shown.sameAs(BitmapFactory.decodeFile("stubs/server/data/upload/" + image)));
        }
    }

    @Test
    public void intervalReschedulesRestartKeepsItAndOffCancels() throws Exception {
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        timer.findViewById(R.id.timer_switch).performClick();
        ((Spinner) timer.findViewById(R.id.timer_interval)).setSelection(2);
        // A spinner selection reaches its listener through the looper, hence the idle before the
        // alarms are checked. Position 2 is the hourly interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // One alarm only: the hourly one replaces the fifteen-minute one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms().peekNextScheduledAlarm().interval);

        // A new screen must read the switch and interval back and leave the hourly alarm in place.
        timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SwitchCompat timerSwitch = (SwitchCompat) timer.findViewById(R.id.timer_switch);
        assertTrue(timerSwitch.isChecked());
        assertEquals(2, ((Spinner) timer.findViewById(R.id.timer_interval)).getSelectedItemPosition());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms().peekNextScheduledAlarm().interval);

        // Switching off must cancel the alarm, leaving none scheduled.
        timerSwitch.performClick();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs the looper until the home screen wallpaper is another bitmap than before. */
    private Bitmap nextWallpaper(final Bitmap before) throws Exception {
        // The shadow that records what setBitmap receives.
        final HomeScreen home = Shadow.extract(WallpaperManager.getInstance(app));
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The identity check lets a caller wait for a change: null waits for any
                // wallpaper, a bitmap waits for the next one.
                return home.wallpaper != null && home.wallpaper != before;
            }
        });
        return home.wallpaper;
    }

    /**
     * The phone's home screen. Robolectric 4.18.1's own WallpaperManager shadow names a class of
     * SDK 36 (android.app.wallpaper.WallpaperDescription) and cannot load on SDK 35; this one only
     * keeps the bitmap that setBitmap(Bitmap) passes on.
     */
    @Implements(WallpaperManager.class)
    public static class HomeScreen {
        /**
         * volatile, so a write from another thread is seen by the waiting loop.
         */
        volatile Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = fullImage;
            // Non-zero, as the platform returns on success; 0 means failure.
            return 1;
        }
    }
}
