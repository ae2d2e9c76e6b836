/*
 * Keeps the player's career progress (gold, coupons, car and bus upgrade levels, three tournament
 * results and a tournament flag) in public fields, and persists them to a private app file as
 * key:value lines. The constructor calls reset and then load. Any key absent from the file
 * therefore keeps its default, and a missing or unreadable file is replaced by writing the current
 * values. Callers change the fields directly and must call save themselves for a change to last.
 */
package jp.fenlenor.clutchmeet;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class CareerStatus {
    public int gold, coupon;
    /**
     * Levels start at 1; the tournament screen passes each one minus one, so level 1 reaches the
     * battle as 0.
     */
    public int carEngine, carTire, carBody;
    public int busEngine, busTire, busBody;
    public int nextCoupon;
    public ArrayList<Integer> tournamentResults;//キー2-4で保存
    public boolean tournamentOk;
    private Context context;

    /**
     * reset must come first because load only overwrites keys it finds; a file without a "coupon"
     * line leaves coupon at 0.
     */
    CareerStatus(Context context) {
        this.context = context;
        reset();
        load();
    }

    public void reset() {
        gold = 100;
        coupon = 0;
        carEngine = carTire = carBody = busEngine = busTire = busBody = 1;
        nextCoupon = 0;
        // A mutable list of size 3 is needed because load calls set on indices 0-2, which would
        // throw on an empty list.
        tournamentResults = new ArrayList<>(Arrays.asList(0, 0, 0));
        tournamentOk = false;
    }

    public void load() {
        try (FileInputStream fis = context.openFileInput("careerStatus.dat")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String str;
            while (((str = reader.readLine()) != null)) {
                // readLine strips the "\r\n" written by save, so "gold:250" splits into key "gold"
                // and value "250". A line without a colon gives a one-element array, so spr[1]
                // throws and ends loading.
                String[] spr = str.split(":");
                if (spr[0].equals("gold")) {
                    gold = Integer.valueOf(spr[1]);
                } else if (spr[0].equals("carEngine")) {
                    carEngine = Integer.valueOf(spr[1]);
                } else if (spr[0].equals("carTire")) {
                    carTire = Integer.valueOf(spr[1]);
                } else if (spr[0].equals("carBody")) {
                    carBody = Integer.valueOf(spr[1]);
                } else if (spr[0].equals("busEngine")) {
                    busEngine = Integer.valueOf(spr[1]);
                } else if (spr[0].equals("busTire")) {
                    busTire = Integer.valueOf(spr[1]);
                } else if (spr[0].equals("busBody")) {
                    busBody = Integer.valueOf(spr[1]);
                } else if (spr[0].equals("2")) {
                    tournamentResults.set(0, Integer.valueOf(spr[1]));
                } else if (spr[0].equals("3")) {
                    tournamentResults.set(1, Integer.valueOf(spr[1]));
                } else if (spr[0].equals("4")) {
                    tournamentResults.set(2, Integer.valueOf(spr[1]));
                } else if (spr[0].equals("coupon")) {
                    coupon = Integer.valueOf(spr[1]);
                } else if (spr[0].equals("nextCoupon")) {
                    nextCoupon = Integer.valueOf(spr[1]);
                } else if (spr[0].equals("tournamentOk")) {
                    tournamentOk = Boolean.valueOf(spr[1]);
                }
            }
        } catch (Exception e) {
            // A missing file or a bad number both end up here. save then writes the fields as they
            // stand: defaults plus any lines parsed before the failure.
            save();
        }
    }

    public void save() {
        String str = "";
        str += "gold:" + Integer.toString(gold) + "\r\n";
        str += "carEngine:" + Integer.toString(carEngine) + "\r\n";
        str += "carTire:" + Integer.toString(carTire) + "\r\n";
        str += "carBody:" + Integer.toString(carBody) + "\r\n";
        str += "busEngine:" + Integer.toString(busEngine) + "\r\n";
        str += "busTire:" + Integer.toString(busTire) + "\r\n";
        str += "busBody:" + Integer.toString(busBody) + "\r\n";
        str += "coupon:" + Integer.toString(coupon) + "\r\n";
        str += "nextCoupon:" + Integer.toString(nextCoupon) + "\r\n";
        str += "tournamentOk:" + Boolean.toString(tournamentOk) + "\r\n";
        for (int i = 0; i < tournamentResults.size(); i++) {
            str += Integer.toString(i + 2) + ":" + Integer.toString(tournamentResults.get(i)) + "\r\n";
        }

        try {
            // MODE_PRIVATE replaces the whole file on each save rather than appending.
            FileOutputStream fos = context.openFileOutput("careerStatus.dat", Context.MODE_PRIVATE);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
            writer.write(str);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            return;
        }
    }
}
