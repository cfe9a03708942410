package tk2013.pokesupport;

import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, not a test: Robolectric hosts the app. It launches MainActivity with the data server
 * stand-in running, lets the download and the list load run, and prints each list row's name and
 * type icons. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Download.run();
        ListView list = Download.reload(controller, DatabaseUtils.queryNumEntries(controller.get().mDb, "monster_data"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.textView1)).getText()
                    + "  " + icon(row.findViewById(R.id.imageView4)) + " " + icon(row.findViewById(R.id.imageView5)));
        }
    }

    private static String icon(ImageView view) {
        return view.getDrawable() == null ? ""
                : "[" + view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId()) + "]";
    }
}
