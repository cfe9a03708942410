/*
 * Exercises MainActivity's screens against the downloaded tables and stubbed Android settings. It
 * checks list rows with a name and up to two type icons, narrowing the list by typed prefix, and a
 * row tap opening a two-page dialog. It checks button1 starting ImageService, with and without the
 * overlay permission. It checks checkBox1's folder picker, whose tree URI becomes a storage path
 * that is stored together with the "del_scrshot" flag.
 */
package tk2013.pokesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String name(ListView list, int position) {
        // Builds a fresh row view for the position each time, with no view to reuse.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView1)).getText().toString();
    }

    private static int icon(View row, int id) {
        // Returns the resource id the icon's drawable was created from, so icons can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsNamesAndTypeIconsAndNarrowsByPrefix() throws Exception {
        ActivityController<MainActivity> controller = Download.run();
        ListView list = Download.reload(controller, 9);
        // Rows follow _id order, so position 4 is the fifth monster.
        View row = list.getAdapter().getView(4, null, list);
        assertEquals("Pebblet", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals(R.drawable.iwa, icon(row, R.id.imageView4));
        assertEquals(R.drawable.jimen, icon(row, R.id.imageView5));
        // The monster at position 3 has a single type, so its second icon has no drawable.
        assertNull(((ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.imageView5)).getDrawable());

        ((EditText) controller.get().findViewById(R.id.editText1)).setText("Voltm");
        // The list narrows to names starting with the typed text; the wait lets the filter's
        // posted work finish.
        Download.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Voltmoth(Day)", name(list, 0));
        assertEquals("Voltmoth(Night)", name(list, 1));
    }

    @Test
    public void rowTapOpensDialogWithTwoPages() throws Exception {
        ListView list = Download.reload(Download.run(), 9);
        // The dialog's title is the tapped monster's name.
        shadowOf(list).performItemClick(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pebblet", shadowOf(dialog).getTitle().toString());
        ViewPager2 pager = dialog.findViewById(R.id.viewPager);
        Download.await(() -> pager.getChildCount() > 0);
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(0);
        assertEquals("Name : Pebblet", ((TextView) page.findViewById(R.id.textView1)).getText().toString());
        // The own-types grid shows Rock and Ground.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Water and Grass hit Rock/Ground 1.6 x 1.6 = 2.56.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.recyclerView1)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.textView256).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.textView0244).getVisibility());

        shadowOf(list).performItemClick(5);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Another row's dialog also holds the two pages.
        assertEquals(2, ((ViewPager2) second.findViewById(R.id.viewPager)).getAdapter().getItemCount());
    }

    @Test
    public void button1StartsOverlayAndFinishesOnceIntroSeen() {
        // With overlay permission granted, button1 starts ImageService at once.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.button1).performClick();
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getText(R.string.in_floating), shadowOf(intro).getTitle());
        // The service has started while the intro dialog is still open; the activity finishes only
        // after OK.
        assertEquals(ImageService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Once the intro has been confirmed, a new start skips it: button1 starts the service and
        // finishes the activity at once.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        again.findViewById(R.id.button1).performClick();
        assertEquals(ImageService.class.getName(), shadowOf(again).getNextStartedService().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void button1WithoutOverlayPermissionGuidesToItsSetting() {
        // Without the permission, button1 shows a guide dialog and starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.button1).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotNull(guide.findViewById(R.id.firstWeb));
        guide.findViewById(R.id.button21).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:tk2013.pokesupport", intent.getDataString());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void checkBoxWithoutFolderOffersPickerAndStoresItsResult() {
        // With no folder stored yet, the checkbox first asks, and OK opens the document tree
        // picker.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.checkBox1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures%2FScreenshots");
        // Pausing and resuming around the result mimics returning from the picker.
        controller.pause();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        controller.resume();
        SharedPreferences settings = activity.getSharedPreferences(MainActivity.PREFERENCES_FILE_NAME, 0);
        // The document id "primary:Pictures/Screenshots" (after decoding %3A and %2F) becomes the
        // internal storage root plus that folder, with a trailing slash.
        assertEquals("/storage/emulated/0/Pictures/Screenshots/", settings.getString("sd_path", ""));
        assertEquals(tree.toString(), settings.getString("SAF_FOLDER_URI", ""));
        // Storing a folder also turns the delete flag on.
        assertTrue(settings.getBoolean("del_scrshot", false));

        // A folder on a removable card, and the root of a volume.
        String[][] picks = {{"1234-5678%3ADCIM", "/storage/1234-5678/DCIM/"}, {"primary%3A", "/storage/emulated/0/"}};
        // A volume id other than "primary" maps to /storage/<id>/, and an empty folder after the
        // colon gives the volume root.
        for (String[] pick : picks) {
            controller.pause();
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/" + pick[0])));
            controller.resume();
            assertEquals(pick[1], settings.getString("sd_path", ""));
        }
    }
}
