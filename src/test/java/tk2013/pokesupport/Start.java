package tk2013.pokesupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dataserver.DataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, not a test: Robolectric hosts the app. It launches MainActivity against the data
 * server stand-in, lets the download and the list load run, and prints each list row's name and
 * type icons. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        HttpServer server = DataServer.start(DataServer.PORT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The download writes off the main thread; the list shows its rows on the next resume.
        for (int i = 0; i < 100 && count(activity) == 0; i++) {
            Thread.sleep(100);
        }
        controller.pause().resume();
        ListView list = activity.findViewById(R.id.listView1);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.textView1)).getText()
                    + "  " + icon(activity, row.findViewById(R.id.imageView4)) + " " + icon(activity, row.findViewById(R.id.imageView5)));
        }
        server.stop(0);
    }

    private static long count(MainActivity activity) {
        return android.database.DatabaseUtils.queryNumEntries(activity.mDb, "monster_data");
    }

    private static String icon(MainActivity activity, ImageView view) {
        return view.getDrawable() == null ? "" : "[" + activity.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId()) + "]";
    }
}
