/*
 * Simulates a clutch launch in batches: each update call runs 3000 small steps in which the engine
 * pulls its rpm toward the slip speed and toward a throttle target, the slip model turns engine
 * torque into a speed, and the damper collects wear from partial engagement. The inner Slip,
 * Engine and Damper instances read outer fields directly: pedal, throttle, gain, launching,
 * highMode and the coefficients. After each batch, the change in slip speed is summed over the
 * last five calls and compared with a limit to detect a sudden launch. A launch lowers gain
 * tenfold until rpm falls to the slip percent or the clutch is fully pressed. Coefficients must be
 * set before renew, because the inner objects copy them when they are built.
 */
package jp.fenlenor.clutchmeet;

//クラッチシミュレータ
class ClutchSimulator {

    private boolean launching;
    private float diff;
    private float smoothed;
    private float throttle;
    private float pedal; //クラッチのつながり具合（3乗した値）
    /**
     * Engagement before cubing, 1 minus the input; getPedalComplement turns it back into the
     * input.
     */
    private float pedalComplement;
    private float displayThrottle;
    private Slip slip;
    private Engine engine;
    private Damper damper;
    /**
     * Set by renew to coefficientB + 3; update treats smoothed above five times this as a launch,
     * e.g. 15 for n = 0 and 20 for n = 5.
     */
    private float limit ;
    /**
     * Scales both the rpm pull in Engine.integrate and the slip acceleration in computeSlip, so
     * 0.1 slows both tenfold.
     */
    private float gain; // 急発進判定で0.1になり、回転が合うと1.0に戻る


    //係数(m,n,l の値は外部から入れる）
    private float coefficientA;
    private float coefficientB;
    private float coefficientC;

    //加速度波形のログ
    private float[] history;
    private float peak; //微分の合計値の最大値


    //モード： 高負荷モードにするかどうか
    private boolean highMode = false;

    //trueのときエンスト・ダンパー破損・急発進判定を行わない
    private boolean simulatorDisabled;
    /**
     * Blocks only the damper-break check, while simulatorDisabled also skips the stall and launch
     * checks.
     */
    private boolean simulatorLock;

    ClutchSimulator(int m, int n, int l){ //m, n, l
        // Must exist before init, which clears it and then calls renew to build the inner objects.
        history = new float[10];
        simulatorDisabled= false;
        simulatorLock =false;

        //係数の初期化
        init(m, n, l);
    }

    // クラッチの状態を更新する関数 - メインロジックがここ
    public void update(){

        // Taken before the batch so that diff measures the change across all 3000 steps of this
        // call.
        float lastSlipSpeed = slip.slipSpeed;

        // Every per-step rate below is scaled by 0.000007 so each of the 3000 steps moves the
        // state only slightly.
        for(int count=0; count < 3000; count++){

            //Engine
            engine.integrate(pedal,slip.slipPercent);
            float minRpm =  0;
            if(highMode) minRpm = 538;
            else minRpm = 1200;
            if(engine.rpm < minRpm) slip.slip = 0;

            //slip
            float slipSpeed = slip.computeSlip(pedal,engine.torque, engine.rpm);

            //damper
            damper.level += slipSpeed * 10000 / damper.dampingRate * 0.000007f;

            //Damper has been broken
            if(damper.level > 1500  && !simulatorDisabled && !simulatorLock){
                damper.broken = true;
                engine = new Engine();
                slip = new Slip();
            }
        }

        // Both exits restore full gain: rpm pulled down to the slip percent, or pedal 0 (clutch
        // fully pressed).
        if(launching) {
            if (engine.rpm <= slip.slipPercent) {
                launching = false;
                gain = 1.0f;
            }
            if (pedal == 0.0f) {
                launching = false;
                gain = 1.0f;
            }
        }


        diff = slip.slipSpeed - lastSlipSpeed;

        float historySum = 0;
        // Shifts the window left and sums the four kept values; only slots 0 to 4 are used, so
        // smoothed is the sum of the last five diffs.
        for (int i=0; i<5-1; i++){
            history[i]=history[i+1];
            historySum += history[i];
        }
        history[4]=diff;
        this.smoothed =  historySum + diff;


        if(this.smoothed > peak) peak = this.smoothed;

        //急な変化があれば発進とみなす
        boolean smash = false;
        // With n = 0 the limit is 3, so the five-call sum must exceed 15.
        if((this.smoothed) > limit * 5) {
            smash = true;
        }
        if(!simulatorDisabled & smash){
            launching = true;
            gain = 0.1f;
        }

    }

    /**
     * Engine squares this for its rpm target and uses (throttle + 0.05) squared for torque.
     */
    public void setThrottle(float throttle) {
        if (throttle < 0) this.throttle = 0;
        else if (throttle > 1) this.throttle = 1;
        else this.throttle = throttle;
        this.displayThrottle = this.throttle;
    }

    //Parameters
    void init(int m, int n, int l){
        // Each of m, n and l picks one of six table values for 0 to 5; any other value leaves that
        // coefficient as it was.
        for (int i = 0; i<10; i++) history[i] = 0.0f;

        //table init
        if (m == 0) coefficientA = 0.0f;
        else if (m == 1) coefficientA = 0.0025f;
        else if (m == 2) coefficientA = 0.0050f;
        else if (m == 3) coefficientA = 0.0075f;
        else if (m == 4) coefficientA = 0.01f;
        else if (m == 5) coefficientA = 0.0125f;

        if (n == 0) coefficientB = 0.0f;
        else if (n == 1) coefficientB = 0.2f;
        else if (n == 2) coefficientB = 0.4f;
        else if (n == 3) coefficientB = 0.5f;
        else if (n == 4) coefficientB = 0.6f;
        else if (n == 5) coefficientB = 1.0f;

        if (l == 0) coefficientC = 0.0f;
        else if (l == 1) coefficientC = 0.015f;
        else if (l == 2) coefficientC = 0.03f;
        else if (l == 3) coefficientC = 0.045f;
        else if (l == 4) coefficientC = 0.06f;
        else if (l == 5) coefficientC = 0.075f;

        // Builds fresh Slip, Engine and Damper instances from the new coefficients and recomputes
        // limit.
        renew();
    }

    /**
     * Uses the same tables as init but skips renew, so limit and the coefficients copied by the
     * existing Slip and Engine stay as they were. They change only when renew runs, or when a
     * damper break rebuilds the engine and slip.
     */
    void configure(int m, int n, int l){

        //Table config
        if (m == 0) coefficientA = 0.0f;
        else if (m == 1) coefficientA = 0.0025f;
        else if (m == 2) coefficientA = 0.0050f;
        else if (m == 3) coefficientA = 0.0075f;
        else if (m == 4) coefficientA = 0.01f;
        else if (m == 5) coefficientA = 0.0125f;

        if (n == 0) coefficientB = 0.0f;
        else if (n == 1) coefficientB = 0.2f;
        else if (n == 2) coefficientB = 0.4f;
        else if (n == 3) coefficientB = 0.5f;
        else if (n == 4) coefficientB = 0.6f;
        else if (n == 5) coefficientB = 1.0f;

        if (l == 0) coefficientC = 0.0f;
        else if (l == 1) coefficientC = 0.015f;
        else if (l == 2) coefficientC = 0.03f;
        else if (l == 3) coefficientC = 0.045f;
        else if (l == 4) coefficientC = 0.06f;
        else if (l == 5) coefficientC = 0.075f;

    }

    public void setDisabled(boolean f){this.simulatorDisabled=f;}

    //エンジン回転数を1600にして始動する
    public void resetRpm(){
        // Clears idle so applyLoad targets the throttle rpm again; a stall sets idle.
        engine.resetToIdle();
    }


    //クラッチペダル 範囲外のときはつながり具合だけを設定する
    public void setPedal(float pedal) {
        // The input is pedal depression from 0 to 1, and the stored value is (1 - input) cubed:
        // 0.5 gives a complement of 0.5 and a pedal of 0.125. Out-of-range inputs leave
        // pedalComplement unchanged.
        if (pedal < 0) this.pedal = 1.0f;
        else if (pedal > 1) this.pedal = 0;
        else {
            this.pedal = 1.0f - pedal;
            this.pedalComplement = this.pedal;
            this.pedal = this.pedal * this.pedal * this.pedal;
        }
    }

    //高負荷モードを設定してリセット
    public void setHighMode(boolean m){
        highMode = m;
        renew();
    }

    //クラッチシミュレータの状態をリセット
    void renew(){
        for (int i = 0; i<10; i++) history[i] = 0.0f;
        smoothed = 0.0f;
        launching = false;
        diff = 0.0f;
        peak = 0.0f;
        pedalComplement = 1.0f;
        displayThrottle = 0.0f;


        //Instances
        slip = new Slip();
        engine = new Engine();
        damper = new Damper();

        gain = 1.0f;
        limit = coefficientB +3.0f;
    }


    private class Slip {
        private final float slipCoefficient;
        private float slipPercent;
        private float slipSpeed;
        private float slip;

        Slip(){
            // A = 0.0125 gives 0.0375 in high mode and about 0.0143 otherwise.
            this.slipCoefficient = highMode ? 0.05f - (coefficientA) : 0.0185f - (coefficientA / 3);
            slip = 0.0f;
            slipPercent = 0.0f;
            slipSpeed = 0.0f;
        }

        private float getSlipSpeed() {
            return slipSpeed;
        }

        private float computeSlip(float p, float torque, float r){
            // Since slipPercent is 100 * slipSpeed, this is slipCoefficient / 2 * slipSpeed
            // squared, rebuilt from the previous speed at each step.
            slip = (slipCoefficient/2)*(slipPercent/100)*(slipPercent/100);
            float acc = ((torque - slip)/100)* gain * 0.000007f;
            // Negative acceleration is amplified 100 times, so slip falls much faster than it
            // rises.
            if (acc < 0) acc *= 100;
            slip += acc * p;
            if(slip < 0) slip = 0;
            // Inverts the formula above to get the speed back from slip.
            slipSpeed = (float)Math.sqrt(slip*2/slipCoefficient);
            slipPercent = 100 * slipSpeed;
            if(p == 0.0f) return 0.0f;

            // Returns the damper wear value, acc * (1 - p): zero when p is 1 (pedal released) and
            // zero through the early return when p is 0.
            return 100 * Math.abs(acc - acc * p);
        }
    }

    private class Engine {
        private float rpm ;
        private float torque ;
        private final float friction;
        private boolean idle ;
        Engine(){
            this.rpm = 0.0f;
            this.torque = 0.0f;
            this.friction = 0.5f + coefficientC;
            this.idle = true;
        }

        private void applyLoad(){
            // Load factor is 1 minus engagement, forced to 1 while the clutch is pressed or during
            // a launch.
            float p = 1.0f - pedal;
            if (pedal == 0.0f || launching) p = 1.0f;
            // Throttle 0.5 gives a 7500 target; idle targets 0, otherwise the target is clamped to
            // 1600..21000.
            float t = 30000 * (throttle * throttle);
            if (idle) t = 0.0f;
            else if (t > 21000) t = 21000;
            else if (t < 1600) t = 1600;
            float dr = t - rpm;
            // Above the target the gap is squared, so rpm drops much faster than it rises. With p
            // 1, a 7500 target and 1600 rpm, rpm rises by about 0.41 per step.
            if (t < rpm) dr = -dr * dr;
            float er = -(((dr * 10) * 0.000007f) * p);
            rpm -= er;
            this.torque = computeTorque();
        }

        private void integrate(float p, float s) {
            // Pulls rpm toward the slip percent in proportion to engagement and gain.
            float delta = ((s - rpm) * p * gain * 0.000007f * 10);
            rpm += delta;
            // A stall sets idle, which holds the target at 0 until resetRpm.
            if(rpm < 800 && !simulatorDisabled) { //ひとまず800を下限に
                rpm = 0.0f;
                idle = true;
            }
            if (rpm > 22000) rpm = 20050;
            applyLoad();
        }

        private float getRpm(){
            return rpm;
        }

        private float computeTorque(){
            float o1;
            float o2;
            // The multiplier o1 is piecewise linear in rpm, and its segments meet at the
            // boundaries, e.g. 1.3 at 6000 rpm in normal mode.
            if (!highMode) {
                if (rpm < 6000) {
                    o1 = rpm * 0.0001f;
                    o2 = 0.7f;
                } else if (rpm < 8000) {
                    o1 = rpm * 0.000025f;
                    o2 = 1.15f;
                } else if (rpm < 10000) {
                    o1 = rpm * 0.00003f;
                    o2 = 1.11f;
                } else if (rpm < 12000) {
                    o1 = rpm * -0.00001f;
                    o2 = 1.51f;
                } else if (rpm < 16000) {
                    o1 = rpm * -0.000005f;
                    o2 = 1.45f;
                } else {
                    o1 = rpm * -0.0000175f;
                    o2 = 1.65f;
                }
                o1 += o2;
            }
            else {
                if (rpm < 6000) {
                    o1 = rpm * 0.0004f;
                    o2 = 1.2f;
                    o1 += o2;
                } else if (rpm < 8000) {
                    o1 = rpm * 0.0002f;
                    o2 = 2.4f;
                    o1 += o2;
                } else if (rpm < 9000) {
                    o1 = 4;
                } else if (rpm < 10000) {
                    o1 = rpm * -0.0003f;
                    o2 = 6.7f;
                    o1 += o2;
                } else if (rpm < 12000) {
                    o1 = rpm * -0.00008f;
                    o2 = 4.5f;
                    o1 += o2;
                } else {
                    o1 = rpm * -0.0001925f;
                    o2 = 5.85f;
                    o1 += o2;
                }
            }
            // Normal mode, 5000 rpm, C = 0, throttle 0.5: 5000 * 1.2 * 0.5 * 0.3025 = 907.5.
            return rpm * o1 * friction * (throttle + 0.05f) * (throttle + 0.05f);
        }

        private void resetToIdle(){
            idle = false;
            rpm = 1600;
        }
    }

    private class Damper {
        private final float dampingRate;
        private float level ;
        private boolean broken ;

        Damper(){
            // The higher rate in high mode makes wear grow about 3.3 times more slowly.
            this.dampingRate = highMode ? 0.2f : 0.06f;
            level = 300.0f;
            broken = false;
        }

        private boolean isBroken(){
            return broken;
        }
        private float getLevel() {
            return level;
        }

    }

    public void toggleHighMode(){
        highMode = !highMode;
        renew();
    }

    public float getDisplayThrottle() {
        return displayThrottle;
    }

    public void setSimulatorLock(boolean lock) {
        this.simulatorLock = lock;
    }


    //各種getterです。

    public float getSlipSpeed() {
        return slip.getSlipSpeed();
    }

    public boolean isDamperBroken(){
        return damper.isBroken();
    }

    public float getPedalComplement() {
        // Returns the original pedal input, e.g. 0.5 for a half-pressed pedal, or 0 right after
        // renew.
        return  1.0f - pedalComplement;
    }

    public float getDamperLevel(){
        return damper.getLevel();
    }

    public float getRpm(){
        return engine.getRpm();
    }

    public boolean isHighMode() {
        return highMode;
    }

    public float getSmoothed() {
        return smoothed;
    }

    public float getLimit() {
        return limit;
    }

    public float getPeak() {
        return peak;
    }

    public boolean isLaunching() {
        return launching;
    }
}
