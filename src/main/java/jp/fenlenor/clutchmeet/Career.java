/*
 * Runs the career hub screen: a full-screen CareerView draws the menu buttons, the sport car and
 * bus part levels and the gold total from a shared CareerStatus, with an AdMob banner laid over
 * its bottom strip. Taps on the view either drive a small dialog state machine or start the
 * Battle, Shop, Tournament and Hint activities for a result. Whenever any of those activities
 * returns, onActivityResult reloads CareerStatus and redraws the board. A rewarded video ad is
 * loaded at creation and reloaded after each close, and its reward opens the Hint screen.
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Locale;

public class Career extends Activity
{
	/**
	 * Shared by the activity and CareerView: onDraw and onTouchEvent read it directly, the reset
	 * dialog writes it, and onActivityResult refreshes it with load().
	 */
	private CareerStatus state;
	/**
	 * The only drawn content; onActivityResult and the touch handler call invalidate() on it to
	 * repaint after state changes.
	 */
	private CareerView board;
	private int menuState;
	/**
	 * Bound to this activity's lifecycle through onPause, onResume and onDestroy, which
	 * dereference it, so onCreate must assign it before those run.
	 */
	private RewardedVideoAd rewardedAd;
	

	/**
	 * Returns index + 2 for the last tournament result above 2, or 0 when none is above 2 or the
	 * list is empty. For results [1, 3, 0] only index 1 qualifies, giving 3. Callers only test
	 * tier >= 2, which holds as soon as any result exceeds 2.
	 */
	int getUnlockedTier()
	{
		int i;
		int tier = 0;
		for ( i=0; i < state.tournamentResults.size(); i++ ) {
			if ( state.tournamentResults.get(i) > 2 ) {
				tier = i + 2;
			}
		}
		return tier;
	}

	/**
	 * True only when gold is exactly 100 and all six part levels are exactly 1. While this holds,
	 * the view neither draws the reset button nor opens its confirmation dialog.
	 */
	boolean isCareerComplete()
	{
		if ( state.gold != 100 ) return false;
		if ( state.carEngine != 1 ) return false;
		if ( state.carTire != 1 ) return false;
		if ( state.carBody != 1 ) return false;
		if ( state.busEngine != 1 ) return false;
		if ( state.busTire != 1 ) return false;
		if ( state.busBody != 1 ) return false;
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the Battle screen. When it returns the boolean extra parts set to
		// true, the Shop opens straight away with request code 2. The reload below still runs now,
		// and runs again when the Shop returns.
		if ( requestCode == 1 ) {
			if ( data != null && data.getBooleanExtra("parts", false) ) {
				Intent intent = new Intent(this, Shop.class);
				startActivityForResult(intent, 2);
			}
		}
		state.load(); // 再読み込み
		// Repaint so levels, gold and the tier-dependent button layout reflect the reloaded state.
		board.invalidate();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		state = new CareerStatus(this);
		board = new CareerView(this);

		LinearLayout layout = new LinearLayout(this); //リニアレイアウトの作成
		// The frame stacks the game board under the ad layout; bottom gravity pushes the banner to
		// the lower edge, over the strip that onDraw paints black below panelHeight.
		FrameLayout layout2 = new FrameLayout(this);

		// admob
		AdView adMobView = new AdView(this);
		adMobView.setAdUnitId(getString(R.string.unit_admob_id_banner));
		adMobView.setAdSize(AdSize.BANNER);
		adMobView.loadAd(new AdRequest.Builder().build());

		layout.setOrientation(LinearLayout.VERTICAL);			//子要素を縦方向に設定
		layout.setGravity(Gravity.BOTTOM); //子要素を下側に並べる
		layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

		layout.addView(adMobView);

		// ゲーム画面と広告スペースを追加
		layout2.addView(board);
		layout2.addView(layout);

		setContentView(layout2);

		// One rewarded ad instance serves both the hint dialog and the reload dialog; its listener
		// acts only on reward and on close.
		rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {

			}

			@Override
			public void onRewardedVideoAdOpened() {

			}
			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {

			}

			@Override
			public void onRewardedVideoStarted() {

			}

			@Override
			public void onRewardedVideoCompleted() {

			}

			@Override
			public void onRewarded(RewardItem reward) {
				// Earning the reward opens the Hint screen with request code 51; when it returns,
				// onActivityResult reloads state as for any other screen.
				Intent intent = new Intent(Career.this, Hint.class);
				startActivityForResult(intent, 51);
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {

			}

			@Override
			public void onRewardedVideoAdClosed() {
				// Requests the next ad after each close, so isLoaded() can be true the next time
				// the hint dialog is confirmed.
				rewardedAd.loadAd(getString(R.string.unit_admob_id_reword), new AdRequest.Builder().build());
			}//再ロード
		});
		// First load; until it completes, confirming the hint dialog shows the reload dialog
		// instead of an ad.
		rewardedAd.loadAd(getString(R.string.unit_admob_id_reword), new AdRequest.Builder().build());
	}

	@Override
	protected void onDestroy()
	{
		rewardedAd.destroy(this); //リソース開放
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		// Pause the Rewarded Video Ad.
		rewardedAd.pause(this);
		super.onPause();
	}

	/** Called before the activity is resumed. */
	@Override
	public void onResume()
	{
		// Resume the Rewarded Video Ad.
		rewardedAd.resume(this);
		super.onResume();
	}

	/**
	 * Custom-drawn board that rebuilds its bitmaps and hit rectangles on every draw and maps taps
	 * onto them. The touch handler uses the geometry left by the last onDraw, so a tap before the
	 * first draw sees a zero panelHeight and an empty button list.
	 */
	public class CareerView extends ImageView
	{
		/**
		 * Height of the game area: view height minus 50 dp kept for the banner. Set in onDraw and
		 * reused by onTouchEvent for the corner areas.
		 */
		int panelHeight = 0;
		/**
		 * 0 no dialog, 1 reset confirmation, 2 tournament refused for lack of gold, 3 hint
		 * confirmation, 4 ad not ready; onDraw paints the matching image over dialogRect.
		 */
		int dialogState = 0;
		/**
		 * Count of consecutive presses that hit the expected corner; any other press sets it back
		 * to 0.
		 */
		int tapCount = 0;
		/**
		 * Hit areas in draw order: 0 battle, 1 shop, 2 tournament, 3 reset, plus 4 hint and 5
		 * (nothing drawn) in the three-row layout.
		 */
		ArrayList<Rect> buttonRects = new ArrayList<Rect>();
		/**
		 * Rebuilt on each draw as the middle box spanning 10–90% of the width and 40–60% of
		 * panelHeight.
		 */
		Rect dialogRect = new Rect( 0,0,0,0 );

		public CareerView(final Context context)
		{
			super(context);
		}


		/**
		 * Decodes every bitmap, lays out the buttons, draws background, buttons, level panel, gold
		 * amount and any open dialog, then recycles every bitmap before returning. No bitmap
		 * survives between draws, so each invalidate repeats all decoding.
		 */
		@Override
		public void onDraw(Canvas canvas)
		{
			Resources r = getResources();
			Paint paint = new Paint();
			Bitmap[] numberBmps = new Bitmap[10];

			Bitmap haikeiBmp;
			Bitmap battleBmp;
			Bitmap shopBmp;
			Bitmap tourBmp;
			Bitmap gBmp = BitmapFactory.decodeResource( r, R.mipmap.g );
			Bitmap bodyLvBmp; 
			Bitmap tireLvBmp; 
			Bitmap engineLvBmp; 
			Bitmap busLvBmp; 
			Bitmap sportLvBmp; 
			Bitmap initBmp;
			Bitmap confirmBmp;
			Bitmap nomoneyBmp;
			Bitmap hintBmp;
			Bitmap hintconfirmBmp;
			Bitmap reloadBmp;

			// Exact match on Locale.JAPAN, meaning Japanese language with the Japan country; any
			// other locale, including Japanese with another country, gets the images with the en
			// suffix.
			if ( Locale.getDefault().equals(Locale.JAPAN) ) {
				haikeiBmp = BitmapFactory.decodeResource( r, R.mipmap.haikei );
				battleBmp = BitmapFactory.decodeResource( r, R.mipmap.battle );
				shopBmp = BitmapFactory.decodeResource( r, R.mipmap.shop );
				tourBmp = BitmapFactory.decodeResource( r, R.mipmap.tournament );
				initBmp = BitmapFactory.decodeResource( r, R.mipmap.init );
				engineLvBmp = BitmapFactory.decodeResource( r, R.mipmap.enginelv );
				tireLvBmp = BitmapFactory.decodeResource( r, R.mipmap.tirelv );
				bodyLvBmp = BitmapFactory.decodeResource( r, R.mipmap.bodylv );
				sportLvBmp = BitmapFactory.decodeResource( r, R.mipmap.sportcarlv );
				busLvBmp = BitmapFactory.decodeResource( r, R.mipmap.buslv );
				confirmBmp = BitmapFactory.decodeResource( r, R.mipmap.confirm );
				nomoneyBmp = BitmapFactory.decodeResource( r, R.mipmap.nomoney );
				hintBmp = BitmapFactory.decodeResource( r, R.mipmap.hint );
				hintconfirmBmp = BitmapFactory.decodeResource( r, R.mipmap.hintconfirm );
				reloadBmp = BitmapFactory.decodeResource( r, R.mipmap.reload );
			} else {
				haikeiBmp = BitmapFactory.decodeResource( r, R.mipmap.haikeien );
				battleBmp = BitmapFactory.decodeResource( r, R.mipmap.battleen );
				shopBmp = BitmapFactory.decodeResource( r, R.mipmap.shopen );
				tourBmp = BitmapFactory.decodeResource( r, R.mipmap.tournamenten );
				initBmp = BitmapFactory.decodeResource( r, R.mipmap.initen );
				engineLvBmp = BitmapFactory.decodeResource( r, R.mipmap.enginelven );
				tireLvBmp = BitmapFactory.decodeResource( r, R.mipmap.tirelven );
				bodyLvBmp = BitmapFactory.decodeResource( r, R.mipmap.bodylven );
				sportLvBmp = BitmapFactory.decodeResource( r, R.mipmap.sportcarlven );
				busLvBmp = BitmapFactory.decodeResource( r, R.mipmap.buslven );
				confirmBmp = BitmapFactory.decodeResource( r, R.mipmap.confirmen );
				nomoneyBmp = BitmapFactory.decodeResource( r, R.mipmap.nomoneyen );
				hintBmp = BitmapFactory.decodeResource( r, R.mipmap.hinten );
				hintconfirmBmp = BitmapFactory.decodeResource( r, R.mipmap.hintconfirmen );
				reloadBmp = BitmapFactory.decodeResource( r, R.mipmap.reloaden );
			}
			// Digit images indexed by value; level values below are used directly as indexes, so
			// each level must lie in 0–9.
			numberBmps[0] = BitmapFactory.decodeResource( r, R.mipmap.zero );
			numberBmps[1] = BitmapFactory.decodeResource( r, R.mipmap.one );
			numberBmps[2] = BitmapFactory.decodeResource( r, R.mipmap.two );
			numberBmps[3] = BitmapFactory.decodeResource( r, R.mipmap.three );
			numberBmps[4] = BitmapFactory.decodeResource( r, R.mipmap.four );
			numberBmps[5] = BitmapFactory.decodeResource( r, R.mipmap.five );
			numberBmps[6] = BitmapFactory.decodeResource( r, R.mipmap.six );
			numberBmps[7] = BitmapFactory.decodeResource( r, R.mipmap.seven );
			numberBmps[8] = BitmapFactory.decodeResource( r, R.mipmap.eight );
			numberBmps[9] = BitmapFactory.decodeResource( r, R.mipmap.nine );

			// Subtracts the banner height in pixels; with density 3.0 and a 2000 px tall view,
			// panelHeight is 2000 - 150 = 1850.
			panelHeight = getHeight() - (int)(getApplicationContext().getResources().getDisplayMetrics().density * 50);

			// Default two-row layout starts at 43% of panelHeight with 15% rows. Once tier 2 or
			// more is unlocked a third row is added and rows shrink to 13% from 39%, so the grid
			// still ends above the status panel at 79%.
			int top = 43;
			int rowHeight = 15;
			int nRows = 2;
			int tier = getUnlockedTier();
			if ( tier >= 2 ) {
				top = 39;
				rowHeight = 13;
				nRows = 3;
			}
	
			buttonRects.clear();
			for ( int row = 0; row < nRows; row++ ) {
				for ( int col = 0; col < 2; col++ ) {
					// Column 0 spans 10–45% of the width and column 1 55–90%; each row ends 1%
					// before the next starts. Two rows give 43–57% and 58–72%, three rows give
					// 39–51%, 52–64% and 65–77% of panelHeight.
					buttonRects.add(new Rect( 
						col * getWidth() * 45 / 100 + getWidth()/10, panelHeight * top / 100 + row * panelHeight * rowHeight / 100, 
						col * getWidth() * 45 / 100 + getWidth() * 45 / 100, panelHeight * (top-1) / 100 + (row+1) * panelHeight * rowHeight / 100 ) );
				}
			}
			dialogRect = new Rect(getWidth()*10/100, panelHeight*40/100, getWidth() * 90 / 100, panelHeight*60/100);

			// The background stretches over the game area only, not the banner strip.
			Rect rect = new Rect(0, 0, haikeiBmp.getWidth(), haikeiBmp.getHeight());
			Rect dstRect = new Rect(0, 0, getWidth(), panelHeight);
			canvas.drawBitmap(haikeiBmp, rect, dstRect, paint);
			rect = new Rect(0, 0, battleBmp.getWidth(), battleBmp.getHeight());
			// Indexes must match the touch handler: 0 battle, 1 shop, 2 tournament.
			canvas.drawBitmap(battleBmp, rect, buttonRects.get(0), paint);
			rect = new Rect(0, 0, shopBmp.getWidth(), shopBmp.getHeight());
			canvas.drawBitmap(shopBmp, rect, buttonRects.get(1), paint);
			rect = new Rect(0, 0, tourBmp.getWidth(), tourBmp.getHeight());
			canvas.drawBitmap(tourBmp, rect, buttonRects.get(2), paint);
			// The reset slot stays empty while isCareerComplete holds.
			if ( !isCareerComplete() ) {
				rect = new Rect(0, 0, initBmp.getWidth(), initBmp.getHeight());
				canvas.drawBitmap(initBmp, rect, buttonRects.get(3), paint);
			}
			// The hint button appears only in the three-row layout, that is when the unlocked tier
			// is 2 or more.
			if ( nRows >= 3 ) {
				rect = new Rect(0, 0, hintBmp.getWidth(), hintBmp.getHeight());
				canvas.drawBitmap(hintBmp, rect, buttonRects.get(4), paint);
			}

			Rect rect2;
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			// Black status panel from 79% of panelHeight down; label rows below are each 4% tall,
			// with car values on the left half and bus values on the right.
			canvas.drawRect(0, 79 * panelHeight/100, getWidth(), panelHeight, paint);

			int col1 = getWidth() * 1 / 100;
			int col2 = getWidth() * 51 / 100;
			int y = 79;
			rect = new Rect ( 0, 0, sportLvBmp.getWidth(), sportLvBmp.getHeight() );
			rect2 = new Rect( col1, y * panelHeight/100, getWidth() * 30 / 100, (y+4) * panelHeight/100 );
			canvas.drawBitmap(sportLvBmp, rect, rect2, paint);
			rect = new Rect ( 0, 0, busLvBmp.getWidth(), busLvBmp.getHeight() );
			rect2 = new Rect( col2, y * panelHeight/100, getWidth() * 70 / 100, (y+4) * panelHeight/100 );
			canvas.drawBitmap(busLvBmp, rect, rect2, paint);

			rect = new Rect( 0, 0, engineLvBmp.getWidth(), engineLvBmp.getHeight() );
			rect2 = new Rect( col1, (y+4) * panelHeight/100, getWidth() * 35 / 100, (y+8) * panelHeight/100 );
			canvas.drawBitmap(engineLvBmp, rect, rect2, paint );
			// Each level value picks its digit image directly, drawn at 37–41% of the width for
			// the car and 87–91% for the bus.
			rect = new Rect( 0, 0, numberBmps[state.carEngine].getWidth(), numberBmps[state.carEngine].getHeight() );
			rect2 = new Rect( getWidth() * 37 / 100, (y+4) * panelHeight/100, getWidth() * 41 / 100, (y+8) * panelHeight/100 );
			canvas.drawBitmap(numberBmps[state.carEngine], rect, rect2, paint );

			rect = new Rect( 0, 0, engineLvBmp.getWidth(), engineLvBmp.getHeight() );
			rect2 = new Rect( col2, (y+4) * panelHeight/100, getWidth() * 85 / 100, (y+8) * panelHeight/100 );
			canvas.drawBitmap( engineLvBmp, rect, rect2, paint );
			rect = new Rect( 0, 0, numberBmps[state.busEngine].getWidth(), numberBmps[state.busEngine].getHeight() );
			rect2 = new Rect( getWidth() * 87 / 100, (y+4) * panelHeight/100, getWidth() * 91 / 100, (y+8) * panelHeight/100 );
			canvas.drawBitmap(numberBmps[state.busEngine], rect, rect2, paint );

			rect = new Rect( 0, 0, tireLvBmp.getWidth(), tireLvBmp.getHeight() );
			rect2 = new Rect( col1, (y+8) * panelHeight/100, getWidth() * 35 / 100, (y+12) * panelHeight/100 );
			canvas.drawBitmap( tireLvBmp, rect, rect2, paint );
			rect = new Rect( 0, 0, numberBmps[state.carTire].getWidth(), numberBmps[state.carTire].getHeight() );
			rect2 = new Rect( getWidth() * 37 / 100, (y+8) * panelHeight/100, getWidth() * 41 / 100, (y+12) * panelHeight/100 );
			canvas.drawBitmap(numberBmps[state.carTire], rect, rect2, paint );
			rect = new Rect( 0, 0, tireLvBmp.getWidth(), tireLvBmp.getHeight() );
			rect2 = new Rect( col2, (y+8) * panelHeight/100, getWidth() * 85 / 100, (y+12) * panelHeight/100 );
			canvas.drawBitmap( tireLvBmp, rect, rect2, paint );
			rect = new Rect( 0, 0, numberBmps[state.busTire].getWidth(), numberBmps[state.busTire].getHeight() );
			rect2 = new Rect( getWidth() * 87 / 100, (y+8) * panelHeight/100, getWidth() * 91 / 100, (y+12) * panelHeight/100 );
			canvas.drawBitmap(numberBmps[state.busTire], rect, rect2, paint );

			rect = new Rect( 0, 0, bodyLvBmp.getWidth(), bodyLvBmp.getHeight() );
			rect2 = new Rect( col1, (y+12) * panelHeight/100, getWidth() * 35 / 100, (y+16) * panelHeight/100 );
			canvas.drawBitmap( bodyLvBmp, rect, rect2, paint );
			rect = new Rect( 0, 0, numberBmps[state.carBody].getWidth(), numberBmps[state.carBody].getHeight() );
			rect2 = new Rect( getWidth() * 37 / 100, (y+12) * panelHeight/100, getWidth() * 41 / 100, (y+16) * panelHeight/100 );
			canvas.drawBitmap(numberBmps[state.carBody], rect, rect2, paint );
			rect = new Rect( 0, 0, bodyLvBmp.getWidth(), bodyLvBmp.getHeight() );
			rect2 = new Rect( col2, (y+12) * panelHeight/100, getWidth() * 85 / 100, (y+16) * panelHeight/100 );
			canvas.drawBitmap( bodyLvBmp, rect, rect2, paint );
			rect = new Rect( 0, 0, numberBmps[state.busBody].getWidth(), numberBmps[state.busBody].getHeight() );
			rect2 = new Rect( getWidth() * 87 / 100, (y+12) * panelHeight/100, getWidth() * 91 / 100, (y+16) * panelHeight/100 );
			canvas.drawBitmap(numberBmps[state.busBody], rect, rect2, paint );

			// The gold icon sits at 70–73% of the width in the bottom 5% of the panel, and the
			// digits grow leftwards from its left edge.
			rect = new Rect( 0, 0, gBmp.getWidth(), gBmp.getHeight() );
			rect2 = new Rect( 70*getWidth()/100, 95*panelHeight/100, 73*getWidth()/100, panelHeight );
			canvas.drawBitmap(gBmp, rect, rect2, paint );

			int cash = state.gold;
			int ix = 0;
			// Emits digits least significant first, each 3% wide, moving left; the ix == 0 test
			// still draws one 0 when gold is 0. Gold 1250 draws 0 at 67–70%, 5 at 64–67%, 2 at
			// 61–64% and 1 at 58–61% of the width.
			while ( 0 < cash || ix == 0 ) {
				int num = cash % 10;
				cash /= 10;
				rect = new Rect( 0, 0, numberBmps[num].getWidth(), numberBmps[num].getHeight() );
				rect2 = new Rect( 70*getWidth()/100 - 3*getWidth()/100 * (ix+1), 95*panelHeight/100, 
					70*getWidth()/100 - 3*getWidth()/100 * ix, panelHeight );
				canvas.drawBitmap(numberBmps[num], rect, rect2, paint );
				ix++;
			}

			// Drawn after the buttons and panel so the dialog covers them.
			if ( dialogState == 1 ) {
				rect = new Rect( 0, 0, confirmBmp.getWidth(), confirmBmp.getHeight() );
				canvas.drawBitmap(confirmBmp, rect, dialogRect, paint);
			} else if ( dialogState == 2 ) {
				rect = new Rect( 0, 0, nomoneyBmp.getWidth(), nomoneyBmp.getHeight() );
				canvas.drawBitmap(nomoneyBmp, rect, dialogRect, paint);
			} else if ( dialogState == 3 ) {
				rect = new Rect( 0, 0, hintconfirmBmp.getWidth(), hintconfirmBmp.getHeight() );
				canvas.drawBitmap(hintconfirmBmp, rect, dialogRect, paint);
			} else if ( dialogState == 4 ) {
				Rect rect3 = new Rect( 0, 0, reloadBmp.getWidth(), reloadBmp.getHeight() );
				canvas.drawBitmap(reloadBmp, rect3, dialogRect, paint);
			}

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			// Fills the banner strip below panelHeight so the area around the ad stays black.
			canvas.drawRect(0, panelHeight, getWidth(), getHeight(), paint);

			// Every decoded bitmap is recycled here since none is kept across draws; none may be
			// drawn after this point.
			if ( haikeiBmp != null ) haikeiBmp.recycle();
			if ( battleBmp != null ) battleBmp.recycle();
			if ( shopBmp != null ) shopBmp.recycle();
			if ( tourBmp != null ) tourBmp.recycle();

			if ( gBmp != null ) gBmp.recycle();
			if ( bodyLvBmp != null ) bodyLvBmp.recycle();
			if ( tireLvBmp != null ) tireLvBmp.recycle();
			if ( engineLvBmp != null ) engineLvBmp.recycle();
			if ( busLvBmp != null ) busLvBmp.recycle();
			if ( sportLvBmp != null ) sportLvBmp.recycle();
			if ( initBmp != null ) initBmp.recycle();
			if ( confirmBmp != null ) confirmBmp.recycle();
			if ( nomoneyBmp != null ) nomoneyBmp.recycle();
			if ( hintBmp != null ) hintBmp.recycle();
			if ( hintconfirmBmp != null ) hintconfirmBmp.recycle();
			if ( reloadBmp != null ) reloadBmp.recycle();

			for ( int i = 0; i < numberBmps.length; i++ ) {
				if ( numberBmps[i] != null ) {
					numberBmps[i].recycle();
					numberBmps[i] = null;
				}
			}
		}

		/**
		 * Acts only on ACTION_DOWN. Each press is first checked against the corner sequence, then
		 * consumed by the open dialog if any, and otherwise tested against the button rectangles
		 * from the last draw.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Tapping the four corners in turn opens the hint screen
				Rect[] cornerRects = { new Rect(0, 0, getWidth()/5, panelHeight/5), 
					new Rect(0, 4*panelHeight/5, getWidth()/5, panelHeight), 
					new Rect(4*getWidth()/5, 4*panelHeight/5,  getWidth(),panelHeight), 
					new Rect(4*getWidth()/5, 0, getWidth(), panelHeight/5)  };
				// tapCount % 4 picks the expected corner in the order top-left, bottom-left,
				// bottom-right, top-right, each a fifth of width and panelHeight. Hint opens on
				// the ninth consecutive hit, two full circuits plus top-left again. The same press
				// is still handled by the dialog or button code below.
				if ( cornerRects[tapCount % 4].contains( (int)event.getX(), (int)event.getY() ) ) {
					tapCount++;
					if ( tapCount > 8 ) {
						tapCount = 0;
						Intent intent = new Intent(Career.this, Hint.class);
						startActivityForResult(intent, 51);
					}
				} else {
					tapCount = 0;
				}
				// A press inside the dialog resets and saves the career; a press anywhere closes
				// the dialog.
				if ( dialogState == 1 ) {
					if ( dialogRect.contains( (int)event.getX(), (int)event.getY() ) ) {
						state.reset();
						state.save();
					}
					dialogState = 0;
					board.invalidate();
					return true;
				} else if ( dialogState == 2 ) {
					// Any press dismisses the not-enough-gold dialog.
					dialogState = 0;
					board.invalidate();
					return true;
				} else if ( dialogState == 3 ) {
					// Closes the hint dialog first, then tests its confirm area: bottom third and
					// left half for the Japanese image, bottom quarter and left third otherwise.
					// With a 300 px tall dialog in Japanese the area starts 300 * 2 / 3 = 200 px
					// below its top.
					dialogState = 0;
					board.invalidate();
					int buttonCount = 3;
					int xpos = 2;
					if ( Locale.getDefault().equals(Locale.JAPAN) == false ) {
						buttonCount = 4;
						xpos = 3;
					}
					Rect rect = new Rect(dialogRect.left, dialogRect.top + dialogRect.height() * (buttonCount - 1)/buttonCount, 
						dialogRect.left + dialogRect.width() / xpos, dialogRect.bottom );
					if ( rect.contains( (int)event.getX(), (int)event.getY() ) ) {
						// Shows the ad when ready; otherwise opens the reload dialog, replacing
						// the 0 set above.
						if (rewardedAd.isLoaded()) {
							rewardedAd.show();
						} else {
							dialogState = 4;
							invalidate();
						}
					}
				} else if ( dialogState == 4 ) {
					// The reload dialog has two buttons in its bottom third. The left half retries
					// by showing the ad if it has loaded by now, or requesting another load; the
					// right half just closes. Presses elsewhere leave the dialog open.
					Rect rect4 = new Rect( dialogRect.left, dialogRect.top + dialogRect.height() * 2 / 3, 
						dialogRect.centerX(), dialogRect.bottom );
					if ( rect4.contains( (int)event.getX(), (int)event.getY() ) ) {
						dialogState = 0;
						menuState = 0;
						invalidate();
						if (rewardedAd.isLoaded()) {
							rewardedAd.show();
						} else {
							rewardedAd.loadAd(getString(R.string.unit_admob_id_reword), new AdRequest.Builder().build());
						}
					} else {
						rect4 = new Rect( dialogRect.centerX(), dialogRect.top + dialogRect.height() * 2 / 3, 
							dialogRect.right, dialogRect.bottom );
						if ( rect4.contains( (int)event.getX(), (int)event.getY() ) ) {
							dialogState = 0;
							invalidate();
						}
					}
					return false;
				} else if ( buttonRects != null ) {
					// The first four rectangles exist after any draw; they are tested in index
					// order and the first hit wins.
					if ( buttonRects.size() >= 4 ) {
						if ( buttonRects.get(0).contains( (int)event.getX(), (int)event.getY() ) ) {
							Intent intent = new Intent(Career.this, Battle.class);
							startActivityForResult(intent, 1);
							return true;
						} else if ( buttonRects.get(1).contains( (int)event.getX(), (int)event.getY() ) ) {
							Intent intent = new Intent(Career.this, Shop.class);
							startActivityForResult(intent, 2);
							return true;
						} else if ( buttonRects.get(2).contains( (int)event.getX(), (int)event.getY() ) ) {
							// The tournament opens when the flag is set or gold reaches 1000;
							// otherwise the not-enough-gold dialog is shown.
							if ( state.tournamentOk || state.gold >= 1000 ) {
								Intent intent = new Intent(Career.this, Tournament.class);
								startActivityForResult(intent, 3);
							} else {
								dialogState = 2;
								board.invalidate();
							}
							return true;
						} else if ( !isCareerComplete() & buttonRects.get(3).contains( (int)event.getX(), (int)event.getY() ) ) {
							dialogState = 1;
							board.invalidate();
							return true;
						}
					}
					// Tier is recomputed from current state while the rectangles come from the
					// last draw; they agree unless state changed without a repaint.
					int tier = getUnlockedTier();
					if ( buttonRects.size() >= 5 ) {
						boolean visible = ( tier >= 2 );
						if ( buttonRects.get(4).contains( (int)event.getX(), (int)event.getY() ) & visible ) {
							dialogState = 3;
							board.invalidate();
							return true;
						} 
						// In the three-row layout, a press that hits no button ends handling here.
						return false;
					}					
				}
			}

			return false;
		}
	}
}
