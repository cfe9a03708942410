package tk2013.pokesupport;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Looks monsters up in monster_data and builds the text of their two result pages. Candidates are
 * joined by "<--xxx-->", and each is page 1 + "<-page->" + page 2. Page 1 is the label, the own
 * types and the types that hit ×2.56, ×1.6, ×0.625, ×0.39 and ×0.244, joined by "<item>"; page 2
 * is the label, "<item>" and the evolution lines that name the monster.
 */
public class Survey {
    // The attacking types: zoku_zoku's columns and, in the same order, their localized names.
    static final String[] COLUMNS = {"normal", "honoo", "mizu", "denki", "kusa", "koori", "kakutou", "doku", "jimen",
            "hikou", "esper", "mushi", "iwa", "gohst", "dragon", "aku", "hagane", "fairy"};
    static final int[] NAMES = {R.string.normal, R.string.fire, R.string.water, R.string.elect, R.string.grass,
            R.string.ice, R.string.fight, R.string.poison, R.string.ground, R.string.fly, R.string.psy, R.string.bug,
            R.string.rock, R.string.ghost, R.string.dragon, R.string.dark, R.string.steel, R.string.fairy};

    /**
     * With edit, text is a monster_data _id and the result holds that monster. Otherwise it holds
     * every monster whose name occurs in text, white space ignored, in _id order. Returns the
     * literal "" when nothing is found.
     */
    public String input(String text, Context context, boolean edit) {
        SQLiteDatabase db = new MemoOpenHelper(context).getReadableDatabase();
        String[] column = {"name", "sub_name", "zoku"};
        Cursor cursor = edit ? db.query("monster_data", column, "_id = ?", new String[]{text}, null, null, null)
                : db.query("monster_data", column, null, null, null, null, "_id asc");
        String target = text.replaceAll("\\s", "");
        List<String> candidates = new ArrayList<>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            if (edit || target.contains(name.replaceAll("\\s", ""))) {
                candidates.add(candidate(db, context, name, cursor.getString(1), cursor.getString(2)));
            }
        }
        cursor.close();
        db.close();
        if (candidates.isEmpty()) {
            return "";
        }
        return TextUtils.join("<--xxx-->", candidates);
    }

    private String candidate(SQLiteDatabase db, Context context, String name, String sub_name, String zoku) {
        String label = sub_name.equals("") ? name : name + "(" + sub_name + ")";
        // Against two types, an attacking type's multiplier is the product of both rows' values.
        double[] rate = new double[COLUMNS.length];
        Arrays.fill(rate, 1);
        for (String type : zoku.split("/")) {
            Cursor c = db.query("zoku_zoku", COLUMNS, "zoku = ?", new String[]{type}, null, null, null);
            if (c.moveToFirst()) {
                for (int i = 0; i < COLUMNS.length; i++) {
                    rate[i] *= c.getDouble(i);
                }
            }
            c.close();
        }
        // Lists for 2.56, 1.6, 0.625, 0.39 and 0.244 or less; about 1 goes to none.
        String[] lists = {"", "", "", "", ""};
        for (int i = 0; i < COLUMNS.length; i++) {
            int k = rate[i] > 2 ? 0 : rate[i] > 1.2 ? 1 : rate[i] > 0.9 ? -1 : rate[i] > 0.5 ? 2 : rate[i] > 0.3 ? 3 : 4;
            if (k >= 0) {
                lists[k] += "/" + context.getString(NAMES[i]);
            }
        }
        String page1 = label + "<item>/" + zoku;
        for (String list : lists) {
            page1 += "<item>" + (list.equals("") ? "/" : list);
        }

        List<String> lines = new ArrayList<>();
        Cursor e = db.query("evolu2", new String[]{"evolu"}, "evolu like ?", new String[]{"%" + name + "%"}, null, null, "_id asc");
        while (e.moveToNext()) {
            lines.add(e.getString(0));
        }
        e.close();
        return page1 + "<-page->" + label + "<item>" + TextUtils.join("\n", lines);
    }
}
