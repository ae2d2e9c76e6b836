/*
 * Runs a ladder-lottery hint screen: the player taps one of ten numbered columns, a marker
 * descends the ladder and turns at each rung it meets, and the icon slot it lands on picks a text
 * image that then glides up to a board area before a back button appears. The activity owns the
 * random rung layout and the shuffled icon slots, while the nested SurfaceView holds the phase (10
 * choose, 20 and 25 descend, 30 rise, 40 finished) and all geometry. A daemon Timer fires every 30
 * ms; each tick is posted to the main-thread Handler, which advances the marker or text for the
 * current phase and then starts a fresh thread that draws one frame. Bitmaps are decoded when the
 * surface is created and recycled before the activity finishes, and the timer is cancelled on
 * pause and rebuilt on resume only while the view is still running.
 */
package jp.fenlenor.clutchmeet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

// ヒント画面
public class Hint extends Activity {

    private HintView hintView = null;       // ヒント表示View
    /**
     * Created in onCreate on the main thread, so timer ticks posted through it change the view's
     * state on the main thread rather than on the Timer thread.
     */
    private Handler handler;
    /**
     * Non-null only while ticks are scheduled; every place that cancels it also sets it back to
     * null so onResume can tell whether a new one is needed.
     */
    private Timer timer = null;             // タイマー
    private TickTask tickTask = null;       // タイマータスク

    /**
     * Thirty-five rungs from top to bottom; a value v joins vertical line v to line v+1, and the
     * list index is the rung's row.
     */
    private ArrayList<Integer> numbers;     // 横線の位置
    /**
     * Ten slots under the ten vertical lines, each holding an index 0..4 into iconBitmaps and
     * textBitmaps; filled by HintView.init.
     */
    private ArrayList<Integer> slotValues = new ArrayList<>();    // 各位置のアイコン種類


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        numbers = new ArrayList<>();
        Random random = new Random();
        // The time seed gives each visit a different layout; nextInt(9) yields 0..8, so every rung
        // starts on a line that has a neighbour to its right.
        random.setSeed(System.currentTimeMillis());
        for (int i = 0; i < 35; i++) {
            numbers.add(random.nextInt(9));
        }

        handler = new Handler();

        // Built after numbers exists, and its init fills slotValues, so both lists are ready
        // before the first frame.
        hintView = new HintView(this);

        // Admob設定
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.unit_admob_id_banner));
        adView.setAdSize(AdSize.BANNER);

        // Admob取得
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        // The board view fills the frame and the banner row is stacked over it, with gravity
        // pushing the ad to the bottom centre; surfaceChanged leaves that strip out of the board
        // height.
        FrameLayout frame = new FrameLayout(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.BOTTOM);
        linearLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(adView);

        frame.addView(hintView);
        frame.addView(linearLayout);
        setContentView(frame);
    }

    // BackKeyですべてを終了
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //ボタンが押された時
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the back key is consumed; further ticks are stopped before the bitmaps are
            // recycled and the activity finishes, and other keys return false for default
            // handling.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    //タイマー処理を止める
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    hintView.recycleBitmaps();
                    finish();
                    return true;
            }
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticks while the screen is hidden; phase and positions stay in the view, so
        // onResume continues from the same point.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Timer作成
        if(null != hintView && !hintView.running){
            // Once the text has reached the board, running is false and no timer is made again, so
            // the finished frame stays as it is.
            return;
        }

        try{
            // The null check keeps onResume from stacking a second timer; the timer is a daemon
            // with a 30 ms start delay and 30 ms period.
            if (timer == null) {
                tickTask = new TickTask();
                timer = new Timer(true);
                timer.schedule(tickTask, 30, 30);
            }
        }catch (Exception ignored){
        }
    }

    // 定期実行処理用サブクラス
    private class TickTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer thread, so the update is handed to the main thread:
            // phases 20 to 29 move the marker, phase 30 moves the text, and phases 10 and 40 only
            // redraw. Drawing starts after the update, so each frame shows the new positions,
            // including the frame in which phase becomes 40.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // タイマー受信処理

                    if(hintView.phase >= 20 && hintView.phase < 30) {
                        hintView.moveSelector();    // セレクタを動かす
                    }
                    if(hintView.phase == 30){
                        hintView.advanceMovingRect();    // テキスト矩形を動かす
                    }

                    // 描画をスレッドに依頼
                    hintView.startThread();
                }
            });
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Viewクラス
    public class HintView extends SurfaceView implements SurfaceHolder.Callback, Runnable{

        /**
         * Replaced on every tick by startThread; each thread draws a single frame and ends.
         */
        private Thread thread;


        private Bitmap numberBitmaps[];     // 数字ビットマップ
        private Bitmap iconBitmaps[];       // アイコンビットマップ
        private Bitmap textBitmaps[];       // テキストビットマップ
        private Bitmap currentText;         // 処理中のテキストビットマップ
        private Bitmap selectBitmap;        // 番号選択用のビットマップ
        private Bitmap championBitmap;      // 表彰台
        private Bitmap backBitmap;          // 戻るボタン
        private Paint paint;
        /**
         * True from init until the text reaches the board; onResume reads it to decide whether to
         * restart the timer.
         */
        boolean running; // 走行フラグ

        /**
         * Surface height minus the banner strip; every vertical percentage in drawing, hit tests
         * and movement is taken of this value. Zero until surfaceChanged reports the size.
         */
        private int boardHeight = 0;
        SurfaceHolder holder;

        int phase;              // 処理フェーズ

        /**
         * The marker drawn with championBitmap; it starts under the tapped number cell and
         * moveSelector moves it in whole pixels.
         */
        private Rect dragRect;      // セレクト後のドラッグ用矩形
        private RectF movingRect;   // 上昇させるテキストの矩形
        private RectF boardRect;    // テキストの移動先矩形
        /**
         * Per-tick change of each edge of movingRect, one twenty-fifth of its distance to
         * boardRect.
         */
        private RectF stepDelta;    // 矩形の移動ステップ
        private Rect buttonRect;    // 戻るボタン(下に表示する)

        // 操作関係変数
        Point cursor;       // カーソル(X:縦線の番号, Y:次に判定する横線の番号)
        /**
         * Set from a rung at a crossing and reset to 0 once the marker has been snapped onto the
         * neighbouring line.
         */
        int direction;      // 横移動の方向(-1:左, 0:下へ移動, 1:右)

        public HintView(Context context){
            super(context);
            init();
        }

        /**
         * Draws a whole frame: ladder, numbers in phase 10, icons, the prompt or the marker, the
         * rising text in phases 30 to 40 and the back button in phase 40. Any exception is
         * swallowed, and the canvas is posted only if one was locked.
         */
        private void drawFrame(){

            Canvas c = null;
            try{
                c = holder.lockCanvas(null);

                // Each tick starts its own drawing thread, and this lock makes their drawing run
                // one at a time.
                synchronized (holder) {

                    final int height = boardHeight;

                    // 背景を塗りつぶし
                    paint.setColor(Color.YELLOW);
                    paint.setStyle(Paint.Style.FILL);
                    c.drawRect(0, 0, c.getWidth(), boardHeight, paint);

                    paint.setColor(Color.BLACK);
                    paint.setStrokeWidth(c.getWidth()/100);
                    // 10回縦線を引く
                    for(int i = 0; i < 10; i++){
                        // Vertical line i sits at (i+1)/11 of the width, leaving a margin of one
                        // eleventh on each side, and spans 10% to 85% of boardHeight.
                        c.drawLine(c.getWidth()*(i+1)/11, height * 10 / 100,
                                c.getWidth()*(i+1)/11, height * 85 / 100, paint);
                    }

                    // 横線を引く
                    for(int i = 0; i < numbers.size(); i++ ){
                        // Rung i spans line v to line v+1 at height 15% plus i*70%/(n+2). For
                        // boardHeight 1000 and 35 rungs the rows run from 150 down to 793 pixels,
                        // the same formula moveSelector uses to detect crossings.
                        c.drawLine(c.getWidth() * (numbers.get(i)+1)/11,height * 15 / 100 + height * i * 70 / (numbers.size()+2) / 100,
                                c.getWidth() * (numbers.get(i)+2)/11,height * 15 / 100 + height * i * 70 / (numbers.size()+2) / 100, paint);
                    }

                    // 数字表示
                    if(phase == 10) {
                        int num = numberBitmaps.length;
                        // Caps at the ten number cells, matching the ten hit rectangles in
                        // onTouchEvent.
                        if (num > 10) {
                            num = 10;
                        }
                        for (int i = 0; i < num; i++) {
                            // Cell i is centred on vertical line i, from (i+0.5)/11 to (i+1.5)/11
                            // of the width and 1% to 10% of the height.
                            c.drawBitmap(numberBitmaps[i],
                                    new Rect(0, 0, numberBitmaps[i].getWidth(), numberBitmaps[i].getHeight()),
                                    new Rect((int) (c.getWidth() * (i + 0.5f) / 11.0f), height * 1 / 100, (int) (c.getWidth() * (i + 1.5f) / 11.0f), height * 10 / 100),
                                    paint);
                        }
                    }

                    // パーツ表示
                    for(int i = 0; i < 10; i++ ){
                        // Each slot's icon fits under its line between 87% and 97% of the height;
                        // the marker's descent ends when its bottom reaches this row's 87% top.
                        c.drawBitmap(iconBitmaps[slotValues.get(i)],
                                new Rect(0, 0, iconBitmaps[slotValues.get(i)].getWidth(), iconBitmaps[slotValues.get(i)].getHeight()),
                                new Rect((int)(c.getWidth() * (i + 0.5f) / 11.0f), height * 87 / 100,(int)(c.getWidth() * (i + 1.5f) / 11.0f), height * 97 / 100),
                                paint);
                    }

                    // テキスト表示画像の設定
                    Bitmap drawBitmap;
                    Rect imageRect;
                    Rect drawRect;

                    // Before a number is chosen, the prompt fills the middle of the board;
                    // afterwards the marker image is drawn at dragRect, which stays at the bottom
                    // once the descent ends.
                    if(phase == 10){
                        drawBitmap= selectBitmap;
                        imageRect = new Rect(0, 0, selectBitmap.getWidth(), selectBitmap.getHeight());
                        drawRect = new Rect(c.getWidth() * 1 / 100, height * 20 / 100, c.getWidth() * 99 / 100, height * 60 / 100);
                    }else {
                        // 選択画像設定
                        drawBitmap = championBitmap;
                        imageRect = new Rect(0, 0, championBitmap.getWidth(), championBitmap.getHeight());
                        drawRect = dragRect;
                    }

                    c.drawBitmap(drawBitmap, imageRect, drawRect, paint);

                    // 上昇画像の表示
                    if (phase >= 30 && phase <= 40 && currentText != null) {
                        // movingRect holds floats, so the text scales smoothly from marker size to
                        // boardRect size as each edge moves.
                        c.drawBitmap(currentText, new Rect(0, 0, currentText.getWidth(), currentText.getHeight()), movingRect, paint);
                    }

                    // 戻るボタン表示
                    if(phase == 40) {
                        // buttonRect is both where the back image is drawn and the area
                        // onTouchEvent tests.
                        c.drawBitmap(backBitmap,
                                new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight()),
                                buttonRect,
                                paint);
                    }

                }
            }catch(Exception e){
            }finally{
                // 画面描画指示
                if (c != null) holder.unlockCanvasAndPost(c);
            }
        }

        private void startThread() {
            // The Runnable is this view, whose run draws one frame.
            thread = new Thread(this);
            thread.start();
        }

        // テキスト矩形の移動
        private void advanceMovingRect(){

            // 表示座標を上方向に動かす
            movingRect.left += stepDelta.left;
            // Moving every edge by its own step shifts and resizes the rectangle at once;
            // stepDelta.top is negative because boardRect.top lies above the marker.
            movingRect.top += stepDelta.top;
            movingRect.right += stepDelta.right;
            movingRect.bottom += stepDelta.bottom;

            // 終了
            if(movingRect.top <= boardRect.top) {
                // タイマーを消す
                if (timer != null) {
                    // Reaching or passing boardRect.top ends the animation after about 25 ticks:
                    // the timer is cancelled, phase 40 shows the back button, and running false
                    // stops onResume from restarting the timer.
                    timer.cancel();
                    timer = null;
                    running = false;
                }
                phase = 40;
                running = false;

            }
        }

        // 初期化
        void init(){
            // Bitmaps and board sizes exist only after the surfaceCreated and surfaceChanged
            // callbacks registered here have run.
            holder = getHolder();
            holder.addCallback(this);

            ArrayList<Integer> iconKind = new ArrayList<>();
            // Ten kinds for ten slots: two each of kinds 0, 1 and 4, one of kind 2 and three of
            // kind 3.
            iconKind.add(0);
            iconKind.add(0);
            iconKind.add(1);
            iconKind.add(1);
            iconKind.add(2);
            iconKind.add(3);
            iconKind.add(3);
            iconKind.add(3);
            iconKind.add(4);
            iconKind.add(4);

            // アイコンをランダムに配置
            for(int i = 0; i < 10; i++){
                // -1 marks a slot as empty for the placement loop below.
                slotValues.add(-1);
            }

            Random rand = new Random();
            rand.setSeed(System.currentTimeMillis());

            for(int i = 0; i < iconKind.size(); i++){
                // Draws slots until it finds an empty one; this always ends because there are
                // exactly as many kinds as slots, and each kind takes one.
                int newVal = rand.nextInt(10);
                while(slotValues.get(newVal) != -1 ){
                    newVal = rand.nextInt(10);
                }
                slotValues.set(newVal, iconKind.get(i));
            }

            // ビットマップ配列確保
            numberBitmaps = new Bitmap[10];
            iconBitmaps = new Bitmap[5];
            textBitmaps = new Bitmap[5];

            // Placeholders: dragRect and cursor are replaced when a number is tapped, and
            // buttonRect in surfaceChanged.
            dragRect = new Rect(-1, -1, -1, -1);
            cursor = new Point(-1, -1);
            stepDelta = new RectF(0, 0, 0, 0);
            buttonRect = new Rect(0, 0, 0, 0);

            direction = 0;
            running = true;
            phase = 10;

            paint = new Paint();
        }

        // ビットマップ開放
        void recycleBitmaps(){
            // Each bitmap is reset to null after recycling, so a second call skips it.
            if(selectBitmap != null){
                selectBitmap.recycle();
                selectBitmap = null;
            }

            if(championBitmap != null){
                championBitmap.recycle();
                championBitmap = null;
            }

            if(currentText != null){
                currentText.recycle();
                currentText = null;
            }

            if(backBitmap != null){
                backBitmap.recycle();
                backBitmap = null;
            }

            for(int i = 0; i < numberBitmaps.length; i++){
                if(numberBitmaps[i] != null){
                    numberBitmaps[i].recycle();
                    numberBitmaps[i] = null;
                }
            }

            for(int i = 0; i < iconBitmaps.length; i++){
                if(iconBitmaps[i] != null){
                    iconBitmaps[i].recycle();
                    iconBitmaps[i] = null;
                }
            }

            for(int i = 0; i < textBitmaps.length; i++){
                if(textBitmaps[i] != null){
                    textBitmaps[i].recycle();
                    textBitmaps[i] = null;
                }
            }
        }

        // セレクタを動かす
        void moveSelector(){
            // One percent of boardHeight per tick while descending, a third of that once phase 25
            // slows the approach to the icons, and a thirtieth of the width per sideways tick;
            // each is at least 1 so a small surface still moves.
            int vVel = boardHeight/100;
            if(phase == 25){
                vVel = boardHeight/300;
            }
            int hVel = getWidth()/30;
            if(hVel == 0){
                hVel = 1;
            }
            if(vVel == 0){
                vVel = 1;
            }

            // 下方向への移動
            if(direction == 0) {

                dragRect.top += vVel;
                dragRect.bottom += vVel;

                if (phase == 20) {
                    // 次の横線の高さに達したか判定し、横線があれば横移動の方向を決める
                    if (cursor.y < numbers.size() && dragRect.bottom >= boardHeight * 15.0f / 100.0f + boardHeight * cursor.y * 70.0f / (numbers.size() + 2.0f) / 100.0f) {
                        if (cursor.x == 0) {
                            if (cursor.x == numbers.get(cursor.y)) {
                                direction = 1;
                            }
                        } else if (cursor.x == 9) {
                            if (cursor.x - 1 == numbers.get(cursor.y)) {
                                direction = -1;
                            }
                        } else {
                            if (cursor.x == numbers.get(cursor.y)) {
                                direction = 1;
                            } else if (cursor.x - 1 == numbers.get(cursor.y)) {
                                direction = -1;
                            }
                        }
                        // Each row is consumed once, whether taken or not, so no rung is checked
                        // twice.
                        cursor.y++;
                        return;
                    }
                }

                // 下端に到達したらテキストの上昇を開始
                if (dragRect.bottom >= boardHeight * 87 / 100) {

                    // 移動先までを25ステップで動かすようにstepDeltaを指定
                    movingRect = new RectF(dragRect.left, dragRect.top, dragRect.right, dragRect.bottom);
                    // Dividing each edge's distance by 25 brings advanceMovingRect to boardRect in
                    // 25 ticks, about 750 ms at the 30 ms period. The text chosen is the one
                    // indexed by the slot under the marker's final line.
                    stepDelta = new RectF((boardRect.left - movingRect.left) / 25.0f, (boardRect.top - movingRect.top) / 25.0f,
                            (boardRect.right - movingRect.right) / 25.0f, (boardRect.bottom - movingRect.bottom) / 25.0f);

                    // 現在選ばれているテキストを指定
                    currentText = textBitmaps[slotValues.get(cursor.x)];

                    // 画像がもう一段階動くようにphaseを変える
                    phase = 30;
                } else if (phase == 20) {
                    // Using n+3 instead of n+2 places the slow-down point just past the last rung:
                    // for boardHeight 1000 and 35 rungs it is 794, against 793 for rung 34.
                    if (dragRect.bottom >= boardHeight * 15 / 100 + boardHeight * numbers.size() * 70 / (numbers.size() + 3) / 100) {
                        // 減速
                        phase = 25;
                    }
                }
            } else if(direction == -1) {

                // Moves left until the centre reaches line cursor.x-1 at cursor.x/11 of the width,
                // then snaps the centre onto it so the next descent runs exactly on the line.
                dragRect.left -= hVel;
                dragRect.right -= hVel;

                if (dragRect.centerX() > getWidth() * (cursor.x + 1 - 1) / 11) {
                    return;
                } else {
                    int width = dragRect.width() / 2;
                    dragRect.left = getWidth() * (cursor.x + 1 - 1)/ 11 - width;
                    dragRect.right = getWidth() * (cursor.x + 1 - 1)/ 11 + width;
                    cursor.x = cursor.x - 1;
                    direction = 0;
                }
            } else if(direction == 1) {
                // Moves right until the centre reaches line cursor.x+1 at (cursor.x+2)/11 of the
                // width, then snaps onto it the same way.
                dragRect.left += hVel;
                dragRect.right += hVel;

                if(dragRect.centerX() < getWidth() * (cursor.x + 1 + 1) / 11){
                    return;
                }else{
                    int width = dragRect.width()/2;
                    dragRect.left = getWidth() * (cursor.x + 1 + 1)/ 11 - width;
                    dragRect.right = getWidth() * (cursor.x + 1 + 1)/ 11 + width;
                    cursor.x = cursor.x + 1;
                    direction = 0;
                }
            }
        }

        // タッチ情報
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            switch (event.getActionMasked()) {
                // 押下
                case MotionEvent.ACTION_DOWN:
                    // 数字選択画面の場合、どこかの矩形をタッチしたら、選択状態に
                    if(phase == 10) {
                        // Adjacent cells share edges and Rect.contains excludes the right edge, so
                        // a tap hits at most one cell; the marker starts in the cell's lower half,
                        // at column i and rung row 0.
                        for (int i = 0; i < 10; i++) {
                            Rect r = new Rect((int) (getWidth() * (0.5f + i) / 11.0f), boardHeight * 1 / 100, (int) (getWidth() * (i + 1.5f) / 11.0f), boardHeight * 10 / 100);
                            if (r.contains((int) event.getX(), (int) event.getY())) {
                                // 選択した場所にドラッグ要素表示
                                dragRect = new Rect(r.left, r.centerY(), r.right, r.bottom);
                                cursor = new Point(i, 0);
                                direction = 0;
                                phase = 20;
                            }
                        }
                    }

                    // 結果表示画面の場合、戻るボタン矩形をタッチしたら画面を終了

                    if(phase == 40 && buttonRect.contains(((int) event.getX()), ((int) event.getY()))){
                        //タイマー処理を止める
                        if (timer != null) {
                            // The back button is active only after the text has arrived, and
                            // cleanup follows the same order as for the back key.
                            timer.cancel();
                            timer = null;
                        }
                        hintView.recycleBitmaps();
                        finish();
                    }
            }
            // Always consumes the event, so the rest of the gesture is delivered to this view.
            return true;
        }

        @Override
        public void run() {
            drawFrame();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            // Leaves out 50 dp, the height of AdSize.BANNER, so the board stays clear of the ad
            // row; a 1920-pixel surface at density 3 gives 1770.
            boardHeight = (int) (height - 50f * getApplicationContext().getResources().getDisplayMetrics().density);

            // boardRect is where the rising text ends, spanning 5% to 95% of the width and 30% to
            // 70% of the board; the back button sits just below it, at 71% to 82%.
            boardRect = new RectF(0.05f * width, 0.3f* boardHeight, 0.95f * width, 0.7f* boardHeight );
            buttonRect = new Rect(30 * width / 100,  71 * boardHeight / 100, 70 * width / 100,  82 * boardHeight / 100);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            // iconBitmaps and textBitmaps share the slot-value order 0..4, and numberBitmaps[i]
            // labels vertical line i.
            Resources r = getResources();
            // ビットマップ読み込み

            iconBitmaps[0] = BitmapFactory.decodeResource(r, R.mipmap.hintcoupon);
            iconBitmaps[1] = BitmapFactory.decodeResource(r, R.mipmap.hintsetting);
            iconBitmaps[2] = BitmapFactory.decodeResource(r, R.mipmap.hintsignal);
            iconBitmaps[3] = BitmapFactory.decodeResource(r, R.mipmap.hinttire);
            iconBitmaps[4] = BitmapFactory.decodeResource(r, R.mipmap.hintvs);

            numberBitmaps[0] = BitmapFactory.decodeResource(r, R.mipmap.zerobk);
            numberBitmaps[1] = BitmapFactory.decodeResource(r, R.mipmap.onebk);
            numberBitmaps[2] = BitmapFactory.decodeResource(r, R.mipmap.twobk);
            numberBitmaps[3] = BitmapFactory.decodeResource(r, R.mipmap.threebk);
            numberBitmaps[4] = BitmapFactory.decodeResource(r, R.mipmap.fourbk);
            numberBitmaps[5] = BitmapFactory.decodeResource(r, R.mipmap.fivebk);
            numberBitmaps[6] = BitmapFactory.decodeResource(r, R.mipmap.sixbk);
            numberBitmaps[7] = BitmapFactory.decodeResource(r, R.mipmap.sevenbk);
            numberBitmaps[8] = BitmapFactory.decodeResource(r, R.mipmap.eightbk);
            numberBitmaps[9] = BitmapFactory.decodeResource(r, R.mipmap.ninebk);

            championBitmap = BitmapFactory.decodeResource(r, R.mipmap.championbus);

            // Only an exact match with Locale.JAPAN, ja_JP, loads the Japanese images; any other
            // locale, including Japanese with another region, gets the English ones.
            if(Locale.getDefault().equals(Locale.JAPAN))
            {
                // 言語が日本の場合
                selectBitmap = BitmapFactory.decodeResource(r, R.mipmap.selectnumeral);

                textBitmaps[0] = BitmapFactory.decodeResource(r, R.mipmap.hinttextcoupon);
                textBitmaps[1] = BitmapFactory.decodeResource(r, R.mipmap.hinttextsetting);
                textBitmaps[2] = BitmapFactory.decodeResource(r, R.mipmap.hinttextsignal);
                textBitmaps[3] = BitmapFactory.decodeResource(r, R.mipmap.hinttexttire);
                textBitmaps[4] = BitmapFactory.decodeResource(r, R.mipmap.hinttextrival);

                backBitmap = BitmapFactory.decodeResource(r, R.mipmap.hintback);
            }
            else
            {
                // それ以外の場合
                selectBitmap = BitmapFactory.decodeResource(r, R.mipmap.selectnumeralen);

                textBitmaps[0] = BitmapFactory.decodeResource(r, R.mipmap.hinttextcouponen);
                textBitmaps[1] = BitmapFactory.decodeResource(r, R.mipmap.hinttextsettingen);
                textBitmaps[2] = BitmapFactory.decodeResource(r, R.mipmap.hinttextsignalen);
                textBitmaps[3] = BitmapFactory.decodeResource(r, R.mipmap.hinttexttireen);
                textBitmaps[4] = BitmapFactory.decodeResource(r, R.mipmap.hinttextrivalen);

                backBitmap = BitmapFactory.decodeResource(r, R.mipmap.hintbacken);
            }
        }

        /**
         * Nothing is released here; the bitmaps are freed by recycleBitmaps when the activity
         * finishes.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }


    }
}
