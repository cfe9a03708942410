/*
 * Draws one Survey page 1 string through Fragment1.setDataToScreen. It checks the name line, the
 * icon count in each of the six grids and the band headers' visibility. It also checks that
 * ImageAdapter's tap-to-hide label follows the item rather than the reused holder.
 */
package tk2013.pokesupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Fragment1Test {

    @Test
    public void showsTheChartOfASurveyPage() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment1 fragment = new Fragment1();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // After the name come six "/"-lists: the own types, then the ×2.56, ×1.6, ×0.625, ×0.39
        // and ×0.244 bands; the last one is empty.
        fragment.setDataToScreen("Pebblet<item>/Rock/Ground<item>/Water/Grass<item>/Ice/Fighting/Ground/Steel"
                + "<item>/Normal/Fire/Flying/Rock<item>/Electric/Poison<item>/");
        View view = fragment.getView();
        assertEquals("Name : Pebblet", ((TextView) view.findViewById(R.id.textView1)).getText().toString());
        int[] grids = {R.id.recyclerView, R.id.recyclerView1, R.id.recyclerView2, R.id.recyclerView3, R.id.recyclerView4, R.id.recyclerView5};
        // Each count is the number of names between slashes: "/Ice/Fighting/Ground/Steel" gives 4,
        // and a bare "/" gives 0.
        int[] counts = {2, 2, 4, 4, 2, 0};
        for (int i = 0; i < grids.length; i++) {
            assertEquals(counts[i], ((RecyclerView) view.findViewById(grids[i])).getAdapter().getItemCount());
        }
        assertEquals(View.VISIBLE, view.findViewById(R.id.textView256).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.textView0244).getVisibility());

        // A tap hides a label; the holder recycled for another item shows that item's label.
        RecyclerView grid = view.findViewById(R.id.recyclerView2);
        // Idling lets the RecyclerView lay out, so a holder exists at position 0.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(0);
        holder.itemView.performClick();
        TextView label = holder.itemView.findViewById(R.id.textOverlay);
        assertEquals(View.GONE, label.getVisibility());
        // Rebinding the same holder to position 1 must show the label again, so the hidden state
        // belongs to the item.
        grid.getAdapter().bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, label.getVisibility());
    }
}
