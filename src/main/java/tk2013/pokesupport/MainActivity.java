/*
 * Shows a searchable list of records from the local SQLite table monster_data, and starts
 * ImageService as a floating display. onCreate opens the database, stores the display size in
 * shared preferences and wires the buttons, list, search field and checkbox. Each onResume stops
 * ImageService and runs a background task that refills monster_data, zoku_zoku and evolu2 from a
 * server when the stored fetch time is over a day old or the language has changed, then reloads
 * the list. MyAsyncTask does every database search off the main thread and swaps the list adapter
 * when it finishes. The folder picked for screenshot deletion is held by onActivityResult and
 * handled in onPostResume, which stores sd_path, SAF_FOLDER_URI and del_scrshot.
 */
package tk2013.pokesupport;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the camera intent started by openCamera and checked in onActivityResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code passed when opening the system screen that grants drawing over other apps.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Request code for the document-tree folder picker; its result is stored in onActivityResult
     * and processed in onPostResume.
     */
    public static final int REQUEST_CODE_SECONDARY_STORAGE_ACCESS_PERMISSION = 2;

    private Uri uriToLoad;
    /**
     * Folder URI returned by the picker, read in onPostResumeWithActivityResult.
     */
    private Uri treeUri;
    /**
     * Captured once in onCreate; it picks the guide page, is sent to the server and is compared
     * with the stored "locale" key to detect a language change.
     */
    private Locale locale;

    /**
     * One preferences file holds every key this class uses: dispWidth, dispHeight, intro,
     * del_scrshot, sd_path, SAF_FOLDER_URI, got_time and locale.
     */
    public static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    /**
     * Used from the main thread, the executor thread, the OkHttp callback thread and MyAsyncTask's
     * background thread.
     */
    public SQLiteDatabase mDb;
    private Button button01, button02, button03;
    private LinearLayout layout1;
    private ListView listView;
    private ViewPager2 viewPager;
    /**
     * Set to a new adapter each time a MyAsyncTask finishes.
     */
    private ImageListAdapter il_adapter;
    private CheckBox checkBox1;

    // ダイアログのページレイアウト
    private List<Integer> screenLayouts = new ArrayList<>();

    private ArrayList<Integer> imageArray = new ArrayList<>();
    private ArrayList<Integer> imageArray1 = new ArrayList<>();
    private ArrayList<Integer> imageArray2 = new ArrayList<>();
    private ArrayList<Integer> imageArray3 = new ArrayList<>();
    private ArrayList<Integer> imageArray4 = new ArrayList<>();
    private ArrayList<Integer> imageArray5 = new ArrayList<>();

    /**
     * Created anew for each list-item click.
     */
    private ViewPager2Adapter page_adapter;

    private TextView textView1;
    private int dispWidth;
    private int dispHeight;
    /**
     * Set at the start of each refresh run; the response callback stores this same value as
     * got_time.
     */
    public long time0;
    public SharedPreferences settings;
    /**
     * Created once in onCreate and shared by every write in this class; commit() writes
     * synchronously.
     */
    public SharedPreferences.Editor editor;
    /**
     * The search task started most recently.
     */
    private MyAsyncTask MyTask;
    /**
     * Holds the folder-picker result from onActivityResult until onPostResume; null when nothing
     * is pending.
     */
    private ActivityResult activityResult;
    /**
     * Blocks the main thread until a helper thread counts it down.
     */
    private CountDownLatch countDownLatch;


    // Permission OK?
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                // Only a refusal is handled: a toast is shown and nothing else changes.
                if (!isGranted) {
                    Toast.makeText(this, getText(R.string.anything_do), Toast.LENGTH_SHORT).show();
                }
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locale = Locale.getDefault();

        // Asks for storage permission only when it isn't already granted; the answer arrives in
        // requestPermissionLauncher.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // DB関連
        // MemoOpenHelperからインスタンス作成
        MemoOpenHelper dbHelper = new MemoOpenHelper(getApplicationContext());
        // If opening for writing throws SQLiteException, a read-only handle is used instead, so
        // the search can still read data.
        try {
            mDb = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            mDb = dbHelper.getReadableDatabase();
        }

        //共有設定の読み込み
        settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        editor = settings.edit();

        // ディスプレイ幅・高さ
        Display display = getWindowManager().getDefaultDisplay();
        dispWidth = display.getWidth();
        dispHeight = display.getHeight();
        // Stored under dispWidth and dispHeight; nothing in this class reads them back.
        editor.putInt("dispWidth", dispWidth);
        editor.putInt("dispHeight", dispHeight);
        editor.commit();

        setContentView(R.layout.activity_main);
        button01 = findViewById(R.id.button1);
        button02 = findViewById(R.id.button2);
        listView = findViewById(R.id.listView1);
        textView1 = findViewById(R.id.editText1);
        this.checkBox1 = findViewById(R.id.checkBox1);
        // The box starts from the saved del_scrshot value, false when the key is missing.
        checkBox1.setChecked(settings.getBoolean("del_scrshot", false));

        // A null keyword makes doInBackground list every row of monster_data. Here the activity
        // itself is the context that the task locks on.
        this.MyTask = (MyAsyncTask) new MyAsyncTask(MainActivity.this, null).execute("");

        // 撮影ボタンは非表示
        button02.setVisibility(Button.GONE);

        // フローティング表示を開始するボタン
        button01.setOnClickListener(v -> {
            // From API 23 on, overlay permission is a runtime setting, so it is checked before the
            // service is started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(MainActivity.this)) {
                    // 「他のアプリの上に重ねて表示する」が許可されていない場合
                    Display dMetrics = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    dMetrics.getSize(size);
                    // The dialog takes 99% of the screen width, for example 1080 px gives
                    // round(1069.2) = 1069 px.
                    int width = Math.round(size.x*0.99f);

                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.setContentView(R.layout.detail);

                    Button positive = dialog.findViewById(R.id.button21);
                    Button negative = dialog.findViewById(R.id.button22);
                    negative.setVisibility(Button.GONE);

                    WebView webview = dialog.findViewById(R.id.firstWeb);
                    WebSettings webSettings = webview.getSettings();
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setJavaScriptEnabled(true);
                    // Locale.JAPAN is language ja with country JP, so a ja locale with another or
                    // no country gets the second page.
                    if (locale.equals(Locale.JAPAN)) {
                        webview.loadUrl("https://app-guide.example/pokescouter/");
                    } else {
                        webview.loadUrl("https://app-guide.example/how-to-use-the-notification-ring-organizer/");
                    }
                    dialog.show(); // ダイアログ表示の為、画面サイズ取得前に行う。

                    // The width is applied to the window only after show(), so it replaces the
                    // size from the dialog layout.
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.width = width;
                    dialog.getWindow().setAttributes(layoutParams);

                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 他のアプリの上に重ねて表示する設定をさせる。
                            dialog.dismiss();
                            // Opens the overlay-permission settings for this package; no service
                            // is started in this branch.
                            Intent intent
                                    = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                    });
                }else if (!settings.getBoolean("intro",false)) {
                    // First start with permission granted: the intro dialog is shown and the
                    // service starts at once. Only OK saves intro = true and closes the activity,
                    // so later taps take the branch below.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setTitle(getText(R.string.in_floating))
                            .setMessage(getText(R.string.in_floating_howto))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    editor.putBoolean("intro", true);
                                    editor.commit();
                                    finish();
                                }
                            });
                    AlertDialog alert = dialog.create();
                    alert.show();
                    //他のアプリの上に重ねて表示する権限がある場合
                    startService(new Intent(MainActivity.this, ImageService.class));

                }else {
                    // Later starts: the service runs and the activity closes right away.
                    startService(new Intent(MainActivity.this, ImageService.class));
                    finish();
                }
            }else if (!settings.getBoolean("intro",false)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                dialog.setTitle(getText(R.string.in_floating))
                        .setMessage(getText(R.string.in_floating_howto))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editor.putBoolean("intro", true);
                                editor.commit();
                                finish();
                            }
                        });
                AlertDialog alert = dialog.create();
                alert.show();
                //他のアプリの上に重ねて表示する権限がある場合
                startService(new Intent(MainActivity.this, ImageService.class));

            }else {
                startService(new Intent(MainActivity.this, ImageService.class));
                finish();
            }

        });

        //撮影するボタン
        button02.setOnClickListener(v -> {
            // button02 is hidden above, so this handler runs only if it is made visible again.
            Intent intent = new Intent(MainActivity.this, CameraActivity.class);
            startActivity(intent);
            Toast.makeText(MainActivity.this, "現在、開発中", Toast.LENGTH_LONG).show();
        });

        // リスト項目の部分をクリック
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // クリックしたアイテムを取得します

                ListView listView = (ListView) parent;

                // Each row map comes from doInBackground and has the keys ID, name and type, all
                // stored as strings.
                Map<String, String> item = (Map<String, String>) listView.getItemAtPosition(pos);

                // ダイアログ用のビューを作成
                LayoutInflater inflater2 = LayoutInflater.from(MainActivity.this);
                final View customView2 = inflater2.inflate(R.layout.layout_window, null);

                // A new dialog view and page adapter are made on every click, so no state is
                // carried between items.
                layout1 = customView2.findViewById(R.id.layout1);
                viewPager = customView2.findViewById(R.id.viewPager);
                // Clearing first keeps the pager at exactly two pages across repeated clicks.
                screenLayouts.clear();
                screenLayouts.add(R.layout.floating_layout1);
                screenLayouts.add(R.layout.floating_layout2);
                layout1.getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
                page_adapter = new ViewPager2Adapter(MainActivity.this.getApplicationContext(), screenLayouts);
                viewPager.setAdapter(page_adapter);

                Survey s = new Survey();
                // Survey.input is called with the row's _id as a string.
                String result = s.input(item.get("ID").toString(), MainActivity.this.getApplicationContext(), true);
                // The text before "<-page->" fills page one and the text after it fills page two.
                // A result without "<-page->" has only one element, and reading resultText[1] then
                // throws ArrayIndexOutOfBoundsException.
                String[] resultText = result.split("<-page->");
                Log.d("resultText", result);
                if (!page_adapter.disp1) {
                    page_adapter.setData1(resultText[0]);
                } else {
                    page_adapter.setDataToScreen1(resultText[0]);
                }
                Log.d("resultText_for_layout2", resultText[1]);
                if (!page_adapter.disp2) {
                    page_adapter.setData2(resultText[1]);
                } else {
                    page_adapter.setDataToScreen2(resultText[1]);
                }

                // The title is the text before the first "<item>" in the whole result, for example
                // "Abc<item>x<-page->y" gives "Abc".
                result = result.split("<item>")[0];
                final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(result)
                        .setIcon(null)
                        .setView(customView2)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            // Both buttons only close the dialog, which AlertDialog does by
                            // default.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .create();

                ImageAdapter.OnItemClickListener listener = new ImageAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(int pos) {


                    }

                };

                // Centring is set on the window attributes before show().
                WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
                layoutParams.gravity = Gravity.CENTER;
                alertDialog.getWindow().setAttributes(layoutParams);
                alertDialog.show();

            }
        });

        // 入力テキストの部分
        textView1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search with the field's current text.
                Log.d("change", textView1.getText().toString());

                if (MyTask != null) {
                    // onCancel() here is the empty SearchManager.OnCancelListener method, not
                    // AsyncTask.cancel, so the earlier task keeps running and its onPostExecute
                    // still sets its own adapter.
                    MyTask.onCancel();
                }

                if (il_adapter != null) {
                    // Dropping the reference doesn't detach the adapter from listView; the list
                    // changes only when the new task's onPostExecute runs.
                    il_adapter = null;
                }

                // Passing the application context means this task locks on a different object than
                // the one started in onCreate.
                MyAsyncTask myAsyncTask = new MyAsyncTask(MainActivity.this.getApplicationContext(), textView1.getText().toString());
                MyTask = (MyAsyncTask) myAsyncTask.execute("");

            }

        });

        //スクリーンショット消去の設定
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box saves del_scrshot only if a folder was chosen before; otherwise
                // the folder picker is offered, and del_scrshot is saved once a folder comes back.
                if (((CheckBox) v).isChecked()) {
                    if (!settings.getString("sd_path", "").equals("")  || !settings.getString("SAF_FOLDER_URI", "").equals("")) {
                        editor.putBoolean("del_scrshot", true);
                        editor.commit();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                        dialog.setTitle(getText(R.string.sd_setting))
                                .setMessage(getText(R.string.sd_perm_setting))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // SDカードへのアクセス許可を取得する
                                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                        // The picked tree URI arrives in onActivityResult, which
                                        // defers it to onPostResume.
                                        startActivityForResult(intent, REQUEST_CODE_SECONDARY_STORAGE_ACCESS_PERMISSION);

                                        // ダイアログを閉じる
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = dialog.create();
                        alert.show();
                    }
                } else {
                    // Unchecking keeps sd_path and SAF_FOLDER_URI, so checking again doesn't ask
                    // for a folder.
                    editor.putBoolean("del_scrshot", false);
                    editor.commit();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to the foreground may refresh the data and reloads the list; stopping
        // ImageService ends the floating display while this screen is shown.
        downloadTaskByConcurrentExecutor();
        stopService(new Intent(MainActivity.this, ImageService.class));

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    // ------------------ Camera Function ------------------- //

    private void openCamera() {
        // Launch camera and take picture
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can take a picture, and then nothing starts.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
        }

        // The picker result is only stored here; onPostResume handles it after the activity has
        // resumed.
        if (requestCode == REQUEST_CODE_SECONDARY_STORAGE_ACCESS_PERMISSION) {
            activityResult = new ActivityResult(requestCode, resultCode, data);
        }

    }
    
    /**
     * Runs the refresh on a new single-thread executor. The server call itself is asynchronous, so
     * this thread goes straight on to start the list reload.
     */
    private void downloadTaskByConcurrentExecutor() {
        Handler handler = new Handler();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // doInBackground相当の処理
                time0 = System.currentTimeMillis();
                Log.d("time", String.valueOf(time0) + "-" + String.valueOf(settings.getLong("got_time", 0)));
                Log.d("locale", locale.getLanguage());
                // A missing "locale" key defaults to the current language, so a first run clears
                // nothing. On a change all three tables are emptied and got_time is reset to 0,
                // which forces the fetch below.
                if(!settings.getString("locale",locale.getLanguage()).equals(locale.getLanguage())){
                    mDb.delete("monster_data", null, null);
                    mDb.delete("zoku_zoku", null, null);
                    mDb.delete("evolu2", null, null);
                    editor.putLong("got_time", 0);
                    editor.putString("locale", locale.getLanguage());
                    editor.commit();
                }
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; with got_time at its default 0 the
                // first run always fetches.
                if (time0 - settings.getLong("got_time", 0) > 1000 * 60 * 60 * 24) {

                    Log.d("time", String.valueOf(time0 - settings.getLong("got_time", 0)));
                    OkHttpClient client = new OkHttpClient();
                    // The form body sends a key and the current language code; the URL comes from
                    // the get_twt_url string resource.
                    FormBody req_body = new FormBody
                            .Builder()
                            .add("key", "YOUR_API_KEY")
                            .add("locale",locale.getLanguage())
                            .build();
                    Request request = new Request.Builder()
                            .url(getString(R.string.get_twt_url))
                            .post(req_body)
                            .build();

                    // enqueue returns at once and the callbacks run on an OkHttp thread, so the
                    // list task started below doesn't wait for this response.
                    client.newCall(request)
                            .enqueue(new Callback() {
                                final Handler mainHandler = new Handler(Looper.getMainLooper());

                                @Override
                                public void onFailure(Call call, IOException e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body has sections split by "<-param->": [0] record rows,
                                    // [1] type-table rows, [2] evolution entries. Entries are
                                    // split by "<-item->" and fields by "<,>". A body with fewer
                                    // than three sections throws on r_s[1] or r_s[2] before
                                    // got_time is saved.
                                    String result = response.body().string();
                                    Log.d("result", result);
                                    String[] r_s = result.split("<-param->");
                                    // Each record row is pokeid, name and type; a name may carry a
                                    // sub-name in parentheses. For example "12<,>Abc(Def)<,>Ghi"
                                    // stores pokeid 12, name Abc, sub_name Def and zoku Ghi.
                                    for (String e : r_s[0].split("<-item->")) {
                                        if (!e.equals("")) {
                                            String[] item = e.split("<,>");
                                            String sub0 = "";
                                            // A name without "(" keeps sub0 as "", so the row is
                                            // stored with an empty sub_name.
                                            if (item[1].split("\\(").length > 1) {
                                                sub0 = item[1].split("\\(")[1].replace(")", "");
                                                Log.d("sub0", sub0);
                                            }
                                            String[] column = {"_id"};
                                            // LIKE without wildcards is an exact match apart from
                                            // ASCII case. A name and sub_name already present are
                                            // skipped, so existing rows are never updated.
                                            Cursor c_ms = mDb.query(true, "monster_data", column, "name like ? and sub_name like ?", new String[]{item[1].split("\\(")[0], sub0}, null, null, "_id desc", null);
                                            if (c_ms.getCount() == 0) {
                                                ContentValues m_data = new ContentValues();
                                                m_data.put("pokeid", item[0]);
                                                m_data.put("name", item[1].split("\\(")[0]);
                                                m_data.put("sub_name", sub0);
                                                m_data.put("zoku", item[2]);
                                                mDb.insert("monster_data", null, m_data);
                                            }
                                            c_ms.close();
                                        }
                                    }
                                    Log.d("zoku_items", r_s[1]);
                                    // Each type row is a type name followed by 18 values stored in
                                    // the column order below, so it needs at least 19 fields;
                                    // item.length > 0 guards only item[0].
                                    for (String e : r_s[1].split("<-item->")) {
                                        if (!e.equals("")) {
                                            Log.d("zoku_item", e);
                                            String[] item = e.split("<,>");
                                            if (item.length > 0) {
                                                Log.d("parts", item[0]);
                                                String[] column = {"_id"};
                                                // A type name that already exists is skipped and
                                                // only logged.
                                                Cursor c_ms = mDb.query(true, "zoku_zoku", column, "zoku like ?", new String[]{item[0]}, null, null, "_id desc", null);
                                                if (c_ms.getCount() == 0) {
                                                    ContentValues z_data = new ContentValues();
                                                    z_data.put("zoku", item[0]);
                                                    z_data.put("normal", item[1]);
                                                    z_data.put("honoo", item[2]);
                                                    z_data.put("mizu", item[3]);
                                                    z_data.put("denki", item[4]);
                                                    z_data.put("kusa", item[5]);
                                                    z_data.put("koori", item[6]);
                                                    z_data.put("kakutou", item[7]);
                                                    z_data.put("doku", item[8]);
                                                    z_data.put("jimen", item[9]);
                                                    z_data.put("hikou", item[10]);
                                                    z_data.put("esper", item[11]);
                                                    z_data.put("mushi", item[12]);
                                                    z_data.put("iwa", item[13]);
                                                    z_data.put("gohst", item[14]);
                                                    z_data.put("dragon", item[15]);
                                                    z_data.put("aku", item[16]);
                                                    z_data.put("hagane", item[17]);
                                                    z_data.put("fairy", item[18]);
                                                    mDb.insert("zoku_zoku", null, z_data);
                                                } else {
                                                    Log.d("hagane", "none");
                                                }
                                                c_ms.close();
                                            }
                                        }
                                    }
                                    // Each evolution entry is stored whole as one evolu value, and
                                    // entries already present are skipped.
                                    for (String e : r_s[2].split("<-item->")) {
                                        if (e != "") {
                                            Log.d("evolu", e);
                                            // This equals test skips empty pieces, such as the one
                                            // before a leading "<-item->".
                                            if (!e.equals("")) {
                                                String[] column = {"_id"};
                                                Cursor c_ms = mDb.query(true, "evolu2", column, "evolu like ?", new String[]{e}, null, null, "_id desc", null);
                                                if (c_ms.getCount() == 0) {
                                                    ContentValues e_data = new ContentValues();
                                                    e_data.put("evolu", e);
                                                    mDb.insert("evolu2", null, e_data);
                                                } else {
                                                    Log.d("hagane", "none");
                                                }
                                                c_ms.close();

                                            }
                                        }
                                    }
                                    // The timestamp is committed only once the whole response was
                                    // stored. A failed or unparsable response is fetched again at
                                    // the next resume.
                                    editor.putLong("got_time", time0);
                                    // Saving the language with the time keeps the language check
                                    // at the start of the next run from clearing the tables again.
                                    editor.putString("locale", locale.getLanguage());
                                    editor.commit();
                                }
                            });
                }
                // A null keyword reloads the whole list.
                MyAsyncTask myAsyncTask = new MyAsyncTask(MainActivity.this.getApplicationContext(), null);
                MyTask = (MyAsyncTask) myAsyncTask.execute("");

            }
        });
        // shutdown() lets the submitted task finish and then ends the thread; each resume makes a
        // new executor.
        executor.shutdown();

    }


    // onPostResumeをオーバーライドする
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A stored picker result is handled once and then cleared, so later resumes don't repeat
        // it.
        if (activityResult != null) {
            onPostResumeWithActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.data);
            activityResult = null;
        }
    }

    //onPostResumeWithActivityResult
    protected void onPostResumeWithActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives a result other than RESULT_OK, and then no preference changes.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SECONDARY_STORAGE_ACCESS_PERMISSION) {
            // giving persistable permission
            getContentResolver().takePersistableUriPermission(
                    data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );
            // The read and write grant is made persistable above, so the URI stays usable after a
            // restart.
            Log.d("data", String.valueOf(data));
            try {
                // The main thread waits here until the helper thread has slept about 300 ms and
                // counted down.
                countDownLatch = new CountDownLatch(1);


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        countDownLatch.countDown();
                    }
                }).start();
                countDownLatch.await();

            }catch (InterruptedException e){
                e.printStackTrace();
            }

            // The same tree URI is used for both the path built below and the stored
            // SAF_FOLDER_URI.
            treeUri = data.getData();
            Log.d("treeUri", treeUri.getPath());
            Log.d("treeUri2", treeUri.toString());
            // Builds a file-system path from the volume before the first ':' and the folder after
            // it. For example, a tree path "/tree/primary:Pictures/Screenshots" gives
            // "/storage/emulated/0/Pictures/Screenshots/", "/tree/1234-5678:DCIM" gives
            // "/storage/1234-5678/DCIM/" and "/tree/primary:" gives "/storage/emulated/0/". A tree
            // path with no ':' throws ArrayIndexOutOfBoundsException here.
            String[] tree = treeUri.getPath().split(":", 2);
            String volume = tree[0].substring(tree[0].lastIndexOf("/") + 1);
            String sd_path = (volume.equals("primary") ? "/storage/emulated/0/" : "/storage/" + volume + "/") + (tree[1].equals("") ? "" : tree[1] + "/");
            // Either stored value is enough for the checkbox to enable deletion later without
            // asking for a folder again.
            editor.putString("sd_path", sd_path);
            editor.putString("SAF_FOLDER_URI", treeUri.toString());
            // Turning deletion on here completes the checkbox tap that opened the picker.
            editor.putBoolean("del_scrshot", true);
            editor.commit();
        }
    }

    /**
     * Holds one activity result unchanged between onActivityResult and onPostResume.
     */
    private class ActivityResult {
        private final int requestCode;
        private final int resultCode;
        private final Intent data;

        private ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * Searches monster_data on a background thread and puts the matches into a new list adapter on
     * the main thread. The keyword is null for the full list.
     */
    class MyAsyncTask extends AsyncTask<String, Integer, Long> implements SearchManager.OnCancelListener {
        final String TAG = "MyAsyncTask";
        Context context;
        String keyword;

        /**
         * Filled in doInBackground and read in onPostExecute; each task has its own list.
         */
        ArrayList<Map<String, Object>> list_data = new ArrayList<Map<String, Object>>();

        public MyAsyncTask(Context context, String keyword) {
            this.context = context;
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
        }

        @Override
        protected Long doInBackground(String... params) {
            // Tasks that share the same context object run this block one at a time. The onCreate
            // task uses the activity, the others use the application context, so these two kinds
            // don't wait for each other.
            synchronized (context) {
                String output = this.keyword;
                //データベース(読み込み用)
                Cursor cursor;

                if (this.keyword == null) {
                    // The four column names are passed as one string, which goes into the SELECT
                    // as written, so the cursor has _id, name, sub_name and zoku at indexes 0 to
                    // 3.
                    cursor = mDb.query(true, "monster_data", new String[]{"_id,name,sub_name,zoku"}, null, null, null, null, "_id asc", null);

                } else {
                    // NFKC folds width variants, for example full-width "ＡＢ" becomes "AB". All
                    // hiragana characters are then removed. A name matches if it starts with
                    // either the raw keyword or this folded form. A keyword made only of hiragana
                    // folds to "", and then only the raw keyword is matched.
                    output = Normalizer.normalize(this.keyword, Normalizer.Form.NFKC).replaceAll("[\\p{InHiragana}]", new String());
                    if (output.equals("")) {
                        output = this.keyword;
                    }
                    // Matching is by prefix, so "ab" finds "Abc"; SQLite's LIKE ignores ASCII
                    // case, and a % or _ typed in the keyword works as a wildcard.
                    cursor = mDb.query(true, "monster_data", new String[]{"_id,name,sub_name,zoku"}, "name LIKE ? or name LIKE ? ", new String[]{this.keyword + "%", output + "%"}, null, null, "_id asc", null);
                }

                // On an empty result moveToFirst() returns false and the getCount() check skips
                // the loop.
                cursor.moveToFirst();
                Map<String, String> item = new HashMap<String, String>();
                if (cursor.getCount() > 0) {
                    do {
                        HashMap<String, Object> item2 = new HashMap<>();
                        item2.put("ID", cursor.getString(0));
                        // A non-empty sub_name is shown in parentheses, for example name Abc with
                        // sub_name Def gives "Abc(Def)".
                        if (cursor.getString(2).equals("")) {
                            item2.put("name", cursor.getString(1));
                        } else {
                            item2.put("name", cursor.getString(1) + "(" + cursor.getString(2) + ")");
                        }
                        item2.put("type", cursor.getString(3));
                        list_data.add(item2);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
            // onPostExecute ignores this value.
            return new Long(123);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.d(TAG, "onProgressUpdate - " + progress[0]);
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled");
        }

        @Override
        protected void onPostExecute(Long result) {
            // Empty from/to arrays pass no column-to-view mapping; the adapter gets list_data and
            // the list_row layout.
            String[] from = new String[0];
            int[] to = new int[0];
            il_adapter = new ImageListAdapter(MainActivity.this.getApplicationContext(), list_data, R.layout.list_row, from, to);
            // Runs on the main thread and replaces whatever the list showed before.
            listView.setAdapter(il_adapter);

        }

        @Override
        public void onCancel() {
        }
    }

    // ------------------ Image Function ------------------- //

    private ArrayList<Integer> setimages(String types) {
        // Turns a "/"-separated list of type names into drawable ids in the same order, comparing
        // each name with the localized type strings. Names that match nothing are dropped, and a
        // repeated name adds its image again. For example, if the first of two names equals the
        // R.string.fire text and the second matches nothing, the result is [R.drawable.honoo].
        ArrayList<Integer> image_types = new ArrayList<Integer>();
        // Each piece is tested against all 18 names with separate ifs; "" gives an empty piece
        // that matches nothing unless one of those strings is empty.
        for (String t : types.split("/")) {
            if (t.equals(getText(R.string.normal))) {
                image_types.add(R.drawable.normal);
            }
            if (t.equals(getText(R.string.fire))) {
                image_types.add(R.drawable.honoo);
            }
            if (t.equals(getText(R.string.water))) {
                image_types.add(R.drawable.mizu);
            }
            if (t.equals(getText(R.string.elect))) {
                image_types.add(R.drawable.denki);
            }
            if (t.equals(getText(R.string.grass))) {
                image_types.add(R.drawable.kusa);
            }
            if (t.equals(getText(R.string.ice))) {
                image_types.add(R.drawable.koori);
            }
            if (t.equals(getText(R.string.fight))) {
                image_types.add(R.drawable.kakutou);
            }
            if (t.equals(getText(R.string.poison))) {
                image_types.add(R.drawable.doku);
            }
            if (t.equals(getText(R.string.ground))) {
                image_types.add(R.drawable.jimen);
            }
            if (t.equals(getText(R.string.fly))) {
                image_types.add(R.drawable.hikou);
            }
            if (t.equals(getText(R.string.psy))) {
                image_types.add(R.drawable.esper);
            }
            if (t.equals(getText(R.string.bug))) {
                image_types.add(R.drawable.mushi);
            }
            if (t.equals(getText(R.string.rock))) {
                image_types.add(R.drawable.iwa);
            }
            if (t.equals(getText(R.string.ghost))) {
                image_types.add(R.drawable.gohst);
            }
            if (t.equals(getText(R.string.dragon))) {
                image_types.add(R.drawable.dragon);
            }
            if (t.equals(getText(R.string.dark))) {
                image_types.add(R.drawable.aku);
            }
            if (t.equals(getText(R.string.steel))) {
                image_types.add(R.drawable.hagane);
            }
            if (t.equals(getText(R.string.fairy))) {
                image_types.add(R.drawable.fairy);
            }
        }
        return image_types;
    }

}
