/*
 * Listens to the microphone and reports blows into it as intensity levels sent to an Android
 * Handler. startBlowing opens a recorder through init and findAudioRecord. The worker thread in
 * senseBlowing then reads one buffer as a baseline and compares the mean FFT magnitude of each
 * later buffer with it. A positive rise is scaled and mapped by getBlowLevel to a level, which is
 * tallied in the counters; checkAndSendMessage posts a message and clears the tallies once a tally
 * is high enough. mBufferSize is set by findAudioRecord and rounded by the worker, and the worker
 * shares mAudioRecord and mRecording with the calls that end it.
 */
package com.dalbetix.calendar.ui.widget;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalbetix.calendar.util.Fourier;

public class Blow {

	/**
	 * Level values carried in Message.arg1; IGNORE_INTENSITY marks a rise too small to count as a
	 * blow.
	 */
	public static final int IGNORE_INTENSITY = 0;
	public static final int INTENSITY_LEVEL_1 = 100;
	public static final int INTENSITY_LEVEL_2 = 200;
	public static final int INTENSITY_LEVEL_3 = 300;
	public static final int INTENSITY_LEVEL_4 = 400;
	public static final int INTENSITY_LEVEL_5 = 500;

	/**
	 * Scales the rise in mean magnitude before getBlowLevel compares it, so a rise of 11.5 becomes
	 * 11500 and falls in level 2.
	 */
	private final static int FREQUENCY_MULTIPLIER = 1000;
	/**
	 * Baseline mean magnitude taken from the first buffer read in a session.
	 */
	private float mEnvFrequency = 0;

	private volatile AudioRecord mAudioRecord;
	private int mBlowCountCompletion = 0;

	private volatile boolean mRecording = false;
	/**
	 * Set in findAudioRecord to the byte size passed to AudioRecord, then replaced by the worker
	 * with 4096 or 8192, which becomes the sample count of each read.
	 */
	private int mBufferSize = 0;
	private int startFreqMultiple = 0;
	private int endFreqMultiple = 0;
	private long delay= 200;

	/**
	 * Per-session tallies of frames at each level, raised by the worker and cleared through
	 * resetCounters.
	 */
	protected int mCount_Level_1;
	protected int mCount_Level_2;
	protected int mCount_Level_3;
	protected int mCount_Level_4;
	protected int mCount_Level_5;
	protected int mCount_Ignore_Intensity;

	/**
	 * Returns false when no recorder could be set up; otherwise starts the worker and returns true
	 * before any audio is read.
	 */
	public boolean startBlowing(final Handler handler) {
		boolean result = true;

		// Ends any earlier session first, so a repeated call never holds two microphone sessions;
		// that session's worker releases its recorder once its read returns.
		if (mAudioRecord != null && mAudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
			if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
				mAudioRecord.stop();
			}
			mAudioRecord = null;
		}

		result = init();

		if (!result) {
			return result;
		}

		senseBlowing(handler);

		return result;
	}

	private boolean init() {
		boolean result = true;

		try {
			// Coming from startBlowing this condition always holds, since the recorder is either
			// null or uninitialized here, so each session gets a new recorder.
			if (mAudioRecord == null || mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				mAudioRecord = findAudioRecord();

				// findAudioRecord returns null when no configuration works; getState on that null
				// throws, and the catch below turns it into false.
				if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
					result = false;
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "error in init", e);
			result = false;
		}

		return result;
	}

	private void senseBlowing(final Handler handler) {
		resetCounters();
		// Reads block, so they run on their own thread, and the handler receives messages from it.
		// The loop ends when stopBlowing clears mRecording, a newer session replaces this recorder
		// or a read fails; the worker then releases the recorder of its own session.
		final AudioRecord audioRecord = mAudioRecord;
		new Thread(new Runnable() {
			public void run() {
				try {
					final Fourier fft = new Fourier();
					// The 16000 set in findAudioRecord halves down to the odd 125 and, being above
					// 8000, becomes 8192 samples per read.
					mBufferSize = ensureMultipleof2(mBufferSize);
					Log.d("Read Buffer Size", mBufferSize+"");
					short[] buffer = new short[mBufferSize];
					float difference=0;
					audioRecord.startRecording();
					float freqComp = 0;
					// get Environment Frequency
					short[] envBuffer = new short[mBufferSize];
					// The first buffer is taken as ambient sound before any blow, and every later
					// buffer is judged against it.
					audioRecord.read(envBuffer, 0, envBuffer.length);
					mEnvFrequency = getMeanValue(fft.realFFT(envBuffer));
					
					mRecording = true;
					while (mRecording && (audioRecord == mAudioRecord)) {
						Log.d("in senseBlowing", "mEnvFrequency = " + mEnvFrequency);
						audioRecord.read(buffer, 0, buffer.length);
						float[] floatBuffer = fft.realFFT(buffer);
						freqComp = getMeanValue(floatBuffer);
						difference = freqComp - mEnvFrequency;
						difference *= FREQUENCY_MULTIPLIER;
							// Only rises above the baseline are classified; a buffer at or below
							// it changes no counter and sends nothing.
							if(difference > 0){
								int level = getBlowLevel(difference);
								switch (level) {
								case INTENSITY_LEVEL_1:
									mCount_Level_1++;
									break;
								case INTENSITY_LEVEL_2:
									mCount_Level_2++;
									break;
								case INTENSITY_LEVEL_3:
									mCount_Level_3++;
									break;
								case INTENSITY_LEVEL_4:
									mCount_Level_4++;
									break;
								case INTENSITY_LEVEL_5:
									mCount_Level_5++;
									break;
								default:
									mCount_Ignore_Intensity++;
								}
								// Checked after every counted frame, so a frame at levels 1 to 5
								// is reported at once, while small rises need three frames.
								checkAndSendMessage(handler);
							}
					
						Log.d("Blow", "difference..........." + difference);

					}
				} catch (Exception e) {
					Log.e(getClass().getName(), "error in senseblowing", e);
					// Only a worker whose recorder is still the current one clears the shared
					// state, so a replaced worker cannot end a newer session.
					if (audioRecord == mAudioRecord) {
						stopBlowing();
					}
				}
				audioRecord.release();
			}
		}).start();

	}

	/**
	 * Ignore tallies are tested first, then levels 1 to 5 in order; the first that fires sends one
	 * Message with its value in arg1 and clears all tallies.
	 */
	private void checkAndSendMessage(Handler handler) {
		int COUNT_THRESOLD = 1;
		if (mCount_Ignore_Intensity >= 3) {
			Message msg = new Message();
			msg.arg1 = IGNORE_INTENSITY;
			handler.sendMessage(msg);
			resetCounters();
		} else if (mCount_Level_1 >= COUNT_THRESOLD) {
			Message msg = new Message();
			msg.arg1 = INTENSITY_LEVEL_1;
			handler.sendMessage(msg);
			resetCounters();
		} else if (mCount_Level_2 >= COUNT_THRESOLD) {
			Message msg = new Message();
			msg.arg1 = INTENSITY_LEVEL_2;
			handler.sendMessage(msg);
			resetCounters();
		} else if (mCount_Level_3 >= COUNT_THRESOLD) {
			Message msg = new Message();
			msg.arg1 = INTENSITY_LEVEL_3;
			handler.sendMessage(msg);
			resetCounters();
		} else if (mCount_Level_4 >= COUNT_THRESOLD) {
			Message msg = new Message();
			msg.arg1 = INTENSITY_LEVEL_4;
			handler.sendMessage(msg);
			resetCounters();
		} else if (mCount_Level_5 >= COUNT_THRESOLD) {
			Message msg = new Message();
			msg.arg1 = INTENSITY_LEVEL_5;
			handler.sendMessage(msg);
			resetCounters();
		}
	}

	private void resetCounters() {
		mCount_Level_5 = 0;
		mCount_Level_4 = 0;
		mCount_Level_3 = 0;
		mCount_Level_2 = 0;
		mCount_Level_1 = 0;
		mCount_Ignore_Intensity = 0;
	}

	/**
	 * Bands on the scaled rise: up to 5000 is ignored, up to 10000 is level 1, up to 12000 level
	 * 2, up to 13000 level 3, up to 14000 level 4, and anything higher level 5.
	 */
	private int getBlowLevel(float difference) {
		if (difference <= 5000) {
			return IGNORE_INTENSITY;
		} else if (difference > 5000 && difference <= 10000) {
			return INTENSITY_LEVEL_1;
		} else if (difference > 10000 && difference <= 12000) {
			return INTENSITY_LEVEL_2;
		} else if (difference > 12000 && difference <= 13000) {
			return INTENSITY_LEVEL_3;
		} else if (difference > 13000 && difference <= 14000) {
			return INTENSITY_LEVEL_4;
		}

		return INTENSITY_LEVEL_5;
	}

	/**
	 * Tries 44100 Hz 16-bit PCM in stereo, then mono, and returns the first recorder that
	 * initializes, releasing each one that does not; returns null when none works.
	 */
	public AudioRecord findAudioRecord() {
		int[] sampleRates = new int[] { 44100 };
		for (int rate : sampleRates) {
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT }) 
			{
				for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_IN_MONO })
				{
					try {
						Log.d("Iniatializing audio record.", "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "+ channelConfig);
						// ERROR_BAD_VALUE means the device rejects this combination, so it is
						// skipped.
						mBufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
						Log.d("Minimum Buffer Size ", mBufferSize+"");

						if (mBufferSize != AudioRecord.ERROR_BAD_VALUE) {
							// The fixed 16000 bytes replaces the reported minimum for every
							// accepted combination.
							mBufferSize=16000;
							if (mBufferSize < 4096) {
								mBufferSize = 4096;
							}

							// check if we can instantiate and have a success
							AudioRecord recorder = new AudioRecord(AudioSource.MIC, rate, channelConfig, audioFormat, mBufferSize);

							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
								return recorder;
							recorder.release();
						}
					} catch (Exception e) {
						Log.e("Iniatializing audio record.", rate + "Exception, keep trying.", e);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Starts at 0, so only positive entries can raise the result.
	 */
	private float getMaxValue(float[] data) {
		float max = 0;
		for (float d : data) {
			if (max < d)
				max = Math.abs(d);
		}
		return max;
	}

	/**
	 * Mean of absolute values; an empty array gives 0/0, which is NaN.
	 */
	private float getMeanValue(float[] data) {
		float sum = 0;
		for (float d : data) {
			sum += Math.abs(d);
		}
		return sum / data.length;
	}

	/**
	 * Returns 8192 for sizes above 8000 and 4096 otherwise; a size of zero or below is returned as
	 * is.
	 */
	private int ensureMultipleof2(int bufferSize) {
		int i = bufferSize;
		// halve while even; a size that halves down to zero is returned unchanged
		while (i % 2 <= 0) {
			i /= 2;
			if (i <= 0)
				return bufferSize;
		}
		if (bufferSize > 8000)
			return 8192;
		else 
			return 4096;

	}

	/**
	 * True only while the current recorder reports RECORDSTATE_RECORDING.
	 */
	public boolean isBlowing() {
		boolean result = false;
		try {
			// With no session mAudioRecord is null, and the exception from this call leaves the
			// result false.
			result = mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
		} catch (Exception e) {
			// Ignore any exception occurred
		}
		return result;
	}

	/**
	 * Clearing mRecording ends the worker loop after its current read, which stopping the recorder
	 * cuts short; the worker then releases the recorder. Also called from that worker when reading
	 * fails.
	 */
	public void stopBlowing() {
		try {
			if (mAudioRecord != null) {
				if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					mAudioRecord.stop();
				}
				mAudioRecord = null;
			}
			mRecording = false;
		} catch (Exception e) {
			mAudioRecord = null;
			mRecording = false;
		}
	}

}
