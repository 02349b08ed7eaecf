/*
 * Records voice into a new .amr file in the app's upload cache directory and reports volume,
 * elapsed time and the finished file to listeners. startRecord creates the file, builds a
 * RecordEngine with a callback listener and starts a handler loop that polls the amplitude every
 * 500 ms into setProgress. stopRecord stops the engine and ends that loop; cancleRecord sets the
 * cancel flag first so the record-end listener is skipped.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.media.RecordEngine;
import com.lanravio.sevenlover.media.RecorderEngine;

import java.io.File;
import java.io.IOException;

public class RecordButton extends VoiceButton {
	private RecordEngine recordEngine;
	private Context context;
	private RecordEngine.OnRecordEndListener listener;
	public static final int NORMAL = 1;
	public static final int RECORD = 2;
	private boolean cancle;
	public static final int MSG_GETVOLUME = 1;
	/**
	 * Largest 16-bit signed value, used to scale amplitude to 0–100.
	 */
	private int max = 32767;
	private OnRecordProgress onRecordProgress;
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GETVOLUME:
				if (null != recordEngine) {
					// Example: amplitude 16384 gives 16384*100/32767 = 50; anything above 100 is
					// capped.
					int progress = Math.min(100, recordEngine.getMaxAmplitude() * 100 / max);
					Logger.v("getAudioSourceMax:", "" + recordEngine.getAudioSourceMax());
					Logger.v("getMaxAmplitude:", "" + recordEngine.getMaxAmplitude());
					setProgress(progress);
				}
				// Re-posts itself, so polling continues even without an engine until stopRecord
				// removes pending messages.
				mHandler.sendEmptyMessageDelayed(MSG_GETVOLUME, 500);
				break;
			}
			return false;
		}
	});

	public RecordButton(Context context) {
		super(context);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context c) {
		context = c;
	}

	public void startRecord() {
		// Reset each time so a cancel of the previous recording does not suppress this one's end
		// callback.
		cancle = false;
		String sdPath = Environment.getExternalStorageState();
		final File file;
		// Without mounted external storage only a toast is shown and nothing is recorded.
		if (!sdPath.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, R.string.plz_sd, Toast.LENGTH_SHORT).show();
		} else {
			File audioDir = DateApplication.getInstance().getUploadCacheDir();
			if (!audioDir.exists()) {
				audioDir.mkdirs();
			}
			file = new File(audioDir, System.currentTimeMillis() + ".amr");
			final String filePath = file.getAbsolutePath();
			try {
				// A file already at that path is replaced by an empty one; on failure the method
				// returns before any engine is created.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "SD卡不可用", Toast.LENGTH_SHORT).show();
				return;
			}

			recordEngine = new RecordEngine(getContext());
			recordEngine.setRecorderListener(new RecorderEngine.RecorderEngineListener() {

				@Override
				public void onRecorderStart() {
				}

				@Override
				public void onRecorderStreamError() {
					ToastMaster.popToast(getContext(), "录音失败.");
				}

				@Override
				public void onRecorderStop() {
					// Skipped when cancleRecord set the flag, so a cancelled clip is not reported.
					if (null != listener && !cancle) {
						listener.onRecordEnd(file.getAbsolutePath(), recordEngine.getTracedMillis());
					}
				}

				@Override
				public void onRecorderProgress(int seconds) {
					if (null != onRecordProgress) {
						long current = recordEngine.getTracedMillis();
						onRecordProgress.onRecordProgress(current);
					}
				}

				@Override
				public void onRecorderPrepared() {

				}
			});
			recordEngine.startRecord(filePath);
			mHandler.sendEmptyMessage(MSG_GETVOLUME);
		}
	}

	public void setOnRecordEndListener(RecordEngine.OnRecordEndListener l) {
		this.listener = l;
	}

	/**
	 * Any error from stopping, including a NullPointerException when no engine was created, is
	 * caught and printed, so the volume loop still stops and the progress resets.
	 */
	public void stopRecord() {
		try {
			recordEngine.stop();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		mHandler.removeMessages(MSG_GETVOLUME);
		setProgress(0);
	}

	/**
	 * NORMAL shows the button released and RECORD pressed; other values do nothing.
	 */
	public void displayState(int state) {
		switch (state) {
		case NORMAL:
			setPressed(false);
			break;
		case RECORD:
			setPressed(true);
			break;

		default:
			break;
		}
	}

	/**
	 * The flag is set before stopping so onRecorderStop, if it fires, sees it and skips the end
	 * listener.
	 */
	public void cancleRecord() {
		cancle = true;
		stopRecord();
	}

	public boolean isCancle() {
		return cancle;
	}

	public void setOnRecordProgress(OnRecordProgress onRecordProgress) {
		this.onRecordProgress = onRecordProgress;
	}

	public interface OnRecordProgress {
		public void onRecordProgress(long tracedMillis);
	}

}
