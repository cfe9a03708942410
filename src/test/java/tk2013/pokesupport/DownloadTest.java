/*
 * Checks MainActivity's download into the three tables. It checks the row counts after a first
 * start, and that a second resume on the same day keeps the stored "got_time". It checks that a
 * refused request leaves got_time at 0 so that the next start downloads. It checks that a language
 * change replaces the rows with names in the new language.
 */
package tk2013.pokesupport;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.content.SharedPreferences;
import android.widget.ListView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void newInstallDownloadsOnceADayAndListsTheRows() throws Exception {
        // Download.run returns only once evolu2 has rows, the fairy row exists in the current
        // language and a download time is stored.
        ActivityController<MainActivity> controller = Download.run();
        MainActivity activity = controller.get();
        assertEquals(9, DatabaseUtils.queryNumEntries(activity.mDb, "monster_data"));
        assertEquals(18, DatabaseUtils.queryNumEntries(activity.mDb, "zoku_zoku"));
        assertEquals(1, DatabaseUtils.queryNumEntries(activity.mDb, "evolu2"));
        SharedPreferences settings = activity.getSharedPreferences(MainActivity.PREFERENCES_FILE_NAME, 0);
        long gotTime = settings.getLong("got_time", 0);

        // The list reads the tables when the activity resumes, so reload pauses and resumes and
        // then waits for 9 rows.
        ListView list = Download.reload(controller, 9);
        assertEquals(9, list.getAdapter().getCount());
        // The second resume within the day sends no request: a download would store a new time.
        assertEquals(gotTime, settings.getLong("got_time", 0));
    }

    @Test
    public void failedDownloadIsTriedAgainAtTheNextStart() throws Exception {
        // No data server runs yet, so the request is refused.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the refused request a second to fail before checking that no time was stored.
        Thread.sleep(1000);
        SharedPreferences settings = offline.getSharedPreferences(MainActivity.PREFERENCES_FILE_NAME, 0);
        assertEquals(0, settings.getLong("got_time", 0));
        // With the server running, this second start downloads, because the failed one stored no
        // time.
        assertEquals(9, DatabaseUtils.queryNumEntries(Download.run().get().mDb, "monster_data"));
    }

    @Test
    public void changedLanguageEmptiesTheTablesAndDownloadsAgain() throws Exception {
        // The first run fills the tables in the default language; switching the default locale and
        // resource qualifiers to Japanese before the next start changes the language the activity
        // sees.
        Download.run();
        Locale.setDefault(Locale.JAPANESE);
        RuntimeEnvironment.setQualifiers("ja");
        MainActivity activity = Download.run().get();
        // The counts are still 9 and 18 rather than 18 and 36, so the old rows were removed before
        // the new download.
        assertEquals(9, DatabaseUtils.queryNumEntries(activity.mDb, "monster_data"));
        assertEquals(18, DatabaseUtils.queryNumEntries(activity.mDb, "zoku_zoku"));
        Cursor cursor = activity.mDb.query("monster_data", new String[]{"name"}, null, null, null, null, "_id asc");
        cursor.moveToFirst();
        assertEquals("メバエル", cursor.getString(0));
        cursor.close();
    }
}
