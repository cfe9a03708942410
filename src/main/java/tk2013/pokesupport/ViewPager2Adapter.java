/*
 * Shows a Survey result as two pager pages, keyed by layout id. The adapter keeps the latest text
 * for each page (data1, data2) and the item view from the latest bind of each layout (page1,
 * page2). setData1 and setData2 only store text, and onBindViewHolder draws it once the page is
 * bound. setDataToScreen1 and setDataToScreen2 store and draw at once, so they need their page
 * bound first; until then page1 or page2 is null. Page 1 text splits at "<item>" into the label
 * and six "/"-lists: the own types, then the five bands.
 */
package tk2013.pokesupport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One pager page per layout id. floating_layout1 shows a Survey page 1 as Fragment1 does: the name
 * line, the own types and five grids of type icons. floating_layout2 shows a page 2: the label and
 * the evolution lines. Text given by setData1/setData2 before a page is bound is shown once it is.
 */
public class ViewPager2Adapter extends RecyclerView.Adapter<ViewPager2Adapter.PageViewHolder> {
    // Icons of the attacking types, in the order of Survey.NAMES.
    private static final int[] ICONS = {R.drawable.normal, R.drawable.honoo, R.drawable.mizu, R.drawable.denki,
            R.drawable.kusa, R.drawable.koori, R.drawable.kakutou, R.drawable.doku, R.drawable.jimen, R.drawable.hikou,
            R.drawable.esper, R.drawable.mushi, R.drawable.iwa, R.drawable.gohst, R.drawable.dragon, R.drawable.aku,
            R.drawable.hagane, R.drawable.fairy};
    /**
     * Grid g shows part g + 1 of page 1: index 0 is the own types, and 1 to 5 follow Survey's
     * bands from ×2.56 down to ×0.244.
     */
    private static final int[] GRIDS = {R.id.recyclerView, R.id.recyclerView1, R.id.recyclerView2, R.id.recyclerView3,
            R.id.recyclerView4, R.id.recyclerView5};
    // The header of each grid; the own types have none.
    private static final int[] HEADERS = {0, R.id.textView256, R.id.textView16, R.id.textView0625, R.id.textView039,
            R.id.textView0244};

    /**
     * disp1 and disp2 turn true when that page is first bound, and nothing here sets them back, so
     * a caller can check them before calling setDataToScreen1 or setDataToScreen2.
     */
    public boolean disp1;
    public boolean disp2;
    private Context context;
    private List<Integer> layouts;
    private String data1;
    private String data2;
    /**
     * These hold the item view of the most recent bind of each layout and are null until then.
     */
    private View page1;
    private View page2;

    public ViewPager2Adapter(Context context, List<Integer> layouts) {
        this.context = context;
        this.layouts = layouts;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the layout resource id itself, so onCreateViewHolder can inflate
        // viewType directly.
        return layouts.get(position);
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.floating_layout1) {
            // Each of page 1's six grids gets five columns per row.
            for (int id : GRIDS) {
                ((RecyclerView) view.findViewById(id)).setLayoutManager(new GridLayoutManager(parent.getContext(), 5));
            }
        }
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        if (layouts.get(position) == R.layout.floating_layout1) {
            // Keep the bound view so later setDataToScreen1 calls draw into it, and draw any text
            // that setData1 stored before the bind.
            page1 = holder.itemView;
            disp1 = true;
            if (data1 != null) {
                setDataToScreen1(data1);
            }
        } else {
            page2 = holder.itemView;
            disp2 = true;
            if (data2 != null) {
                setDataToScreen2(data2);
            }
        }
    }

    @Override
    public int getItemCount() {
        return layouts.size();
    }

    public void setData1(String str) {
        data1 = str;
    }

    public void setData2(String str) {
        data2 = str;
    }

    public void setDataToScreen1(String str) {
        data1 = str;
        // Without a limit, split drops trailing empty parts, but Survey ends every band with at
        // least "/", so page 1 text yields seven parts; with fewer, temp[g + 1] throws.
        String[] temp = str.split("<item>");
        ((TextView) page1.findViewById(R.id.textView1)).setText(context.getText(R.string.name) + " : " + temp[0]);
        for (int g = 0; g < GRIDS.length; g++) {
            // "/Water/Grass" splits into "", "Water" and "Grass"; the leading "" matches no type
            // name, so the grid gets two icons.
            String[] types = temp[g + 1].split("/");
            ArrayList<Integer> imageArray = new ArrayList<>();
            for (String w : types) {
                for (int i = 0; i < ICONS.length; i++) {
                    // A name only gets an icon if it equals the type's name in the current
                    // language, so the text must be in that language.
                    if (w.equals(context.getString(Survey.NAMES[i]))) {
                        imageArray.add(ICONS[i]);
                    }
                }
            }
            ImageAdapter adapter = new ImageAdapter(imageArray, types);
            // A listener turns on ImageAdapter's tap-to-toggle of the labels.
            adapter.setOnItemClickListener(position -> { });
            ((RecyclerView) page1.findViewById(GRIDS[g])).setAdapter(adapter);
            // The own-types grid has no header (0). A band's header is hidden when its part was
            // "/", which gives no icons.
            if (HEADERS[g] != 0) {
                page1.findViewById(HEADERS[g]).setVisibility(imageArray.size() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setDataToScreen2(String str) {
        data2 = str;
        // The -1 limit keeps a trailing empty part, so "label<item>" (a monster with no evolution
        // lines) still gives temp[1] = "" rather than an index error.
        String[] temp = str.split("<item>", -1);
        ((TextView) page2.findViewById(R.id.textView1)).setText(context.getText(R.string.name) + " : " + temp[0]);
        ((TextView) page2.findViewById(R.id.textView2)).setText(temp[1]);
    }

    /**
     * The holder keeps only itemView, and setDataToScreen1 and setDataToScreen2 find every child
     * view again by id.
     */
    static class PageViewHolder extends RecyclerView.ViewHolder {
        PageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
