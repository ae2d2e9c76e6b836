/*
 * Plays a looping celebration animation on a SurfaceView: a bus drives in from the right edge,
 * then a title appears and salvos of fireworks launch and burst again and again. A java.util.Timer
 * fires every 30 ms, and its task posts drawFrame to the main thread through a Handler, so drawing
 * and the frame counter stay on that one thread. The first salvo calls showAchievements, which
 * sets ready so the back key starts working. When menu.apiClient is connected, it also unlocks an
 * achievement and opens the achievements screen. Bitmaps are decoded when the surface is created
 * and recycled when it is destroyed or when back is pressed.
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
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Champion extends Activity {

    /**
     * Null means no refresh is scheduled; onCreate, onResume, onPause and the back key all test or
     * reset it, so at most one timer is created at a time.
     */
    private Timer timer = null;
    private Handler handler;
    private RefreshTask refreshTask;
    private GameView gameView;
    /**
     * False until the first firework salvo; while false, key-down events are consumed with no
     * effect, and drawFrame tests it to call showAchievements.
     */
    private boolean ready;
    /**
     * Sets ready before any early return, so the back key is released even when menu.apiClient is
     * missing or disconnected; the achievements screen reports back with request code 102, which
     * onActivityResult does not act on.
     */
    private void showAchievements() {
        ready = true;
        if (menu.apiClient == null) return;
        if (!menu.apiClient.isConnected()) return;
        Games.Achievements.unlock(menu.apiClient, "CgkIgPbSyeocEAIQAw");
        startActivityForResult(Games.Achievements.getAchievementsIntent(menu.apiClient), 102);
    }

    /**
     * Runs on the timer's own thread, so it only posts drawFrame to handler; handler was built in
     * onCreate on the main thread, so each frame is drawn there.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // handlerを通じて処理をキューイング
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gameView.drawFrame();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 100 is handled: it clears menu.resolvingConnection and, on RESULT_OK,
        // reconnects a client that is not yet connected; any other code, such as 102, falls
        // through.
        if(requestCode == 100) {
            menu.resolvingConnection = false;
            if (resultCode != RESULT_OK) {
                return;
            }
            if (menu.apiClient == null) return;
            if (!menu.apiClient.isConnected()) {
                menu.apiClient.reconnect();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new GameView(this);
        handler = new Handler();
        ready = false;
        setContentView(gameView);
        try {
            if(timer == null) {
                refreshTask = new RefreshTask();
                timer = new Timer();
                // First run after 30 ms, then every 30 ms, about 33 frames per second; since timer
                // is now non-null, the onResume that follows creation skips its own scheduling.
                timer.schedule(refreshTask, 30, 30);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            // Until the first salvo sets ready, every key press is consumed, including back, so
            // the animation cannot be left before the fireworks start.
            if (!ready) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Cancels the timer first so it stops posting new frames, then frees the bitmaps
                // and closes the activity.
                if(timer != null) {
                    timer.cancel();
                    timer = null;
                }
                gameView.recycleBitmaps();
                finish();
                return true;
        }
        }
        // Keys other than back, and key events that are not ACTION_DOWN, are left to default
        // handling.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelled on pause and rebuilt in onResume, because a cancelled Timer cannot accept new
        // tasks.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if(timer == null) {
                refreshTask = new RefreshTask();
                // Created as a daemon timer, unlike the one built in onCreate.
                timer = new Timer(true);
                timer.schedule(refreshTask, 30, 30);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects menu.apiClient on start when it exists and is not connected, so
        // showAchievements can later find it connected.
        if (menu.apiClient != null) {
            if (!menu.apiClient.isConnected()) {
                menu.apiClient.connect();
            }
        }
    }

    public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
        Bitmap pitWall;
        Bitmap bus;
        Bitmap trophy;
        Bitmap title;
        ArrayList<Firework> fireworks;

        /**
         * A firework has a rising phase, where one dot climbs and slows under a constant 0.01
         * per-frame pull, and a burst phase, where five Splash rings spread and fall. Its y is in
         * units scaled at draw time: screen y = H/3 + y * 2H/100, so y = 0 is one third down the
         * screen and each unit is 2% of the height.
         */
        private class Firework {
            boolean rising = true;

            private class Splash {
                ArrayList<PointF> points, velocities;
                /**
                 * Builds eight sparks in 45-degree steps; x speed is cos(angle) * vel in pixels
                 * per frame, while y speed is scaled by 0.05 into the firework's height units. For
                 * vel = 2 at 45 degrees this gives about (1.41, 0.071).
                 */
                Splash(PointF point, float vel) {
                    // All eight entries start as the same PointF; advance swaps in a new PointF
                    // each step rather than moving it, so Splash never modifies the shared start
                    // point.
                    points = new ArrayList<PointF>(Arrays.asList(point, point, point, point, point, point, point, point));
                    velocities = new ArrayList<PointF>(Arrays.asList(
                            new PointF((float) Math.cos(0.00) * vel, vel * (float) Math.sin(0.00) * 0.05f),
                            new PointF((float) Math.cos(0.25 * Math.PI) * vel, vel * (float) Math.sin(0.25 * Math.PI) * 0.05f),
                            new PointF((float) Math.cos(0.50 * Math.PI) * vel, vel * (float) Math.sin(0.50 * Math.PI) * 0.05f),
                            new PointF((float) Math.cos(0.75 * Math.PI) * vel, vel * (float) Math.sin(0.75 * Math.PI) * 0.05f),
                            new PointF((float) Math.cos(1.00 * Math.PI) * vel, vel * (float) Math.sin(1.00 * Math.PI) * 0.05f),
                            new PointF((float) Math.cos(1.25 * Math.PI) * vel, vel * (float) Math.sin(1.25 * Math.PI) * 0.05f),
                            new PointF((float) Math.cos(1.50 * Math.PI) * vel, vel * (float) Math.sin(1.50 * Math.PI) * 0.05f),
                            new PointF((float) Math.cos(1.75 * Math.PI) * vel, vel * (float) Math.sin(1.75 * Math.PI) * 0.05f)
                    ));
                }
                /**
                 * Moves each spark by its velocity, then adds 0.01 downward to its y speed, the
                 * same pull used while rising, so every ring ends up falling; sparks are never
                 * removed.
                 */
                void advance() {
                    for (int i = 0; i < 8; i++) {
                        points.set(i, new PointF(points.get(i).x + velocities.get(i).x, points.get(i).y + velocities.get(i).y));
                        velocities.get(i).y += 0.01f;
                    }
                }
            }
            ArrayList<Splash> splashes;
            PointF position;
            float velocity;
            Firework(float spawnX) {
                        // starts at the base line
                        position = new PointF(spawnX, 0.f);
                        // initial velocity direction is up
                        Random rand = new Random();
                        // Upward speed between -0.4 and -0.6 units per frame; with the 0.01 pull
                        // the rise lasts about 40 to 60 frames.
                        velocity = -0.4f - rand.nextFloat() * 0.2f;
            }
            /**
             * While rising, it moves first and then slows; once velocity passes -0.01 the firework
             * bursts where it is. Starting at -0.4, this takes about 40 frames and climbs about
             * 8.2 units, drawn about 16% of the height above the one-third line.
             */
            void update() {
                if (rising) {
                    position.y += velocity;
                    velocity += 0.01f;
                    if (velocity > -0.01f) {
                        // reached the top: burst
                        rising = false;
                        // Five rings with speeds from 2.0 to 3.6 in steps of 0.4; drawFrame
                        // colours them by index, so the slowest is blue and the fastest white.
                        splashes = new ArrayList<Splash>(Arrays.asList(
                                // determine sparks
                                new Splash(position, 2.f),
                                new Splash(position, 2.4f),
                                new Splash(position, 2.8f),
                                new Splash(position, 3.2f),
                                new Splash(position, 3.6f)
                        ));
                    }
                } else {
                    if (splashes != null) {
                        for (int s = 0; s < splashes.size(); s++) {
                            // advance all sparks
                            splashes.get(s).advance();
                        }
                    }
                }
            }
        }
        /**
         * Taken once at construction; drawFrame both locks and synchronizes on this same holder.
         */
        SurfaceHolder holder = getHolder();
        /**
         * frame steers the timeline: values 0 to 199 move the bus, and from 200 on the title and
         * fireworks show. busX is the bus's left edge in pixels, with 0 meaning not yet placed.
         */
        int frame;
        float busX;
        public GameView(Context context) {
            super(context);
            holder.addCallback(this);
            frame = 0;
            busX = 0.f;
        }

        /**
         * Recycles and nulls each bitmap, so repeated calls from surfaceDestroyed and the back key
         * skip any already freed.
         */
        void recycleBitmaps() {
            // 使用していたBitmapを開放(メモリリーク防止)
            if (title != null) {
                title.recycle();
                title = null;
            }
            if (trophy != null) {
                trophy.recycle();
                trophy = null;
            }
            if (bus != null) {
                bus.recycle();
                bus = null;
            }
            if (pitWall != null) {
                pitWall.recycle();
                pitWall = null;
            }
        }
        /**
         * Advances the animation one step and paints it back to front on the locked canvas. Any
         * exception ends the frame early without counting it, for example a null canvas before the
         * surface exists or a bitmap not yet decoded. The finally block still posts whatever
         * canvas was locked.
         */
        void drawFrame() {
            Canvas canvas = null;
            try {
                synchronized (holder) {
                    canvas = holder.lockCanvas(null);

                    Paint paint = new Paint();

                    // On the first completed frame the bus starts at the right edge; afterwards it
                    // stops at 27% of the width, so it never returns to 0.
                    if (busX == 0) busX = canvas.getWidth();
                    boolean needToDrawTitle;
                    if (frame <= 199) {
                        // Moves 73% of the width over 200 frames: on a 1000-pixel canvas that is
                        // 3.65 pixels per frame, leaving the left edge at 270 and, at 35% wide,
                        // the right edge at 620.
                        busX -= (73.f * canvas.getWidth()) / 100 / 200;      // simple horizontal translation
                        needToDrawTitle = false;
                    } else {
                        needToDrawTitle = true;
                        // launch new fireworks
                        if ((frame - 200) % 170 == 0) {
                            // Since frame is reset to 200 and then incremented at the end, the
                            // next launch comes when it reaches 370: every 170 frames, about 5
                            // seconds at the 30 ms tick. Each launch replaces the previous salvo
                            // whole.
                            frame = 200;    // restart the cycle
                            Random rand = new Random();
                            rand.setSeed(System.currentTimeMillis());
                            // each launch consists of following number of fireworks
                            fireworks = new ArrayList<Firework>(Arrays.asList(
                                new Firework(rand.nextFloat() * canvas.getWidth()),
                                new Firework(rand.nextFloat() * canvas.getWidth()),
                                new Firework(rand.nextFloat() * canvas.getWidth()),
                                new Firework(rand.nextFloat() * canvas.getWidth()),
                                new Firework(rand.nextFloat() * canvas.getWidth())
                            ));
                            // showAchievements sets ready at once, so this branch runs only on the
                            // first launch of the activity.
                            if (!ready) {
                                showAchievements();
                            }
                        } else {
                            // Launch frames only create the salvo; updates begin on the following
                            // frame.
                            if (fireworks != null) {
                                for (int d = 0; d < fireworks.size(); d++) {
                                    fireworks.get(d).update();
                                }
                            }
                        }
                    }

                    paint.setColor(Color.rgb(200, 230, 255)); // sky blue
                    paint.setStyle(Paint.Style.FILL);
                    // Sky covers the top two thirds, but later layers paint over its lower part,
                    // so fireworks drawn below half the height end up hidden by the ground
                    // colours.
                    canvas.drawRect(0.f, 0.f, canvas.getWidth(), canvas.getHeight() * 2 / 3, paint);
                    if (fireworks != null) {
                        for (int d = 0; d < fireworks.size(); d++) {
                            if (fireworks.get(d).rising) {
                                paint.setColor(Color.BLACK);    // rising firework
                                // The rising dot has radius W/100; its y uses the same one-third
                                // baseline and 2%-per-unit scale as the sparks.
                                canvas.drawCircle(fireworks.get(d).position.x,
                                        canvas.getHeight() / 3 + fireworks.get(d).position.y * canvas.getHeight() * 2 / 100,
                                        canvas.getWidth() / 100, paint);
                            } else {
                                for (int s = 0; s < fireworks.get(d).splashes.size(); s++) {
                                    switch(s) {
                                        case 0:
                                            paint.setColor(Color.BLUE);
                                            break;
                                        case 1:
                                            paint.setColor(Color.GREEN);
                                            break;
                                        case 2:
                                            paint.setColor(Color.YELLOW);
                                            break;
                                        case 3:
                                            paint.setColor(Color.RED);
                                            break;
                                        default:
                                            paint.setColor(Color.WHITE);
                                            break;
                                    }
                                    for (int p = 0; p < fireworks.get(d).splashes.get(s).points.size(); p++) {
                                        // Spark dots are slightly smaller than the rising dot,
                                        // W/120 against W/100.
                                        canvas.drawCircle(
                                            fireworks.get(d).splashes.get(s).points.get(p).x,
                                            canvas.getHeight() / 3 + fireworks.get(d).splashes.get(s).points.get(p).y * canvas.getHeight() * 2 / 100,
                                            canvas.getWidth() / 120, paint);
                                    }
                                }
                            }
                        }
                    }
                    // Dark grey fills from half the height down, forming the band the trophy sits
                    // in; the black fill below then covers it from two thirds down.
                    paint.setColor(Color.DKGRAY);
                    canvas.drawRect(0, canvas.getHeight() / 2,
                            canvas.getWidth(), canvas.getHeight(), paint);
                    // Two copies of the pit wall image, each stretched over half the width, fill
                    // the band from one third to one half of the height.
                    for (int i = 0; i < 2; i++) {
                        // draw pit wall
                        Rect fromRect = new Rect(0, 0, pitWall.getWidth(), pitWall.getHeight());
                        Rect targetRect = new Rect(
                                canvas.getWidth() * i / 2,
                                canvas.getHeight() / 3,
                                canvas.getWidth() * (i + 1) / 2,
                                canvas.getHeight() / 2);
                        canvas.drawBitmap(pitWall, fromRect, targetRect, paint);
                    }
                    {
                        // trophy
                        Rect fromRect = new Rect(0, 0, trophy.getWidth(), trophy.getHeight());
                        // Trophy fills 10–25% of the width and 51–60% of the height, just below
                        // the pit wall in the grey band.
                        Rect targetRect = new Rect(
                                canvas.getWidth() * 10 / 100,
                                canvas.getHeight() * 51 / 100,
                                canvas.getWidth() * 25 / 100,
                                canvas.getHeight() * 60 / 100);
                        canvas.drawBitmap(trophy, fromRect, targetRect, paint);
                    }
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(0.f, canvas.getHeight() * 2 / 3, canvas.getWidth(), canvas.getHeight(), paint);
                    {
                        // bus
                        Rect fromRect = new Rect(0, 0, bus.getWidth(), bus.getHeight());
                        // Bus spans 48–60% of the height and 35% of the width from busX; it is
                        // drawn after the ground and trophy, so only the title can cover it.
                        Rect targetRect = new Rect((int) busX, canvas.getHeight() * 48 / 100, (int) busX + canvas.getWidth() * 35 / 100, canvas.getHeight() * 60 / 100);
                        canvas.drawBitmap(bus, fromRect, targetRect, paint);
                    }

                    // From frame 200 on, the title is drawn last, over everything else.
                    if (needToDrawTitle) {
                        // draw title
                        Rect fromRect = new Rect(0, 0, title.getWidth(), title.getHeight());
                        // horizontally centered, at 9.0% to 25.0% of the height
                        Rect targetRect = new Rect(
                                (canvas.getWidth() / 10),
                                (canvas.getHeight() * 9 / 100),
                                (canvas.getWidth() * 9 / 10),
                                (canvas.getHeight() * 25 / 100));
                        canvas.drawBitmap(title, fromRect, targetRect, paint);
                    }
                    // Counts only frames that reach the end without an exception.
                    frame++;
                }
            } catch (Exception e) {
            } finally {
                if (canvas != null) holder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // A touch draws an extra frame on top of the timer's, so tapping speeds up the
            // animation; returning false means later events of the same gesture are not delivered
            // here.
            drawFrame();
            return false;
        }
        @Override
        public void run() {
            drawFrame();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Decodes the four images each time the surface is created; drawFrame relies on all of
            // them being non-null.
            Resources res = getResources();
            pitWall = BitmapFactory.decodeResource(res, R.mipmap.championpitwall);
            bus = BitmapFactory.decodeResource(res, R.mipmap.championbus);
            trophy = BitmapFactory.decodeResource(res, R.mipmap.championtrophy);
            title = BitmapFactory.decodeResource(res, R.mipmap.championtitle);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Frees the images when the surface goes away; a later surfaceCreated decodes them
            // again.
            recycleBitmaps();
        }

    }
}
