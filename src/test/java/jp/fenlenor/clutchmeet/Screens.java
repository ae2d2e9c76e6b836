package jp.fenlenor.clutchmeet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;

// Test helpers: the host's part (start, draw, touch, back key, results handed back) and the app's files.
final class Screens {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume. Then queued main-thread work runs and one frame
        // is drawn, because taps go by the frame last drawn.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        draw(screen(activity));
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the game view: the first child of the screen's root layout
    @SuppressWarnings("unchecked")
    static <V extends View> V screen(Activity activity) {
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // When the root is a FrameLayout (the menu adds a web view to it), the game view is its
        // first child.
        return (V) (root instanceof FrameLayout ? ((ViewGroup) root).getChildAt(0) : root);
    }

    static <V extends View> V draw(V view) {
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view;
    }

    // the host's surface (Robolectric's own holder hands out no canvas): none until a picture is set,
    // and, as on a device, posting without a locked canvas throws
    static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
        volatile Bitmap picture;
        volatile boolean postedWithoutCanvas;

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Each lock gives a new Canvas over the same picture.
            return picture == null ? null : new Canvas(picture);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // A real canvas is accepted silently; only a null post sets the flag and throws.
            if (canvas != null) return;
            postedWithoutCanvas = true;
            throw new IllegalArgumentException("no canvas was locked");
        }
    }

    static void tap(View view, Rect rect) {
        tap(view, rect.centerX(), rect.centerY());
    }

    // a tap on the frame as last drawn; then the next frame is drawn
    static void tap(View view, int x, int y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Posted work runs before the redraw, so state set by the tap shows in the next frame.
        idle();
        draw(view);
    }

    // the four corners that Practice, Career and Shop watch for their hidden taps, in their order
    static Rect[] corners(int w, int h) {
        // Each corner is a fifth of w and h, in the order top-left, bottom-left, bottom-right,
        // top-right. With w 1000 and h 500 the first is (0,0)-(200,100).
        return new Rect[]{new Rect(0, 0, w / 5, h / 5), new Rect(0, h * 4 / 5, w / 5, h), new Rect(w * 4 / 5, h * 4 / 5, w, h), new Rect(w * 4 / 5, 0, w, h / 5)};
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void back(Activity activity) {
        // Only the key-down is sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static IntentForResult started(Activity activity) {
        // Each call removes the oldest request left, and gives null when none are left.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    // the next screen of that class that the activity started, passing over others (Play Games screens)
    static IntentForResult started(Activity activity, Class<?> type) {
        IntentForResult next;
        // Requests of other classes, and ones with no component, are used up and lost. Gives null
        // if none matches.
        while ((next = started(activity)) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    // hands the finished screen's result to the screen that started it
    static void result(Activity caller, IntentForResult request, Activity finished) {
        result(caller, request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void result(Activity caller, IntentForResult request, int resultCode, Intent data) {
        // Afterwards it idles and redraws, so the caller's screen reflects the result.
        shadowOf(caller).callOnActivityResult(request.requestCode, resultCode, data);
        idle();
        draw(screen(caller));
    }

    static Intent win(boolean isWin) {
        return new Intent().putExtra("isWin", isWin);
    }

    // drives the race screen: each tick, a finger on each slider sets pedal and throttle;
    // the pedal is held for wait ticks, then released over release ticks, throttle1 while it slips, throttle2 once engaged
    static MainActivity race(Intent intent, boolean bus, float throttle1, int wait, int release, float throttle2) throws Exception {
        MainActivity race = start(MainActivity.class, intent);
        MainActivity.RaceView view = screen(race);
        // If the race opens on its choice screen (state 0), the bus or the car is picked first.
        if (race.state == 0) tap(view, bus ? view.busRect : view.carRect);
        int seen = -1;
        long deadline = System.currentTimeMillis() + 60000;
        // Ends when state leaves 1 or after 60 seconds. The race is returned either way, so
        // callers check state.
        while (race.state == 1 && System.currentTimeMillis() < deadline) {
            // One slide per new tick value; a tick seen twice sends nothing.
            if (race.ticks != seen) {
                seen = race.ticks;
                // The pedal is 1 for wait ticks, then falls linearly to 0. With wait 5 and release
                // 10, tick 10 gives 0.5 and tick 15 and after give 0. throttle2 applies only at
                // exactly 0.
                float pedal = seen < wait ? 1 : Math.max(0, 1 - (seen - wait) / (float) release);
                // Tick 0 puts both fingers down; later ticks move them.
                slide(view, seen == 0 ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_MOVE, pedal, pedal == 0 ? throttle2 : throttle1);
            }
            Thread.sleep(2);
            idle();
        }
        return race;
    }

    static void slide(MainActivity.RaceView view, int action, float pedal, float throttle) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        float[] values = {pedal, throttle};
        Rect[] sliders = {view.clutchRect, view.throttleRect};
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            at[i].x = sliders[i].centerX();
            // Value 1 sits at 48% of groundTop and 0 at 90%. With groundTop 1000: 1 gives 480, 0.5
            // gives 690, 0 gives 900.
            at[i].y = view.groundTop * 48 / 100 + (1 - values[i]) * view.groundTop * 42f / 100;
        }
        // Pointer index 1 goes into the action, so the second finger is the one going down.
        if (action == MotionEvent.ACTION_POINTER_DOWN) action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Two pointers. The remaining arguments are meta and button state, precisions 1, then
        // device, edge flags, source and flags, all 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // after the end, a tap returns
    static void leave(MainActivity race) {
        MainActivity.RaceView view = screen(race);
        tap(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    static String read(String file) throws Exception {
        StringBuilder text = new StringBuilder();
        // openFileInput throws for a missing file. Every line read, the last included, ends in \n,
        // so \r\n files compare as \n, and an empty file gives an empty string.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context().openFileInput(file)))) {
            String line;
            while ((line = reader.readLine()) != null) text.append(line).append('\n');
        }
        return text.toString();
    }

    static void write(String file, String text) throws Exception {
        // MODE_PRIVATE replaces any earlier content.
        try (OutputStreamWriter writer = new OutputStreamWriter(context().openFileOutput(file, Context.MODE_PRIVATE))) {
            writer.write(text);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the owner's own class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static Rect rect(Object owner, String name) throws Exception {
        return (Rect) field(owner, name);
    }
}
