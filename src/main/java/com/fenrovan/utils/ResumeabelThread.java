/*
 * Background loop that calls ICallBack.Run about every millis milliseconds, counted in one-second
 * ticks. run sleeps a second per tick and fires the callback once currentCount reaches
 * targetCount. pauseThread sets a flag that parks run in onPause on a shared lock until
 * resumeThread clears the flag and notifies. Setting exit ends the loop after the current tick.
 */
package com.fenrovan.utils;

public class ResumeabelThread extends Thread {
    long millis = 10000;
    public volatile boolean exit = false;
    private final Object object = new Object();
    private volatile boolean pause = false;
    private int Max = 0;

    public long currentCount;
    long targetCount;
    ICallBack callback;
    public ResumeabelThread(long millis, ICallBack callback) {
        this.millis = millis;
        this.currentCount = 0l;
        // Whole seconds, truncated: millis 2500 gives 2 ticks, and anything under 1000 is raised
        // to one tick.
        this.targetCount = millis / 1000l;
        if(this.targetCount <= 0){ this.targetCount =1;}
        this.callback = callback;
    }

    public void run() {
        while (!exit) {
            while (pause) {
                onPause();
            }
            try {
                // one tick per second; fire the callback every targetCount ticks
                Thread.sleep(1000);
                // Checked again after the sleep, so a pause requested during the sleep skips
                // counting that tick.
                if (pause == false) {
                    this.currentCount+=1;
                    if(this.currentCount>=this.targetCount){
                        callback.Run();
                        this.currentCount = 0;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseThread() {
        pause = true;
    }

    public void resumeThread() {
        synchronized (object) {
            pause = false;
            object.notify();
        }
    }

    public void onPause() {
        synchronized (object) {
            try {
                // Checked under the lock, so a resumeThread that came first is not missed.
                if (pause) {
                    object.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
