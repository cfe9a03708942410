package tk2013.pokesupport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database, filled by MainActivity's download: monster_data holds each monster's name,
 * form (sub_name) and types (zoku), zoku_zoku one row per defending type with its multiplier
 * against each attacking type, and evolu2 the evolution lines.
 */
public class MemoOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "pokesupport.db";
    private static final int DB_VERSION = 1;

    public MemoOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table monster_data (_id integer primary key autoincrement, pokeid text, name text, sub_name text, zoku text)");
        db.execSQL("create table zoku_zoku (_id integer primary key autoincrement, zoku text, normal real, honoo real, mizu real, denki real, kusa real, koori real, kakutou real, doku real, jimen real, hikou real, esper real, mushi real, iwa real, gohst real, dragon real, aku real, hagane real, fairy real)");
        db.execSQL("create table evolu2 (_id integer primary key autoincrement, evolu text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
