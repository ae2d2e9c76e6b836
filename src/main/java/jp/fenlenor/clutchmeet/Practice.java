/*
 * Shows a practice menu: a custom view draws a background, car and bus buttons, a recommend toggle
 * and a yellow ground strip, and a banner ad is laid over it at the bottom. Tapping the car or bus
 * area starts MainActivity for a result, with practice extras. The showRecommend flag comes in
 * through the launching intent, is flipped by the toggle, is passed to MainActivity and is sent
 * back when Back is pressed. Tapping the corners of the area above the ground in a set order
 * overwrites the best scores and empties both replay files.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class Practice extends Activity {
    /**
     * Read from the "recommend" extra in onCreate, flipped by the toggle button, chosen between
     * the two recommend images in onDraw, and returned to the caller on Back.
     */
    private boolean showRecommend;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//------------------------------------------------------------------------------------------------------------------
//全体のレイアウトの基本部分
        FrameLayout fl = new FrameLayout(this);
        // Vertical layout with bottom gravity, so the banner sits at the bottom centre over the
        // menu drawing.
        LinearLayout l = new LinearLayout(this);
        MenuView mv = new MenuView(this);
//広告ここから------------------------------------------------------------------------------------------------------------------
        // 1. 広告ビューを作成。
        AdView adView = new AdView(Practice.this);
        // 2. 広告ユニット ID を設定し、広告のサイズを指定。
        adView.setAdUnitId(getString(R.string.unit_admob_id_banner));
        adView.setAdSize(AdSize.BANNER);
        // 3. 広告リクエストを作成して発行。
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        //------------------------------------------------
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.BOTTOM);
        l.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        l.addView(adView);
        // The menu view is added first, so the ad layout added next is drawn above it in the
        // FrameLayout.
        fl.addView(mv);
        fl.addView(l);
        setContentView(fl);

        Intent intent = getIntent();
        // If the caller sent no extra, the recommend toggle starts as shown (true).
        showRecommend = intent.getBooleanExtra("recommend", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On Back, the current flag goes into the result so the caller can keep the user's choice.
        // Any other key returns false and is not handled here.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("recommend",showRecommend);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Results from MainActivity are not read, so showRecommend keeps the value it had in this
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    public class MenuView extends ImageView{
        /**
         * Set only in onDraw as the view height minus 50dp, for example 1920 − 50×3 = 1770 at
         * density 3. The touch handler uses the value from the last draw.
         */
        int groundTop;
        private int tapCount = 0;
        /**
         * These rects are rebuilt on every draw. Until the first draw they are empty, so their
         * contains() hit tests are always false.
         */
        Rect carRect = new Rect(0,0,0,0);
        Rect busRect = new Rect(0,0,0,0);
        Rect recommendRect = new Rect(0,0,0,0);

        public MenuView(Context c){
            super(c);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Bitmap backgroundImage,carImage,busImage,joinRanking,Recommend;
            Resources r = getResources();
            Paint paint = new Paint();
            //下の地面部分
            groundTop = this.getHeight() - (int)(50*Practice.this.getApplicationContext().getResources().getDisplayMetrics().density);
            //言語に応じて外部画像ファイルを参照
            if(Locale.getDefault().equals(Locale.JAPAN)) {
                // Only an exact Locale.JAPAN (ja_JP) match gets the Japanese images. Every other
                // locale, including Japanese without the JP country, gets the English set.
                backgroundImage = BitmapFactory.decodeResource(r, R.mipmap.haikei);
                carImage = BitmapFactory.decodeResource(r,R.mipmap.sportcar);
                busImage = BitmapFactory.decodeResource(r, R.mipmap.bus);
                joinRanking = BitmapFactory.decodeResource(r, R.mipmap.joinranking);
                // The toggle image follows the current flag, so calling invalidate() after a
                // toggle is enough to swap it.
                Recommend = BitmapFactory.decodeResource(r, (showRecommend) ? R.mipmap.disprecommend : R.mipmap.hiderecommend);
            }else{
                backgroundImage = BitmapFactory.decodeResource(r, R.mipmap.haikeien);
                carImage = BitmapFactory.decodeResource(r,R.mipmap.sportcaren);
                busImage = BitmapFactory.decodeResource(r, R.mipmap.busen);
                joinRanking = BitmapFactory.decodeResource(r, R.mipmap.joinrankingen);
                Recommend = BitmapFactory.decodeResource(r, (showRecommend) ? R.mipmap.disprecommenden : R.mipmap.hiderecommenden);
            }
            Bitmap Play = BitmapFactory.decodeResource(r, R.mipmap.play);
            Bitmap Replay = BitmapFactory.decodeResource(r, R.mipmap.replay);
            // Buttons span the middle half of the width, placed at fixed percentages of groundTop.
            // With width 1080 and groundTop 1770, the car button is (270, 831, 810, 1062), the bus
            // button spans 1115–1345 and the recommend button spans 1398–1628.
            carRect = new Rect(   this.getWidth()*25/100, groundTop*47/100,   this.getWidth()*75/100, groundTop*60/100);
            busRect = new Rect(   this.getWidth()*25/100, groundTop*63/100,   this.getWidth()*75/100, groundTop*76/100);
            recommendRect = new Rect(   this.getWidth()*25/100, groundTop*79/100,   this.getWidth()*75/100, groundTop*92/100);
            // The whole bitmap is scaled to fill the width and the area above the ground.
            canvas.drawBitmap(backgroundImage, new Rect(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight()), new Rect(0, 0, this.getWidth(), groundTop), paint);
            canvas.drawBitmap(carImage, new Rect(0, 0, carImage.getWidth(), carImage.getHeight()), carRect, paint);
            canvas.drawBitmap(busImage, new Rect(0, 0, busImage.getWidth(), busImage.getHeight()), busRect, paint);
            canvas.drawBitmap(Recommend, new Rect(0, 0, Recommend.getWidth(), Recommend.getHeight()), recommendRect, paint);

            //塗りつぶしで描画
            paint.setStyle(Paint.Style.FILL);

            //地面の部分を黄色にする
            paint.setColor(Color.YELLOW);
            // Fills the bottom 50dp strip below groundTop, where the banner layout sits.
            canvas.drawRect(0, groundTop, this.getWidth(), this.getHeight(), paint);
            // Bitmaps are decoded on every draw and recycled right after, so none is kept between
            // frames. The null checks cover decodeResource returning null when a resource can't be
            // decoded.
            if(backgroundImage != null) backgroundImage.recycle();
            if(carImage != null) carImage.recycle();
            if(busImage != null) busImage.recycle();
            if(Play != null) Play.recycle();
            if(Replay != null) Replay.recycle();
            if(joinRanking != null) joinRanking.recycle();
            if(Recommend != null) Recommend.recycle();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // アクションごとに処理を用意
            Rect resetRect = new Rect(0,0, this.getWidth()/5, groundTop/5);

            // Only the first touch of a gesture is handled. Other actions fall through and return
            // false.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // 四隅を順番にタップすると記録をリセット
                ArrayList<Rect> al = new ArrayList<Rect>(Arrays.asList(
                        resetRect,
                        new Rect(0, groundTop*4/5, this.getWidth()/5, groundTop),
                        new Rect(this.getWidth()*4/5, groundTop*4/5, this.getWidth(), groundTop),
                        new Rect(this.getWidth()*4/5, 0, this.getWidth(), groundTop/5)
                ));
                // The expected corner is al[tapCount % 4]. A miss sets tapCount back to 0, and
                // that tap does not count as a start. A full run is top-left, bottom-left,
                // bottom-right, top-right, then top-left again, which takes tapCount 1, 2, 3, 4
                // and then 5; 5 > 4 triggers the reset. Each further in-order tap after that
                // resets again.
                if (!al.get(tapCount % 4).contains((int) event.getX(), (int) event.getY())) {
                    tapCount = 0;
                } else if (++tapCount > 4) {
                    //記録をすべて99999に
                    String bestScore = "";
                    // Written as "bus:99999\r\nrcar:99999\r\n", one line per vehicle.
                    bestScore += "bus:" + String.format("%d", 99999) + "\r\n";
                    bestScore += "rcar:" + String.format("%d", 99999) + "\r\n";
                    try {
                        // MODE_PRIVATE replaces the file's contents. Each file is handled in its
                        // own try, so a failure on one still lets the others be written.
                        FileOutputStream fos = Practice.this.getApplicationContext().openFileOutput("best.dat", Context.MODE_PRIVATE);
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
                        bw.write(bestScore);
                        bw.flush();
                        bw.close();
                    } catch (Exception e) {

                    }
                    //リプレイも全削除
                    try {
                        // Writing an empty string leaves the car replay file empty.
                        FileOutputStream carOut = Practice.this.getApplicationContext().openFileOutput("carReplay.dat", Context.MODE_PRIVATE);
                        BufferedWriter carWrite = new BufferedWriter(new OutputStreamWriter(carOut));
                        carWrite.write("");
                        carWrite.flush();
                        carWrite.close();
                    } catch (Exception e) {

                    }
                    try {
                        // Same truncation for the bus replay file.
                        FileOutputStream busOut = Practice.this.getApplicationContext().openFileOutput("busReplay.dat", Context.MODE_PRIVATE);
                        BufferedWriter busWrite = new BufferedWriter(new OutputStreamWriter(busOut));
                        busWrite.write("");
                        busWrite.flush();
                        busWrite.close();
                    } catch (Exception e) {

                    }
                }

                // The corner zones cover at most 20% of the width from each side, or the top and
                // bottom 20% of groundTop, so they never overlap a button and a reset tap does not
                // also start a run.
                if (carRect.contains((int) event.getX(), (int) event.getY())) {
                    // Starts a practice car run, with zero float tuning values, numeric 0 for the
                    // setsumei and isReplay extras, and highScore off. Request code 0.
                    Intent gotoCar = new Intent(Practice.this, MainActivity.class);
                    gotoCar.putExtra("isbus", false);
                    gotoCar.putExtra("enginePower", 0f);
                    gotoCar.putExtra("tire", 0f);
                    gotoCar.putExtra("body", 0f);
                    gotoCar.putExtra("practice", true);
                    gotoCar.putExtra("setsumei", 0);
                    gotoCar.putExtra("isReplay", 0);
                    gotoCar.putExtra("highScore", false);
                    gotoCar.putExtra("recommend", showRecommend);
                    Practice.this.startActivityForResult(gotoCar, 0);
                    return true;
                }
                if (busRect.contains((int) event.getX(), (int) event.getY())) {
                    // Same extras as the car launch, except that isbus is true.
                    Intent gotoBus = new Intent(Practice.this, MainActivity.class);
                    gotoBus.putExtra("isbus", true);
                    gotoBus.putExtra("enginePower", 0f);
                    gotoBus.putExtra("tire", 0f);
                    gotoBus.putExtra("body", 0f);
                    gotoBus.putExtra("practice", true);
                    gotoBus.putExtra("setsumei", 0);
                    gotoBus.putExtra("isReplay", 0);
                    gotoBus.putExtra("highScore", false);
                    gotoBus.putExtra("recommend", showRecommend);
                    Practice.this.startActivityForResult(gotoBus, 0);
                    return true;
                }
                if (recommendRect.contains((int) event.getX(), (int) event.getY())) {
                    // Flips the flag and redraws. The new value goes with the next launch and with
                    // the Back result.
                    showRecommend = !showRecommend;
                    invalidate();
                    return true;
                }
            }
            // Touches outside every target, and actions other than the first touch, return false.
            return false;
        }
    }
}
