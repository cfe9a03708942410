/*
 * Builds list rows that each show a name and up to two type icons, taken from a list of maps.
 * getView reads the name and type entries from the map at the row's position and sets the name
 * text. It then splits the type on slashes and maps each known word to an icon: the first piece
 * goes to one image view, later pieces to the other. Rows are recycled through convertView and
 * inflated only when none is passed in.
 */
package tk2013.pokesupport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ImageListAdapter extends SimpleAdapter {

    private Context context;
    /**
     * The same list handed to SimpleAdapter; getItem and getView index it directly, so positions
     * follow the caller's list order.
     */
    private List<? extends Map<String, Object>> list_data;
    private LayoutInflater mInflater;

    private boolean step;

    public SQLiteDatabase mDb;

    public ImageListAdapter(Context context, List<? extends Map<String, Object>> data,
                            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        this.list_data = data;
        // Inflater fetched once from the context's system service and reused for every new row.
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public Object getItem(int position) {
        return list_data.get(position);
    }

    /**
     * The row id is just its position, so an item's id changes when items are inserted or removed
     * above it.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row arrives still showing its previous content; the name text and the second
        // icon are overwritten below.
        if (convertView == null) {
            // レイアウト指定
            convertView = mInflater.inflate(R.layout.list_row, null);
        }

        Map data = list_data.get(position);

        //データを取得
        String name = data.get("name").toString();
        // Each map needs non-null 'name' and 'type' entries; a missing one makes toString throw
        // NullPointerException.
        String type = data.get("type").toString();


        TextView text = convertView.findViewById(R.id.textView1);
        ImageView img1 = convertView.findViewById(R.id.imageView4);
        ImageView img2 = convertView.findViewById(R.id.imageView5);
        text.setText(name);

        // i counts the pieces of type: piece 1 selects img1 and any later piece selects img2.
        int i = 0;
        for(String w:type.split("/")){
            // img2 is cleared at the start of every piece, so after the loop it holds the last
            // piece's icon, or nothing if that piece is unknown. For example, 'fire/water' gives
            // img1 honoo and img2 mizu, 'fire' leaves img2 empty, and in 'fire/water/xyz' the
            // unknown third piece leaves img2 empty.
            img2.setImageDrawable(null);
            i++;
        // String.equals against the localized name means only an exact, case-sensitive match sets
        // an icon; without braces each else binds to the nearest if (i == 1), so the braces on the
        // fire case change nothing.
        if(w.equals(context.getText(R.string.normal)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.normal));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.normal));
        if(w.equals(context.getText(R.string.fire))) {
            if (i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.honoo));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.honoo));
        }
        if(w.equals(context.getText(R.string.water)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.mizu));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.mizu));
        if(w.equals(context.getText(R.string.elect)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.denki));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.denki));
        if(w.equals(context.getText(R.string.grass)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.kusa));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.kusa));
        if(w.equals(context.getText(R.string.ice)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.koori));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.koori));
        if(w.equals(context.getText(R.string.fight)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.kakutou));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.kakutou));
        if(w.equals(context.getText(R.string.poison)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.doku));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.doku));
        if(w.equals(context.getText(R.string.ground)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.jimen));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.jimen));
        if(w.equals(context.getText(R.string.fly)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.hikou));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.hikou));
        if(w.equals(context.getText(R.string.psy)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.esper));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.esper));
        if(w.equals(context.getText(R.string.bug)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.mushi));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.mushi));
        if(w.equals(context.getText(R.string.rock)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.iwa));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.iwa));
        if(w.equals(context.getText(R.string.ghost)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.gohst));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.gohst));
        if(w.equals(context.getText(R.string.dragon)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.dragon));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.dragon));
        if(w.equals(context.getText(R.string.dark)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.aku));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.aku));
        if(w.equals(context.getText(R.string.steel)))
            if(i == 1)
                img1.setImageDrawable(context.getResources().getDrawable(R.drawable.hagane));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.hagane));
        // Last of the 18 type names; a word that matches none leaves img1 untouched and img2 as
        // cleared at the top of the loop.
        if(w.equals(context.getText(R.string.fairy)))
            if(i == 1)
               img1.setImageDrawable(context.getResources().getDrawable(R.drawable.fairy));
            else img2.setImageDrawable(context.getResources().getDrawable(R.drawable.fairy));
        }
        // The returned view is either the freshly inflated row or the recycled convertView, now
        // filled for this position.
        return convertView;
    }

}
