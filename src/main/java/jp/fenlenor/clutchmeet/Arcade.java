/*
 * Shows the arcade ladder of five rival teams and starts a race against the one marked as next.
 * Tapping the start area launches MainActivity in battle mode with all parts at level 0 and the
 * rival's level, and waits for its result. onActivityResult reads the returned win flag to move
 * the ladder on one step or send it back to the first team, then redraws. The view rebuilds its
 * tap areas on every draw, so touches always use the rectangles from the latest frame.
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

import java.util.Locale;

// アーケードモード: 5チームに順番に挑戦する
public class Arcade extends Activity {
    private ArcadeView view;
    /**
     * Held only in memory; onCreate does not restore it, so a newly created activity starts again
     * at the first team.
     */
    int nextRival = 0; //次の相手 0..4

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A race left with the back key sets no result, so the code sees RESULT_CANCELED and
        // nextRival stays the same; a win at nextRival 4 gives (4 + 1) % 5 = 0.
        if (resultCode == RESULT_OK && data != null) {
            //勝てば次のチーム、負けるか5チーム目に勝てば最初から
            nextRival = data.getBooleanExtra("isWin", false) ? (nextRival + 1) % 5 : 0;
        }
        // Redraws so the yellow marker moves to the new rival.
        view.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new ArcadeView(this);
        FrameLayout layout = new FrameLayout(this);
        LinearLayout adLayout = new LinearLayout(this);

        // The banner sits in a vertical layout pinned to the bottom, which is the 50dp strip that
        // ArcadeView keeps out of its drawing area.
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.unit_admob_id_banner));
        adView.setAdSize(AdSize.BANNER);
        adView.loadAd(new AdRequest.Builder().build());

        adLayout.setOrientation(LinearLayout.VERTICAL);
        adLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        adLayout.setGravity(Gravity.BOTTOM);
        adLayout.addView(adView);

        // The view is added first, so the ad layout added after it is drawn on top inside the
        // FrameLayout.
        layout.addView(view);
        layout.addView(adLayout);
        setContentView(layout);
    }

    public class ArcadeView extends ImageView {
        int viewHeight = 0;
        Rect backRect = new Rect(0, 0, 0, 0);
        Rect startRect = new Rect(0, 0, 0, 0);

        public ArcadeView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Resources res = getResources();
            Paint p = new Paint();
            // Leaves 50dp for the banner; at a density of 2.0 the drawing area is 100 pixels
            // shorter than the view.
            viewHeight = this.getHeight() - (int) (getApplicationContext().getResources().getDisplayMetrics().density * 50);
            // Both buttons take the bottom 5% of the drawing area, back at the left 30% and start
            // at the right 28%; they are saved in fields for onTouchEvent.
            backRect = new Rect(0, 95 * viewHeight / 100, getWidth() * 30 / 100, viewHeight);
            startRect = new Rect(getWidth() * 72 / 100, 95 * viewHeight / 100, getWidth() * 100 / 100, viewHeight);

            Bitmap backgroundimage = BitmapFactory.decodeResource(res, Locale.getDefault().equals(Locale.JAPAN) ? R.mipmap.haikei : R.mipmap.haikeien);
            Bitmap startimage = BitmapFactory.decodeResource(res, R.mipmap.start);
            Bitmap backimage = BitmapFactory.decodeResource(res, R.mipmap.backtournament);
            int[] rivalIds = {R.mipmap.tekigreen, R.mipmap.tekiblue, R.mipmap.tekiwhite, R.mipmap.tekired, R.mipmap.tekipurple};

            canvas.drawBitmap(backgroundimage, new Rect(0, 0, backgroundimage.getWidth(), backgroundimage.getHeight()), new Rect(0, 0, getWidth(), viewHeight), p);
            for (int i = 0; i < rivalIds.length; i++) {
                // Each icon is 15% wide and starts 19% after the one before, so icon 0 spans 4–19%
                // and icon 4 spans 80–95% of the width.
                Rect iconRect = new Rect(getWidth() * (4 + 19 * i) / 100, viewHeight * 55 / 100, getWidth() * (19 + 19 * i) / 100, viewHeight * 65 / 100);
                if (i == nextRival) {
                    //次の相手に印をつける
                    p.setStyle(Paint.Style.FILL);
                    p.setColor(Color.YELLOW);
                    // The yellow block is one percent larger on each side, so it shows as a frame
                    // around the rival icon drawn over it.
                    canvas.drawRect(iconRect.left - getWidth() / 100, iconRect.top - viewHeight / 100, iconRect.right + getWidth() / 100, iconRect.bottom + viewHeight / 100, p);
                }
                Bitmap icon = BitmapFactory.decodeResource(res, rivalIds[i]);
                canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), iconRect, p);
                // The icons are decoded again on every draw, so each is recycled as soon as it is
                // drawn.
                icon.recycle();
            }
            canvas.drawBitmap(startimage, new Rect(0, 0, startimage.getWidth(), startimage.getHeight()), startRect, p);
            canvas.drawBitmap(backimage, new Rect(0, 0, backimage.getWidth(), backimage.getHeight()), backRect, p);

            //下部の余白を塗りつぶす
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.YELLOW);
            // Paints the strip under the drawing area that sits behind the banner.
            canvas.drawRect(0, viewHeight, getWidth(), getHeight(), p);

            backgroundimage.recycle();
            startimage.recycle();
            backimage.recycle();
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                // After finish() this falls through and returns false.
                if (backRect.contains((int) e.getX(), (int) e.getY())) {
                    finish();
                } else if (startRect.contains((int) e.getX(), (int) e.getY())) {
                    // comLevel runs from 1 to 5; MainActivity takes comLevel - 1 as the index into
                    // RIVAL_TICKS and the rival images, and request code 1 sends the result back
                    // to onActivityResult.
                    Intent intent = new Intent(Arcade.this, MainActivity.class);
                    intent.putExtra("taisen", true);
                    intent.putExtra("carEnginePower", 0);
                    intent.putExtra("carTire", 0);
                    intent.putExtra("carBody", 0);
                    intent.putExtra("busEnginePower", 0);
                    intent.putExtra("busTire", 0);
                    intent.putExtra("busBody", 0);
                    intent.putExtra("comLevel", nextRival + 1);
                    startActivityForResult(intent, 1);
                    return true;
                }
            }
            return false;
        }
    }
}
