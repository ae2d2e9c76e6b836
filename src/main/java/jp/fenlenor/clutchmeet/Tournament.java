/*
 * Runs a knockout bracket screen for five entrants: the player (entrant 0) and four computer
 * opponents are drawn on a bracket image, and each win moves the player up one round until a
 * Champion screen is shown. TournamentView holds rankings, where the list index is the entrant and
 * the value is the index of the slot in opponentRects where that entrant is drawn. onTouchEvent
 * turns taps into the entry-fee dialog or a battle, and startNextBattle launches MainActivity for
 * a result. onActivityResult reads the outcome, advances or resets rankings, and CareerStatus and
 * TournamentSave write their state to files. TournamentSave reads and writes view.rankings, so the
 * view must exist before TournamentSave is built.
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
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

public class Tournament extends Activity {
    private TournamentView view;
    private CareerStatus careerStatus;
    private TournamentSave save;
    /**
     * Set to 0, 1 or 2 for the round just won; it is used only to pick the achievement ID.
     */
    private int stage = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 is the connection-resolution result for menu.apiClient; only a successful
        // result retries the connection.
        if (requestCode == 100) {

            menu.resolvingConnection = false;
            if (resultCode != Activity.RESULT_OK) return;
            if (menu.apiClient != null && !menu.apiClient.isConnected()) {
                menu.apiClient.reconnect();
            }

        } else if (requestCode == 50) {
            //戻り値用
            careerStatus.gold += 6000;
            // Code 50 is the return from the Champion screen opened after the final win. The 6000
            // gold reward has been added, the bracket restarts, and both files are saved before
            // leaving.
            view.rankings = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4));
            careerStatus.save();
            save.save();

            finish();
            return;
        }
        /*
        勝利時 rankings.get(0): 0→5, 5→7, それ以外→Champion画面
        */
        if (resultCode == RESULT_OK && requestCode < 10) {
            // Codes below 10 come from battles that startNextBattle launched with codes 1-4, and
            // from the corner gesture's Champion launch with code 1. Clearing battling marks the
            // result as handled, so onCreate will not discard the run.
            save.battling = false;
            // A missing isWin extra counts as a loss. A loss keeps the spent entry fee and
            // restarts the bracket.
            if (!data.getBooleanExtra("isWin", false)) {
                //負けたら
                view.rankings = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4));
                careerStatus.save();
                save.save();

                finish();
                return;
            }
            // The player's slot before advancing identifies the round won: slot 0 the first, 5 the
            // second, 7 the final.
            if (view.rankings.get(0) == 0 || view.rankings.get(0) == 5 || view.rankings.get(0) == 7) {
                if (view.rankings.get(0) == 0) {
                    stage = 0;
                } else if (view.rankings.get(0) == 5) {
                    stage = 1;
                } else {
                    stage = 2;
                }
                // Only stage 1 selects a different ID; stages 0 and 2 keep the initial one.
                String achievementId = "CgkIgPbSyeocEAIQDQ";
                if (stage == 0) {
                    achievementId = "CgkIgPbSyeocEAIQDQ";
                } else if (stage == 1) {
                    achievementId = "CgkIgPbSyeocEAIQDg";
                }
                // The unlock is skipped while not connected. The achievements screen, opened with
                // code 102, returns to this method and only reaches the invalidate at the end.
                if (menu.apiClient != null && menu.apiClient.isConnected()) {
                    Games.Achievements.unlock(menu.apiClient, achievementId);
                    startActivityForResult(Games.Achievements.getAchievementsIntent(menu.apiClient), 102);
                }
            }
            Random rnd = new Random();
            rnd.setSeed(System.currentTimeMillis());
            // After a first-round win the player moves to slot 5 and one opponent fills slot 6.
            // nextInt(5) < 2 covers 2 of 5 values, so entrant 2 advances with probability 0.4 and
            // entrant 3 with 0.6.
            if (view.rankings.get(0) == 0) {
                view.rankings.set(0, 5);
                if (rnd.nextInt(5) < 2) {
                    view.rankings.set(2, 6);
                } else {
                    view.rankings.set(3, 6);
                }
            } else if (view.rankings.get(0) == 5) {
                // A second-round win leads to slot 7, where startNextBattle pairs the player with
                // whoever sits in slot 4.
                view.rankings.set(0, 7);
            } else {
                // A final win opens the Champion screen; its return with code 50 pays the reward.
                Intent intent = new Intent(this, Champion.class);
                startActivityForResult(intent, 50);
            }
            save.save();
        }
        view.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        careerStatus = new CareerStatus(this);
        view = new TournamentView(this);
        save = new TournamentSave(this);
        // A battling flag still set at start means a battle was launched but its result never came
        // back here, so that run is dropped and the bracket is reset.
        if (save.battling) {
            view.rankings = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4));
            save.battling = false;
            save.save();
        }
        // The FrameLayout stacks the bottom-aligned banner layout over the bracket view; onDraw
        // keeps 50dp of height free for it.
        FrameLayout layout = new FrameLayout(this);
        LinearLayout adLayout = new LinearLayout(this);

        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.unit_admob_id_banner));
        adView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adLayout.setOrientation(LinearLayout.VERTICAL);
        adLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        adLayout.setGravity(Gravity.BOTTOM);
        adLayout.addView(adView);

        layout.addView(view);
        layout.addView(adLayout);

        setContentView(layout);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class TournamentView extends ImageView {
        Rect backRect;
        /**
         * onDraw shows the cost popup for state 1 and the no-money popup for state 2; onTouchEvent
         * clears either state on the next tap.
         */
        int dialogState = 0;//0:なし 1:次へ？ 2:金なし
        int viewHeight = 0;
        private int secretTapCount = 0;
        /**
         * Nine slots: 0-4 make up the first-round row, 5-6 the second round, 7 the final and 8 the
         * top row. They stay empty until the first onDraw sizes them.
         */
        ArrayList<Rect> opponentRects = new ArrayList<>(Arrays.asList(
                new Rect(0, 0, 0, 0), new Rect(0, 0, 0, 0),
                new Rect(0, 0, 0, 0), new Rect(0, 0, 0, 0),
                new Rect(0, 0, 0, 0), new Rect(0, 0, 0, 0),
                new Rect(0, 0, 0, 0), new Rect(0, 0, 0, 0)));
        Rect popupRect = new Rect(0, 0, 0, 0);
        Rect startRect = new Rect(0, 0, 0, 0);
        /**
         * Each entrant starts in the first-round slot matching its own index.
         */
        ArrayList<Integer> rankings = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4));

        public TournamentView(Context context) {
            super(context);
        }

        /**
         * Works out which slot the player's opponent occupies and launches the battle against the
         * entrant found there. Example: player at slot 5 gives nextRank 6; if entrant 3 was sent
         * to slot 6, then i = 3, and MainActivity starts with comLevel 4 and request code 4.
         * tournamentOk and battling are saved before launch, so an interrupted battle is detected
         * in the next onCreate.
         */
        void startNextBattle(){
            int nextRank = 0;
            if (rankings.get(0) == 0) {
                nextRank = 1;
            } else if (rankings.get(0) == 5) {
                nextRank = 6;
            } else if (rankings.get(0) == 7) {
                nextRank = 4;
            } else if (rankings.get(0) == 8){
                // Slot 8 has no opponent, so no battle starts.
                return;
            } else {
                nextRank = 1;
            }
            for (int i = 0; i < rankings.size(); i++) {
                if (rankings.get(i) == nextRank) {
                    careerStatus.tournamentOk = true;
                    careerStatus.save();
                    save.battling = true;
                    save.save();

                    Intent newintent = new Intent(Tournament.this, MainActivity.class);
                    newintent.putExtra("taisen", true);
                    newintent.putExtra("carEnginePower", careerStatus.carEngine - 1);
                    newintent.putExtra("carTire", careerStatus.carTire - 1);
                    newintent.putExtra("carBody", careerStatus.carBody - 1);
                    newintent.putExtra("busEnginePower", careerStatus.busEngine - 1);
                    newintent.putExtra("busTire", careerStatus.busTire - 1);
                    newintent.putExtra("busBody", careerStatus.busBody - 1);
                    newintent.putExtra("comLevel", i + 1);
                    startActivityForResult(newintent, i + 1);
                    return;
                }
            }
            //新しく始める
            rankings = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4));
            save.save();
        }

        @Override
        public void onDraw(Canvas canvas) {
            Resources res = getResources();
            Paint p = new Paint();
            // The usable height leaves out a 50dp strip for the banner. On a 1000px-tall view at
            // density 2.0, viewHeight is 900, so rowA is 846 and rowD is 396.
            viewHeight = this.getHeight() - (int) (getApplicationContext().getResources().getDisplayMetrics().density * 50);

            final int rowA = viewHeight * 94 / 100;
            final int rowB = viewHeight * 80 / 100;
            final int rowC = viewHeight * 65 / 100;
            final int rowD = viewHeight * 44 / 100;

            // Rebuilt from the current size on every draw. Each slot is 7% of the width wide and
            // 5% of viewHeight tall, with its bottom on the row line. Touch handling uses the
            // rects from the most recent draw.
            opponentRects = new ArrayList<>(Arrays.asList(
                    new Rect(getWidth() * 3/100, rowA - viewHeight * 5/100, getWidth() * 10/100, rowA),
                    new Rect(getWidth() * 20/100, rowA - viewHeight * 5/100, getWidth() * 27/100, rowA),
                    new Rect(getWidth() * 40/100, rowA - viewHeight * 5/100, getWidth() * 47/100, rowA),
                    new Rect(getWidth() * 56/100, rowA - viewHeight * 5/100, getWidth() * 63/100, rowA),
                    new Rect(getWidth() * 80/100, rowA - viewHeight * 5/100, getWidth() * 87/100, rowA),
                    new Rect(getWidth() * 11/100, rowB - viewHeight * 5/100, getWidth() * 18/100, rowB),
                    new Rect(getWidth() * 48/100, rowB - viewHeight * 5/100, getWidth() * 55/100, rowB),
                    new Rect(getWidth() * 29/100, rowC - viewHeight * 5/100, getWidth() * 36/100, rowC),
                    new Rect(getWidth() * 55/100, rowD - viewHeight * 5/100, getWidth() * 62/100, rowD)));

            popupRect = new Rect(getWidth() * 10 / 100, 40 * viewHeight / 100, getWidth() * 90 / 100, 60 * viewHeight / 100);
            backRect = new Rect(0, 95 * viewHeight / 100, getWidth() * 30 / 100, viewHeight);
            startRect = new Rect(getWidth() * 72 / 100, 95 * viewHeight / 100, getWidth() * 100 / 100, viewHeight);

            // Only indices 0-4 are filled, one per entrant, matching the five entries of rankings
            // used to index it below.
            Bitmap[] entrantIcons = new Bitmap[10];
            Bitmap drawimage = BitmapFactory.decodeResource(res, R.mipmap.draw);
            Bitmap startimage = BitmapFactory.decodeResource(res, R.mipmap.start);
            Bitmap backimage = BitmapFactory.decodeResource(res, R.mipmap.backtournament);
            entrantIcons[0] = BitmapFactory.decodeResource(res, R.mipmap.youred);
            entrantIcons[1] = BitmapFactory.decodeResource(res, R.mipmap.tekiblue);
            entrantIcons[2] = BitmapFactory.decodeResource(res, R.mipmap.tekiwhite);
            entrantIcons[3] = BitmapFactory.decodeResource(res, R.mipmap.tekired);
            entrantIcons[4] = BitmapFactory.decodeResource(res, R.mipmap.tekipurple);

            Bitmap backgroundimage;
            Bitmap costimage;
            Bitmap nomoneyimage;
            // Only the exact Japanese locale gets the Japanese images; every other locale uses the
            // English set.
            if (Locale.getDefault().equals(Locale.JAPAN)) {
                backgroundimage = BitmapFactory.decodeResource(res, R.mipmap.haikei);
                costimage = BitmapFactory.decodeResource(res, R.mipmap.cost);
                nomoneyimage = BitmapFactory.decodeResource(res, R.mipmap.nomoney);
            } else {
                backgroundimage = BitmapFactory.decodeResource(res, R.mipmap.haikeien);
                costimage = BitmapFactory.decodeResource(res, R.mipmap.costen);
                nomoneyimage = BitmapFactory.decodeResource(res, R.mipmap.nomoneyen);
            }

            canvas.drawBitmap(backgroundimage, new Rect(0, 0, backgroundimage.getWidth(), backgroundimage.getHeight()), new Rect(0, 0, getWidth(), viewHeight), p);
            canvas.drawBitmap(drawimage, new Rect(0, 0, drawimage.getWidth(), drawimage.getHeight()),
                    new Rect(0, viewHeight * 38 / 100, getWidth(), viewHeight * 95 / 100), p);

            // Entrant i's icon is drawn in slot rankings.get(i); after a first-round win, the
            // player's icon moves to slot 5.
            for (int i = 0; i < rankings.size(); i++) {
                canvas.drawBitmap(entrantIcons[i], new Rect(0, 0, entrantIcons[i].getWidth(), entrantIcons[i].getHeight()),
                        opponentRects.get(rankings.get(i)), p);
            }

            canvas.drawBitmap(startimage, new Rect(0, 0, startimage.getWidth(), startimage.getHeight()), startRect, p);
            canvas.drawBitmap(backimage, new Rect(0, 0, backimage.getWidth(), backimage.getHeight()), backRect, p);
            if (dialogState == 1) {
                canvas.drawBitmap(costimage, new Rect(0, 0, costimage.getWidth(), costimage.getHeight()), popupRect, p);
            } else if (dialogState == 2) {
                canvas.drawBitmap(nomoneyimage, new Rect(0, 0, nomoneyimage.getWidth(), nomoneyimage.getHeight()), popupRect, p);
            }

            //下部の余白を塗りつぶす
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.YELLOW);
            canvas.drawRect(0, viewHeight, getWidth(), getHeight(), p);

            // Bitmaps are decoded again on every draw and recycled right after drawing, so none is
            // held between frames.
            if (backgroundimage != null) backgroundimage.recycle();
            if (drawimage != null) drawimage.recycle();
            if (costimage != null) costimage.recycle();
            if (startimage != null) startimage.recycle();
            if (backimage != null) backimage.recycle();
            if (nomoneyimage != null) nomoneyimage.recycle();
            for (int i = 0; i < entrantIcons.length; i++) {
                if (entrantIcons[i] != null) {
                    entrantIcons[i].recycle();
                    entrantIcons[i] = null;
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Only ACTION_DOWN is handled; every other action returns false.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                // Any tap closes the cost popup. Yes is the left half of the popup's bottom
                // quarter and No the right half; with popupRect spanning x 100-900, Yes covers
                // 100-500. A tap elsewhere falls through to the checks below with the popup
                // closed.
                if (dialogState == 1) {
                    dialogState = 0;
                    if (new Rect(popupRect.left, popupRect.bottom - popupRect.height() / 4, popupRect.centerX(), popupRect.bottom).contains((int) e.getX(), (int) e.getY())) {
                        // The 1000 gold fee is taken and saved before the battle launches.
                        careerStatus.gold -= 1000;
                        careerStatus.save();
                        this.invalidate();

                        startNextBattle();
                        return true;
                    } else if (new Rect(popupRect.centerX(), popupRect.bottom - popupRect.height() / 4, popupRect.right, popupRect.bottom).contains((int) e.getX(), (int) e.getY())) {
                        dialogState = 0;
                        this.invalidate();
                        return true;
                    }
                } else if (dialogState == 2) {
                    dialogState = 0;
                    this.invalidate();
                    return true;
                }
                //四隅を順番にタップする隠し操作
                ArrayList<Rect> secretRectList = new ArrayList<>(Arrays.asList(
                        new Rect(0, 0, getWidth() / 5, viewHeight / 5),
                        new Rect(0, viewHeight * 4 / 5, getWidth() / 5, viewHeight),
                        new Rect(getWidth() * 4 / 5, viewHeight * 4 / 5, getWidth(), viewHeight),
                        new Rect(getWidth() * 4 / 5, 0, getWidth(), viewHeight / 5)));
                // Corners must be tapped in order: top-left, bottom-left, bottom-right, top-right,
                // then again. secretTapCount % 4 picks the expected corner, and a miss resets the
                // count. The 11th correct tap in a row pushes the count past 10 and opens Champion
                // with code 1, whose result takes the battle-result path rather than the code-50
                // reward.
                if (secretRectList.get(secretTapCount%4).contains((int)e.getX(), (int)e.getY())){
                    secretTapCount++;
                    if (secretTapCount > 10) {
                        secretTapCount = 0;
                        Intent intent = new Intent(Tournament.this, Champion.class);
                        startActivityForResult(intent, 1);
                        return true;
                    }
                } else {
                    secretTapCount = 0;
                }

                // Back finishes without saving; rankings were already saved at their last change.
                if (backRect.contains((int)e.getX(), (int)e.getY())) {
                    finish();
                } else if (startRect.contains((int)e.getX(), (int)e.getY())) {
                    // Slot 0 means a new run, which goes through the fee dialog; later rounds
                    // start directly at no cost.
                    if (rankings.get(0) == 0){
                        if (careerStatus.gold < 1000) {
                            dialogState = 2;//金無し
                        } else {
                            dialogState = 1;//次へ
                        }
                        this.invalidate();
                        return true;
                    } else {
                        startNextBattle();
                    }
                }
            }
            return false;
        }
    }

    /**
     * Stores the bracket slots and the battling flag in tournament.dat, as lines "0:slot" through
     * "4:slot" plus "battling:true|false", reading and writing the outer view's rankings directly.
     */
    private class TournamentSave {
        Context context;
        boolean battling;

        TournamentSave(Context context) {
            this.context = context;
            battling = false;
            load();
        }

        private void load() {
            try (FileInputStream fis = context.openFileInput("tournament.dat")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String str;
                while (((str = reader.readLine()) != null)) {
                    String[] spr = str.split(":");
                    // The battling line also reaches the integer parse below, which throws for it,
                    // and the catch skips to the next line.
                    if (spr[0].equals("battling")) {
                        battling = Boolean.valueOf(spr[1]);
                    }
                    try {
                        int i = Integer.valueOf(spr[0]);
                        // Keys outside 0-4 are skipped so set never goes out of range.
                        if (i < 0 || i >= 5) continue;
                        view.rankings.set(i, Integer.valueOf(spr[1]));
                    } catch (Exception e) {
                        continue;
                    }
                }

            } catch (Exception e) {
                // If the file is missing or unreadable, the current state is written, so a first
                // run creates the file with the starting bracket and battling false.
                save();
                return;
            }
        }

        private void save() {
            String str = "";
            // Expects rankings to hold five entries, the size given at every assignment.
            for (int i = 0; i < 5; i++) {
                str += Integer.toString(i) + ":" + view.rankings.get(i).toString() + "\r\n";
            }
            str += "battling:" + Boolean.toString(battling) + "\r\n";
            // Write errors are ignored; the state stays only in memory.
            try {
                FileOutputStream fos = context.openFileOutput("tournament.dat", Context.MODE_PRIVATE);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
                writer.write(str);
                writer.flush();
                writer.close();
            } catch (Exception e) {
                return;
            }
        }
    }
}
