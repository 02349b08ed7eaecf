/*
 * Press-to-record widget with two pages: page 0 holds a hold-to-talk button and page 1 holds a
 * clip bar showing the clip duration, plus a delete button. Pressing the button starts a
 * RecordEngine writing a new .amr file in the upload cache dir. Releasing stops it after 100 ms.
 * The engine's stop callback then either keeps the clip as avaliableRecord and shows page 1, or
 * drops takes of 500 ms or less and shows page 0 again. Tapping the clip bar toggles a
 * PlayerEngineImpl on that clip, and the player callbacks set the icon and time text. While
 * recording, a RecordingView banner covers the top of the host, so the Context must be an Activity
 * for the casts to succeed.
 */
package com.lanravio.sevenlover.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.media.PlayerEngineImpl;
import com.lanravio.sevenlover.media.PlayerEngineListener;
import com.lanravio.sevenlover.media.RecordEngine;
import com.lanravio.sevenlover.media.RecorderEngine;

import java.io.File;
import java.io.IOException;

public class RecordView extends ViewAnimator {

    private ImageView voiceState;
    private TextView voiceSeounds;
    private Button recordButton;
    private LinearLayout voiceLayout;
    private PlayerEngineImpl playerEngineImpl;
    private RecordEngine recordEngine;
    /**
     * Handler bound to the looper of the thread that built the view; it is used only to delay the
     * work in stopRecord.
     */
    private Handler handler = new Handler();
    /**
     * Clip offered for playback, or null when there is none. A recording that lasts long enough or
     * setRecord sets it. The delete button and each new recording clear it.
     */
    private Record avaliableRecord;
    private View delBtn;

    /**
     * Optional outside callbacks; each is null-checked before every call.
     */
    private RecordEngine.OnRecordEndListener onRecordEndListener;
    private RecordButton.OnRecordProgress onRecordProgress;

    public RecordView(Context context) {
        super(context);
        init();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates record_view into this animator so its children become pages 0 and 1, wires the
     * delete button, the clip bar and the record button, then creates both engines.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.record_view, this);
        voiceState = (ImageView) findViewById(R.id.voice_state);
        voiceSeounds = (TextView) findViewById(R.id.voice_seounds);
        recordButton = (Button) findViewById(R.id.record_btn);
        voiceLayout = (LinearLayout) findViewById(R.id.voice_lay);
        delBtn = findViewById(R.id.del_btn);
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting drops the clip and stops any playback before returning to the recording
                // page.
                avaliableRecord = null;
                if(playerEngineImpl.isPlaying()) {
                    playerEngineImpl.stop();
                }

                setPrepareForRecordingState();
            }
        });
        voiceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the recording page reacts to the button; on the playback page, returning
                // false leaves the touch unconsumed.
                if (getDisplayedChild() == 0) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Further DOWN events while the engine is already running don't start a
                        // second recording.
                        if (!recordEngine.isRecording()) {
                            startRecord();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // UP, CANCEL and OUTSIDE all end the press, so a cancelled gesture still
                        // stops recording.
                        stopRecord();
                    }
                } else {
                    return false;
                }

                return true;
            }
        });

        playerEngineImpl = new PlayerEngineImpl();
        // Stop and stream error both return to the idle playback look, which shows the clip's full
        // length again.
        playerEngineImpl.setListener(new PlayerEngineListener() {
            @Override
            public void onPlayerPause() {
            }

            @Override
            public void onPlayerStop() {
                setPrepareForPlayingState();
            }

            @Override
            public void onPlayerPrepared(int duration) {
            }

            @Override
            public boolean onPlayerStart() {
                setPlayingState();
                return false;
            }

            @Override
            public void onPlayerProgress(final int seconds) {
                // seconds is elapsed playback time; for example, 75 is shown as 01:15".
                voiceSeounds.setText(generateText(seconds));
            }

            @Override
            public void onPlayerBuffering(int percent) {
            }

            @Override
            public void onPlayerStreamError() {
                setPrepareForPlayingState();
            }
        });

        recordEngine = new RecordEngine(getContext());
    }

    /**
     * Requires mounted external storage, creates an empty file named from currentTimeMillis,
     * installs a fresh recorder listener bound to that file, then starts the engine. Each call
     * replaces the listener, so callbacks refer to the latest file.
     */
    @SuppressWarnings("deprecation")
    public void startRecord() {

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getContext(), R.string.plz_sd, Toast.LENGTH_SHORT).show();
            return;
        }

        final File parentDir = DateApplication.getInstance().getUploadCacheDir();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        final File file = new File(parentDir, System.currentTimeMillis()
                + ".amr");

        // The previous clip is discarded up front, so a failed or too-short take leaves nothing to
        // play.
        avaliableRecord = null;

        try {
            // Deleting then recreating leaves an empty file even if the millisecond name already
            // exists.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            // Failure aborts before the engine is touched, so the page state is unchanged.
            Toast.makeText(getContext(), "SD卡不可用", Toast.LENGTH_SHORT).show();
            return;
        }

        recordEngine.setRecorderListener(new RecorderEngine.RecorderEngineListener() {
            // Banner from RecordingView.show, kept so that progress can update its timer.
            private RecordingView recordingView;

            @Override
            public void onRecorderStop() {
                RecordingView.dimiss((Activity) getContext());
                // Takes of 500 ms or less are not kept as a clip. For example, a 300 ms tap shows
                // a too-short tip and returns to page 0. A 1200 ms take becomes the playback clip
                // and is reported with its tracked seconds.
                if (recordEngine.getTracedMillis() > 500) {
                    avaliableRecord = new Record(file.getAbsolutePath(), recordEngine.getTrackedSeconds(), false);
                    setPrepareForPlayingState();
                    if (onRecordEndListener != null) {
                        onRecordEndListener.onRecordEnd(file.getAbsolutePath(), recordEngine.getTrackedSeconds());
                    }
                } else {
                    setPrepareForRecordingState();
                    ToastMaster.popCenterTips(getContext(), 0, "录音时间太短");
                }
            }

            @Override
            public void onRecorderStart() {
                recordingView = RecordingView.show((Activity) getContext());
                setRecordingState();
            }

            @Override
            public void onRecorderProgress(int seconds) {
                if (recordingView != null) {
                    recordingView.setSecounds(seconds);
                }

                if (onRecordProgress != null) {
                    // The outside listener receives elapsed milliseconds, while the banner
                    // receives whole seconds.
                    onRecordProgress.onRecordProgress(recordEngine.getTracedMillis());
                }
            }

            @Override
            public void onRecorderPrepared() {
            }

            @Override
            public void onRecorderStreamError() {
                ToastMaster.popToast(getContext(), "录音失败.");
                RecordingView.dimiss((Activity) getContext());
            }
        });

        // The page changes to the recording look only through onRecorderStart, not here.
        recordEngine.startRecord(file.getAbsolutePath());
    }

    /**
     * Both recording-page looks share one background and differ only in the button label.
     */
    private void setPrepareForRecordingState() {
        setDisplayedChild(0);
        recordButton.setBackgroundResource(R.drawable.bg_orange_round_corner_ffac5f_r80);
        recordButton.setText("按住录音");
    }

    private void setRecordingState() {
        setDisplayedChild(0);
        recordButton.setBackgroundResource(R.drawable.bg_orange_round_corner_ffac5f_r80);
        recordButton.setText("松手结束");
    }

    /**
     * Idle playback look, showing the length with a trailing quote (for example, 12") and the play
     * icon; without a clip, the old text stays.
     */
    private void setPrepareForPlayingState() {
        setDisplayedChild(1);
        if (avaliableRecord != null) {
            voiceSeounds.setText(avaliableRecord.lenght + "\"");
        }
        voiceState.setImageResource(R.mipmap.icon_voice_star);
    }

    /**
     * Resets the time text to 00:00" until the first progress callback arrives.
     */
    private void setPlayingState() {
        setDisplayedChild(1);
        if (avaliableRecord != null) {
            voiceSeounds.setText("00:00\"");
        }
        voiceState.setImageResource(R.mipmap.icon_voice_pause);
    }

    /**
     * Zero-pads minutes and seconds and appends a quote. For example, 75 gives 01:15" and 605
     * gives 10:05". Minutes above 99 widen, so 6000 gives 100:00".
     */
    private String generateText(int secounds) {

        final int minutes = secounds / 60;
        final int sec = secounds % 60;

        final String ms;
        if (minutes < 10) {
            ms = "0" + minutes;
        } else {
            ms = String.valueOf(minutes);
        }

        final String ss;
        if (sec < 10) {
            ss = "0" + sec;
        } else {
            ss = String.valueOf(sec);
        }
        return ms + ":" + ss + "\"";
    }

    /**
     * Waits 100 ms on handler. If the engine isn't recording at that point, only the page is
     * reset.
     */
    public void stopRecord() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (recordEngine.isRecording()) {
                    recordEngine.stopRecord();
                } else {
                    setPrepareForRecordingState();
                }
            }
        }, 100);

    }

    /**
     * Toggle: stops a playing clip, otherwise opens the clip path and plays it; it does nothing
     * when there is no clip.
     */
    private void play() {
        if (avaliableRecord != null) {
            if (playerEngineImpl.isPlaying()) {
                playerEngineImpl.stop();
            } else {
                playerEngineImpl.open(avaliableRecord.path);
                playerEngineImpl.play();
            }
        }
    }

    public void setOnRecordProgress(RecordButton.OnRecordProgress onRecordProgress) {
        this.onRecordProgress = onRecordProgress;
    }

    public void setOnRecordEndListener(RecordEngine.OnRecordEndListener onRecordEndListener) {
        this.onRecordEndListener = onRecordEndListener;
    }

    /**
     * Removes the banner from the Activity and stops any playback or recording still running when
     * the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RecordingView.dimiss((Activity) getContext());

        if (playerEngineImpl.isPlaying()) {
            playerEngineImpl.stop();
        }

        if (recordEngine.isRecording()) {
            recordEngine.stop();
        }
    }

    /**
     * Puts a given clip on the playback page without recording; the delete button can still clear
     * it.
     */
    public void setRecord(Record record) {
        avaliableRecord = record;
        setPrepareForPlayingState();
    }

    /**
     * Clip description: file path, length in whole seconds as shown on page 1, and isNet, which
     * this view sets to false for its own takes and never reads.
     */
    public static class Record {

        public final String path;
        public final int lenght;
        public final boolean isNet;

        public Record(String path, int lenght, boolean isNet) {
            this.path = path;
            this.lenght = lenght;
            this.isNet = isNet;
        }
    }
}
