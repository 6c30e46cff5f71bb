/*
 * Counts down to a deadline set a given number of hours after a transaction time, and reports the
 * time left in Indonesian words. The constructor only stores the hours and two date strings.
 * initCounter parses them and computes the remaining milliseconds into the shared diff field, so
 * it has to run before setCounter. setCounter then starts an Android CountDownTimer that forwards
 * each formatted tick and the finish event to the listener. releaseCountDown cancels it.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.os.CountDownTimer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CounterClass {
    /**
     * Both dates must match this pattern, for example "2021-03-05 14:30:00", or initCounter
     * returns 2.
     */
    SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    Date tanggal_transaksi, tanggal_sekarang;
    long diff;
    onTickFlashHappend onTickFlashHappend;
    CountDownTimer mCountDownTimer;
    Integer jam;
    String t1, t2;

    public CounterClass(Integer jam, String t1, String t2) {
            this.jam = jam;
        this.t1 = t1;
        this.t2 = t2;
    }


    /**
     * Result codes: 0 when the deadline has passed, 1 when time remains, 2 when parsing or the
     * calculation throws. For example, t1 "2021-01-01 10:00:00", jam 24 and t2 "2021-01-01
     * 20:00:00" give diff 14 hours and return 1. Converting to whole seconds truncates, so a diff
     * from -999 to 0 ms counts as 0 seconds and returns 1.
     */
    public int initCounter() {
        try {
            tanggal_transaksi = format.parse(t1);
            tanggal_sekarang = format.parse(t2);
            diff = (tanggal_transaksi.getTime() + TimeUnit.HOURS.toMillis(jam)) - tanggal_sekarang.getTime();
            long cekdurasi = TimeUnit.MILLISECONDS.toSeconds(diff);

            if (cekdurasi < 0) {
                return 0;
            } else {

                return 1;
            }
        } catch (Exception e) {

            return 2;
        }
    }

    public void releaseCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    public void setCounter(final onTickFlashHappend onTickFlashHappend) {
        CounterClass.this.onTickFlashHappend=onTickFlashHappend;
        // diff comes from the last initCounter call. The timer ticks every second.
        mCountDownTimer = new CountDownTimer(diff, 1000) {
            StringBuilder time = new StringBuilder();

            @Override
            public void onTick(long millisUntilFinished) {
                // The one builder is reused for every tick, so it is cleared first.
                time.setLength(0);
                // Use days if appropriate
                if (TimeUnit.MILLISECONDS.toDays(millisUntilFinished) != 0) {
                    time.append(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)).append(" hari. ");
                }
                if (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) != 0) {
                    time.append((TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)))).append(" jam : ");
                }
                // Each unit is the total minus what the larger unit already covers. For example,
                // 90061000 ms gives 1 day, 25-24=1 hour, 1501-1500=1 minute and 90061-90060=1
                // second, which produces "1 hari. 1 jam : 1 menit : 1 detik".
                time.append((TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)))).append(" menit : ").append(((TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))))).append(" detik");
                CounterClass.this.onTickFlashHappend.onTick(time.toString());
            }

            @Override
            public void onFinish() {
                CounterClass.this.onTickFlashHappend.onFinised();

            }
        }.start();
    }
}
