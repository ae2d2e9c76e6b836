/*
 * Runs the game's main menu: a full-screen custom view that draws the mode buttons, a bottom
 * banner ad, and a Play Games client used for achievements and leaderboards. A SettingsStore keeps
 * the player's progress flags and the volume in a private text file. The view reads those flags on
 * every draw to decide which buttons are locked or blinking, and on every tap to decide what
 * opens. A daemon Timer posts an invalidate to the UI thread every 100 ms so the blink and slider
 * stay animated, and it exists only between onResume and onPause. Child activities report back
 * through onActivityResult, which updates the flags, saves them and redraws.
 */
package jp.fenlenor.clutchmeet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class menu extends Activity {
    /**
     * Created in onResume on the UI thread, so the invalidates that RedrawTask posts run on that
     * thread; it is null until the first onResume.
     */
    private Handler handler;
    private FrameLayout rootLayout;
    private MenuView menuView = null;
    /**
     * Non-null only while the activity is resumed; onPause cancels and clears it so that onResume
     * knows it must build a new one.
     */
    private Timer timer = null;
    private RedrawTask redrawTask = null;
    /**
     * Public and static, so other code can reach the same client as menu.apiClient; it is built
     * and connected in onCreate, reconnected in onStart, and reconnected again after a successful
     * sign-in resolution.
     */
    public static GoogleApiClient apiClient;
    /**
     * Shared volume level. The slider keeps it within 0 to 1, with 1 at the top of the track,
     * while a value read from the file is taken as is; 0.3 is both the default and the fallback
     * for an unparsable entry.
     */
    public static float volume = 0.3f;
    private SettingsStore settings;
    /**
     * Set while a sign-in resolution screen is open so that a second connection failure does not
     * start another one; it is cleared when request 100 returns or when starting the resolution
     * throws.
     */
    public static boolean resolvingConnection=false;

    /**
     * Runs on the Timer's background thread, so it only posts to the handler and leaves the
     * invalidate itself to the UI thread.
     */
    private class RedrawTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(menuView != null){
                    menuView.invalidate();}
                }
            });
        }
    }

    /**
     * Holds the four progress flags in memory and mirrors them, together with the static volume,
     * to ini.ini in app-private storage. Callers change a field and then call save(), because
     * nothing is written automatically.
     */
    private class SettingsStore {
        Context context;
        boolean explanationSeen = false;
        boolean tutorialDone = false;
        boolean recommendEnabled = true;
        boolean practiceDone = false;

        SettingsStore(Context _context) {
            context = _context;
            load();
        }

        /**
         * Reads one key:value pair per line. A line that does not split into exactly two parts, or
         * whose key is unknown, is skipped, and a key missing from the file leaves its field at
         * the current value.
         */
        void load() {
            try (FileInputStream _is = context.openFileInput("ini.ini")) {
                String line;
                BufferedReader reader;
                reader = new BufferedReader(new InputStreamReader(_is));
                while ((line = reader.readLine()) != null) {
                    String[] root = line.split(":");
                    if (root.length == 2) {
                        if (root[0].equals("setsumei")) {
                            try {
                                // Boolean.valueOf does not throw: any text other than a
                                // case-insensitive true yields false.
                                explanationSeen = Boolean.valueOf(root[1]);
                            } catch (Exception ex) {
                                explanationSeen = false;
                            }
                        } else if (root[0].equals("tutorial")) {
                            try {
                                tutorialDone = Boolean.valueOf(root[1]);
                            } catch (Exception ex) {
                                tutorialDone = false;
                            }
                        } else if (root[0].equals("volume")) {
                            try {
                                // Float.valueOf throws NumberFormatException on bad text, which
                                // lands in this catch and restores 0.3. Any float is accepted with
                                // no clamping, so a stored 5.0 is used as 5.0.
                                volume = Float.valueOf(root[1]);
                            } catch (Exception ex) {
                                volume = 0.3f;
                            }
                        } else if (root[0].equals("recommend")) {
                            try {
                                recommendEnabled = Boolean.valueOf(root[1]);
                            } catch (Exception ex) {
                                recommendEnabled = true;
                            }
                        } else if (root[0].equals("practice")) {
                            try {
                                practiceDone = Boolean.valueOf(root[1]);
                            } catch (Exception ex) {
                                practiceDone = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure to open or read the file, such as on first launch when it does not
                // exist yet, writes the current values out so that the next load finds a complete
                // file.
                save();
            }

        }

        /**
         * Rebuilds the whole file from the fields, one CRLF-terminated key:value line each in a
         * fixed order; openFileOutput in MODE_PRIVATE replaces the old contents. Write errors are
         * caught and ignored, and the in-memory values stay as they are.
         */
        void save() {
            String text = "setsumei:" + Boolean.toString(explanationSeen) + "\r\n";
            text += "tutorial:" + Boolean.toString(tutorialDone) + "\r\n";
            text += "practice:" + Boolean.toString(practiceDone) + "\r\n";
            text += "volume:" + Float.toString(volume) + "\r\n";
            text += "recommend:" + Boolean.toString(recommendEnabled) + "\r\n";
            try {
                FileOutputStream _os = context.openFileOutput("ini.ini", Context.MODE_PRIVATE);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(_os));
                writer.write(text);

                writer.flush();
                writer.close();

            } catch (Exception e) {
            }

        }
    }

    /**
     * Marks the explanation as seen and saves that before anything is shown. It then lays a
     * WebView with the bundled HTML page over the whole layout as its third child, and the back
     * key recognises and removes the page by that child count.
     */
    private void showExplanation() {
        settings.explanationSeen = true;
        settings.save();
        WebView wv =new WebView(this);
        wv.loadUrl("file:///android_res/raw/setsumei.html");
        rootLayout.addView(wv);
    }

    /**
     * Request code 0 is shared by the tutorial run, Arcade and Career, 20 is Practice, and 100 is
     * the sign-in resolution. Only cases 0 and 20 break out to redraw the menu; 100 and every
     * other code, such as the 102 and 103 Play Games screens, return early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {

                    int setsumei = intent.getIntExtra("setsumei", 0);
                    // Only the values 13 and -1 of the setsumei extra mark the tutorial done. Any
                    // other value, or a missing extra, which reads as the default 0, leaves the
                    // flag unchanged.
                    if(setsumei==13||setsumei==-1) {
                        settings.tutorialDone = true;
                        settings.save();
                    }
                }
                break;
            case 20:
                if (resultCode == RESULT_OK) {
                    // Practice hands back its recommend choice; if the extra is absent, the
                    // default true is stored.
                    settings.recommendEnabled = intent.getBooleanExtra("recommend", true);
                    settings.save();
                }
                break;
            case 100:
                {
                    // Cleared whatever the result, so that a later sign-in failure can start a new
                    // resolution.
                    resolvingConnection=false;
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    // 解決に成功した場合、未接続なら再度接続する。
                    if (apiClient != null&&!apiClient.isConnected()) {
                        apiClient.reconnect();
                    }
                }
                return;
            default:
                return;
        }
        menuView.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, getString(R.string.app_admob_id));
        // The store must exist before the view draws, because onDraw and onTouchEvent read its
        // flags on every call.
        settings = new SettingsStore(this);
        menuView = new MenuView(this);
        settings.load();

        // Child order matters: menuView is child 0, the ad strip is child 1 and is drawn on top of
        // it, and showExplanation later adds child 2. onKeyDown relies on that count.
        rootLayout = new FrameLayout(this);
        LinearLayout adviewlayout = new LinearLayout(this);
        AdView mAdMobView = new AdView(this);
        mAdMobView.setAdUnitId(getString(R.string.unit_admob_id_banner));
        // A BANNER ad is 50 dp tall, which matches the strip that MenuView leaves empty at the
        // bottom of the screen.
        mAdMobView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobView.loadAd(adRequest);
        adviewlayout.setGravity(Gravity.BOTTOM);//広告の位置を下に
        adviewlayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        adviewlayout.addView(mAdMobView);
        rootLayout.addView(menuView);
        rootLayout.addView(adviewlayout);
        setContentView(rootLayout);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
            }

            @Override
            public void onConnectionSuspended(int i) {
                // 接続が中断されたら直ちに再接続する。
                apiClient.connect();
            }
        });
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener(){
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                // Only SIGN_IN_REQUIRED is handled. Every other failure is dropped, and the client
                // stays disconnected until onStart or the suspension callback calls connect again.
                if (result.getErrorCode() != ConnectionResult.SIGN_IN_REQUIRED) {
                    return;
                }
                // 既に解決処理を開始している場合は処理を抜ける。
                if (resolvingConnection) {
                    return;
                }
                if (result.hasResolution() == false) {
                    return; // 解決手段がないため、処理を終了する。
                }
                try {
                    // 解決処理中であることを示すフラグを立てる。
                    resolvingConnection = true;
                    // The resolution screen reports back to onActivityResult with request code
                    // 100, which clears the flag and reconnects on success.
                    result.startResolutionForResult(menu.this, 100);
                } catch (Exception e) {
                    // If the resolution cannot be started, the flag is cleared and a plain connect
                    // is tried instead.
                    resolvingConnection = false;
                    apiClient.connect();
                }
            }
        });

        builder.addApi(Games.API);
        builder.addScope(Games.SCOPE_GAMES);
        apiClient = builder.build();
        apiClient.connect(); // 接続を行う。
    }

    /**
     * Back unwinds one layer at a time: first the explanation WebView, then the volume panel, then
     * help mode, and only when none of these is open does it finish the activity. Every other key
     * returns false and gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Three children means the WebView from showExplanation sits on top at index
                    // 2.
                    if(rootLayout.getChildCount()==3){
                        rootLayout.removeViewAt(2);
                    }else if(menuView.volumeOpen){
                        menuView.volumeOpen=false;
                        menuView.invalidate();
                    }else if(menuView.helpMode){
                        menuView.helpMode=false;
                        menuView.invalidate();
                    }else
                    finish();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        // Cancelling stops the redraw loop while the activity is hidden. Clearing the field makes
        // onResume build a new Timer, since a cancelled Timer cannot be scheduled again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (timer == null) {//タイマータスクの設定
                redrawTask = new RedrawTask();
                // A daemon timer thread, so it never keeps the process alive. The handler is made
                // here on the UI thread, so every posted invalidate runs there.
                timer = new Timer(true);
                handler = new Handler();

                //タイマー設定100ミリ秒後に開始し、100ミリ秒毎に繰り返す
                timer.schedule(redrawTask, 100, 100);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the whole menu on each invalidate and maps taps to actions. Its Rect fields hold the
     * button areas computed in the last onDraw, so a tap is tested against what was last drawn.
     * volumeOpen and helpMode choose which overlay or button set is active, and the activity's
     * back key also clears them.
     */
    public class MenuView extends ImageView {
        private Bitmap background;
        private Bitmap careerButton;
        private Bitmap arcadeButton;
        private Bitmap explanationButton;
        private Bitmap practiceButton;
        private Bitmap tutorialButton;
        private Bitmap recordsButton;
        private Bitmap volumeButton;
        private Bitmap lockIcon;
        /**
         * Height of the button area: the view height minus the 50 dp kept for the banner. Every
         * layout fraction below is taken of this value, not of getHeight().
         */
        int menuHeight = 0;
        boolean blinkOn = false;
        boolean volumeOpen = false;
        boolean helpMode = false;
        /**
         * These stay all zero until the first draw, so a tap before then hits no button.
         */
        private Rect arcadeRect = new Rect(0, 0, 0, 0);
        private Rect careerRect = new Rect(0, 0, 0, 0);
        private Rect practiceRect = new Rect(0, 0, 0, 0);
        private Rect explanationRect = new Rect(0, 0, 0, 0);
        private Rect recordsRect = new Rect(0, 0, 0, 0);
        private Rect tutorialRect = new Rect(0, 0, 0, 0);

        public MenuView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Every frame decodes all the button images again and recycles them at the end, so no
            // image except lockIcon is kept between frames.
            Resources res = this.getResources();
            // Only an exact ja_JP default locale picks the Japanese images; any other locale,
            // including Japanese with another country, gets the en set.
            if (Locale.getDefault().equals(Locale.JAPAN)) {
                background = BitmapFactory.decodeResource(res, R.mipmap.haikei);
                careerButton = BitmapFactory.decodeResource(res, R.mipmap.career);
                arcadeButton = BitmapFactory.decodeResource(res, R.mipmap.arcade);
                explanationButton = BitmapFactory.decodeResource(res, R.mipmap.setsumei);
                practiceButton = BitmapFactory.decodeResource(res, R.mipmap.practice);
                tutorialButton = BitmapFactory.decodeResource(res, R.mipmap.tutorial);
                recordsButton = BitmapFactory.decodeResource(res, R.mipmap.seiseki);
                volumeButton = BitmapFactory.decodeResource(res, R.mipmap.volume);
            } else {//Locale.ENGLISH or else
                background = BitmapFactory.decodeResource(res, R.mipmap.haikeien);
                careerButton = BitmapFactory.decodeResource(res, R.mipmap.careeren);
                arcadeButton = BitmapFactory.decodeResource(res, R.mipmap.arcadeen);
                explanationButton = BitmapFactory.decodeResource(res, R.mipmap.setsumeien);
                practiceButton = BitmapFactory.decodeResource(res, R.mipmap.practiceen);
                tutorialButton = BitmapFactory.decodeResource(res, R.mipmap.tutorialen);
                recordsButton = BitmapFactory.decodeResource(res, R.mipmap.seisekien);
                volumeButton = BitmapFactory.decodeResource(res, R.mipmap.volumeen);
            }
            lockIcon = BitmapFactory.decodeResource(res, R.mipmap.lock);
            // Example: a 1920 px tall view at density 3 leaves 1920 - 150 = 1770 px for the menu.
            menuHeight = getHeight() - (int) (50 * menu.this.getApplicationContext().getResources().getDisplayMetrics().density);
            // Buttons sit in two columns, 5 to 47% and 53 to 95% of the width, and in three rows
            // at 50 to 60, 65 to 75 and 80 to 90% of menuHeight. With width 1080 and menuHeight
            // 1770, integer maths makes arcadeRect (54, 885, 507, 1062).
            arcadeRect = new Rect(getWidth() * 5 / 100, menuHeight * 50 / 100, getWidth() * 47 / 100, menuHeight * 60 / 100);
            careerRect = new Rect(getWidth() * 53 / 100, menuHeight * 50 / 100, getWidth() * 95 / 100, menuHeight * 60 / 100);
            practiceRect = new Rect(getWidth() * 53 / 100, menuHeight * 65 / 100, getWidth() * 95 / 100, menuHeight * 75 / 100);
            explanationRect = new Rect(getWidth() * 5 / 100, menuHeight * 65 / 100, getWidth() * 47 / 100, menuHeight * 75 / 100);
            recordsRect = new Rect(getWidth() * 53 / 100, menuHeight * 80 / 100, getWidth() * 95 / 100, menuHeight * 90 / 100);
            tutorialRect = new Rect(getWidth() * 5 / 100, menuHeight * 80 / 100, getWidth() * 47 / 100, menuHeight * 90 / 100);
                // On for the first second of every two-second wall-clock period. With redraws
                // every 100 ms, this gives a one-second-on, one-second-off blink of the blue
                // highlights.
                if (System.currentTimeMillis() % 2000 < 1000) {
                    blinkOn = true;
                } else {
                    blinkOn = false;
                }
                Paint p = new Paint();
                // The background is stretched to the full width and to menuHeight, without keeping
                // its aspect ratio.
                canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), new Rect(0, 0, this.getWidth(), menuHeight), p);//背景
            // Help mode shows only the tutorial and explanation choices, and each one blinks blue
            // while it is not yet done, so the player can see which help is still outstanding.
            if(helpMode) {
                if(!settings.tutorialDone&blinkOn){
                    p.setColor(Color.BLUE);
                    p.setStyle(Paint.Style.FILL);
                    canvas.drawRect(tutorialRect, p);
                }
                if(!settings.explanationSeen&blinkOn){
                    p.setColor(Color.BLUE);
                    p.setStyle(Paint.Style.FILL);
                    canvas.drawRect(explanationRect, p);
                }
                // The blue fill is drawn first and the button image over it, so the highlight sits
                // behind the button.
                canvas.drawBitmap(tutorialButton, new Rect(0, 0, tutorialButton.getWidth(), tutorialButton.getHeight()), tutorialRect, p);//チュートリアル
                canvas.drawBitmap(explanationButton, new Rect(0, 0, explanationButton.getWidth(), explanationButton.getHeight()), explanationRect, p);//説明書


                } else {
                    //アーケードモード
                    canvas.drawBitmap(arcadeButton, new Rect(0, 0, arcadeButton.getWidth(), arcadeButton.getHeight()), arcadeRect, p);
                    // Arcade, career and practice stay locked until both the explanation and the
                    // tutorial are done. The lock icon covers the middle half of each button:
                    // every edge is the average of the rect edge and its centre, so for left 54
                    // and centreX 280 the icon's left edge is 167.
                    if (!settings.tutorialDone||!settings.explanationSeen) {
                        canvas.drawBitmap(lockIcon, new Rect(0, 0, lockIcon.getWidth(), lockIcon.getHeight()), new Rect((arcadeRect.left + arcadeRect.centerX()) / 2, (arcadeRect.top + arcadeRect.centerY()) / 2, (arcadeRect.right + arcadeRect.centerX()) / 2, (arcadeRect.bottom + arcadeRect.centerY()) / 2), p);
                    }
                    //キャリアモード
                    canvas.drawBitmap(careerButton, new Rect(0, 0, careerButton.getWidth(), careerButton.getHeight()), careerRect, p);//キャリア
                    if (!settings.tutorialDone||!settings.explanationSeen) {
                        canvas.drawBitmap(lockIcon, new Rect(0, 0, lockIcon.getWidth(), lockIcon.getHeight()), new Rect((careerRect.left + careerRect.centerX()) / 2, (careerRect.top + careerRect.centerY()) / 2, (careerRect.right + careerRect.centerX()) / 2, (careerRect.bottom + careerRect.centerY()) / 2), p);
                    }
                    //プラクティス
                    if(settings.explanationSeen&settings.tutorialDone&!settings.practiceDone&blinkOn){
                        // Reached only when practice is unlocked but has never been started;
                        // tapping it sets practiceDone, which stops this blink.
                        p.setColor(Color.BLUE);
                        p.setStyle(Paint.Style.FILL);
                        canvas.drawRect(practiceRect, p);
                    }
                    canvas.drawBitmap(practiceButton, new Rect(0, 0, practiceButton.getWidth(), practiceButton.getHeight()), practiceRect, p);
                    if (!settings.tutorialDone||!settings.explanationSeen) {
                        canvas.drawBitmap(lockIcon, new Rect(0, 0, lockIcon.getWidth(), lockIcon.getHeight()), new Rect((practiceRect.left + practiceRect.centerX()) / 2, (practiceRect.top + practiceRect.centerY()) / 2, (practiceRect.right + practiceRect.centerX()) / 2, (practiceRect.bottom + practiceRect.centerY()) / 2), p);
                    }
                    //説明書・チュートリアル
                    if((!settings.explanationSeen|!settings.tutorialDone)&blinkOn){
                        // The explanation button blinks while either help item is outstanding,
                        // which points the player to help mode.
                        p.setColor(Color.BLUE);
                        p.setStyle(Paint.Style.FILL);
                        canvas.drawRect(explanationRect, p);
                     }
                    canvas.drawBitmap(explanationButton, new Rect(0, 0, explanationButton.getWidth(), explanationButton.getHeight()), explanationRect, p);//説明書

                    //記録
                    canvas.drawBitmap(recordsButton, new Rect(0, 0, recordsButton.getWidth(), recordsButton.getHeight()), recordsRect, p);//記録
                    //ボリューム
                    canvas.drawBitmap(volumeButton, new Rect(0, 0, volumeButton.getWidth(), volumeButton.getHeight()), tutorialRect, p);
                }

                // In normal mode the volume button is drawn in tutorialRect, which is why a tap
                // there opens this panel. The panel spans the rightmost 10% of the width from 45
                // to 95% of menuHeight, and its track runs at 95% of the width from 48 to 90%.
                if (volumeOpen) {
                    p.setStyle(Paint.Style.FILL);
                    p.setColor(Color.YELLOW);
                    canvas.drawRect(getWidth() * 9 / 10, menuHeight * 45 / 100, getWidth(), menuHeight * 95 / 100, p);
                    p.setStyle(Paint.Style.STROKE);
                    p.setColor(Color.BLACK);
                    p.setStrokeWidth(getWidth() / 100f);
                    canvas.drawRect(getWidth() * 9 / 10, menuHeight * 45 / 100, getWidth(), menuHeight * 95 / 100, p);
                    canvas.drawLine(getWidth() * 19 / 20, menuHeight * 48 / 100, getWidth() * 19 / 20, menuHeight * 90 / 100, p);
                    p.setStyle(Paint.Style.FILL);
                    // The knob's y is 48% plus (1 - volume) times 42% of menuHeight, so full
                    // volume sits at the top. For menuHeight 1000 and volume 0.3, it lands at 480
                    // + 0.7 × 420 = 774.
                    canvas.drawCircle(getWidth() * 19 / 20, menuHeight * 48 / 100 + (1 - volume) * menuHeight * 42f / 100, getWidth() / 50, p);
                }
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.YELLOW);
            // Fills the strip below the menu that the banner ad is laid over.
            canvas.drawRect(0, menuHeight, getWidth(), getHeight(), p);
                // Recycling frees the decoded pixels right after they are drawn, so the next
                // onDraw must decode them again.
                if (background != null) {
                    background.recycle();
                    background = null;
                }
                if (careerButton != null) {
                    careerButton.recycle();
                    careerButton = null;
                }
                if (arcadeButton != null) {
                    arcadeButton.recycle();
                    arcadeButton = null;
                }
                if (explanationButton != null) {
                    explanationButton.recycle();
                    explanationButton = null;
                }
                if (practiceButton != null) {
                    practiceButton.recycle();
                    practiceButton = null;
                }
                if (tutorialButton != null) {
                    tutorialButton.recycle();
                    tutorialButton = null;
                }
                if (recordsButton != null) {
                    recordsButton.recycle();
                    recordsButton = null;
                }
                if (volumeButton != null) {
                    volumeButton.recycle();
                    volumeButton = null;
                }
                blinkOn = !blinkOn;
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

            }

            /**
             * Android delivers the later events of a gesture only when the view returned true for
             * its down. Moves therefore reach the slider only because a down on the open panel
             * returns true.
             */
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    if (volumeOpen) {
                        // Moves update the volume live but do not save it; the file is written
                        // only when a later down lands while the panel is open.
                        Rect sbar = new Rect(getWidth() * 9 / 10, menuHeight * 45 / 100, getWidth(), menuHeight * 95 / 100);
                        if (sbar.contains((int)e.getX(), (int)e.getY())) {
                            // Maps y onto the track so that, after the flip below, 48% of
                            // menuHeight gives 1 and 90% gives 0. For menuHeight 1000 and y 690,
                            // (690 - 480) / 420 = 0.5, so volume becomes 0.5; points beyond either
                            // end clamp to 1 or 0.
                            volume = (e.getY() - menuHeight * 48 / 100) / (menuHeight * 42f / 100);
                            if (volume < 0) {
                                volume = 0;
                            } else if (volume > 1) {
                                volume = 1;
                            }
                            volume = 1 - volume;

                        }
                        // A move outside the panel changes nothing, but the event is still
                        // consumed.
                        invalidate();
                        return true;
                    }
                }else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (volumeOpen) {
                        Rect sbar = new Rect(getWidth() * 9 / 10, menuHeight * 45 / 100, getWidth(), menuHeight * 95 / 100);
                        if (sbar.contains((int)e.getX(), (int)e.getY())) {
                            volume = (e.getY() -  menuHeight * 48 / 100) / (menuHeight * 42f / 100);
                            if (volume < 0) {
                                volume = 0;
                            } else if (volume > 1) {
                                volume = 1;
                            }
                            volume = 1 - volume;
                            menu.this.settings.save();
                        } else {
                            // A down inside the panel sets and saves the level, while a down
                            // anywhere else saves and closes the panel. In both cases the tap goes
                            // no further, so buttons under the panel are not triggered.
                            menu.this.settings.save();
                            volumeOpen = false;
                        }
                        invalidate();
                        return true;
                    }
                    if(helpMode){
                        // Any tap ends help mode; a tap outside both help buttons just returns to
                        // the normal menu on the next redraw.
                        helpMode=false;
                        if (explanationRect.contains((int)e.getX(), (int)e.getY())) {
                            showExplanation();
                            return true;
                        }
                        if (tutorialRect.contains((int)e.getX(), (int)e.getY())) {
                            // Starts the tutorial run in MainActivity under request code 0. When
                            // it returns, a setsumei result of 13 or -1 marks the tutorial done.
                            Intent intent = new Intent(menu.this, MainActivity.class);
                            intent.putExtra("isbus", false);
                            intent.putExtra("enginePower", 0f);
                            intent.putExtra("tire", 0f);
                            intent.putExtra("body", 0f);
                            intent.putExtra("practice", false);
                            intent.putExtra("setsumei", 1);
                            intent.putExtra("isReplay",0);
                            startActivityForResult(intent, 0);
                            return true;
                        }
                    } else {
                        if (arcadeRect.contains((int)e.getX(), (int)e.getY())) {
                            // A locked button ignores the tap, and the event falls through to
                            // return false.
                            if (settings.explanationSeen && settings.tutorialDone) {
                                Intent intent = new Intent(menu.this, Arcade.class);
                                startActivityForResult(intent, 0);
                                return true;
                            }
                        } else if (careerRect.contains((int)e.getX(), (int)e.getY())) {
                            if (settings.explanationSeen && settings.tutorialDone) {
                                Intent intent = new Intent(menu.this, Career.class);
                                startActivityForResult(intent, 0);
                                return true;
                            }
                        } else if (practiceRect.contains((int)e.getX(), (int)e.getY())) {
                            if (settings.explanationSeen && settings.tutorialDone) {
                                // practiceDone is saved before Practice starts, so it counts as
                                // done even if the player backs out. Request 20 brings back the
                                // recommend setting.
                                settings.practiceDone = true;
                                settings.save();
                                Intent intent2 = new Intent(menu.this, Practice.class);
                                intent2.putExtra("recommend", settings.recommendEnabled);
                                startActivityForResult(intent2, 20);
                                return true;
                            }
                        } else if (explanationRect.contains((int)e.getX(), (int)e.getY())) {
                            // The explanation button opens help mode, not the explanation itself.
                            helpMode = true;
                            invalidate();
                            return true;
                        } else if (tutorialRect.contains((int)e.getX(), (int)e.getY())) {
                            // In normal mode tutorialRect holds the volume button, so this opens
                            // the slider. The method then returns false, and the next down is
                            // taken by the open panel.
                            volumeOpen = true;
                            invalidate();
                        } else if (recordsRect.contains((int)e.getX(), (int)e.getY())) {
                            // Records need a connected Play Games client; otherwise the tap does
                            // nothing. Achievements and leaderboards are started one after the
                            // other, with codes 102 and 103, which onActivityResult ignores.
                            boolean logged_in = apiClient != null && apiClient.isConnected();
                            if (logged_in) {
                                startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), 102);
                                startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(apiClient), 103);
                            }
                        }

                    }
                }
                return false;
            }
        }

    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects the client whenever the activity comes back into view while it is
        // disconnected.
        if ( apiClient != null&&!apiClient.isConnected()) { apiClient.connect(); }
    }
    }
