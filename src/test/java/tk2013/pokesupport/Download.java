package tk2013.pokesupport;

import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import dataserver.DataServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts MainActivity with the data server stand-in running and waits until its
 * download has filled the tables in the current language and stored its time.
 */
class Download {
    static ActivityController<MainActivity> run() throws Exception {
        HttpServer server = DataServer.start(DataServer.PORT);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            await(() -> DatabaseUtils.queryNumEntries(activity.mDb, "evolu2") > 0
                    && DatabaseUtils.queryNumEntries(activity.mDb, "zoku_zoku", "zoku = ?", new String[]{activity.getString(R.string.fairy)}) > 0
                    && activity.getSharedPreferences(MainActivity.PREFERENCES_FILE_NAME, 0).getLong("got_time", 0) != 0);
            return controller;
        } finally {
            server.stop(0);
        }
    }

    /** Resumes MainActivity again, as the download's rows show on the list's next reload. */
    static ListView reload(ActivityController<MainActivity> controller, long rows) throws InterruptedException {
        controller.pause().resume();
        ListView list = controller.get().findViewById(R.id.listView1);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
