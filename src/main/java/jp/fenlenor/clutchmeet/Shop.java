/*
 * Shows an upgrade shop screen for a car and a bus, with an ad banner at the bottom, and lets the
 * player spend gold on engine, tire and body levels. The activity builds a frame that holds the
 * custom ShopView with a bottom-aligned banner row over it. ShopView redraws everything from the
 * shared CareerStatus object in each onDraw and stores the tap regions it laid out (item slots and
 * the button) in fields. onTouchEvent reads those regions and the mode field, then changes the
 * mode or the levels, gold and coupon count, saves, and calls invalidate so the next onDraw shows
 * the result. Hit tests therefore depend on an earlier onDraw having filled the regions.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Hosts the shop and owns one CareerStatus, which the inner view reads to draw and changes on
 * purchase. The prices list is indexed by current level minus one: moving up from level 1 costs
 * 250 and from level 4 costs 2000. Purchases are only offered below level 5, so index 3 is the
 * largest used.
 */
public class Shop extends Activity {
	//アップグレード価格
	public final static ArrayList<Integer> prices = new ArrayList<Integer>(Arrays.asList(250, 500, 1000, 2000));

	/**
	 * Shared with ShopView; it is created in onCreate before the view, so the view never sees it
	 * unset.
	 */
	private CareerStatus state;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       state = new CareerStatus(this);

       // The shop view is added to the frame first, so the banner row added after it is stacked
       // above it.
       ShopView sView = new ShopView(this);

       FrameLayout frameLayout = new FrameLayout(this);
       LinearLayout linerLayout = new LinearLayout(this);

       // The banner loads at once; its unit id comes from a string resource.
       AdView adView = new AdView(this);
       adView.setAdUnitId(getString(R.string.unit_admob_id_banner));
       adView.setAdSize(AdSize.BANNER);
       adView.loadAd(new AdRequest.Builder().build());

       // Bottom gravity places the banner at the bottom of its row; onDraw keeps a 50dp strip
       // there and paints it black.
       linerLayout.setGravity(Gravity.BOTTOM);
       linerLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
       linerLayout.addView(adView);

       frameLayout.addView(sView);
       frameLayout.addView(linerLayout);
       setContentView(frameLayout);

	}
	/**
	 * Custom view that both draws the shop and handles its taps; its fields carry layout and
	 * selection state from one onDraw to the next onTouchEvent.
	 */
	public class ShopView extends ImageView{
		//パネル(バナー領域を除外した画面)の高さ
		int panelHeight=0;
		//ボタン表示位置
		Rect buttonRect;
		//アイテムボタン表示位置
		ArrayList<Rect> itemRects = new ArrayList<Rect>();
		//モード：0:商品選択、1：購入確認、2:鉄チンが貧乏人を連呼(所持金が購入不可の場合)
		int mode=0;
		//選択されたアイテム
		int selectedIndex;

		/**
		 * Counts consecutive taps on the expected corner of the hidden corner sequence in
		 * onTouchEvent; a tap anywhere else resets it.
		 */
		int tapCount = 0;
		public ShopView(Context context) {
			super(context);
		}

		/**
		 * Decodes every image afresh on each call and draws the background, the six upgrade slots,
		 * the current level table and the gold total. Depending on mode, it then adds the confirm
		 * or no-money overlay and recycles the images. It also rebuilds itemRects and buttonRect,
		 * which onTouchEvent uses for hit tests.
		 */
		@Override
	    public void onDraw(Canvas canvas) {
			Resources r = getResources();
			Paint p = new Paint();

			Bitmap haikeibmp;
			Bitmap toBuyBitmp;
			Bitmap couponBitmp;
			//数字画像
			Bitmap[] numberBitmap = new Bitmap[10];
			//エンジン価格タグ
			Bitmap enginepricetagBitmp;
			Bitmap bodyPricetagBitmp;
			Bitmap tirepricetagBitmp;
			Bitmap carlvBitmp;
			Bitmap buslvBitmp;
			// The currency mark is the same for both locales.
			Bitmap gBitmp = BitmapFactory.decodeResource(r, R.mipmap.g);
			//チューン画像(エンジン、タイヤ、ボディ)
			Bitmap[] tuneBitmaps = new Bitmap[3];
			Bitmap purchaseBitmp;
			Bitmap nomoneyBitmp;

			// Locale.equals needs language and country to match, so only ja_JP gets the Japanese
			// images; every other locale, including Japanese with another country, gets the images
			// ending in "en".
			if(Locale.getDefault().equals(Locale.JAPAN)){
				haikeibmp = BitmapFactory.decodeResource(r, R.mipmap.haikei);
				enginepricetagBitmp = BitmapFactory.decodeResource(r, R.mipmap.enginelv);
				tirepricetagBitmp = BitmapFactory.decodeResource(r, R.mipmap.tirelv);
				bodyPricetagBitmp = BitmapFactory.decodeResource(r, R.mipmap.bodylv);
				carlvBitmp = BitmapFactory.decodeResource(r, R.mipmap.sportcarlv);
				buslvBitmp = BitmapFactory.decodeResource(r, R.mipmap.buslv);
				toBuyBitmp = BitmapFactory.decodeResource(r, R.mipmap.tobuy);
				purchaseBitmp = BitmapFactory.decodeResource(r, R.mipmap.purchase);
				nomoneyBitmp = BitmapFactory.decodeResource(r, R.mipmap.nomoney);
				couponBitmp = BitmapFactory.decodeResource(r, R.mipmap.couponvalue);
				tuneBitmaps[0] = BitmapFactory.decodeResource(r, R.mipmap.enginetune);
				tuneBitmaps[1] = BitmapFactory.decodeResource(r, R.mipmap.tiretune);
				tuneBitmaps[2] = BitmapFactory.decodeResource(r, R.mipmap.bodytune);
			}else{
				haikeibmp = BitmapFactory.decodeResource(r, R.mipmap.haikeien);
				enginepricetagBitmp = BitmapFactory.decodeResource(r, R.mipmap.enginelven);
				tirepricetagBitmp = BitmapFactory.decodeResource(r, R.mipmap.tirelven);
				bodyPricetagBitmp = BitmapFactory.decodeResource(r, R.mipmap.bodylven);
				carlvBitmp = BitmapFactory.decodeResource(r, R.mipmap.sportcarlven);
				buslvBitmp = BitmapFactory.decodeResource(r, R.mipmap.buslven);
				toBuyBitmp = BitmapFactory.decodeResource(r, R.mipmap.tobuyen);
				purchaseBitmp = BitmapFactory.decodeResource(r, R.mipmap.purchaseen);
				nomoneyBitmp = BitmapFactory.decodeResource(r, R.mipmap.nomoneyen);
				couponBitmp = BitmapFactory.decodeResource(r, R.mipmap.couponvalueen);
				tuneBitmaps[0] = BitmapFactory.decodeResource(r, R.mipmap.enginetuneen);
				tuneBitmaps[1] = BitmapFactory.decodeResource(r, R.mipmap.tiretuneen);
				tuneBitmaps[2] = BitmapFactory.decodeResource(r, R.mipmap.bodytuneen);
			}
			// The index equals the digit, so numberBitmap[d] serves directly for digit d and for a
			// level value.
			numberBitmap[0] = BitmapFactory.decodeResource(r, R.mipmap.zero);
			numberBitmap[1] = BitmapFactory.decodeResource(r, R.mipmap.one);
			numberBitmap[2] = BitmapFactory.decodeResource(r, R.mipmap.two);
			numberBitmap[3] = BitmapFactory.decodeResource(r, R.mipmap.three);
			numberBitmap[4] = BitmapFactory.decodeResource(r, R.mipmap.four);
			numberBitmap[5] = BitmapFactory.decodeResource(r, R.mipmap.five);
			numberBitmap[6] = BitmapFactory.decodeResource(r, R.mipmap.six);
			numberBitmap[7] = BitmapFactory.decodeResource(r, R.mipmap.seven);
			numberBitmap[8] = BitmapFactory.decodeResource(r, R.mipmap.eight);
			numberBitmap[9] = BitmapFactory.decodeResource(r, R.mipmap.nine);

			//画面高さ設定
			panelHeight = this.getHeight() - (int)(50*getApplicationContext().getResources().getDisplayMetrics().density);
			//背景描写
			canvas.drawBitmap(haikeibmp,
					new Rect(0,0,haikeibmp.getWidth(),haikeibmp.getHeight()),
					new Rect(0,0,this.getWidth(),panelHeight),
					p);
			//購入可能空間描写
			p.setColor(Color.BLUE);
			p.setStyle(Paint.Style.FILL);
			// Vertical positions are percentages of panelHeight and horizontal ones of the full
			// view width; for example, a 1000 px panel puts this blue band from 400 to 790 px.
			canvas.drawRect(0, panelHeight*40/100, this.getWidth(), panelHeight*79/100, p);
			//下段車説明欄描写
			p.setColor(Color.BLACK);
			canvas.drawRect(0, panelHeight*79/100, this.getWidth(), panelHeight, p);

			//購入可能 描写
			canvas.drawBitmap(toBuyBitmp,
					new Rect(0,0,toBuyBitmp.getWidth(),toBuyBitmp.getHeight()),
					new Rect(this.getWidth()*30/100, panelHeight*40/100, this.getWidth()*70/100, panelHeight*46/100),
					p);
			canvas.drawBitmap(carlvBitmp,
					new Rect(0,0,carlvBitmp.getWidth(),carlvBitmp.getHeight()),
					new Rect(this.getWidth()*10/100, panelHeight*46/100, this.getWidth()*40/100, panelHeight*50/100),
					p);
			canvas.drawBitmap(buslvBitmp,
					new Rect(0,0,buslvBitmp.getWidth(),buslvBitmp.getHeight()),
					new Rect(this.getWidth()*65/100, panelHeight*46/100, this.getWidth()*85/100, panelHeight*50/100),
					p);

			//上段車アイテムボタン描写

			itemRects = new ArrayList<Rect>();
			// The slot index is i*3 + j, so indices 0 to 2 form the left (car) column and 3 to 5
			// the right (bus) column, matching the switch below. Example: i=1, j=2 gives x from
			// 51% to 91% and y from 71% to 79% of the panel.
			for(int i=0; i<2; i++) {
				for (int j = 0; j < 3; j++) {
					itemRects.add(new Rect(this.getWidth() * (1 + (50 * i)) / 100, panelHeight * (51 + (10 * j)) / 100, this.getWidth() * (41 + (50 * i)) / 100, panelHeight * (59 + (10 * j)) / 100));
				}
			}
			for(int i=0;i<6;i++){
				int lv;
				Bitmap pricetag;
				//{carEngineLV,carTireLV,carBodyLV,busEngineLV,busTireLV,busBodyLV}
				switch (i){
					case 0:
						lv = state.carEngine;
						pricetag = enginepricetagBitmp;
						break;
					case 1:
						lv = state.carTire;
						pricetag = tirepricetagBitmp;
						break;
					case 2:
						lv = state.carBody;
						pricetag = bodyPricetagBitmp;
						break;
					case 3:
						lv = state.busEngine;
						pricetag = enginepricetagBitmp;
						break;
					case 4:
						lv = state.busTire;
						pricetag = tirepricetagBitmp;
						break;
					default:
					case 5:
						lv = state.busBody;
						pricetag = bodyPricetagBitmp;
						break;
				}

				// An item at level 5 or above leaves its slot empty, and onTouchEvent does not
				// select it either. The top half of a slot shows the tag and the next level
				// (lv+1), and the bottom half shows the price.
				if(lv < 5){
					canvas.drawBitmap(pricetag,
							new Rect(0, 0, pricetag.getWidth(), pricetag.getHeight()),
							new Rect(itemRects.get(i).left, itemRects.get(i).top, itemRects.get(i).left+ this.getWidth()*34/100, itemRects.get(i).centerY()),
							p);
					canvas.drawBitmap(numberBitmap[lv+1],
							new Rect(0, 0, numberBitmap[lv+1].getWidth(), numberBitmap[lv+1].getHeight()),
							new Rect(itemRects.get(i).right - this.getWidth()*4/100, itemRects.get(i).top, itemRects.get(i).right, itemRects.get(i).centerY()),
							p);
					if(state.coupon > 0){
						canvas.drawBitmap(couponBitmp,
								new Rect(0, 0, couponBitmp.getWidth(),couponBitmp.getHeight()),
								new Rect(itemRects.get(i).left, itemRects.get(i).centerY(), itemRects.get(i).centerX(), itemRects.get(i).bottom),
								p);
					}

					//価格表示
					int price;
					// The coupon price here is truncated to int; for example, level 2 with a
					// coupon shows 500 * 0.8 = 400. onTouchEvent compares and subtracts with the
					// float value instead.
					if(state.coupon > 0){
						//クーポン適用時
						price=(int)(prices.get(lv-1)*0.8f);
					}else{
						price=prices.get(lv-1);
					}
					// Digits are drawn from the least significant one leftward, each 3% of the
					// width wide. count starts at 1 so the rightmost 3% stays free for the
					// currency mark. Example: 400 draws 0, 0 and 4 in slots 1, 2 and 3 from the
					// right.
					for(int count=1; price > 0; count++) {
						int digit = price%10;
						price /= 10;
						canvas.drawBitmap(
								numberBitmap[digit],
								new Rect(0, 0, numberBitmap[digit].getWidth(), numberBitmap[digit].getHeight()),
								new Rect(itemRects.get(i).right - this.getWidth()*3/100 * (count + 1), itemRects.get(i).centerY(), itemRects.get(i).right - this.getWidth()*3/100 * count, itemRects.get(i).bottom),
								p
						);
					}
					//yen
					canvas.drawBitmap(gBitmp,
							new Rect(0, 0, gBitmp.getWidth(), gBitmp.getHeight()),
							new Rect(itemRects.get(i).right - this.getWidth()*3/100, itemRects.get(i).centerY(), itemRects.get(i).right, itemRects.get(i).bottom),
							p);
				}
			}
			//下段
			canvas.drawBitmap(carlvBitmp,
					new Rect(0,0,carlvBitmp.getWidth(),carlvBitmp.getHeight()),
					new Rect(this.getWidth()*1/100, panelHeight*79/100, this.getWidth()*30/100, panelHeight*83/100),
					p);
			canvas.drawBitmap(buslvBitmp,
					new Rect(0,0,buslvBitmp.getWidth(),buslvBitmp.getHeight()),
					new Rect(this.getWidth()*51/100, panelHeight*79/100, this.getWidth()*70/100, panelHeight*83/100),
					p);

			//下段ボタン描写
			//エンジン
			canvas.drawBitmap(enginepricetagBitmp,
					new Rect(0, 0, enginepricetagBitmp.getWidth(), enginepricetagBitmp.getHeight()),
					new Rect(this.getWidth()*1/100, panelHeight*83/100, this.getWidth()*35/100, panelHeight*87/100),
					p);
			// The lower table shows current levels and uses them directly as digit indices, so it
			// relies on each level being 0 to 9.
			canvas.drawBitmap(numberBitmap[state.carEngine],
					new Rect(0, 0, numberBitmap[state.carEngine].getWidth(), numberBitmap[state.carEngine].getHeight()),
					new Rect(this.getWidth()*37/100, panelHeight*83/100, this.getWidth()*41/100, panelHeight*87/100),
					p);

			canvas.drawBitmap(enginepricetagBitmp,
					new Rect(0, 0, enginepricetagBitmp.getWidth(), enginepricetagBitmp.getHeight()),
					new Rect(this.getWidth()*51/100, panelHeight*83/100, this.getWidth()*85/100, panelHeight*87/100),
					p);
			canvas.drawBitmap(numberBitmap[state.busEngine],
					new Rect(0, 0, numberBitmap[state.busEngine].getWidth(), numberBitmap[state.busEngine].getHeight()),
					new Rect(this.getWidth()*87/100, panelHeight*83/100, this.getWidth()*91/100, panelHeight*87/100),
					p);
			//タイヤ
			canvas.drawBitmap(tirepricetagBitmp,
					new Rect(0, 0, tirepricetagBitmp.getWidth(), tirepricetagBitmp.getHeight()),
					new Rect(this.getWidth()*1/100, panelHeight*87/100, this.getWidth()*35/100, panelHeight*91/100),
					p);
			canvas.drawBitmap(numberBitmap[state.carTire],
					new Rect(0, 0, numberBitmap[state.carTire].getWidth(), numberBitmap[state.carTire].getHeight()),
					new Rect(this.getWidth()*37/100, panelHeight*87/100, this.getWidth()*41/100, panelHeight*91/100),
					p);

			canvas.drawBitmap(tirepricetagBitmp,
					new Rect(0, 0, tirepricetagBitmp.getWidth(), tirepricetagBitmp.getHeight()),
					new Rect(this.getWidth()*51/100, panelHeight*87/100, this.getWidth()*85/100, panelHeight*91/100),
					p);
			canvas.drawBitmap(numberBitmap[state.busTire],
					new Rect(0, 0, numberBitmap[state.busTire].getWidth(), numberBitmap[state.busTire].getHeight()),
					new Rect(this.getWidth()*87/100, panelHeight*87/100, this.getWidth()*91/100, panelHeight*91/100),
					p);
			//ボディ
			canvas.drawBitmap(bodyPricetagBitmp,
					new Rect(0, 0, bodyPricetagBitmp.getWidth(), bodyPricetagBitmp.getHeight()),
					new Rect(this.getWidth()*1/100, panelHeight*91/100, this.getWidth()*35/100, panelHeight*95/100),
					p);
			canvas.drawBitmap(numberBitmap[state.carBody],
					new Rect(0, 0, numberBitmap[state.carBody].getWidth(), numberBitmap[state.carBody].getHeight()),
					new Rect(this.getWidth()*37/100, panelHeight*91/100, this.getWidth()*41/100, panelHeight*95/100),
					p);

			canvas.drawBitmap(bodyPricetagBitmp,
					new Rect(0, 0, bodyPricetagBitmp.getWidth(), bodyPricetagBitmp.getHeight()),
					new Rect(this.getWidth()*51/100, panelHeight*91/100, this.getWidth()*85/100, panelHeight*95/100),
					p);
			canvas.drawBitmap(numberBitmap[state.busBody],
					new Rect(0, 0, numberBitmap[state.busBody].getWidth(), numberBitmap[state.busBody].getHeight()),
					new Rect(this.getWidth()*87/100, panelHeight*91/100, this.getWidth()*91/100, panelHeight*95/100),
					p);

			//所持金
			canvas.drawBitmap(gBitmp,
					new Rect(0,0,gBitmp.getWidth(),gBitmp.getHeight()),
					new Rect(this.getWidth()*70/100, panelHeight*95/100, this.getWidth()*73/100, panelHeight*100/100),
					p);

			// The count == 0 condition makes the loop run at least once, so zero gold still shows
			// "0". Example: 1250 draws 0, 5, 2 and 1 leftward from 70% of the width, just left of
			// the currency mark.
			for(int count=0, money=state.gold; money > 0 || count == 0; count++) {
				int digit = money%10;
				money /= 10;
				canvas.drawBitmap(
						numberBitmap[digit],
						new Rect(0, 0, numberBitmap[digit].getWidth(), numberBitmap[digit].getHeight()),
						new Rect(this.getWidth()*70/100 - this.getWidth()*3/100 * (count + 1), panelHeight*95/100, this.getWidth()*70/100 - this.getWidth()*3/100 * count, panelHeight),
						p
				);
			}
			//購入ボタン
			buttonRect = new Rect(this.getWidth()*20/100, panelHeight*43/100, this.getWidth()*80/100, panelHeight*57/100);
			// buttonRect is rebuilt on every draw; in mode 1, its lower-left quarter is the area
			// that confirms a purchase in onTouchEvent.
			switch (mode){
				case 1:
					canvas.drawBitmap(purchaseBitmp,
							new Rect(0,0,purchaseBitmp.getWidth(),purchaseBitmp.getHeight()),
							buttonRect,
							p);
					// selectedIndex%3 maps car and bus slots to the same engine, tire or body
					// picture, because both columns use that order.
					canvas.drawBitmap(tuneBitmaps[selectedIndex%3],
							new Rect(0, 0, tuneBitmaps[selectedIndex%3].getWidth(), tuneBitmaps[selectedIndex%3].getHeight()),
							new Rect(0, panelHeight*5/100, this.getWidth(), panelHeight*35/100),
							p);
					break;
				case 2:
					canvas.drawBitmap(nomoneyBitmp,
							new Rect(0,0,nomoneyBitmp.getWidth(),nomoneyBitmp.getHeight()),
							buttonRect,
							p);
					break;

			}
			//バナー領域カバー
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.BLACK);
			// Paints over the strip kept behind the banner so the background does not show there.
			canvas.drawRect(0, panelHeight, this.getWidth(), this.getHeight(), p);


			// Drawing is done, so these bitmaps are released now; the next onDraw decodes them
			// again.
			if(haikeibmp != null){
				haikeibmp.recycle();
				haikeibmp = null;
			}
			if(bodyPricetagBitmp != null){
				bodyPricetagBitmp.recycle();
				bodyPricetagBitmp = null;
			}
			if(tirepricetagBitmp != null){
				tirepricetagBitmp.recycle();
				tirepricetagBitmp = null;
			}
			if(enginepricetagBitmp != null){
				enginepricetagBitmp.recycle();
				enginepricetagBitmp = null;
			}
			if(buslvBitmp != null){
				buslvBitmp.recycle();
				buslvBitmp = null;
			}
			if(carlvBitmp != null){
				carlvBitmp.recycle();
				carlvBitmp = null;
			}
			if(gBitmp != null){
				gBitmp.recycle();
				gBitmp = null;
			}
			if(purchaseBitmp != null){
				purchaseBitmp.recycle();
				purchaseBitmp = null;
			}
			if(nomoneyBitmp != null){
				nomoneyBitmp.recycle();
				nomoneyBitmp = null;
			}
			if(toBuyBitmp != null){
				toBuyBitmp.recycle();
				toBuyBitmp = null;
			}

			for(int i=0; i<numberBitmap.length; i++){
				if(numberBitmap[i] != null){
					numberBitmap[i].recycle();
					numberBitmap[i] = null;
				}
			}
			for(int i=0; i<tuneBitmaps.length; i++){
				if(tuneBitmaps[i] != null){
					tuneBitmaps[i].recycle();
					tuneBitmaps[i] = null;
				}
			}


		}

		/**
		 * Acts only on ACTION_DOWN: it first tracks the hidden corner sequence, then runs the mode
		 * state machine using the regions from the last onDraw. Returns true when an item is
		 * selected or a no-money message is dismissed, and false otherwise.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				//所持金自動増加チェック
				ArrayList<Rect> switchRect = new ArrayList<Rect>(Arrays.asList(
						new Rect(0,0,this.getWidth()/5,panelHeight/5),
						new Rect(0, panelHeight*4/5,this.getWidth()/5,panelHeight),
						new Rect(this.getWidth()*4/5, panelHeight*4/5,this.getWidth(),panelHeight),
						new Rect(this.getWidth()*4/5, 0,this.getWidth(),panelHeight/5)
				));
				// The corners in tap order are top-left, bottom-left, bottom-right and top-right,
				// each a fifth of the width and of panelHeight, and tapCount%4 picks the one
				// expected next. After nine correct taps in a row, tapCount passes 8, so 10000
				// gold is added and saved and the count starts over.
				if(switchRect.get(tapCount%4).contains((int)event.getX(),(int)event.getY())){
					tapCount++;
					if(tapCount>8){
						tapCount=0;
						state.gold+=10000;
						state.save();
						ShopView.this.invalidate();
					}
				}else{
					tapCount=0;
				}

				if(itemRects != null) {
					switch (mode){
						case 0://商品選択状態のとき
							// Only a slot whose item is below level 5 reacts; a tap anywhere else
							// falls through and leaves mode 0.
							for (int i = 0; i < itemRects.size(); i++) {
								if (itemRects.get(i).contains((int) event.getX(), (int) event.getY())) {
									int itemLV;
									float discount=1.0f;//クーポン割引
									//{carEngineLV,carTireLV,carBodyLV,busEngineLV,busTireLV,busBodyLV}
									switch (i){
										case 0:
											itemLV = state.carEngine;
											break;
										case 1:
											itemLV = state.carTire;
											break;
										case 2:
											itemLV = state.carBody;
											break;
										case 3:
											itemLV = state.busEngine;
											break;
										case 4:
											itemLV = state.busTire;
											break;
										default:
										case 5:
											itemLV = state.busBody;
											break;
									}
									if(itemLV<5){
										if(state.coupon>0)discount=0.8f;
										// Compares the unrounded float price; for example, level 1
										// with a coupon needs 200.0 gold. With 199 gold, the
										// no-money mode 2 is shown and selectedIndex stays
										// unchanged.
										if(prices.get(itemLV-1)*discount > state.gold){
											mode=2;
										}else{
											mode=1;
											selectedIndex = i;
										}
										ShopView.this.invalidate();
										return true;
									}
								}
							}
							break;
						case 1://購入確認状態のとき
							// Any tap inside the button leaves confirm mode, but only the
							// lower-left quarter buys, so a tap on the rest of it cancels. A tap
							// outside the button keeps mode 1.
							if(buttonRect.contains((int)event.getX(), (int)event.getY())) {
								mode = 0;
								if (new Rect(buttonRect.left, buttonRect.centerY(), buttonRect.centerX(), buttonRect.bottom).contains((int) event.getX(), (int) event.getY())) {
									float discount = 1.0f;
									if (state.coupon > 0) discount=0.8f;
									switch (selectedIndex){
										case 0:
											// The compound assignment converts the float result
											// back to int; for example, 1000 gold minus 500 * 0.8
											// leaves 600. The level is raised only after its price
											// is read, so the charge matches the level the player
											// saw.
											state.gold -= prices.get(state.carEngine-1)*discount;
											state.carEngine++;
											break;
										case 1:
											state.gold -= prices.get(state.carTire-1)*discount;
											state.carTire++;
											break;
										case 2:
											state.gold -= prices.get(state.carBody-1)*discount;
											state.carBody++;
											break;
										case 3:
											state.gold -= prices.get(state.busEngine-1)*discount;
											state.busEngine++;
											break;
										case 4:
											state.gold -= prices.get(state.busTire-1)*discount;
											state.busTire++;
											break;
										default:
										case 5:
											state.gold -= prices.get(state.busBody-1)*discount;
											state.busBody++;
											break;
									}
									// One coupon is used for each discounted purchase.
									if(discount!=1.0f && state.coupon > 0) state.coupon--;
									// Saved before invalidate, so the stored career matches what
									// the next draw shows.
									state.save();

								}
							}
							ShopView.this.invalidate();
							break;
						case 2://貧乏人を連呼してたとき
						default:
							// Any tap dismisses the no-money message and returns to item
							// selection.
							mode=0;
							ShopView.this.invalidate();
							return true;
					}

				}
			}
			return false;
		}

	}
}
