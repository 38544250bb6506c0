/*
 * Activity with a Chronometer and start and stop buttons that pauses and resumes the count instead
 * of resetting it. Stop saves the offset between the chronometer base and the current clock. Start
 * either begins at zero or shifts the base by that offset, so the display continues from where it
 * stopped.
 */
package com.belmenia.common;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import com.belmenia.R;

public class StopWatch extends AppCompatActivity {

    Chronometer chronometer;
    Button startButton,stopButton;

    /**
     * Zero means never stopped; after a stop it holds base minus now, in milliseconds, which is
     * zero or negative.
     */
    long timeWhenStopped =0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_watch);

        chronometer = findViewById(R.id.chronometer);
        startButton  = findViewById(R.id.start);
        stopButton = findViewById(R.id.stop);

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(timeWhenStopped==0){
                    chronometer.setBase(SystemClock.elapsedRealtime());
                }else{
                    Log.e("Resume time ","Resume Time="+SystemClock.elapsedRealtime()+timeWhenStopped);
                    // Example: base 1000 stopped at 6000 gives -5000; resuming at 10000 sets base
                    // 5000, so the display shows 5 s again.
                    chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                }
                chronometer.start();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener()    {

            @Override
            public void onClick(View v) {
                Log.e("Base time","Base Time="+chronometer.getBase());
                // Measured with the same elapsedRealtime clock the chronometer uses, so the offset
                // stays valid however long the pause lasts.
                timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
                Log.e("Stop time","Stop Time="+chronometer.getBase());
                chronometer.stop();
            }
        });
    }
}
