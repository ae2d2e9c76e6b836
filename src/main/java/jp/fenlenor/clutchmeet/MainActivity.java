/*
 * Runs one drag race in which the player sets the clutch and throttle sliders while
 * ClutchSimulator turns them into speed and rpm. A daemon Timer fires every 30 ms and posts tick()
 * to the main thread, which moves the vehicle forward, plays the engine sound and decides whether
 * the run ends by finishing, stalling, breaking the damper or being beaten by the rival's fixed
 * time. In battle mode (taisen) the player first picks the car or the bus on screen, and the other
 * modes start right away with the vehicle given in the intent. Practice runs keep a best time per
 * vehicle in best.dat. A tap after the run reports the outcome back to the caller.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// レース画面: クラッチとアクセルで発進してコースを走り切る
public class MainActivity extends Activity {
    //コースの長さ(ベースの車で丁寧に発進すると約10秒)
    static final float COURSE = 6000f;
    //相手チームがコースを走り切るtick数(comLevel 1..5)
    static final int[] RIVAL_TICKS = {400, 300, 220, 160, 125};

    /**
     * Created on the main thread in onCreate, so tasks posted from the Timer thread run on the UI
     * thread next to the views.
     */
    private Handler handler;
    private Timer timer = null;
    private RaceView raceView;
    /**
     * Null until startRun; RaceView only touches it outside state 0, once startRun has set it.
     */
    private ClutchSimulator simulator = null;
    private SoundPoolPlayer sound = null;
    private boolean taisen, bus, practice, recommend;
    private int setsumei, comLevel;
    /**
     * In battle mode each row comes from its own intent extras; otherwise both rows are the same
     * array.
     */
    private int[][] levels = new int[2][3]; //{車, バス} x {エンジン, タイヤ, ボディ}
    /**
     * 99999 means no record yet; RaceView hides the best time at that value.
     */
    private int[] best = {99999, 99999}; //best.dat {bus, rcar} 1/100秒
    int state = 0; //0:車両選択 1:走行中 2:ゴール 3:エンスト・ダンパー破損・相手が先にゴール
    /**
     * One tick is 30 ms, so ticks * 3 is the time in hundredths of a second: 350 ticks shows
     * 10.50.
     */
    int ticks = 0;
    float distance = 0;
    boolean won = false;
    /**
     * Fields rather than locals so the slider positions drawn before a run match what startRun
     * passes to the simulator: clutch fully in, throttle closed.
     */
    private float pedal = 1, throttle = 0;

    /**
     * Timer runs this on its own thread; it only posts tick() to the handler, so the simulator and
     * fields are changed on the main thread alone.
     */
    private class TickTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        taisen = intent.getBooleanExtra("taisen", false);
        practice = intent.getBooleanExtra("practice", false);
        recommend = intent.getBooleanExtra("recommend", false);
        setsumei = intent.getIntExtra("setsumei", 0);
        comLevel = intent.getIntExtra("comLevel", 1);
        if (taisen) {
            levels[0] = new int[]{intent.getIntExtra("carEnginePower", 0), intent.getIntExtra("carTire", 0), intent.getIntExtra("carBody", 0)};
            levels[1] = new int[]{intent.getIntExtra("busEnginePower", 0), intent.getIntExtra("busTire", 0), intent.getIntExtra("busBody", 0)};
        } else {
            // Non-battle callers send float extras that are cut down to int levels.
            int[] parts = {(int) intent.getFloatExtra("enginePower", 0f), (int) intent.getFloatExtra("tire", 0f), (int) intent.getFloatExtra("body", 0f)};
            // Both rows point to the same array, so either vehicle uses the same parts.
            levels[0] = levels[1] = parts;
        }
        handler = new Handler();
        raceView = new RaceView(this);

        FrameLayout frame = new FrameLayout(this);
        LinearLayout adLayout = new LinearLayout(this);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.unit_admob_id_banner));
        adView.setAdSize(AdSize.BANNER);
        adView.loadAd(new AdRequest.Builder().build());
        adLayout.setGravity(Gravity.BOTTOM);
        adLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        adLayout.addView(adView);
        frame.addView(raceView);
        frame.addView(adLayout);
        setContentView(frame);

        // Battle mode stays in state 0 until the player taps a vehicle.
        if (!taisen) startRun(intent.getBooleanExtra("isbus", false));
    }

    //選んだ車両で走行を始める
    void startRun(boolean isBus) {
        bus = isBus;
        // Row 1 is the bus and row 0 is the car, matching the order of levels.
        int[] lv = levels[bus ? 1 : 0];
        simulator = new ClutchSimulator(lv[0], lv[1], lv[2]);
        if (bus) simulator.setHighMode(true);
        // The simulator receives the current pedal and throttle before the run starts, so a run
        // starts with whatever slider positions are on screen.
        simulator.resetRpm();
        simulator.setDisabled(setsumei == 1);
        simulator.setPedal(pedal);
        simulator.setThrottle(throttle);
        sound = new SoundPoolPlayer(this, bus);
        // Loaded only for practice, so the other modes keep the 99999 defaults and never show or
        // save a best time.
        if (practice) loadBest();
        state = 1;
    }

    void tick() {
        if (state == 1) {
            simulator.update();
            // The slip speed is added once per tick, so distance is the sum of those speeds
            // against COURSE.
            distance += simulator.getSlipSpeed();
            ticks++;
            sound.playForFrequency(simulator.getRpm());
            // Finishing is checked before the failure checks, so a run that reaches COURSE on the
            // same tick the rival's time runs out still ends in state 2, but endRun then marks it
            // as not won.
            if (distance >= COURSE) {
                endRun(true);
            } else if (simulator.isDamperBroken() || simulator.getRpm() == 0) {
                endRun(false);
            } else if (taisen && ticks >= RIVAL_TICKS[comLevel - 1]) {
                endRun(false);
            }
        }
        // Redraws every tick, including in states 0, 2 and 3.
        raceView.invalidate();
    }

    private void endRun(boolean finished) {
        state = finished ? 2 : 3;
        // A win needs the finish, battle mode and a tick count strictly below the rival's count.
        won = finished && taisen && ticks < RIVAL_TICKS[comLevel - 1];
        sound.pauseAll();
        // best[0] holds the bus record and best[1] the car record, matching the keys in best.dat.
        int index = bus ? 0 : 1;
        // Only a finished practice run that is strictly faster is stored; an equal time is not
        // written again.
        if (practice && finished && ticks * 3 < best[index]) {
            best[index] = ticks * 3;
            saveBest();
        }
    }

    //走行後のタップで呼び出し元へ戻る
    private void leave() {
        Intent result = new Intent();
        // Battle mode always returns RESULT_OK with the win flag; the tutorial returns step 13;
        // other modes set no result.
        if (taisen) {
            result.putExtra("isWin", won);
            setResult(RESULT_OK, result);
        } else if (setsumei == 1) {
            result.putExtra("setsumei", 13);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private void loadBest() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput("best.dat")));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is key:value; lines without exactly one colon are skipped and unknown
                // keys are ignored.
                String[] root = line.split(":");
                if (root.length != 2) continue;
                if (root[0].equals("bus")) {
                    best[0] = Integer.valueOf(root[1]);
                } else if (root[0].equals("rcar")) {
                    best[1] = Integer.valueOf(root[1]);
                }
            }
            // Any exception, for example no file on the first run or a value that is not a number,
            // ends the read and keeps the values read so far.
            reader.close();
        } catch (Exception e) {
        }
    }

    private void saveBest() {
        // Both records are written on every save, so the file always holds the bus and rcar lines.
        String text = "bus:" + String.format("%d", best[0]) + "\r\n";
        text += "rcar:" + String.format("%d", best[1]) + "\r\n";
        try {
            // MODE_PRIVATE replaces the file rather than adding to it.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(openFileOutput("best.dat", Context.MODE_PRIVATE)));
            writer.write(text);
            writer.flush();
            writer.close();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (setsumei == 1) {
                Intent result = new Intent();
                // The tutorial gets -1 when the race is left with back, instead of the 13 sent
                // after a completed run.
                result.putExtra("setsumei", -1);
                setResult(RESULT_OK, result);
            }
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Stopping the timer in onPause means no ticks run in the background; onResume starts a
        // new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (sound != null) sound.pauseAll();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timer == null) {
            // A daemon timer with a 30 ms delay and period; the null check stops a second timer
            // from being started.
            timer = new Timer(true);
            timer.schedule(new TickTask(), 30, 30);
        }
    }

    @Override
    protected void onDestroy() {
        if (sound != null) sound.releaseAll();
        super.onDestroy();
    }

    /**
     * Draws either the vehicle choice screen (state 0) or the race, and turns touches into a
     * vehicle choice, a return to the caller or slider values; the touch areas come from the last
     * onDraw.
     */
    public class RaceView extends ImageView {
        int groundTop = 0;
        Rect carRect = new Rect(0, 0, 0, 0);
        Rect busRect = new Rect(0, 0, 0, 0);
        Rect clutchRect = new Rect(0, 0, 0, 0);
        Rect throttleRect = new Rect(0, 0, 0, 0);

        public RaceView(Context context) {
            super(context);
        }

        private void drawImage(Canvas canvas, Bitmap bitmap, Rect dst, Paint p) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, p);
        }

        //1/100秒の時間を右端rightから左へ数字で描く
        private void drawTime(Canvas canvas, Bitmap[] numbers, int hundredths, int right, int top, int w, int h, Paint p) {
            // 1050 hundredths gives 10.50; characters are drawn from the right edge going left,
            // each w pixels wide, and the point uses numbers[10].
            String text = String.format(Locale.US, "%d.%02d", hundredths / 100, hundredths % 100);
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(text.length() - 1 - i);
                drawImage(canvas, numbers[c == '.' ? 10 : c - '0'], new Rect(right - w * (i + 1), top, right - w * i, top + h), p);
            }
        }

        //メニューの音量バーと同じ形のスライダー
        private void drawSlider(Canvas canvas, Rect r, float value, Paint p) {
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.YELLOW);
            canvas.drawRect(r, p);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.BLACK);
            p.setStrokeWidth(getWidth() / 100f);
            canvas.drawRect(r, p);
            // The knob moves along a line from 48% to 90% of groundTop, the same range
            // onTouchEvent reads as the slider value.
            canvas.drawLine(r.centerX(), groundTop * 48 / 100, r.centerX(), groundTop * 90 / 100, p);
            p.setStyle(Paint.Style.FILL);
            // A value of 1 puts the knob at the top of the line and 0 at the bottom.
            canvas.drawCircle(r.centerX(), groundTop * 48 / 100 + (1 - value) * groundTop * 42f / 100, getWidth() / 25, p);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Resources r = getResources();
            Paint p = new Paint();
            boolean japan = Locale.getDefault().equals(Locale.JAPAN);
            // Like Arcade, the bottom 50dp is kept free for the banner.
            groundTop = getHeight() - (int) (50 * getApplicationContext().getResources().getDisplayMetrics().density);
            carRect = new Rect(getWidth() * 25 / 100, groundTop * 47 / 100, getWidth() * 75 / 100, groundTop * 60 / 100);
            busRect = new Rect(getWidth() * 25 / 100, groundTop * 63 / 100, getWidth() * 75 / 100, groundTop * 76 / 100);
            // The clutch slider is the left 20% and the throttle the right 20%, both 45–95% of
            // groundTop tall.
            clutchRect = new Rect(0, groundTop * 45 / 100, getWidth() * 20 / 100, groundTop * 95 / 100);
            throttleRect = new Rect(getWidth() * 80 / 100, groundTop * 45 / 100, getWidth(), groundTop * 95 / 100);

            Bitmap background = BitmapFactory.decodeResource(r, japan ? R.mipmap.haikei : R.mipmap.haikeien);
            Bitmap car = BitmapFactory.decodeResource(r, japan ? R.mipmap.sportcar : R.mipmap.sportcaren);
            Bitmap busImage = BitmapFactory.decodeResource(r, japan ? R.mipmap.bus : R.mipmap.busen);
            // Index 10 is the decimal point image that drawTime uses for '.'.
            int[] numberIds = {R.mipmap.zero, R.mipmap.one, R.mipmap.two, R.mipmap.three, R.mipmap.four,
                    R.mipmap.five, R.mipmap.six, R.mipmap.seven, R.mipmap.eight, R.mipmap.nine, R.mipmap.point};
            Bitmap[] numbers = new Bitmap[numberIds.length];
            for (int i = 0; i < numberIds.length; i++) {
                numbers[i] = BitmapFactory.decodeResource(r, numberIds[i]);
            }
            drawImage(canvas, background, new Rect(0, 0, getWidth(), groundTop), p);

            if (state == 0) {
                //車両選択: 練習画面のボタンと同じ位置、下に各車両のレベル
                drawImage(canvas, car, carRect, p);
                drawImage(canvas, busImage, busRect, p);
                int[] labelIds = japan ? new int[]{R.mipmap.sportcarlv, R.mipmap.buslv, R.mipmap.enginelv, R.mipmap.tirelv, R.mipmap.bodylv}
                        : new int[]{R.mipmap.sportcarlven, R.mipmap.buslven, R.mipmap.enginelven, R.mipmap.tirelven, R.mipmap.bodylven};
                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, groundTop * 79 / 100, getWidth(), groundTop, p);
                for (int v = 0; v < 2; v++) {
                    // The car column starts at 1% of the width and the bus column at 51%.
                    int left = getWidth() * (1 + 50 * v) / 100;
                    Bitmap label = BitmapFactory.decodeResource(r, labelIds[v]);
                    drawImage(canvas, label, new Rect(left, groundTop * 79 / 100, left + getWidth() * 29 / 100, groundTop * 83 / 100), p);
                    label.recycle();
                    for (int i = 0; i < 3; i++) {
                        int top = groundTop * (83 + 4 * i) / 100;
                        Bitmap part = BitmapFactory.decodeResource(r, labelIds[2 + i]);
                        drawImage(canvas, part, new Rect(left, top, left + getWidth() * 34 / 100, top + groundTop * 4 / 100), p);
                        part.recycle();
                        // The image shown is one above the stored level, so level 0 appears as 1.
                        drawImage(canvas, numbers[levels[v][i] + 1], new Rect(left + getWidth() * 36 / 100, top, left + getWidth() * 40 / 100, top + groundTop * 4 / 100), p);
                    }
                }
            } else {
                //コース上の車両と相手チーム
                int courseWidth = getWidth() * 70 / 100;
                // distance 3000 of 6000 puts the vehicle halfway along the 70% course, starting
                // from 5% of the width; it stops moving once distance is past COURSE.
                int x = getWidth() * 5 / 100 + (int) (courseWidth * Math.min(1f, distance / COURSE));
                drawImage(canvas, bus ? busImage : car, new Rect(x, groundTop * 22 / 100, x + getWidth() * 25 / 100, groundTop * 32 / 100), p);
                if (taisen) {
                    int[] rivalIds = {R.mipmap.tekigreen, R.mipmap.tekiblue, R.mipmap.tekiwhite, R.mipmap.tekired, R.mipmap.tekipurple};
                    Bitmap rival = BitmapFactory.decodeResource(r, rivalIds[comLevel - 1]);
                    // Integer math: a width of 1000 with 110 of 220 ticks gives 50 + 700 * 110 /
                    // 220 = 400.
                    int rx = getWidth() * 5 / 100 + courseWidth * Math.min(ticks, RIVAL_TICKS[comLevel - 1]) / RIVAL_TICKS[comLevel - 1];
                    drawImage(canvas, rival, new Rect(rx, groundTop * 33 / 100, rx + getWidth() * 10 / 100, groundTop * 41 / 100), p);
                    rival.recycle();
                }
                //時間と自己ベスト
                drawTime(canvas, numbers, ticks * 3, getWidth() * 95 / 100, groundTop * 2 / 100, getWidth() * 6 / 100, groundTop * 8 / 100, p);
                int bestTime = best[bus ? 0 : 1];
                // Shown only when a practice record exists.
                if (practice && bestTime < 99999) {
                    drawTime(canvas, numbers, bestTime, getWidth() * 95 / 100, groundTop * 11 / 100, getWidth() * 4 / 100, groundTop * 5 / 100, p);
                }
                //回転数
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                canvas.drawRect(getWidth() * 25 / 100, groundTop * 86 / 100, getWidth() * 75 / 100, groundTop * 92 / 100, p);
                p.setColor(Color.RED);
                // The red bar fills half its width at 10000 rpm and is full from 20000 rpm upward.
                canvas.drawRect(getWidth() * 25 / 100, groundTop * 86 / 100, getWidth() * 25 / 100 + getWidth() * 50 / 100 * Math.min(1f, simulator.getRpm() / 20000f), groundTop * 92 / 100, p);
                //急発進の目安: 変化量と発進判定の閾値
                if (recommend) {
                    // A ratio over 1 means the smoothed value is above five times the limit, which
                    // turns the bar red.
                    float ratio = simulator.getSmoothed() / (simulator.getLimit() * 5);
                    p.setColor(Color.BLACK);
                    canvas.drawRect(getWidth() * 25 / 100, groundTop * 78 / 100, getWidth() * 75 / 100, groundTop * 84 / 100, p);
                    p.setColor(ratio > 1 ? Color.RED : Color.GREEN);
                    canvas.drawRect(getWidth() * 25 / 100, groundTop * 78 / 100, getWidth() * 25 / 100 + getWidth() * 50 / 100 * Math.max(0f, Math.min(1f, ratio)), groundTop * 84 / 100, p);
                }
                drawSlider(canvas, clutchRect, pedal, p);
                drawSlider(canvas, throttleRect, throttle, p);
                //結果
                if (state == 2 && !taisen) {
                    drawTime(canvas, numbers, ticks * 3, getWidth() * 80 / 100, groundTop * 50 / 100, getWidth() * 12 / 100, groundTop * 15 / 100, p);
                } else if (state >= 2) {
                    Bitmap outcome = BitmapFactory.decodeResource(r, won ? R.mipmap.wingold : R.mipmap.loosegold);
                    drawImage(canvas, outcome, new Rect(getWidth() * 25 / 100, groundTop * 50 / 100, getWidth() * 75 / 100, groundTop * 65 / 100), p);
                    outcome.recycle();
                }
            }
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.YELLOW);
            // Fills the banner strip under groundTop.
            canvas.drawRect(0, groundTop, getWidth(), getHeight(), p);

            // Every bitmap is decoded again each frame, so all of them are recycled before
            // returning.
            background.recycle();
            car.recycle();
            busImage.recycle();
            for (int i = 0; i < numbers.length; i++) {
                numbers[i].recycle();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int action = e.getActionMasked();
            if (state != 1) {
                if (action == MotionEvent.ACTION_DOWN) {
                    // After the run any tap leaves; in state 0 a tap picks a vehicle only inside
                    // its image, and the touch is consumed either way.
                    if (state >= 2) {
                        leave();
                    } else if (carRect.contains((int) e.getX(), (int) e.getY())) {
                        startRun(false);
                    } else if (busRect.contains((int) e.getX(), (int) e.getY())) {
                        startRun(true);
                    }
                    invalidate();
                }
                return true;
            }
            // Lifting a finger leaves the slider where it was instead of snapping it back.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
                return true;
            }
            //指ごとに、その指が乗っているスライダーを動かす
            for (int i = 0; i < e.getPointerCount(); i++) {
                int x = (int) e.getX(i);
                int y = (int) e.getY(i);
                // With groundTop 1000 and y 690: (690 - 480) / 420 = 0.5, giving 0.5; y at or
                // above 480 gives 1 and at or below 900 gives 0.
                float value = 1 - Math.max(0f, Math.min(1f, (y - groundTop * 48 / 100) / (groundTop * 42f / 100)));
                // Each pointer moves only the slider it is over, so one finger can hold the clutch
                // while another works the throttle.
                if (clutchRect.contains(x, y)) {
                    pedal = value;
                    simulator.setPedal(pedal);
                } else if (throttleRect.contains(x, y)) {
                    throttle = value;
                    simulator.setThrottle(throttle);
                }
            }
            invalidate();
            return true;
        }
    }
}
