/*
 * Records a voice clip while a modal dialog shows the elapsed time and a microphone level image.
 * show(fileId) opens the dialog, registers it on the event bus and starts recording into the given
 * file id for at most 60 seconds. dismiss stops the timer and the recording, then unregisters.
 * Volume events delivered on the main thread swap the microphone image.
 */
package com.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.app.BaseApplication;
import com.app.R;
import com.app.listener.EventRecordMicVol;
import com.app.util.EventBusHelper;
import com.app.util.voice.RecordOperator;

public class RecordVoiceDialog extends Dialog {
    private Chronometer chronometer;
    private ImageView microphone;
    /**
     * 60 * 1000 = 60000 ms, passed to the recorder as the recording limit.
     */
    private static final int MAX_RECORD_VOICE_TIME = 60 * 1000; // max record voice time
    RecordOperator recordOperator;

    public RecordVoiceDialog(Context context) {
        super(context, R.style.alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_voice_dialog_layout);
        initView();
    }

    private void initView() {
        this.recordOperator = RecordOperator.getInstance(BaseApplication.getInstance());
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        microphone = (ImageView) findViewById(R.id.microphone);
    }

    @Override
    public void show() {
        super.show();
        try {
            EventBusHelper.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(String fileId) {
        // Must come before startRecord, since the chronometer view is looked up in onCreate, which
        // runs on the first show.
        show();
        startRecord(fileId);
    }

    @Override
    public void dismiss() {
        chronometer.stop();
        super.dismiss();
        // Recording stops after the dialog is gone, and the subscription is then dropped so volume
        // events no longer reach a closed dialog.
        stopRecord();
        try {
            EventBusHelper.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRecord(String fileId) {
        reSetChronometer();
        chronometer.start();
        recordOperator.startVoiceRecord(fileId, true, MAX_RECORD_VOICE_TIME);
    }

    private void reSetChronometer() {
        // The chronometer shows elapsedRealtime minus its base, so setting the base to now makes
        // it count from 00:00.
        chronometer.setBase(SystemClock.elapsedRealtime());
    }

    private void stopRecord() {
        recordOperator.stopVocieRecord();
    }

    public void onEventMainThread(EventRecordMicVol event) {
        // Levels 0, 2, 4, 6 and 8 select five images in rising order; any other value keeps the
        // current image.
        switch (event.voice) {
            case 0:
                microphone.setBackgroundResource(R.drawable.microphone_0);
                break;
            case 2:
                microphone.setBackgroundResource(R.drawable.microphone_1);
                break;
            case 4:
                microphone.setBackgroundResource(R.drawable.microphone_2);
                break;
            case 6:
                microphone.setBackgroundResource(R.drawable.microphone_3);
                break;
            case 8:
                microphone.setBackgroundResource(R.drawable.microphone_4);
                break;

        }
    }

}
