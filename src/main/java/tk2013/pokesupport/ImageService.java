/*
 * Runs as a service that shows a draggable overlay window, watches the device's image media store,
 * and runs Japanese text recognition on a picture added in the last few seconds. The recognized
 * text, a name picked from the autocomplete list, or a name typed and confirmed with Enter goes to
 * Survey. A non-empty answer is split into result sets, and the two pages of the first set fill
 * the ViewPager2, while a spinner switches between sets. When the switch is on, the typed name is
 * instead searched in the embedded WebView, whose bookmark menu keeps its entries in shared
 * preferences. All callbacks share the single params object, whose flags decide whether the
 * overlay can take keyboard focus, plus the window_open, get_text, data and uri0 fields. onCreate
 * builds every view before adding the overlay and registering the media observer, so the
 * observer's delayed work can rely on them.
 */
package tk2013.pokesupport;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Every view, listener and shared field is set up in onCreate and torn down in onDestroy; the
 * Handler fields are created while the service is constructed, so posted work and observer
 * callbacks run on that same thread along with the view listeners.
 */
public class ImageService extends Service {
    private static final String CHANNEL_ID = "media_change_channel";
    /**
     * Passed to startForeground, which requires a non-zero id; the same number identifies the
     * notification while the service stays in the foreground.
     */
    private static final int NOTIFICATION_ID = 1;
    private WindowManager windowManager;
    private View floatingView;
    private ImageView floatingImage1;
    private ImageView floatingImage2;
    private ImageView floatingImage3;
    private AutoCompleteTextView edittext1;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout_all;
    private FrameLayout flayout1;
    private Switch switch1;
    private Spinner spinner1;
    /**
     * One LayoutParams instance is reused by every updateViewLayout call, so position and flags
     * persist between calls. Setting flags to FLAG_NOT_FOCUSABLE lets keys go to the app
     * underneath; setting them to FLAG_IGNORE_CHEEK_PRESSES replaces the whole value, which drops
     * NOT_FOCUSABLE and lets the text field take keyboard input.
     */
    private WindowManager.LayoutParams params;
    private ContentObserver contentObserver;
    /**
     * Window position and raw touch position captured on ACTION_DOWN; every ACTION_MOVE is
     * measured against these, not against the previous move event.
     */
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    /**
     * File path of the newest picture found by delayRunnable; the screenshot removal in
     * disp_result reads it from a background thread.
     */
    private String imagePath;
    public SQLiteDatabase mDb;
    private ArrayAdapter<String> adapter;
    private Button Imgbutton1;
    private Button Imgbutton2;
    /**
     * Result sets from the last non-empty Survey answer, split on "<--xxx-->"; spinner position n
     * indexes data[n] because disp_result_pre adds exactly one spinner item per set, in the same
     * order.
     */
    private String[] data;
    private WebView webview1;
    /**
     * Cleared before each recognition run and set by disp_result_pre once Survey returns a result;
     * the first pass's completion listener reads it to decide on a second pass.
     */
    private boolean get_text;
    /**
     * True while a result page or the web panel is open; the floatingImage3 handler reads it to
     * choose between opening and closing.
     */
    private boolean window_open;
    public Handler handler = new Handler();
    /**
     * Number of failed freshness checks for the current change; reset to 0 on every change
     * notification and capped at 10 by delayRunnable.
     */
    private Integer s_count;
    private TextView loadingTextView;
    private static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    public ClipboardManager cb;
    public ClipData cd;
    /**
     * Last URI reported by the media observer; delayRunnable compares it with the stored
     * "deal_uri" so the same change is processed once.
     */
    private Uri uri0;
    private LinearLayout root_layout;
    private ArrayAdapter<String> adapter_websize;
    /**
     * Becomes true once a touch has lasted 300 ms; on ACTION_UP a true value suppresses the tap
     * action, so holding or slow dragging does not toggle the input row.
     */
    private boolean long_click;
    private ViewPager2 viewPager;
    /**
     * Layout ids handed to the page adapter; index 0 is floating_layout1, the page every lookup
     * jumps back to with setCurrentItem(0).
     */
    private List<Integer> screenLayouts = new ArrayList<>();
    private ViewPager2Adapter page_adapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // setupAutoCompleteTextViewAdapter queries mDb later in onCreate, so the database must be
        // opened first.
        MemoOpenHelper mHelper = new MemoOpenHelper(getApplicationContext());
        try {
            mDb = mHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            // If the writable open throws, a readable handle is used instead; only queries are run
            // on mDb in the shown code, so reads keep working.
            mDb = mHelper.getReadableDatabase();
        }
        // These preferences hold the bookmark and title strings, the last processed media URI
        // ("deal_uri"), the screenshot-removal switch and its storage paths; the editor is shared
        // by every write below and each write ends with commit.
        settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        // 取得したインスタンスからエディタを取得
        editor = settings.edit();

        // On Android O and later the channel must exist before the notification is built and
        // posted, and a started service showing an overlay is promoted to the foreground with it;
        // on older versions the service keeps running as a plain started service without a
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_id";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel", NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("Floating Service")
                    .setContentText("Foreground Service is running")
                    .setSmallIcon(R.drawable.icon_noti)
                    .build();

            startForeground(NOTIFICATION_ID, notification);
        }
        // Timer used only to mark a touch as long; its pending callback is cleared on ACTION_UP.
        final Handler longPressHandler = new Handler();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflating with a null parent drops the root's layout_ attributes, so the overlay's size
        // comes from the WRAP_CONTENT values in params.
        floatingView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_floating_window, null);
        // TYPE_APPLICATION_OVERLAY is the window type for drawing over other apps from Android O
        // on and needs the overlay permission; older versions fall back to TYPE_TOAST. The window
        // starts non-focusable so it never steals keys until the text field is opened.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With TOP|START gravity, x and y are pixel offsets from the top-left corner, so drag
        // deltas can be added straight to them; the window starts 100 px below the top edge.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 100;
        layout_all = floatingView.findViewById(R.id.layout_all);
        flayout1 = floatingView.findViewById(R.id.flayout1);
        layout1 = floatingView.findViewById(R.id.layout1);
        layout2 = floatingView.findViewById(R.id.layout2);
        root_layout = floatingView.findViewById(R.id.root);
        floatingImage1 = floatingView.findViewById(R.id.imageView);
        floatingImage2 = floatingView.findViewById(R.id.imageView2);
        floatingImage3 = floatingView.findViewById(R.id.imageView3);
        loadingTextView = floatingView.findViewById(R.id.loadingTextView);
        viewPager = floatingView.findViewById(R.id.viewPager);
        // Page order matters: setData1/setDataToScreen1 feed the first page and
        // setData2/setDataToScreen2 the second, and lookups always return to page 0.
        screenLayouts.add(R.layout.floating_layout1);
        screenLayouts.add(R.layout.floating_layout2);
        page_adapter = new ViewPager2Adapter(this, screenLayouts);
        viewPager.setAdapter(page_adapter);

        edittext1 = floatingView.findViewById(R.id.editText1);
        spinner1 = floatingView.findViewById(R.id.spinner);
        switch1 = floatingView.findViewById(R.id.switch1);
        webview1 = floatingView.findViewById(R.id.webview1);
        Imgbutton2 = floatingView.findViewById(R.id.button2);
        Imgbutton2.setBackgroundResource(R.drawable.bookmark0);
        switch1.setChecked(false);
        switch1.setText(getText(R.string.web_off));
        // JavaScript, DOM storage and the database flag are enabled so search result pages run
        // their scripts; pinch zoom is allowed without the on-screen zoom buttons.
        webview1.getSettings().setJavaScriptEnabled(true);
        webview1.getSettings().setDomStorageEnabled(true);
        webview1.getSettings().setDatabaseEnabled(true);
        webview1.getSettings().setSupportZoom(true);
        webview1.getSettings().setBuiltInZoomControls(true);
        webview1.getSettings().setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists from Lollipop on; allowing it lets HTTPS pages load HTTP
            // sub-resources instead of blocking them.
            webview1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Setting any WebViewClient makes link clicks load inside webview1 rather than being
        // handed to an outside browser.
        webview1.setWebViewClient(new WebViewClient());

        // Must run after mDb is opened and after edittext1 is looked up, since it reads the table
        // and sets the adapter on that field.
        setupAutoCompleteTextViewAdapter();
        // One listener handles drag, tap and long press for the whole overlay; it returns true for
        // down, up and move so the view keeps receiving the rest of the gesture.
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new touch resets the long-press mark and records both origins
                        // before any move arrives.
                        long_click = false;
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // After 300 ms the touch counts as long, whether or not the finger moved;
                        // ACTION_MOVE does not cancel this timer.
                        longPressHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                long_click = true;
                            }
                        }, 300);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Releasing before 300 ms removes the pending timer so long_click stays
                        // false. Example: down at 0 ms and up at 200 ms is a tap; up at 400 ms
                        // finds long_click already true and the tap branch is skipped.
                        longPressHandler.removeCallbacksAndMessages(null);
                        // A short tap toggles the search row: if it is showing, it is hidden and
                        // the window becomes non-focusable again; if neither panel is open, it is
                        // shown, cleared and focused with the keyboard raised. While a panel is
                        // open a tap changes nothing.
                        if(!long_click && floatingImage1.getVisibility() == View.VISIBLE) {
                            if (edittext1.getVisibility() == View.VISIBLE) {
                                edittext1.setVisibility(View.GONE);
                                switch1.setVisibility(View.GONE);
                                Imgbutton2.setVisibility(View.GONE);
                                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                                windowManager.updateViewLayout(floatingView, params);
                            } else if(layout1.getVisibility() == View.GONE && layout2.getVisibility() == View.GONE) {
                                edittext1.setVisibility(View.VISIBLE);
                                switch1.setVisibility(View.VISIBLE);
                                Imgbutton2.setVisibility(View.VISIBLE);
                                // Replacing the flags clears FLAG_NOT_FOCUSABLE; without this the
                                // text field could not receive keystrokes from the soft keyboard.
                                params.flags = WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
                                windowManager.updateViewLayout(floatingView, params);
                                edittext1.setText("");
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Forces the soft keyboard up, since an overlay field gaining
                                // focus does not reliably show it on its own.
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                edittext1.requestFocus();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // New position equals the start position plus the finger's raw
                        // displacement. Example: window x 0, touch down at raw x 50, finger now at
                        // 130, so params.x becomes 80.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                return false;
            }
        });
        // Starting state: both panels, the loading label, the panel toggle icon, the search row,
        // spinner and bookmark button are hidden until a lookup or tap reveals them.
        window_open = false;
        loadingTextView.setVisibility(View.GONE);
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        floatingImage3.setVisibility(View.GONE);
        edittext1.setVisibility(View.GONE);
        switch1.setVisibility(View.GONE);
        spinner1.setVisibility(View.GONE);
        Imgbutton2.setVisibility(View.GONE);
        // Spinner adapter stays empty until disp_result_pre fills it with one label per result
        // set.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.clear();
        spinner1.setAdapter(adapter);

        // Confirms before closing; stopSelf leads to onDestroy, which removes the overlay and
        // unregisters the media observer.
        floatingImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageService.this);
                builder.setMessage(getText(R.string.close_floating))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopSelf();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog  dialog = builder.create();
                // A dialog built from a service has no activity window to attach to, so its window
                // type is set to the overlay type before show; every dialog below follows the same
                // pattern.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                dialog.show();
            }
        });
        // Toggles the open panel. Opening shows layout1 (result pages) when the switch is off, or
        // layout2 (web view) with the bookmark button when it is on; closing brings back flayout1,
        // hides both panels and makes the window non-focusable.
        floatingImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!window_open) {
                    Log.d("complete3", "true");
                    floatingImage3.setImageResource(R.drawable.close);
                    edittext1.setVisibility(View.GONE);
                    switch1.setVisibility(View.GONE);
                    flayout1.setVisibility(View.GONE);
                    if(!switch1.isChecked()) {
                        layout1.setVisibility(View.VISIBLE);
                    } else {
                        layout2.setVisibility(View.VISIBLE);
                        Imgbutton2.setVisibility(View.VISIBLE);
                    }
                    window_open = true;
                } else {
                    Log.d("viewPager_width", String.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,viewPager.getWidth(),getResources().getDisplayMetrics())));
                    Log.d("layout1_width", String.valueOf(layout1.getWidth()));
                    Log.d("layout_all_width", String.valueOf(layout_all.getWidth()));
                    floatingImage3.setImageResource(R.drawable.open);
                    flayout1.setVisibility(View.VISIBLE);
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    // Closing the panel hands keyboard focus back to the app beneath, matching the
                    // state the search row expects when it is next opened.
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowManager.updateViewLayout(floatingView, params);
                    Imgbutton2.setVisibility(View.GONE);
                    window_open = false;
                }
            }
        });

        // Bookmark menu with three entries whose positions select the action: 0 opens, 1 adds, 2
        // deletes. Both stored strings use a leading separator, e.g. "---bm---a---bm---b", so
        // split gives ["", "a", "b"] and entry k sits at index k+1.
        Imgbutton2.setOnClickListener(view -> {
            cb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            cd = cb.getPrimaryClip();
            if (cd != null && cd.getItemCount() > 0) {
                // Clipデータから最初のアイテムを取得
                ClipData.Item item = cd.getItemAt(0);

                // テキストが含まれている場合は取得する
                String text = (item.getText() != null && !TextUtils.isEmpty(item.getText().toString())) ? item.getText().toString() : null;
                Log.d("item_text", String.valueOf(text));
            }
            Log.d("urls", settings.getString("bookmarks", ""));
            Log.d("urls", settings.getString("titles", ""));
            String[] items = {getText(R.string.reff).toString(), getText(R.string.add).toString(), getText(R.string.del).toString()};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getText(R.string.bookmark_title))
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which==0) {
                                String s;
                                String[] items;
                                // Dropping the first separator before splitting makes list
                                // position pos match stored index pos+1. Example:
                                // "---bm---A---bm---B" becomes "A---bm---B", listed as ["A", "B"].
                                // With nothing stored a single placeholder item is listed instead.
                                if(!settings.getString("titles", "").equals("")) {
                                    s = settings.getString("titles", "");
                                    s = s.replaceFirst("---bm---", "");
                                    items = s.split("---bm---");
                                } else {
                                    items = new String[]{getText(R.string.not_reg).toString()};
                                }
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(ImageService.this);
                                builder1.setTitle("リスト選択ダイアログ")
                                        .setItems(items, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int pos) {
                                                String[] urls = settings.getString("bookmarks", "").split("---bm---");
                                                // More than one element means at least one bookmark
                                                // exists; picking the placeholder when nothing is
                                                // stored splits "" into [""], so nothing loads.
                                                if(urls.length > 1) {
                                                    Log.d("complete4", "true");
                                                    layout2.setVisibility(View.VISIBLE);
                                                    Imgbutton2.setVisibility(View.VISIBLE);
                                                    // Turning the switch on also fires its listener,
                                                    // which updates the label, and makes later panel
                                                    // toggles reopen the web view rather than the result
                                                    // pages.
                                                    switch1.setChecked(true);
                                                    flayout1.setVisibility(View.GONE);
                                                    floatingImage3.setImageResource(R.drawable.close);
                                                    floatingImage3.setVisibility(View.VISIBLE);
                                                    edittext1.setVisibility(View.GONE);
                                                    switch1.setVisibility(View.GONE);
                                                    // pos + 1 skips the empty element produced by the
                                                    // leading separator.
                                                    webview1.loadUrl(urls[pos + 1]);
                                                }
                                            }
                                        })
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                AlertDialog dialog1 = builder1.create();
                                dialog1.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                dialog1.show();
                            }
                            // Confirming appends the page currently shown in webview1; cancelling
                            // leaves both stored strings unchanged.
                            if(which==1) {
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(ImageService.this);
                                builder2.setMessage(getText(R.string.added))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Appends a new entry in the "---bm---value" form to
                                                // both strings. The URL and the title stay at the
                                                // same index in "bookmarks" and "titles", and delete
                                                // and open rely on that pairing.
                                                // With no page loaded there is nothing to add, and
                                                // a page without a title yet is listed by its URL.
                                                if (webview1.getUrl() != null) {
                                                    String bookmarks = settings.getString("bookmarks", "");
                                                    bookmarks = bookmarks + "---bm---" + webview1.getUrl();
                                                    String titles = settings.getString("titles", "");
                                                    String title = webview1.getTitle() != null ? webview1.getTitle() : webview1.getUrl();
                                                    titles = titles + "---bm---" + title;
                                                    Log.d("titles", title);
                                                    editor.putString("bookmarks", bookmarks);
                                                    editor.putString("titles", titles);
                                                    editor.commit();
                                                }
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog  dialog1 = builder2.create();
                                dialog1.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                dialog1.show();
                            }
                            // Same list as the open action; choosing an entry asks for
                            // confirmation, then removes that entry's URL and title together.
                            if(which==2) {
                                String s;
                                String[] items;
                                if(!settings.getString("titles", "").equals("")) {
                                    s = settings.getString("titles", "");
                                    s = s.replaceFirst("---bm---", "");
                                    items = s.split("---bm---");
                                } else {
                                    items = new String[]{getText(R.string.not_reg).toString()};
                                }
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(ImageService.this);
                                builder2.setTitle(getText(R.string.bookmark_del_title))
                                        .setItems(items, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int pos) {
                                                Log.d("urls", settings.getString("bookmarks", ""));
                                                Log.d("urls", settings.getString("titles", ""));
                                                AlertDialog.Builder builder3 = new AlertDialog.Builder(ImageService.this);
                                                builder3.setMessage(getText(R.string.deleted))
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Both strings are rebuilt from scratch with the
                                                                // leading separator kept, skipping only stored index
                                                                // pos+1; removing the last entry leaves "", which
                                                                // the lists above then show as the placeholder.
                                                                String new_bookmarks = "";
                                                                String new_titles = "";
                                                                String[] urls_del = settings.getString("bookmarks", "").split("---bm---");
                                                                String[] titles_del = settings.getString("titles", "").split("---bm---");
                                                                // Example: bookmarks "---bm---a---bm---b" with pos 0
                                                                // skips i = 1 and keeps i = 2, giving "---bm---b";
                                                                // titles_del is indexed with the same i so each
                                                                // title stays with its URL.
                                                                for(int i=1; i<urls_del.length; i++) {
                                                                    Log.d("urls_del", String.valueOf(pos) + "   " + urls_del[i]);
                                                                    if(i != pos+1) {
                                                                        new_bookmarks = new_bookmarks + "---bm---" + urls_del[i];
                                                                        new_titles = new_titles + "---bm---" + titles_del[i];
                                                                    }
                                                                }
                                                                editor.putString("bookmarks", new_bookmarks);
                                                                editor.putString("titles", new_titles);
                                                                editor.commit(); // コミット
                                                                dialog.dismiss();
                                                            }
                                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                AlertDialog  dialog1 = builder3.create();
                                                dialog1.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                                dialog1.show();
                                            }
                                        })
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                AlertDialog dialog1 = builder2.create();
                                dialog1.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                dialog1.show();
                            }
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            dialog.show();
        });

        // Picking a suggestion runs the same action as pressing Enter: a Survey lookup when the
        // switch is off, or a web search in the web panel when it is on.
        edittext1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedText = (String) parent.getItemAtPosition(position); // 選択されたテキストを取得
                // Lookup results always appear on the first page, so the pager is reset before the
                // text is processed.
                if(!switch1.isChecked()) {
                    viewPager.setCurrentItem(0);
                    disp_result_pre(selectedText, false);
                } else {
                    layout2.setVisibility(View.VISIBLE);
                    Imgbutton2.setVisibility(View.VISIBLE);
                    Log.d("complete", "true");
                    // After a search is submitted the window goes back to non-focusable so the app
                    // underneath gets its keys again.
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowManager.updateViewLayout(floatingView, params);
                    flayout1.setVisibility(View.GONE);
                    floatingImage3.setImageResource(R.drawable.close);
                    floatingImage3.setVisibility(View.VISIBLE);
                    edittext1.setVisibility(View.GONE);
                    switch1.setVisibility(View.GONE);
                    // Uri.encode percent-encodes the query, so spaces and non-ASCII characters
                    // such as Japanese names survive in the URL (a space becomes %20).
                    webview1.loadUrl("https://www.google.co.jp/search?q=" + Uri.encode(selectedText));
                }
            }
        });
        // Keeps window focusability in step with the field: gaining focus makes the window
        // focusable and raises the keyboard, losing focus returns it to non-focusable.
        edittext1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowManager.updateViewLayout(floatingView, params);
                } else {
                    params.flags = WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
                    windowManager.updateViewLayout(floatingView, params);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });
        // Only ACTION_DOWN of Enter is handled, so one press runs one lookup even though an
        // ACTION_UP follows; returning true consumes the key so no newline reaches the field.
        edittext1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // エンターキーの判定
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // 編集中のテキスト取得する
                    String text = edittext1.getText().toString();
                    Log.d("enter", text);
                    // Same split as the suggestion handler: switch off sends the typed text to
                    // Survey, switch on searches it on the web.
                    if(!switch1.isChecked()) {
                        viewPager.setCurrentItem(0);
                        disp_result_pre(text, false);
                    } else {
                        layout2.setVisibility(View.VISIBLE);
                        Imgbutton2.setVisibility(View.VISIBLE);
                        Log.d("complete2", "true");
                        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        windowManager.updateViewLayout(floatingView, params);
                        flayout1.setVisibility(View.GONE);
                        floatingImage3.setImageResource(R.drawable.close);
                        floatingImage3.setVisibility(View.VISIBLE);
                        edittext1.setVisibility(View.GONE);
                        switch1.setVisibility(View.GONE);
                        webview1.loadUrl("https://www.google.co.jp/search?q=" + Uri.encode(text));
                    }

                    return true;
                }
                return false;
            }
        });
        edittext1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 編集される前に呼ばれる
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 編集に応じて呼ばれる
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 編集された後に呼ばれる
            }
        });
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //選択されたアイテムを取得

                String[] res = data[position].split("<-page->");
                // Each set in data holds its two pages separated by "<-page->"; res[1] exists only
                // when that separator is present. The adapter's disp1/disp2 flags choose between
                // setData1/2 and setDataToScreen1/2 for each page.
                viewPager.setCurrentItem(0);
                if(page_adapter.disp1==false) {
                    page_adapter.setData1(res[0]);
                } else {
                    page_adapter.setDataToScreen1(res[0]);
                }
                if(page_adapter.disp2==false) {
                    page_adapter.setData2(res[1]);
                } else {
                    page_adapter.setDataToScreen2(res[1]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //何も選択されなかった時の処理
            }
        });
        // Only the label follows the switch; the checked state itself is read wherever a lookup or
        // panel toggle decides between result pages and web search.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // スイッチがオンの時
                    switch1.setText(getText(R.string.web_on));
                } else {
                    // スイッチがオフの時
                    switch1.setText(getText(R.string.web_off));
                }
            }
        });

        // The overlay is added only after every listener is attached, so the first touch is
        // already handled.
        windowManager.addView(floatingView, params);
        // The observer gets a Handler bound to the same thread as the views, because its delayed
        // work updates loadingTextView and starts recognition.
        contentObserver = new MediaContentObserver(new Handler());
        Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Passing true also reports changes to individual item URIs under the images collection,
        // which is where a new picture is announced.
        getContentResolver().registerContentObserver(externalContentUri, true, contentObserver);
    }

    /**
     * Each change stores the URI, resets the retry counter and schedules delayRunnable after 150
     * ms. Quick successive changes each post their own run, and all of them read the latest uri0.
     */
    private class MediaContentObserver extends ContentObserver {
        public MediaContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.d("media", "changed" + uri);
            uri0 = uri;
            s_count = 0;
            handler.postDelayed(delayRunnable, 150);
        }
    }
    /**
     * Skips a URI that matches the stored "deal_uri" (default "default", so the first ever change
     * proceeds). Otherwise it shows the searching label, asks for the single newest image ordered
     * by DATE_ADDED descending, and starts recognition only if that image is less than 10 seconds
     * old.
     */
    private Runnable delayRunnable = new Runnable() {
        public void run() {
            if(!uri0.toString().equals(settings.getString("deal_uri", "default"))) {
                loadingTextView.setText(getString(R.string.searching));
                loadingTextView.setVisibility(View.VISIBLE);
                ContentResolver cr = getContentResolver();

                // 最新の画像1件を取得
                Bundle queryArgs = new Bundle();
                // Offset 0 with limit 1 and descending DATE_ADDED returns at most one row, the
                // most recently added image; columns are read by position: 1 is the file path, 2
                // the added time.
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.ImageColumns.DATE_ADDED});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}, queryArgs, null);

                // When the query yields no row neither branch runs, so no retry is scheduled for
                // this change.
                if (cur != null && cur.moveToFirst()) {
                    // DATE_ADDED is stored in seconds since the epoch, so the current time in
                    // milliseconds is divided by 1000 before comparing.
                    Long current_date = System.currentTimeMillis() / 1000;
                    // Example: now 1000 s and added 995 s gives 5, accepted; added 985 s gives 15,
                    // so the check is retried.
                    if(current_date - cur.getLong(2) < 10) {
                        imagePath = cur.getString(1);
                        Log.d("path", imagePath);
                        get_text = false;
                        // The whole screenshot is decoded at full size; the same bitmap is reused
                        // for the optional second, thresholded pass.
                        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
                        text_analyse(bmp).addOnCompleteListener(task -> {
                            // Once the first pass is done and has shown nothing, a second OCR pass
                            // runs on a black-and-white copy of the screenshot. get_text is set
                            // true only by disp_result_pre.
                            if (get_text == false) {
                                text_analyse(applyThreshold(bmp, 250));
                            }
                        });
                        // The URI is recorded as soon as recognition starts, not when it finishes,
                        // so later notifications for the same URI are skipped while it runs.
                        editor.putString("deal_uri", uri0.toString());
                        editor.commit();
                    } else {
                        Log.d("not", "found");
                        s_count += 1;
                        // Retries every 150 ms: runs start with s_count 0 through 9, so there are
                        // at most 10 checks over about 1.5 s before the searching label is hidden.
                        if(s_count < 10) {
                            handler.postDelayed(this, 150);
                        } else {
                            loadingTextView.setText("");
                            loadingTextView.setVisibility(View.GONE);
                        }
                    }
                }
                // The cursor is closed on every path that obtained one, including the retry path.
                if (cur != null) {
                    cur.close();
                }
            }
        }
    };

    /**
     * Only started, never bound; returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * An intent with action "STOP_SERVICE" stops the service. START_STICKY asks the system to
     * recreate it after being killed, and a recreated start can arrive with a null intent, hence
     * the null check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("STOP_SERVICE".equals(action)) {
                // サービスの停止処理
                stopSelf();
            }
        }
        return START_STICKY;
    }

    /**
     * Removes the overlay and unregisters the media observer so no further change notifications
     * reach this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }

        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Loads distinct values of the "name" column from monster_data, ordered by _id ascending, as
     * the suggestion list; an empty table yields an empty list and no suggestions.
     */
    private void setupAutoCompleteTextViewAdapter() {
        // データソースからデータを取得して、ArrayAdapterを設定する
        Cursor resultCursor;
        String[] field;
        String sortOrder = "_id asc";
        field = new String[]{"name"};
        // The leading true makes the query DISTINCT, so a name stored twice appears once in the
        // suggestions.
        resultCursor = mDb.query(true, "monster_data", field, null, null, null, null, sortOrder, null);
        // The local adapter below shadows the field of the same name, so the spinner's adapter is
        // untouched by this method.
        List<String> dataList = new ArrayList<>();
        if (resultCursor.moveToFirst()) {
            do {
                dataList.add(resultCursor.getString(0));
            } while (resultCursor.moveToNext());
        }
        resultCursor.close();

        // ArrayAdapterの作成
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, dataList);
        // AutoCompleteTextViewにアダプターを設定
        edittext1.setAdapter(adapter);
    }

    /**
     * Builds a Japanese recognizer for each call, runs it on the bitmap with rotation 0, and
     * returns the same task so the caller can attach more listeners. On success the full
     * recognized text goes to disp_result_pre and the loading label is hidden; on failure only the
     * label is hidden.
     */
    private Task<Text> text_analyse(Bitmap img) {
        //InputImageのインスタンスを生成
        final InputImage image = InputImage.fromBitmap(img, 0);
        //TextRecognizer#processImageメソッドで画像解析
        JapaneseTextRecognizerOptions options = new JapaneseTextRecognizerOptions.Builder().build();
        // A new recognizer per call is closed when its own task completes, whatever the outcome,
        // so each pass owns and releases its client.
        TextRecognizer recognizer = TextRecognition.getClient(options);
        return recognizer.process(image)
                .addOnSuccessListener(new OnSuccessListener<Text>() {
                    @Override
                    public void onSuccess(Text visionText) {
                        // Task completed successfully
                        String resultText = visionText.getText();
                        Log.d("resultText", resultText);
                        // Passes edit = false, the same value used for typed and picked names.
                        disp_result_pre(resultText, false);
                        loadingTextView.setText("");
                        loadingTextView.setVisibility(View.GONE);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Task failed with an exception
                        Log.d("resultText", e.toString());
                        loadingTextView.setText("");
                        loadingTextView.setVisibility(View.GONE);
                    }
                })
                .addOnCompleteListener(task -> recognizer.close());
    }
    /**
     * Sends the text to Survey and, for a non-empty answer, splits it on "<--xxx-->" into result
     * sets, shows the first, and fills the spinner with each set's label. Setting get_text to true
     * here is what keeps the second recognition pass from running.
     */
    private void disp_result_pre(String text, boolean edit) {
        Survey survey = new Survey();
        String resultText = survey.input(text, getApplicationContext(), edit);
        Log.d("resultText1", resultText);

        // The block below also hides the bookmark button, jumps to page 0 and returns the window
        // to non-focusable; for an empty answer nothing on screen changes.
        if(resultText != "") {
            Imgbutton2.setVisibility(View.GONE);
            viewPager.setCurrentItem(0);
            get_text = true;
            // The label of a set is the text before "<item>". Example:
            // "A<item>x<-page->y<--xxx-->B<item>z<-page->w" gives two sets, spinner items "A" and
            // "B"; one set hides the spinner.
            data = resultText.split("<--xxx-->");
            disp_result(data[0]);
            adapter.clear();
            if (data.length>1) {
                for(String d: data) {
                    String[] res = d.split("<item>");
                    adapter.add(res[0]);
                }
                spinner1.setVisibility(View.VISIBLE);
            } else {
                spinner1.setVisibility(View.GONE);
            }
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(floatingView, params);
        }

    }
    /**
     * Shows one result set: the text before "<-page->" goes to the first page and the text after
     * it to the second, and the open-panel state is set as if the toggle had been tapped. It then
     * optionally removes the screenshot in the background.
     */
    private void disp_result(String resultText) {
        Log.d("resultText2", resultText);
        // res[1] is read below, so each result set must contain the "<-page->" separator.
        String res[] = resultText.split("<-page->");
        window_open = true;
        layout1.setVisibility(View.VISIBLE);
        // Height is reset to WRAP_CONTENT, then capped at 300 dp when the panel is already taller;
        // getHeight reflects the last completed layout pass. Example: at density 2.0 the cap is
        // 600 px.
        layout1.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        if(layout1.getHeight() > Utils.dpToPx(this, 300)) {
            layout1.getLayoutParams().height = Utils.dpToPx(this, 300);
        }
        flayout1.setVisibility(View.GONE);
        floatingImage3.setImageResource(R.drawable.close);
        floatingImage3.setVisibility(View.VISIBLE);
        edittext1.setVisibility(View.GONE);
        switch1.setVisibility(View.GONE);
        if(page_adapter.disp1==false) {
            page_adapter.setData1(res[0]);
        } else {
            page_adapter.setDataToScreen1(res[0]);
        }
        Log.d("resultText_for_layout2", res[1]);
        if(page_adapter.disp2==false) {
            page_adapter.setData2(res[1]);
        } else {
            page_adapter.setDataToScreen2(res[1]);
        }

        // Only when the "del_scrshot" preference is on; deletion goes through a Storage Access
        // Framework tree URI saved in preferences, and runs on its own thread so the folder walk
        // does not block the views.
        if(settings.getBoolean("del_scrshot", false)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only paths under the stored "sd_path" prefix are handled; other images
                        // are left in place.
                        if(imagePath.startsWith(settings.getString("sd_path", ""))) {
                            Uri treeUri = Uri.parse(settings.getString("SAF_FOLDER_URI", ""));
                            DocumentFile df = DocumentFile.fromTreeUri(getApplicationContext(), treeUri);
                            String[] x = imagePath.split("/");
                            String path = "";
                            // Rebuilds the folder part of the path. Example: sd_path "/sd/" and
                            // imagePath "/sd/Pictures/Shots/a.png" give x = ["", "sd", "Pictures",
                            // "Shots", "a.png"] and path "/sd/Pictures/Shots/".
                            for (int i=0; i<x.length-1; i++) {
                                path = path + x[i] + "/";
                            }
                            // Removing the prefix leaves the folders below the tree root, e.g.
                            // "Pictures/Shots/", which split turns into ["Pictures", "Shots"]
                            // (trailing empty parts are dropped).
                            path = path.replace(settings.getString("sd_path", ""), "");
                            if(!path.equals("")) {
                                String[] xx = path.split("/");
                                for (int i=0; i<xx.length; i++) {
                                    // Walks down one folder per path segment from the granted tree
                                    // root; findFile returns null for a missing name, and the
                                    // exception that follows is caught by the outer catch.
                                    df = df.findFile(xx[i]);
                                }
                            }
                            // The last element of x is the file name, looked up in the innermost
                            // folder reached by the walk.
                            DocumentFile targetFile = df.findFile(x[x.length - 1]);
                            try {
                                targetFile.delete();
                            } catch (Exception e) {
                                Log.d("delete0", e.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }
    /**
     * Multiplies red, green and blue by contrast and keeps alpha, with no offset; results are
     * clamped to 255. Example: contrast 1.5 turns 100 into 150 and 200 into 255.
     */
    private Bitmap adjustContrast(Bitmap source, float contrast) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{
                contrast, 0, 0, 0, 0,
                0, contrast, 0, 0, 0,
                0, 0, contrast, 0, 0,
                0, 0, 0, 1, 0});

        // The copy keeps the source size and pixel config, and the filter is applied while drawing
        // the source onto it at (0, 0).
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(source, 0, 0, paint);

        return result;
    }
    /**
     * Makes a black-and-white copy: a pixel turns white only when the integer average of its red,
     * green and blue is above threshold, otherwise black. Each pixel is read and written one at a
     * time, so the cost grows with width times height.
     */
    private Bitmap applyThreshold(Bitmap source, int threshold) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        for (int x = 0; x < source.getWidth(); x++) {
            for (int y = 0; y < source.getHeight(); y++) {
                int pixel = source.getPixel(x, y);
                // Example with threshold 250: (255, 255, 255) averages 255 and turns white; (255,
                // 255, 240) averages 250, which is not above 250, and turns black.
                int avg = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;

                if (avg > threshold) {
                    result.setPixel(x, y, Color.WHITE);
                } else {
                    result.setPixel(x, y, Color.BLACK);
                }
            }
        }

        return result;
    }
    public static class Utils {
        /**
         * Converts density-independent pixels to pixels with the screen's density and truncates
         * toward zero. Example: 300 dp at density 2.625 is 787.5, returned as 787.
         */
        public static int dpToPx(Context context, float dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }
}
