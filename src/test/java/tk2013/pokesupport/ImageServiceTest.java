/*
 * Drives ImageService's floating view without a real screen. The test creates the service, reads
 * its floatingView field by reflection, and sends touches, Enter keys and dialog choices, idling
 * the main looper after each so posted work runs. The tests cover the web search, bookmarks kept
 * in the "bookmarks" and "titles" preferences, closing the service, lookups of typed names, and
 * screenshots read through MediaStore and text recognition.
 */
package tk2013.pokesupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageServiceTest {
    private ImageService service;
    private View floating;

    private void start() {
        // The service is only created, not started; the floating view must exist after create.
        service = Robolectric.buildService(ImageService.class).create().get();
        floating = ReflectionHelpers.getField(service, "floatingView");
    }

    private <T extends View> T view(int id) {
        return floating.findViewById(id);
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time count as a tap rather than a drag.
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void enter(String text) {
        EditText edit = view(R.id.editText1);
        edit.setText(text);
        // The field acts on the Enter key, not on text changes, so the key event is needed after
        // setText.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog choose(int item) {
        // Clicks an item of the newest list dialog, then returns whatever dialog is newest
        // afterwards, so chained choices follow the dialogs the service opens in turn.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The name line of the result panel's page 1. */
    static String pageOne(View floating) {
        // The pager's first child is its internal RecyclerView, and adapter position 0 is page 1.
        ViewPager2 pager = floating.findViewById(R.id.viewPager);
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(0);
        return ((TextView) page.findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void tapOpensSearchFieldAndEnterSearchesTheWebWithSwitchOn() {
        start();
        tap();
        assertEquals(View.VISIBLE, view(R.id.editText1).getVisibility());
        ((Switch) view(R.id.switch1)).setChecked(true);
        // With the switch on, the entered text goes to the web view as a search query, and the
        // result panel replaces the search field.
        enter("Pebblet");
        assertEquals("https://www.google.co.jp/search?q=Pebblet", shadowOf((WebView) view(R.id.webview1)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view(R.id.layout2).getVisibility());
        assertEquals(View.GONE, view(R.id.editText1).getVisibility());
    }

    @Test
    public void bookmarksAreAddedOpenedAndDeleted() {
        start();
        WebView web = view(R.id.webview1);
        SharedPreferences settings = service.getSharedPreferences(MainActivity.PREFERENCES_FILE_NAME, 0);
        // With no page loaded yet, adding stores nothing.
        view(R.id.button2).performClick();
        // Item 1 of the bookmark menu adds; with nothing loaded there is no URL to store, so the
        // preference stays empty.
        ok(choose(1));
        assertEquals("", settings.getString("bookmarks", ""));

        web.loadUrl("https://example.org/page");
        String title = web.getTitle();
        view(R.id.button2).performClick();
        ok(choose(1));
        // Each entry is prefixed with "---bm---", and the URL and the title sit at the same
        // position in two parallel strings.
        assertEquals("---bm---https://example.org/page", settings.getString("bookmarks", ""));
        assertEquals("---bm---" + title, settings.getString("titles", ""));

        // Loading a blank page first makes the later check prove that the bookmark itself was
        // loaded.
        web.loadUrl("about:blank");
        view(R.id.button2).performClick();
        choose(0);
        // Item 0 opens a list of the stored titles, and choosing one loads its URL.
        assertArrayEquals(new CharSequence[]{title}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        choose(0);
        assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
        // Opening a bookmark switches to web mode and shows the web layout.
        assertTrue(((Switch) view(R.id.switch1)).isChecked());
        assertEquals(View.VISIBLE, view(R.id.layout2).getVisibility());

        view(R.id.button2).performClick();
        // Item 2 lists the bookmarks for deletion; choosing the first and confirming removes it.
        choose(2);
        ok(choose(0));
        // The default "x" tells an empty stored string from a missing key: after the only entry is
        // deleted, both keys hold "".
        assertEquals("", settings.getString("bookmarks", "x"));
        assertEquals("", settings.getString("titles", "x"));
    }

    @Test
    public void closeIconAsksAndStopsTheService() {
        start();
        // The close icon asks first, and only the dialog's OK stops the service.
        view(R.id.imageView2).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void typedNameShowsItsPageAndSeveralMatchesFillTheSpinner() throws Exception {
        // The lookups need the tables that the download fills.
        Download.run();
        start();
        tap();
        // A single match shows its page, and the spinner stays hidden.
        enter("Pebblet");
        assertEquals(View.VISIBLE, view(R.id.layout1).getVisibility());
        Download.await(() -> ((ViewPager2) view(R.id.viewPager)).getChildCount() > 0);
        assertEquals("Name : Pebblet", pageOne(floating));
        assertEquals(View.GONE, view(R.id.spinner).getVisibility());

        // Survey matches any monster whose name occurs in the text; the lower-case word matches
        // nothing, but "Voltmoth" matches both forms, so the spinner gets two entries and the
        // first form is shown.
        enter("voltmoth? Voltmoth");
        Spinner spinner = view(R.id.spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Name : Voltmoth(Day)", pageOne(floating));
        spinner.setSelection(1);
        // The spinner delivers a selection through posted work, so the test waits for page 1 to
        // change.
        Download.await(() -> pageOne(floating).equals("Name : Voltmoth(Night)"));
        assertEquals("Name : Voltmoth(Night)", pageOne(floating));

        // A search with no match leaves the previous page and the spinner as they were.
        enter("nobody here");
        assertEquals("Name : Voltmoth(Night)", pageOne(floating));
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    /** Does Android's part: MediaStore answers the newest image, a file the test drew. */
    public static class Screenshots extends ContentProvider {
        /**
         * The file that query reports as the newest image; screenshot sets it before each
         * notification.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row whose values are the id, the file path and the time added in seconds; the
            // projection must list three columns in that order, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, path, System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private void screenshot(String text, int id) throws Exception {
        // Draws the text in black on a white 480×120 PNG so the recognizer has a plain image to
        // read.
        BufferedImage image = new BufferedImage(480, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 480, 120);
        g.setColor(Color.BLACK);
        g.setFont(new Font("IPAGothic", Font.PLAIN, 40));
        g.drawString(text, 20, 80);
        File file = File.createTempFile("screenshot", ".png");
        ImageIO.write(image, "png", file);
        Screenshots.path = file.getPath();
        // Announcing a change to a media image URI wakes the service's observer; the idle then
        // runs 150 ms of delayed work.
        service.getContentResolver().notifyChange(Uri.parse("content://media/external/images/media/" + id), null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    }

    @Test
    @Config(qualifiers = "ja")
    public void newScreenshotIsReadAndItsMonsterShown() throws Exception {
        Download.run();
        // Registering under MediaStore's authority routes the service's image query to
        // Screenshots.
        Robolectric.setupContentProvider(Screenshots.class, MediaStore.AUTHORITY);
        start();
        // A first pass that finds no monster is followed by a second pass on a thresholded copy.
        screenshot("こんにちは", 1);
        // Each recognition pass logs once under "resultText", so two entries mean both passes on
        // an image that names no monster are done.
        Download.await(() -> ShadowLog.getLogsForTag("resultText").size() == 2);
        // A screenshot with no monster leaves the result panel hidden.
        assertEquals(View.GONE, view(R.id.layout1).getVisibility());

        screenshot("ヒノシッポ", 2);
        Download.await(() -> view(R.id.layout1).getVisibility() == View.VISIBLE && ((ViewPager2) view(R.id.viewPager)).getChildCount() > 0);
        // The name line uses the Japanese label from the app's resources.
        assertEquals("名前 : ヒノシッポ", pageOne(floating));
        // The recognizer reads in order: once a later image is read, no second pass is pending.
        Task<?> later = TextRecognition.getClient(new JapaneseTextRecognizerOptions.Builder().build())
                .process(InputImage.fromBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0));
        // A blank 8×8 image is read after the screenshot; once it completes, any pass still
        // pending for the screenshot has finished too.
        Download.await(later::isComplete);
        // The third entry is the matching image's single pass; a second pass would have made four.
        assertEquals(3, ShadowLog.getLogsForTag("resultText").size());
    }
}
