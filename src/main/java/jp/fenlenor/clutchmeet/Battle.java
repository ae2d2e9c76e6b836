/*
 * Runs a battle-selection screen: a custom view draws team rows, each team's win reward and entry
 * cost, the player's six part levels and gold, and a modal dialog chosen by the view's
 * dialogState. Taps on that view move dialogState between the no-money, confirm, coupon and unlock
 * dialogs. A confirmed battle deducts the entry cost, saves CareerStatus and starts MainActivity
 * with the team index plus one as request code. onActivityResult reads the isWin extra, pays the
 * reward plus the refunded cost, counts wins that unlock teams 2 to 4, grants or rolls coupons,
 * then saves and redraws. A parts button finishes the activity with a parts result when
 * canAffordPart finds a price within reach.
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
import android.graphics.Point;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * Holds the career state and the view used by every callback; the two static lists are indexed by
 * team index 0 to 4, and that index plus one is both the battle request code and the comLevel
 * extra.
 */
public class Battle extends Activity {

	
	/**
	 * Draws and hit-tests the screen; onDraw rebuilds teamButtons, teamIcons, dialogRect and
	 * partsButton from the current size on every pass, and onTouchEvent reads those rectangles, so
	 * hit-testing depends on a completed draw.
	 */
	public class BattleView extends ImageView {
		/**
		 * Null until the first onDraw; onTouchEvent checks for that before testing team rows.
		 */
		Rect[] teamButtons = null;
		Rect[] teamIcons = null;
		/**
		 * Height in pixels of the drawn area above the 50 dp bottom strip; every vertical layout
		 * percentage is taken of this value, not of getHeight().
		 */
		int bottomPanelY = 0;
		/**
		 * Full set of values used: 0 idle, 1 not enough gold, 2 to 4 the icon index of a newly
		 * unlocked team, 10 to 14 battle confirmation for team dialogState-10, 20 to 24 coupon
		 * prompt for team dialogState-20, and -1 coupon received.
		 */
		int dialogState = 0; // 0:表示なし、1:お金が足りない、10:乗るチーム、2:新しいチームが表示されたらそのチーム名
		/**
		 * Set when the coupon prompt is tapped; it makes the confirmation branch start the battle
		 * during that same touch event without an OK tap, and is cleared once the battle starts.
		 */
		boolean confirmPending = false;
		/**
		 * Confirmation dialog bounds; its bottom quarter holds the OK (left half) and cancel
		 * (right half) hit areas.
		 */
		Rect dialogRect = new Rect(0,0,0,0);
		/**
		 * Drawn only when canAffordPart is true; the touch handler checks affordability again
		 * before acting on a tap here.
		 */
		Rect partsButton = new Rect(0,0,0,0);
	    public BattleView(Context context) {
	        super(context);
	    }
	    
	    /**
	     * Decodes every bitmap, draws in painter's order (background, team rows, reward and cost
	     * numbers, level panel, gold, parts button, dialog, black bottom strip), then recycles all
	     * of them, so no bitmap outlives a single pass and decoding is repeated on every
	     * invalidate.
	     */
	    @Override
	    public void onDraw(Canvas canvas){
		    Resources activityResources = getResources();
		    Paint paint = new Paint();
		    teamButtons = new Rect[5];
		    teamIcons = new Rect[5];
		    
		    Bitmap[] teamButtonBitmaps = new Bitmap[10];
		    Bitmap[] teamIconBitmaps = new Bitmap[10];
		    Bitmap[] numberBitmaps = new Bitmap[12];
		    Bitmap[] numberBkBitmaps = new Bitmap[12];
		    Bitmap hntBmp = null;
		    
		    
		    // Leaves a 50 dp strip at the bottom where the banner AdView from onCreate sits; e.g.
		    // a 1920 px tall view at density 3.0 gives 1920 - 150 = 1770.
		    bottomPanelY = getHeight() - (int) (50*Battle.this.getApplicationContext().getResources().getDisplayMetrics().density);
		    Bitmap gold = BitmapFactory.decodeResource(activityResources,R.mipmap.g);
		    Bitmap goldBk = BitmapFactory.decodeResource(activityResources,R.mipmap.gbk);
		    Bitmap winGold = BitmapFactory.decodeResource(activityResources,R.mipmap.wingold);
		    Bitmap loseGold = BitmapFactory.decodeResource(activityResources,R.mipmap.loosegold);
		    
		    teamIconBitmaps[0] = BitmapFactory.decodeResource(activityResources,R.mipmap.tekigreen);
		    teamIconBitmaps[1] = BitmapFactory.decodeResource(activityResources,R.mipmap.tekiblue);
		    teamIconBitmaps[2] = BitmapFactory.decodeResource(activityResources,R.mipmap.tekiwhite);
		    teamIconBitmaps[3] = BitmapFactory.decodeResource(activityResources,R.mipmap.tekired);
		    teamIconBitmaps[4] = BitmapFactory.decodeResource(activityResources,R.mipmap.tekipurple);
		    
		    Bitmap UI_haikei;
		    Bitmap UI_enginelv;
		    Bitmap UI_tirelv;
		    Bitmap UI_bodylv;
		    Bitmap UI_sportcarlv;
		    Bitmap UI_buslv;
		    Bitmap UI_whichTeam;
		    Bitmap UI_partsAvailable;
		    Bitmap UI_noMoney;
		    Bitmap UI_newTeam;
		    Bitmap UI_cost;
		    Bitmap UI_coupon;
		    Bitmap UI_couponGet;
		    
		    Locale curLocale = Locale.getDefault();
		    // Locale.equals compares language and country, so only ja_JP gets the Japanese images;
		    // plain ja and every other locale fall to the English set.
		    if( curLocale.equals(Locale.JAPAN )){
			    UI_haikei = BitmapFactory.decodeResource(activityResources,R.mipmap.haikei);
			    UI_enginelv  = BitmapFactory.decodeResource(activityResources,R.mipmap.enginelv);
			    UI_tirelv  = BitmapFactory.decodeResource(activityResources,R.mipmap.tirelv);
			    UI_bodylv  = BitmapFactory.decodeResource(activityResources,R.mipmap.bodylv);
			    UI_sportcarlv  = BitmapFactory.decodeResource(activityResources,R.mipmap.sportcarlv);
			    UI_buslv  = BitmapFactory.decodeResource(activityResources,R.mipmap.buslv);
			    
			    teamButtonBitmaps[0] = BitmapFactory.decodeResource(activityResources,R.mipmap.teamgreen);
			    teamButtonBitmaps[1] = BitmapFactory.decodeResource(activityResources,R.mipmap.teamblue);
			    teamButtonBitmaps[2] = BitmapFactory.decodeResource(activityResources,R.mipmap.teamwhite);
			    teamButtonBitmaps[3] = BitmapFactory.decodeResource(activityResources,R.mipmap.teamred);
			    teamButtonBitmaps[4] = BitmapFactory.decodeResource(activityResources,R.mipmap.teampurple);
			    
			    UI_whichTeam = BitmapFactory.decodeResource(activityResources,R.mipmap.whichteam);
			    
			    UI_partsAvailable = BitmapFactory.decodeResource(activityResources,R.mipmap.partsavailable);
			    
			    UI_noMoney = BitmapFactory.decodeResource(activityResources,R.mipmap.nomoney);
			    
			    UI_newTeam = BitmapFactory.decodeResource(activityResources,R.mipmap.newteam);
			    UI_cost = BitmapFactory.decodeResource(activityResources,R.mipmap.cost);
			    UI_coupon = BitmapFactory.decodeResource(activityResources,R.mipmap.coupon);
			    UI_couponGet = BitmapFactory.decodeResource(activityResources,R.mipmap.couponget);
			    
			    hntBmp = BitmapFactory.decodeResource(activityResources,R.mipmap.hintavailable);
		    }
		    else {
			    UI_haikei = BitmapFactory.decodeResource(activityResources,R.mipmap.haikeien);
			    UI_enginelv  = BitmapFactory.decodeResource(activityResources,R.mipmap.enginelven);
			    UI_tirelv  = BitmapFactory.decodeResource(activityResources,R.mipmap.tirelven);
			    UI_bodylv  = BitmapFactory.decodeResource(activityResources,R.mipmap.bodylven);
			    UI_sportcarlv  = BitmapFactory.decodeResource(activityResources,R.mipmap.sportcarlven);
			    UI_buslv  = BitmapFactory.decodeResource(activityResources,R.mipmap.buslven);
			    
			    teamButtonBitmaps[0] = BitmapFactory.decodeResource(activityResources,R.mipmap.teamgreenen);
			    teamButtonBitmaps[1] = BitmapFactory.decodeResource(activityResources,R.mipmap.teamblueen);
			    teamButtonBitmaps[2] = BitmapFactory.decodeResource(activityResources,R.mipmap.teamwhiteen);
			    teamButtonBitmaps[3] = BitmapFactory.decodeResource(activityResources,R.mipmap.teamreden);
			    teamButtonBitmaps[4] = BitmapFactory.decodeResource(activityResources,R.mipmap.teampurpleen);
			    
			    UI_whichTeam = BitmapFactory.decodeResource(activityResources,R.mipmap.whichteamen);
			    
			    UI_partsAvailable = BitmapFactory.decodeResource(activityResources,R.mipmap.partsavailableen);
			    
			    UI_noMoney = BitmapFactory.decodeResource(activityResources,R.mipmap.nomoneyen);
			    
			    UI_newTeam = BitmapFactory.decodeResource(activityResources,R.mipmap.newteamen);
			    UI_cost = BitmapFactory.decodeResource(activityResources,R.mipmap.costen);
			    UI_coupon = BitmapFactory.decodeResource(activityResources,R.mipmap.couponen);
			    UI_couponGet = BitmapFactory.decodeResource(activityResources,R.mipmap.coupongeten);
			    
			    hntBmp = BitmapFactory.decodeResource(activityResources,R.mipmap.hintavailableen);
		    }
		   
		    // Indices 0 to 9 hold digit glyphs so a digit value indexes its own image; 10 and 11
		    // hold the point and minus glyphs.
		    numberBitmaps[0] = BitmapFactory.decodeResource(activityResources, R.mipmap.zero);
		    numberBitmaps[1] = BitmapFactory.decodeResource(activityResources, R.mipmap.one);
		    numberBitmaps[2] = BitmapFactory.decodeResource(activityResources, R.mipmap.two);
		    numberBitmaps[3] = BitmapFactory.decodeResource(activityResources, R.mipmap.three);
		    numberBitmaps[4] = BitmapFactory.decodeResource(activityResources, R.mipmap.four);
		    numberBitmaps[5] = BitmapFactory.decodeResource(activityResources, R.mipmap.five);
		    numberBitmaps[6] = BitmapFactory.decodeResource(activityResources, R.mipmap.six);
		    numberBitmaps[7] = BitmapFactory.decodeResource(activityResources, R.mipmap.seven);
		    numberBitmaps[8] = BitmapFactory.decodeResource(activityResources, R.mipmap.eight);
		    numberBitmaps[9] = BitmapFactory.decodeResource(activityResources, R.mipmap.nine);
		    numberBitmaps[10] = BitmapFactory.decodeResource(activityResources, R.mipmap.point);
		    numberBitmaps[11] = BitmapFactory.decodeResource(activityResources, R.mipmap.minus);
		    
		    numberBkBitmaps[0] = BitmapFactory.decodeResource(activityResources, R.mipmap.zerobk);
		    numberBkBitmaps[1] = BitmapFactory.decodeResource(activityResources, R.mipmap.onebk);
		    numberBkBitmaps[2] = BitmapFactory.decodeResource(activityResources, R.mipmap.twobk);
		    numberBkBitmaps[3] = BitmapFactory.decodeResource(activityResources, R.mipmap.threebk);
		    numberBkBitmaps[4] = BitmapFactory.decodeResource(activityResources, R.mipmap.fourbk);
		    numberBkBitmaps[5] = BitmapFactory.decodeResource(activityResources, R.mipmap.fivebk);
		    numberBkBitmaps[6] = BitmapFactory.decodeResource(activityResources, R.mipmap.sixbk);
		    numberBkBitmaps[7] = BitmapFactory.decodeResource(activityResources, R.mipmap.sevenbk);
		    numberBkBitmaps[8] = BitmapFactory.decodeResource(activityResources, R.mipmap.eightbk);
		    numberBkBitmaps[9] = BitmapFactory.decodeResource(activityResources, R.mipmap.ninebk);
		    numberBkBitmaps[10] = BitmapFactory.decodeResource(activityResources, R.mipmap.pointbk);
		    numberBkBitmaps[11] = BitmapFactory.decodeResource(activityResources, R.mipmap.minusbk);
		    
		    
		    /*rectを決める*/
		    
		    teamButtons[0] = new Rect(getWidth()*10/100,bottomPanelY*45/100,getWidth()*60/100,bottomPanelY*51/100);
		    // Row j spans 45+7j to 51+7j percent of bottomPanelY, a 6% button with a 1% gap; icons
		    // take the 1% to 10% column, buttons 10% to 60%, and the win and lose numbers below
		    // reuse the same 45+7j offsets.
		    teamButtons[1] = new Rect(getWidth()*10/100,bottomPanelY*52/100,getWidth()*60/100,bottomPanelY*58/100);
		    teamButtons[2] = new Rect(getWidth()*10/100,bottomPanelY*59/100,getWidth()*60/100,bottomPanelY*65/100);
		    teamButtons[3] = new Rect(getWidth()*10/100,bottomPanelY*66/100,getWidth()*60/100,bottomPanelY*72/100);
		    teamButtons[4] = new Rect(getWidth()*10/100,bottomPanelY*73/100,getWidth()*60/100,bottomPanelY*79/100);
		    
		    teamIcons[0] = new Rect(getWidth()*1/100,bottomPanelY*45/100,getWidth()*10/100,bottomPanelY*51/100);
		    teamIcons[1] = new Rect(getWidth()*1/100,bottomPanelY*52/100,getWidth()*10/100,bottomPanelY*58/100);
		    teamIcons[2] = new Rect(getWidth()*1/100,bottomPanelY*59/100,getWidth()*10/100,bottomPanelY*65/100);
		    teamIcons[3] = new Rect(getWidth()*1/100,bottomPanelY*66/100,getWidth()*10/100,bottomPanelY*72/100);
		    teamIcons[4] = new Rect(getWidth()*1/100,bottomPanelY*73/100,getWidth()*10/100,bottomPanelY*79/100);
		    
		    // Same box the no-money and new-team images are drawn into; the touch handler derives
		    // OK and cancel areas from this stored copy.
		    dialogRect = new Rect(getWidth()*10/100,bottomPanelY*40/100,getWidth()*90/100,bottomPanelY*60/100);
		    partsButton = new Rect(getWidth()*10/100,bottomPanelY*95/100,getWidth()*50/100,bottomPanelY*100/100);
		    
		    /*背景*/
		    
		    canvas.drawBitmap(UI_haikei,
					  new Rect(0,0,UI_haikei.getWidth(),UI_haikei.getHeight()),
					  new Rect(0,0,getWidth(),bottomPanelY),
					  paint);
		    
		    /*ボタン*/
		    for(int i = 0 ; i < teamButtons.length ; ++i){
		    	// Teams 0 and 1 are always shown; team i from 2 upward needs more than two
		    	// recorded wins in tournamentResults slot i-2, the same test repeated in the
		    	// number loop and in onTouchEvent.
		    	boolean available = true;
		    	if(i>=2 && progress.tournamentResults.get(i-2) <=2) available = false;
		    	if(available){
		    		canvas.drawBitmap(teamButtonBitmaps[i],
							  new Rect(0,0,teamButtonBitmaps[i].getWidth(),teamButtonBitmaps[i].getHeight()),
							  	  teamButtons[i],
							  paint);
		    		canvas.drawBitmap(teamIconBitmaps[i],
							  new Rect(0,0,teamIconBitmaps[i].getWidth(),teamIconBitmaps[i].getHeight()),
							  	  teamIcons[i],
							  paint);
		    	}
		    }
		    canvas.drawBitmap(UI_whichTeam,
						  new Rect(0,0,UI_whichTeam.getWidth(),UI_whichTeam.getHeight()),
						  new Rect(getWidth()*10/100,bottomPanelY*40/100,getWidth()*60/100,bottomPanelY*45/100),
						  paint);
		    
		    // Column headers for the reward (65% to 78%) and cost (82% to 95%) numbers drawn row
		    // by row below.
		    canvas.drawBitmap(winGold,
						  new Rect(0,0,winGold.getWidth(),winGold.getHeight()),
						  new Rect(getWidth()*65/100,bottomPanelY*40/100,getWidth()*78/100,bottomPanelY*45/100),
						  paint);
		    
		    canvas.drawBitmap(loseGold,
						  new Rect(0,0,loseGold.getWidth(),loseGold.getHeight()),
						  new Rect(getWidth()*82/100,bottomPanelY*40/100,getWidth()*95/100,bottomPanelY*45/100),
						  paint);
		    
		    /*勝ち負けの文字*/
		    for(int i = 0 ; i < 2 ; ++ i){
		    	// Pass 0 writes each row's winRewards value right-aligned at 76% width, pass 1
		    	// writes its battleCosts value at 95% with a leading minus.
		    	for(int j = 0 ; j < 5 ; ++j){
		    	    boolean available = true;
				    if(j>=2 && progress.tournamentResults.get(j-2) <=2) available = false;
				    if(!available)continue;
		    		Point bottomRightCorner;
		    		int number;
		    		if(i==0){ // 勝った時の描画
		    			number = winRewards.get(j);
		    			bottomRightCorner = new Point(getWidth()*76/100,bottomPanelY*(7*j+45)/100);
		    		}
		    		else { // 負けた時の描画 
		    			number = battleCosts.get(j);
		    			bottomRightCorner = new Point(getWidth()*95/100,bottomPanelY*(7*j+45)/100);
		    		}
		    		// Slot 0, the rightmost cell, is left for the gold icon, so digits start at
		    		// slot 1 and move left one cell of getWidth()*3/100 per digit, lowest digit
		    		// first.
		    		int index = 1;
		    		while( true){
		    			int curDig = number % 10; 
		    			// Example: cost 5 in pass 1 draws 5 at slot 1, then number is 0 so the
		    			// minus glyph (index 11) goes in slot 2 and the loop ends, giving -5;
		    			// reward 50 in pass 0 draws 0 then 5 and stops once number reaches 0.
		    			if(number == 0){ // 負けの時、-を描画
		    				if(i!=1) break;
		    				else curDig = 11;
		    			}
		    			
	    				canvas.drawBitmap(numberBkBitmaps[curDig],
										  new Rect(0,0,numberBkBitmaps[curDig].getWidth(),numberBkBitmaps[curDig].getHeight()),
										  	  new Rect(bottomRightCorner.x-getWidth()*3/100*(index+1),	 	    					   
										  		 	       bottomRightCorner.y,
										  		 	       bottomRightCorner.x-getWidth()*3/100*index,
										  		 		   bottomRightCorner.y+bottomPanelY*7/100),
										  paint);

		    			if(curDig ==11) break;
		    			number /= 10;
		    			++index;
		    		}
		    		// Gold icon in slot 0, ending exactly at the row's right-edge x.
		    		canvas.drawBitmap(goldBk,
									  new Rect(0,0,goldBk.getWidth(),goldBk.getHeight()),
									  	  new Rect(bottomRightCorner.x-getWidth()*3/100,
									  			   bottomRightCorner.y,
									  			   bottomRightCorner.x,
									  			   bottomPanelY*7/100+bottomRightCorner.y),
									  paint);
		    		
		    	}
		    }
		    
		    /*つよさの表示*/
		    paint.setColor(Color.BLACK);
		    // Black backdrop for the level panel from 79% down to bottomPanelY; the left column
		    // shows the sports car levels, the right column the bus levels.
		    paint.setStyle(Paint.Style.FILL);
		 	canvas.drawRect(0,bottomPanelY*79/100,getWidth(),bottomPanelY,paint);
		 	
		 	canvas.drawBitmap(UI_sportcarlv,
							  new Rect(0,0,UI_sportcarlv.getWidth(),UI_sportcarlv.getHeight()),
							  new Rect(getWidth()*1/100, bottomPanelY*79/100, getWidth()*30/100, bottomPanelY*83/100),
							  paint);
		 	
		 	canvas.drawBitmap(UI_buslv,
							  new Rect(0,0,UI_buslv.getWidth(),UI_buslv.getHeight()),
							  new Rect(getWidth()*51/100, bottomPanelY*79/100, getWidth()*70/100, bottomPanelY*83/100),
							  paint);
	
		    
		 	// エンジン
		 	canvas.drawBitmap(UI_enginelv, 
		 					  new Rect(0,0,UI_enginelv.getWidth(),UI_enginelv.getHeight()),
		 					  new Rect(getWidth()*1/100,bottomPanelY*83/100, getWidth()*35/100,bottomPanelY*87/100),
		 					  paint);
		 	
		 	// The level value itself indexes numberBitmaps, so each level is drawn as one glyph
		 	// from that table.
		 	canvas.drawBitmap(numberBitmaps[progress.carEngine],
							  new Rect(0,0,numberBitmaps[progress.carEngine].getWidth(),numberBitmaps[progress.carEngine].getHeight()),
							  new Rect(getWidth()*37/100,bottomPanelY*83/100, getWidth()*41/100,bottomPanelY*87/100),
							  paint);
		 	
		 	// The same label image is reused for the bus column, shifted right by 50% of the
		 	// width.
		 	canvas.drawBitmap(UI_enginelv,
							  new Rect(0,0,UI_enginelv.getWidth(),UI_enginelv.getHeight()),
							  new Rect(getWidth()*51/100,bottomPanelY*83/100, getWidth()*85/100,bottomPanelY*87/100),
							  paint);
		 	
		 	canvas.drawBitmap(numberBitmaps[progress.busEngine],
							  new Rect(0,0,numberBitmaps[progress.busEngine].getWidth(),numberBitmaps[progress.busEngine].getHeight()),
							  new Rect(getWidth()*87/100,bottomPanelY*83/100, getWidth()*91/100,bottomPanelY*87/100),
							  paint);
		    
		    
		 	// タイヤ
		 	canvas.drawBitmap(UI_tirelv, 
		 					  new Rect(0,0,UI_tirelv.getWidth(),UI_tirelv.getHeight()),
		 					  new Rect(getWidth()*1/100,bottomPanelY*87/100, getWidth()*35/100,bottomPanelY*91/100),
		 					  paint);
		 	
		 	canvas.drawBitmap(numberBitmaps[progress.carTire],
							  new Rect(0,0,numberBitmaps[progress.carTire].getWidth(),numberBitmaps[progress.carTire].getHeight()),
							  new Rect(getWidth()*37/100, bottomPanelY*87/100, getWidth()*41/100, bottomPanelY*91/100),
							  paint);
		 	
		 	canvas.drawBitmap(UI_tirelv,
							  new Rect(0,0,UI_tirelv.getWidth(),UI_tirelv.getHeight()),
							  new Rect(getWidth()*51/100,bottomPanelY*87/100, getWidth()*85/100,bottomPanelY*91/100),
							  paint);
		 	
		 	canvas.drawBitmap(numberBitmaps[progress.busTire],
							  new Rect(0,0,numberBitmaps[progress.busTire].getWidth(),numberBitmaps[progress.busTire].getHeight()),
							  new Rect(getWidth()*87/100, bottomPanelY*87/100, getWidth()*91/100, bottomPanelY*91/100),
							  paint);
		 	
		 	// ボディ
		    canvas.drawBitmap(UI_bodylv, 
		 					  new Rect(0,0,UI_bodylv.getWidth(),UI_bodylv.getHeight()),
		 					  new Rect(getWidth()*1/100,bottomPanelY*91/100, getWidth()*35/100,bottomPanelY*95/100),
		 					  paint);
		 	
		    canvas.drawBitmap(numberBitmaps[progress.carBody],
							  new Rect(0,0,numberBitmaps[progress.carBody].getWidth(),numberBitmaps[progress.carBody].getHeight()),
							  new Rect(getWidth()*37/100, bottomPanelY*91/100, getWidth()*41/100, bottomPanelY*95/100),
							  paint);
		    
		    
		    canvas.drawBitmap(UI_bodylv,
							  new Rect(0,0,UI_bodylv.getWidth(),UI_bodylv.getHeight()),
							  new Rect(getWidth()*51/100, bottomPanelY*91/100, getWidth()*85/100, bottomPanelY*95/100),
							  paint);
		    
		    canvas.drawBitmap(numberBitmaps[progress.busBody],
							  new Rect(0,0,numberBitmaps[progress.busBody].getWidth(),numberBitmaps[progress.busBody].getHeight()),
							  new Rect(getWidth()*87/100, bottomPanelY*91/100, getWidth()*91/100,bottomPanelY*95/100),
							  paint);
		    
		    /*現在の所持金*/
			canvas.drawBitmap(gold,
							  new Rect(0,0,gold.getWidth(),gold.getHeight()),
							  new Rect(getWidth()*70/100,bottomPanelY*95/100,getWidth()*73/100,bottomPanelY*100/100),
							  paint);
			
			// Gold is written right to left ending at 70% width, beside the icon at 70% to 73%;
			// the index == 0 test forces one pass so 0 gold still shows a 0. Example: 120 draws 0,
			// 2, 1 in slots 0, 1, 2.
			int number=progress.gold;
    		int index=0;
    		while( number > 0 || index == 0 ){
    			int curDig = number % 10; 
    			number /= 10;	
    			canvas.drawBitmap(numberBitmaps[curDig],
								  new Rect(0,0,numberBitmaps[curDig].getWidth(),numberBitmaps[curDig].getHeight()),
								  	  new Rect(getWidth()*70/100-getWidth()*3/100*(index+1),	 	    					  
								  		 	       bottomPanelY*95/100,
								  		 	       getWidth()*70/100-getWidth()*3/100*index,
								  		 		   bottomPanelY),
								  paint);
    			++index;
    		}
    		
    		// パーツを買えるかの表示
    		if(Battle.this.canAffordPart()){
    			// Drawn into partsButton, which the touch handler tests again against
    			// canAffordPart before acting.
    			canvas.drawBitmap(UI_partsAvailable,
  					  new Rect(0,0,UI_partsAvailable.getWidth(),UI_partsAvailable.getHeight()),
  					  this.partsButton,
  					  paint);
    		}
    		
    		/*会話画面*/
    		if(dialogState ==1){
    			canvas.drawBitmap(UI_noMoney,
						  new Rect(0,0,UI_noMoney.getWidth(),UI_noMoney.getHeight()),
						  new Rect(getWidth()*10/100,bottomPanelY*40/100,getWidth()*90/100,bottomPanelY*60/100),
						  paint);
    		}
    		else if(dialogState >= 10 && dialogState < 20){
    			// States 10 to 19 share one cost image; the chosen team is kept only in
    			// dialogState for the touch handler.
    			canvas.drawBitmap(UI_cost,
						  new Rect(0,0,UI_cost.getWidth(),UI_cost.getHeight()),
						  dialogRect,
						  paint);
    		}
    		else if(dialogState >= 2 && dialogState <= 4){
    			// dialogState 2 to 4 doubles as the teamIconBitmaps index of the team just
    			// unlocked, drawn over a yellow square inside the new-team image.
    			canvas.drawBitmap(UI_newTeam,
					  new Rect(0,0,UI_newTeam.getWidth(),UI_newTeam.getHeight()),
					  new Rect(getWidth()*10/100,bottomPanelY*40/100,getWidth()*90/100,bottomPanelY*60/100),
					  paint);
    		
    			paint.setStyle(Paint.Style.FILL);
    			paint.setColor(Color.YELLOW);
    			canvas.drawRect(getWidth()*11/100, bottomPanelY*45/100,getWidth()*23/100,bottomPanelY*55/100,paint);
    			
    			canvas.drawBitmap(teamIconBitmaps[dialogState],
						  new Rect(0,0,teamIconBitmaps[dialogState].getWidth(),teamIconBitmaps[dialogState].getHeight()),
						  new Rect(getWidth()*11/100, bottomPanelY*45/100,getWidth()*23/100,bottomPanelY*55/100),
						  paint);
    			
    			// 2 のときはヒントメッセージを出す
    			if(dialogState == 2){
    				canvas.drawBitmap(hntBmp,
  						  new Rect(0,0,hntBmp.getWidth(),hntBmp.getHeight()),
  						  new Rect(getWidth()*15/100, bottomPanelY*61/100,getWidth()*85/100,bottomPanelY*79/100),
  						  paint);
    			}
    		}
    		else if(dialogState >= 20 && dialogState<30){
    			canvas.drawBitmap(UI_coupon,
						  new Rect(0,0,UI_coupon.getWidth(),UI_coupon.getHeight()),
						  new Rect(getWidth()*5/100,bottomPanelY*35/100,getWidth()*95/100,bottomPanelY*65/100),
						  paint);
    			// dialogState minus 20 is the team about to be fought, not the team the coupon
    			// came from.
    			canvas.drawBitmap(teamIconBitmaps[dialogState-20],
						  new Rect(0,0,teamIconBitmaps[dialogState-20].getWidth(),teamIconBitmaps[dialogState-20].getHeight()),
						  new Rect(getWidth()*5/100, bottomPanelY*42/100,getWidth()*18/100,bottomPanelY*58/100),
						  paint);
    		}
    		else if(dialogState ==-1){
    			canvas.drawBitmap(UI_couponGet,
  						  new Rect(0,0,UI_couponGet.getWidth(),UI_couponGet.getHeight()),
  						  new Rect(getWidth()*5/100,bottomPanelY*30/100,getWidth()*95/100,bottomPanelY*65/100),
  						  paint);
    		}
		    
		    paint.setStyle(Paint.Style.FILL); 
		    paint.setColor(Color.BLACK);
			// Fills the 50 dp strip below bottomPanelY, behind the banner ad.
			canvas.drawRect(0,bottomPanelY,getWidth(),getHeight(),paint);

 
	        // Every decoded bitmap is recycled here, including the team arrays, whose unused slots
	        // 5 to 9 stay null and are skipped by the null checks.
	        if (UI_haikei != null) {
	        	UI_haikei.recycle();
	            UI_haikei = null;
	        }
	        
	        if( UI_buslv!=null){
	        	UI_buslv.recycle();
	        	UI_buslv=null;
	        }
	        if( UI_bodylv!=null){
	        	UI_bodylv.recycle();
	        	UI_bodylv=null;
	        }
	        
	        if(UI_tirelv!=null){
	        	UI_tirelv.recycle();
	        	UI_tirelv=null;
	        }
	        
	        if(UI_enginelv!=null){
	        	UI_enginelv.recycle();
	        	UI_enginelv=null;
	        }
	        
	        if(UI_sportcarlv!=null){
	        	UI_sportcarlv.recycle();
	        	UI_sportcarlv=null;
	        }
	        
	        if(gold != null){
	        	gold.recycle();
	        	gold = null;
	        }
	        
	        if(goldBk!=null){
	        	goldBk.recycle();
	        	goldBk=null;
	        }
	        
	        if(winGold!=null){
	        	winGold.recycle();
	        	winGold=null;
	        }
	        
	        if(loseGold!=null){
	        	loseGold.recycle();
	        	loseGold=null;
	        }
	        if(UI_whichTeam!=null){
	        	UI_whichTeam.recycle();
	        	UI_whichTeam=null;
	        }
	        if(UI_noMoney!=null){
	        	UI_noMoney.recycle();
	        	UI_noMoney=null;
	        }
	        if(UI_partsAvailable!=null){
	        	UI_partsAvailable.recycle();
	        	UI_partsAvailable=null;
	        }
	        if(UI_newTeam!=null){
	        	UI_newTeam.recycle();
	        	UI_newTeam=null;
	        }
	        if(UI_cost!=null){
	        	UI_cost.recycle();
	        	UI_cost=null;
	        }
 	        if(UI_coupon!=null){
	        	UI_coupon.recycle();
	        	UI_coupon=null;
	        }
	        if(UI_couponGet!=null){
	        	UI_couponGet.recycle();
	        	UI_couponGet=null;
	        }
	        if( hntBmp!=null){
	        	hntBmp.recycle();
	        	hntBmp=null;
	        }

	        for( int i = 0 ; i < numberBitmaps.length ; ++i){
	        	if( numberBitmaps[i]!=null){
	        		numberBitmaps[i].recycle();
	        		numberBitmaps[i]=null;
	        	}
	        }
	        
	        
	        for( int i = 0 ; i < numberBkBitmaps.length ; ++i){
	        	if( numberBkBitmaps[i]!=null){
	        		numberBkBitmaps[i].recycle();
	        		numberBkBitmaps[i]=null;
	        	}
	        }
	        
	        
	        for( int i = 0 ; i < teamButtonBitmaps.length ; ++i) {
	        	if( teamButtonBitmaps[i]!=null){
	        		teamButtonBitmaps[i].recycle();
	        		teamButtonBitmaps[i]=null;
	        	}
	        }
	        
	        for( int i = 0 ; i< teamIconBitmaps.length ; ++i) {
	        	if( teamIconBitmaps[i]!=null){
	        		teamIconBitmaps[i].recycle();
	        		teamIconBitmaps[i]=null;
	        	}
	        }
	    }

	    /**
	     * Handles only ACTION_DOWN; each state branch either consumes the tap and returns true or
	     * falls through to the parts button test. Returning false from a down event tells Android
	     * the view will not take the rest of that gesture.
	     */
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	    	int cmd = event.getAction();
	        switch (cmd){
	        case MotionEvent.ACTION_DOWN:
		        // A tap anywhere on the coupon prompt turns 2x back into 1x and sets
		        // confirmPending, so the 10-to-19 branch below runs in this same event and starts
		        // the battle.
		        if(dialogState >= 20 && dialogState < 30){
		        	dialogState -= 10;
		        	confirmPending = true;
		        }
	        	if(dialogState == 0){
			        if(teamButtons != null){
			        	for(int i = 0 ; i < teamButtons.length ; ++i){
			        		boolean available = true;
			        		if(i>=2 && progress.tournamentResults.get(i-2) <=2) available = false;
			        		if(available){
			        			// The hit area is the whole view width at the button's height, so
			        			// tapping the icon or the reward numbers also picks that team.
			        			if(new Rect(0, teamButtons[i].top, getWidth(),teamButtons[i].bottom).contains((int) event.getX(), (int) event.getY())){
			        				// Not enough gold for the entry cost shows dialog 1 instead of
			        				// confirmation; e.g. 30 gold against team 2's cost of 50.
			        				if(progress.gold < battleCosts.get(i)){
			        					battleView.dialogState = 1;
			        					invalidate();
			        					return true;
			        				}
			        				dialogState = 10 + i;
			        				invalidate();
			        				return true;
			        		    }
			        		}
			        	}
			        }
	        	}
	        	else if(dialogState >= 2 && dialogState < 10){
	        		// Picks the last of slots 0 to 2 with at least two wins, which selects one of
	        		// three achievement IDs; unlocking happens only with a connected client, and
	        		// the achievements screen returns to onActivityResult with request code 102.
	        		int highestTeamIndex =0; 
	        		for( int i = 0 ; i< 3 ; ++i){
				    	if(progress.tournamentResults.get(i)>=2) highestTeamIndex = i;
				    }
	        		String gamesId;
	        		if( highestTeamIndex == 0){
	        			gamesId = "CgkIgPbSyeocEAIQCg";
	        		}
	        		else if( highestTeamIndex == 1 ){
	        			gamesId = "CgkIgPbSyeocEAIQCw";
	        		}
	        		else gamesId = "CgkIgPbSyeocEAIQDA";
	        		
	        		if( menu.apiClient != null && menu.apiClient.isConnected()){
	        			Games.Achievements.unlock(menu.apiClient, gamesId);
	        			startActivityForResult(Games.Achievements.getAchievementsIntent(menu.apiClient), 102);
	        		}
	        		
	        		// Any tap closes the unlock dialog, whether or not the games client was
	        		// connected.
	        		dialogState = 0;
	        		invalidate();
	        	}
	        	else if(dialogState >= 10 && dialogState < 20){
			    	// OK and cancel are the left and right halves of the dialog's bottom quarter;
			    	// with dialogRect 100..900 by 708..1062 the quarter height is 88, so both span
			    	// y 974..1062 and split at x 500.
			    	Rect okRect = new Rect(dialogRect.left, dialogRect.bottom-dialogRect.height()/4,dialogRect.centerX(),dialogRect.bottom);
			    	Rect ngRect = new Rect(dialogRect.centerX(), dialogRect.bottom-dialogRect.height()/4,dialogRect.right,dialogRect.bottom);
			    	
			    	if(okRect.contains((int) event.getX(), (int) event.getY()) | confirmPending ){ // 戦う
			    		// A pending coupon applies when the chosen team index is at least
			    		// nextCoupon (0 means none); e.g. nextCoupon 2 and team 3 moves to state
			    		// 23 and waits for a tap on the coupon prompt.
			    		if(!confirmPending && progress.nextCoupon!=0 &&  progress.nextCoupon <= dialogState-10){ // クーポンの確認
			    			dialogState += 10;
			    			invalidate();
			    			return true;
			    		}
			    		
			    		// Choosing a lower team than the coupon's team drops the coupon; otherwise
			    		// it stays so a win in onActivityResult turns it into a stored coupon.
			    		if( progress.nextCoupon > dialogState-10) progress.nextCoupon = 0;
			    		// The cost is paid up front and refunded with the reward on a win; save()
			    		// persists it before the battle activity starts.
			    		progress.gold -= battleCosts.get(dialogState-10);
			    		confirmPending = false;
		        		progress.save();
		        		
		        		Intent intent = new Intent(Battle.this,MainActivity.class);
		        	    intent.putExtra("taisen",true);
		        	    // Each part level is passed minus one; comLevel and the request code are
		        	    // both team index plus one, the value onActivityResult uses to index the
		        	    // reward lists.
		        	    intent.putExtra("carEnginePower",progress.carEngine-1);
		        	    intent.putExtra("carTire",progress.carTire-1);
		        	    intent.putExtra("carBody",progress.carBody-1);
		        	    intent.putExtra("busEnginePower",progress.busEngine-1);
		        	    intent.putExtra("busTire",progress.busTire-1);
		        	    intent.putExtra("busBody",progress.busBody-1);
		        	    intent.putExtra("comLevel",dialogState-10+1);
		        	    startActivityForResult(intent,dialogState-10+1);
		        	    // Reset without invalidate; onActivityResult redraws the view after a
		        	    // RESULT_OK return.
		        	    dialogState = 0;
		        	    return true;
			    	}
			    	
	    			// A tap outside both halves leaves the dialog open and falls through to the
	    			// parts button test.
	    			if(ngRect.contains((int) event.getX(), (int) event.getY())){ // キャンセル
	    				dialogState = 0;
	    				invalidate();
	    				return true;
			    	}
	    		}
	    		else if(dialogState == 1 || dialogState==-1){
			    	// Both the no-money and coupon-received messages close on any tap.
			    	dialogState = 0;
			    	invalidate();
			    	return true;
			    }
	
	    		// Reached when no branch above returned, including idle taps that missed every
	    		// team row; the parts result ends this activity and leaves the caller to act on
	    		// the parts extra.
	    		boolean available = canAffordPart();

	        	if(new Rect(partsButton).contains((int) event.getX(), (int) event.getY()) & available){
		        	Intent intent = new Intent();
		        	intent.putExtra("parts",true);
		        	setResult(RESULT_OK,intent);// RESULT_OK = -1
		        	finish();
	        	}
	        
	        	break;
	        }// switch分岐終了
	
	        
	        return false;
	    }
	  
 	}
    
    
	/**
	 * Indexed by team index 0 to 4; a win pays winRewards plus the refunded battleCosts, so
	 * beating team 2 (cost 50) gives back 250, a net gain of 200.
	 */
	private static final ArrayList<Integer> winRewards = new ArrayList<>(Arrays.asList(50,100,200,500,1000)); 
	private static final ArrayList<Integer> battleCosts = new ArrayList<>(Arrays.asList(5,20,50,100,200));
	/**
	 * Created in onCreate and read by both the view and the result handler; each change made to it
	 * here is followed by save().
	 */
	private CareerStatus progress;
	private BattleView battleView;
 	
	/**
	 * Takes the lowest of the six part levels (car body capped at 99 first) and scans Shop.prices
	 * from that level minus one to the end, returning true as soon as one price, cut to 80% while
	 * a coupon is held, is within gold. Example: lowest level 3, a coupon and 100 gold checks
	 * indices 2 onward, and a price of 120 passes since 96 <= 100.
	 */
	private boolean canAffordPart(){
		float partsCostRatio = 1.0f;
		if( progress.coupon > 0 ) partsCostRatio = 0.8f;
		int cur = progress.carBody >= 99 ? 99 : progress.carBody;
		cur = progress.carEngine < cur ? progress.carEngine : cur;
		cur = progress.carTire < cur ? progress.carTire : cur;
		cur = progress.busBody < cur ? progress.busBody : cur;
		cur = progress.busEngine < cur ? progress.busEngine : cur;
		cur = progress.busTire < cur ? progress.busTire : cur;
		for( int i = cur-1 ; i < Shop.prices.size() ; ++ i){
		    if( Shop.prices.get(i) * partsCostRatio <= progress.gold) return true;
		 }
		
		return false;
	}
 	
 	 @Override
     protected void onActivityResult (int requestCode, int resultCode, Intent data) {
 		// Request code 100 only clears the menu's resolving flag; an OK result there ends after
 		// this if without touching progress.
 		if(requestCode==100 ){
 			menu.resolvingConnection=false;
 			if (resultCode != RESULT_OK) return;
 		}
 		else{
 			if( resultCode != RESULT_OK) return;
 			else if( data.getBooleanExtra("isWin", false)){
 				// A nonzero nextCoupon here survived the check in the touch handler, so the win
 				// converts it into one coupon and queues the coupon-received dialog.
 				if( progress.nextCoupon!=0) {
 					progress.coupon += 1;
 					battleView.dialogState = -1;
 				}
 				progress.nextCoupon = 0;
 				progress.gold += winRewards.get(requestCode-1) + battleCosts.get(requestCode-1);
 				
 				// Only request codes 2 to 4 (teams 1 to 3) count toward tournamentResults slots 0
 				// to 2; the third win, seen as 2 before the increment, sets dialogState to the
 				// unlocked team's index, replacing a -1 set above. Example: a third win over team
 				// 1 sets state 2 and slot 0 becomes 3, which makes team 2 available.
 				for( int i =0 ; i<3 ;++i){
 					if( requestCode == i+2){
 					    if(progress.tournamentResults.get(i)==2){ // 2勝済みなら新チームを表示
 					    	battleView.dialogState = i+2; 
 					    }
 					    progress.tournamentResults.set(i, progress.tournamentResults.get(i)+1);
 					}
 				}

 				// Ends as the highest unlocked team index, or 2 when only teams 0 and 1 are open.
 				int lastRankRound = 2;
 				for( int i = 0; i < 5 ;++i){
 				    if( i>=2 && progress.tournamentResults.get(i-2)>2 ) lastRankRound = i;
 				}
 				
 				// Rolls only for teams from one below the highest unlocked upward, never team 0;
 				// with team 3 open that means teams 2 and 3, with none unlocked it means team 1.
 				if( requestCode-1 >= lastRankRound-1 && requestCode !=1  ){ // 1回戦以外は勝てば1/4でクーポン取得 ランク外ならなし
 					Random rand = new Random();
 	 				rand.setSeed(System.currentTimeMillis());
 					// すべてのレベルが5以上なら1
 					int isLevelFull=1;
 					isLevelFull = progress.carBody < 5 ? 0 : isLevelFull;
 					isLevelFull = progress.carEngine < 5 ? 0 : isLevelFull;
 					isLevelFull = progress.carTire < 5 ? 0 : isLevelFull;
 					isLevelFull = progress.busBody < 5 ? 0 : isLevelFull;
 					isLevelFull = progress.busEngine < 5 ? 0 : isLevelFull;
 					isLevelFull = progress.busTire < 5 ? 0 : isLevelFull;
 					int number = rand.nextInt(4); //1/4 で獲得
 					// The roll succeeds only while at least one of the six levels is below 5, and
 					// stores the beaten team's index as nextCoupon.
 					if(isLevelFull == 0 && number == 1) progress.nextCoupon = requestCode-1;
 				}
 			}
 			
 			else progress.nextCoupon = 0;
 			
 			// A loss clears nextCoupon before this save; a non-OK battle result returned earlier
 			// and leaves nextCoupon as it was.
 			progress.save();
 			battleView.invalidate();
 		}
 	 }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        progress = new CareerStatus(this);
        battleView = new BattleView(this);
        
        // The FrameLayout stacks the banner layout over battleView; bottom gravity puts the ad in
        // the 50 dp strip that onDraw leaves below bottomPanelY.
        FrameLayout fLayout = new FrameLayout(this);
        LinearLayout lLayout = new LinearLayout(this);
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.unit_admob_id_banner));
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.loadAd(new AdRequest.Builder().build());
        lLayout.setGravity(Gravity.BOTTOM);
        lLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        lLayout.addView(mAdView);
        fLayout.addView(battleView);
        fLayout.addView(lLayout);
        setContentView(fLayout);
        
    	
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    	// Connects the shared games client if it exists and is not yet connected; the achievement
    	// unlock in the touch handler is skipped while it is not connected.
    	if (menu.apiClient!=null && !menu.apiClient.isConnected())
        	menu.apiClient.connect();

    }
}
