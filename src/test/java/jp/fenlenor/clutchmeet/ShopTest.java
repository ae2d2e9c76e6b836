/*
 * Tests the Shop, with careerStatus.dat written before each start. Tapping an item opens a dialog
 * (mode 1) whose left part buys and whose right corner cancels, both returning to mode 0. Prices
 * come off gold, and a coupon cuts one purchase. Too little gold opens mode 2 instead, and an item
 * at level 5 opens nothing. Two full rounds of the hidden corners plus one more tap add gold.
 */
package jp.fenlenor.clutchmeet;

import static jp.fenlenor.clutchmeet.Screens.*;
import static org.junit.Assert.*;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    static void buy(Shop.ShopView view, int item) {
        tap(view, view.itemRects.get(item));
        assertEquals(1, view.mode);
        Rect button = view.buttonRect;
        // A quarter of the button's width from its left edge, on its bottom row, is the buying
        // side.
        tap(view, button.left + button.width() / 4, button.bottom - 1);
        assertEquals(0, view.mode);
    }

    @Test
    public void aPurchaseTakesThePriceAndRaisesTheLevel() throws Exception {
        write("careerStatus.dat", "gold:1000\r\n");
        Shop shop = start(Shop.class);
        Shop.ShopView view = screen(shop);
        tap(view, view.itemRects.get(0));
        // The bottom-right corner cancels, so the gold stays at 1000.
        tap(view, view.buttonRect.right - 1, view.buttonRect.bottom - 1);
        assertEquals(0, view.mode);
        assertEquals(1000, new CareerStatus(shop).gold);

        buy(view, 0);
        CareerStatus status = new CareerStatus(shop);
        // The first car engine level costs 250: 1000 - 250 = 750, and the level goes from 1 to 2.
        assertEquals(750, status.gold);
        assertEquals(2, status.carEngine);
    }

    @Test
    public void aCouponTakesTwentyPercentOffOnce() throws Exception {
        write("careerStatus.dat", "gold:1000\r\ncoupon:1\r\n");
        Shop shop = start(Shop.class);
        Shop.ShopView view = screen(shop);
        buy(view, 3);
        CareerStatus status = new CareerStatus(shop);
        // 1000 - 800 = 200 is the 250 price less 20%. The coupon count drops to 0, so the second
        // bus engine level, 800 - 300 = 500, is paid in full.
        assertEquals(800, status.gold);
        assertEquals(0, status.coupon);
        assertEquals(2, status.busEngine);
        buy(view, 3);
        assertEquals(300, new CareerStatus(shop).gold);
    }

    @Test
    public void tooLittleGoldShowsTheNoMoneyDialogAndTopLevelsAreNotSold() throws Exception {
        write("careerStatus.dat", "gold:100\r\ncarTire:5\r\n");
        Shop shop = start(Shop.class);
        Shop.ShopView view = screen(shop);
        tap(view, view.itemRects.get(0));
        assertEquals(2, view.mode);
        tap(view, view.buttonRect);
        assertEquals(0, view.mode);
        write("careerStatus.dat", "gold:5000\r\ncarTire:5\r\n");
        shop = start(Shop.class);
        view = screen(shop);
        // carTire is at 5, so even with 5000 gold its tap opens no dialog and mode stays 0.
        tap(view, view.itemRects.get(1));
        assertEquals(0, view.mode);
    }

    @Test
    public void tappingTheFourCornersTwiceAroundAddsTenThousand() throws Exception {
        Shop shop = start(Shop.class);
        Shop.ShopView view = screen(shop);
        // The corners span the width and the height down to panelHeight.
        Rect[] corners = corners(view.getWidth(), view.panelHeight);
        for (int i = 0; i < 8; i++) tap(view, corners[i % 4]);
        // Eight taps, two full rounds, leave the starting 100 gold as it is.
        assertEquals(100, new CareerStatus(shop).gold);
        tap(view, corners[0]);
        // The ninth tap, on the first corner, adds 10000: 100 + 10000 = 10100.
        assertEquals(10100, new CareerStatus(shop).gold);
    }
}
