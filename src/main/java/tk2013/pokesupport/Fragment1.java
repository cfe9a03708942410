/*
 * Shows one entry's name and up to six rows of type icons, each row in its own five-column grid.
 * onCreateView inflates the layout and binds the labels and RecyclerViews into fields. Later,
 * setDataToScreen takes one delimited string and splits it into a name and six slash-separated
 * word lists. It turns each list into drawable ids through setimages and hands the ids and words
 * to a fresh ImageAdapter per grid. Headers for the second to sixth grids are shown only when
 * their grid has at least one icon. setDataToScreen depends on the fields set in onCreateView, so
 * the view must be created first.
 */
package tk2013.pokesupport;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Fragment1 extends Fragment {
    private TextView textview1;
    /**
     * Headers for the second through sixth grids, toggled by whether each grid has icons;
     * textview1 instead carries the name.
     */
    private TextView textview256;
    private TextView textview16;
    private TextView textview0625;
    private TextView textview039;
    private TextView textview0244;
    /**
     * Six grids in the order of the six list segments of setDataToScreen: recyclerView takes
     * segment 1 and recyclerView5 takes segment 6.
     */
    private RecyclerView recyclerView;
    private RecyclerView recyclerView1;
    private RecyclerView recyclerView2;
    private RecyclerView recyclerView3;
    private RecyclerView recyclerView4;
    private RecyclerView recyclerView5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.floating_layout1, container, false);

        Log.d("Flag1","create");
        textview1 = view.findViewById(R.id.textView1);
        textview256 = view.findViewById(R.id.textView256);
        textview16 = view.findViewById(R.id.textView16);
        textview0625 = view.findViewById(R.id.textView0625);
        textview039= view.findViewById(R.id.textView039);
        textview0244 = view.findViewById(R.id.textView0244);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView1 = view.findViewById(R.id.recyclerView1);
        recyclerView2 = view.findViewById(R.id.recyclerView2);
        recyclerView3 = view.findViewById(R.id.recyclerView3);
        recyclerView4 = view.findViewById(R.id.recyclerView4);
        recyclerView5 = view.findViewById(R.id.recyclerView5);
        // Each RecyclerView gets its own manager, since one LayoutManager instance cannot be
        // attached to two RecyclerViews; 5 is the column count, so a sixth icon wraps to a second
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        GridLayoutManager layoutManager1 = new GridLayoutManager(getContext(), 5);
        GridLayoutManager layoutManager2 = new GridLayoutManager(getContext(), 5);
        GridLayoutManager layoutManager3 = new GridLayoutManager(getContext(), 5);
        GridLayoutManager layoutManager4 = new GridLayoutManager(getContext(), 5);
        GridLayoutManager layoutManager5 = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView1.setLayoutManager(layoutManager1);
        recyclerView2.setLayoutManager(layoutManager2);
        recyclerView3.setLayoutManager(layoutManager3);
        recyclerView4.setLayoutManager(layoutManager4);
        recyclerView5.setLayoutManager(layoutManager5);

        return view;
    }

    /**
     * Expects str as name<item>seg1<item>...<item>seg6, where each seg is a slash-separated word
     * list. It needs at least seven parts or temp[6] throws ArrayIndexOutOfBoundsException.
     * Because String.split drops trailing empty strings, an empty last segment also leaves too few
     * parts. Calling this before onCreateView leaves the fields null.
     */
    public void setDataToScreen(String str) {
        String[] temp = str.split("<item>");
            // getText needs the fragment attached to a context; the resolved label and ' : ' are
            // prefixed to the name.
            textview1.setText(getText(R.string.name) + " : " + temp[0]);

            ArrayList<Integer> imageArray = setimages(temp[1]);
            ArrayList<Integer> imageArray1 = setimages(temp[2]);
            ArrayList<Integer> imageArray2 = setimages(temp[3]);
            ArrayList<Integer> imageArray3 = setimages(temp[4]);
            ArrayList<Integer> imageArray4 = setimages(temp[5]);
            ArrayList<Integer> imageArray5 = setimages(temp[6]);

            // The same segment is split again for the labels, and the adapter reads the word for
            // icon p at index p+1. For '/fire/water' the ids are [honoo, mizu] and the words are
            // ['', 'fire', 'water'].
            ImageAdapter adapter = new ImageAdapter(imageArray,temp[1].split("/"));
            recyclerView.setAdapter(adapter);
            // With a listener set, a tap on an icon toggles its word label; this first grid always
            // gets one, even when its list is empty, and it has no header to hide.
            adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {        }
        });
            ImageAdapter adapter1 = new ImageAdapter(imageArray1,temp[2].split("/"));
            recyclerView1.setAdapter(adapter1);
        // An empty segment, or one with no known word, gives an empty list, which hides the header
        // and leaves the grid without a listener; the four grids below follow the same pattern.
        if (imageArray1.size() > 0) {
            textview256.setVisibility(View.VISIBLE);
            adapter1.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                }
            });
        }  else {textview256.setVisibility(View.GONE);
            }
            ImageAdapter adapter2 = new ImageAdapter(imageArray2,temp[3].split("/"));
            recyclerView2.setAdapter(adapter2);
            if (imageArray2.size() > 0) {
            textview16.setVisibility(View.VISIBLE);
                adapter2.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                    }
                });
        } else {textview16.setVisibility(View.GONE);
            }
            ImageAdapter adapter3 = new ImageAdapter(imageArray3,temp[4].split("/"));
            recyclerView3.setAdapter(adapter3);
            if (imageArray3.size() > 0) {
                textview0625.setVisibility(View.VISIBLE);
                adapter3.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                    }
                });
            }else {
                textview0625.setVisibility(View.GONE);}
            ImageAdapter adapter4 = new ImageAdapter(imageArray4,temp[5].split("/"));
            recyclerView4.setAdapter(adapter4);
            if (imageArray4.size() > 0) {
                textview039.setVisibility(View.VISIBLE);
                adapter4.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                    }
                });
            }else {textview039.setVisibility(View.GONE);
                }
            ImageAdapter adapter5 = new ImageAdapter(imageArray5,temp[6].split("/"));
            recyclerView5.setAdapter(adapter5);
            if (imageArray5.size() > 0) {
                textview0244.setVisibility(View.VISIBLE);
                adapter5.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                    }
                });
            }else {textview0244.setVisibility(View.GONE);
                }
    }

    /**
     * Maps each slash-separated word to a type drawable id by exact comparison with the 18
     * localized type names, keeping word order. An unknown word or an empty piece adds nothing, so
     * the list can be shorter than the word count: 'fire/xyz/ice' gives [honoo, koori].
     */
    private ArrayList<Integer> setimages(String str){
        ArrayList<Integer> imageset = new ArrayList<>();
        for(String w:str.split("/")){
            // Every comparison calls getText again, so matching follows the current locale's names
            // and needs the fragment attached.
            if(w.equals(getText(R.string.normal)))
                imageset.add(R.drawable.normal);
            if(w.equals(getText(R.string.fire)))
                imageset.add(R.drawable.honoo);
            if(w.equals(getText(R.string.water)))
                imageset.add(R.drawable.mizu);
            if(w.equals(getText(R.string.elect)))
                imageset.add(R.drawable.denki);
            if(w.equals(getText(R.string.grass)))
                imageset.add(R.drawable.kusa);
            if(w.equals(getText(R.string.ice)))
                imageset.add(R.drawable.koori);
            if(w.equals(getText(R.string.fight)))
                imageset.add(R.drawable.kakutou);
            if(w.equals(getText(R.string.poison)))
                imageset.add(R.drawable.doku);
            if(w.equals(getText(R.string.ground)))
                imageset.add(R.drawable.jimen);
            if(w.equals(getText(R.string.fly)))
                imageset.add(R.drawable.hikou);
            if(w.equals(getText(R.string.psy)))
                imageset.add(R.drawable.esper);
            if(w.equals(getText(R.string.bug)))
                imageset.add(R.drawable.mushi);
            if(w.equals(getText(R.string.rock)))
                imageset.add(R.drawable.iwa);
            if(w.equals(getText(R.string.ghost)))
                imageset.add(R.drawable.gohst);
            if(w.equals(getText(R.string.dragon)))
                imageset.add(R.drawable.dragon);
            if(w.equals(getText(R.string.dark)))
                imageset.add(R.drawable.aku);
            if(w.equals(getText(R.string.steel)))
                imageset.add(R.drawable.hagane);
            if(w.equals(getText(R.string.fairy)))
                imageset.add(R.drawable.fairy);
        }
        return imageset;
    }
}
