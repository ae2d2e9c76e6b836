/*
 * Plays a looping voice sample whose pitch follows an input frequency, choosing one of three
 * samples spaced by a factor of 4, from a male or a female set. Each sample has its own
 * single-stream SoundPool, and the states array tracks per pool whether it is loading, stopped,
 * playing or paused. playForFrequency is called repeatedly: it picks a band from the frequency and
 * pauses the other pools. It then starts or resumes the chosen sample or, if the band is
 * unchanged, only adjusts its playback rate. releaseAll frees every pool, so it must be the last
 * call.
 */
package jp.fenlenor.clutchmeet;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

class SoundPoolPlayer {
    private int[] states = new int[]{-1,-1,-1}; //-1:未ロード 0: 停止中、1: 再生中、2: 一時停止中、
    /**
     * Band picked by the last playForFrequency call, -1 for none; it decides whether a call
     * switches samples or only changes the rate.
     */
    private int currentP = -1;

    private SoundPool[] pools = new SoundPool[3];
    private int[] soundIDs = new int[3];
    /**
     * Returned by play and needed for pause, resume, setRate and stop on that pool.
     */
    private int[] streamIDs = new int[3];
    private boolean male;


    // constructor
    SoundPoolPlayer(Context context, boolean m) {
        male = m;


        // Set up sound pool1
        if (Build.VERSION.SDK_INT >= 21 ) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            pools[0] = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(1)
                    .build();
            pools[0].setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    states[0] = 0;
                }
            });
        }
        else {
            pools[0] = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
            states[0] = 0;
        }

        // Set up sound pool2
        if (Build.VERSION.SDK_INT >= 21 ) {
            AudioAttributes audioAttributes2 = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            pools[1] = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes2)
                    .setMaxStreams(1)
                    .build();
            pools[1].setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    states[1] = 0;
                }
            });
        }
        else {
            pools[1] = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
            states[1] = 0;
        }

        // Set up sound pool3
        if (Build.VERSION.SDK_INT >= 21 ) {
            AudioAttributes audioAttributes3 = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            pools[2] = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes3)
                    .setMaxStreams(1)
                    .build();
            pools[2].setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    states[2] = 0;
                }
            });
        }
        else {
            pools[2] = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
            states[2] = 0;
        }

        // Load the sound
        if (male) {
            // The index order must match baseFrequencies: low, middle, then high sample.
            soundIDs[0] = pools[0].load(context, R.raw.man_550, 1);
            soundIDs[1] = pools[1].load(context, R.raw.man_2200, 2);
            soundIDs[2] = pools[2].load(context, R.raw.man_8800, 3);
        }else {
            soundIDs[0] = pools[0].load(context, R.raw.f40_950, 1);
            soundIDs[1] = pools[1].load(context, R.raw.f40_3800, 2);
            soundIDs[2] = pools[2].load(context, R.raw.f40_15200, 3);
        }
    }

    private void pauseSound(int p) {
        if (p < 0) return;
        if (p > 2) return;
        if (states[p] == 1) { //再生中
            pools[p].pause(streamIDs[p]);
            states[p] = 2;
        }
    }

    void releaseAll(){
        // Only the current stream is stopped explicitly; release frees the rest.
        if (currentP >= 0 && currentP <= 2){
            pools[currentP].stop(streamIDs[currentP]);
            states[currentP] = -1;
        }
        for (int p = 0; p < pools.length; p++){
            if (pools[p] != null) pools[p].release();
        }
    }


    void playForFrequency(float f) {
        //各周波数で定められた範囲で
        final float[] baseFrequencies = new float[3] ;
        if (male){
            // The middle base, with the others a factor of 4 below and above: 550/2200/8800 for
            // male, 950/3800/15200 for female.
            baseFrequencies[1] = 2200;
            baseFrequencies[0] = baseFrequencies[1] / 4 ;
            baseFrequencies[2] = baseFrequencies[1] * 4  ;
        }
        else {
            baseFrequencies[1] = 3800;
            baseFrequencies[0] = baseFrequencies[1] / 4 ;
            baseFrequencies[2] = baseFrequencies[1] * 4  ;
        }

        int p ;
        // For male voices: up to 275 is silent, below 1100 is low, below 4400 is middle, and the
        // rest is high. Each band spans base/2 to base*2, so its rate stays within 0.5..2.
        if (f <= baseFrequencies[0]/2) {
            p = -1 ;//ほぼマイク無音のときは停止
        }
        else if (f < baseFrequencies[0] * 2){
            p = 0 ;
        }
        else if (f < baseFrequencies[1] * 2){
            p = 1 ;
        }
        else {
            p = 2 ;
        }


        //音の停止処理
        //再生処理は最後に行う
        if (p == 0){
            pauseSound(1);
            pauseSound(2);
        }
        else if (p == 1){
            pauseSound(0);
            pauseSound(2);
        }
        else if (p == 2){
            pauseSound(0);
            pauseSound(1);
        }
        else {
            pauseSound(0);
            pauseSound(1);
            pauseSound(2);
        }

        //選曲処理
        if (currentP != p) { //選曲されたのと同じ曲のときはなにもしない、選曲が変わった時の処理
            if (currentP >= 0 && currentP <= 2) {
                //前の曲の停止処理
                if (states[currentP] == 1) { //再生中
                    // The previous band is paused, not stopped, so it can resume later.
                    pools[currentP].pause(streamIDs[currentP]);
                    states[currentP] = 2;
                }
            }
            if (p >= 0 && p <= 2) {
                // A pool still loading (-1) is skipped, yet currentP is still updated below, so
                // that sample starts only after a later band change.
                if (states[p] == 0) { //再生停止中
                    //新しい曲の再生開始処理
                    float mag = f / baseFrequencies[p] ;
                    if (mag <= 0.5) mag = 0.5f ;
                    else if (mag >= 2.0) mag = 2.0f ;
                    // Loops indefinitely (-1), with both channels at the volume read from
                    // menu.volume.
                    streamIDs[p] = pools[p].play(soundIDs[p], menu.volume, menu.volume, 0, -1, mag);
                    states[p] = 1;
                }
                else if (states[p] == 2){ //一時停止中
                    // Resume keeps the stream's earlier rate; later calls in the same band update
                    // it.
                    pools[p].resume(streamIDs[p]);
                    states[p] = 1;
                }
            }
            currentP = p;
        }
        else { //選曲に変更なし、テンポの調整
            if (p >= 0 && p <= 2) {
                float mag = f / baseFrequencies[p] ;
                if (mag <= 0.5) mag = 0.5f ;
                else if (mag >= 2.0) mag = 2.0f ;
                // Only a playing stream has its rate changed.
                if (states[p] == 1) {
                    pools[p].setRate(streamIDs[p], mag);

                }
            }
        }
    }

    void pauseAll(){
        // currentP is left unchanged.
        for (int p = 0; p < pools.length; p++) {
            pauseSound(p);
        }
    }
}
