package com.torrotor.hr.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Voice recorder. Uncompressed: 16-bit mono PCM from AudioRecord, written by a reading thread into
 * a WAV file whose RIFF sizes are filled in by stop(). Compressed: AMR through MediaRecorder.
 * Use: getInstanse, setOutputFile, prepare, start, stop, release.
 */
public class ExtAudioRecorder {
	private static final int SAMPLE_RATE = 16000;
	/**
	 * That is 1600 samples, 3200 bytes of 16-bit mono per read.
	 */
	private static final int CHUNK = SAMPLE_RATE / 10;// 每次读100毫秒

	private MediaRecorder mediaRecorder;
	private AudioRecord audioRecord;
	private String filePath;
	private RandomAccessFile wavFile;
	private Thread readThread;
	private volatile boolean recording;
	private volatile int peak;
	private int dataSize;

	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder(compressed);
	}

	private ExtAudioRecorder(boolean compressed) {
		if (compressed) {
			mediaRecorder = new MediaRecorder();
			// MediaRecorder needs the source, then the output format, then the encoder, all before
			// setOutputFile and prepare.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		} else {
			// The buffer holds at least 4 × 1600 = 6400 bytes (200 ms), so one-chunk reads keep
			// up.
			int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), CHUNK * 4);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		}
	}

	public void setOutputFile(String path) {
		filePath = path;
		if (mediaRecorder != null) {
			mediaRecorder.setOutputFile(path);
		}
	}

	/**
	 * Opens the output: the WAV file gets its 44-byte header, with sizes 0 until stop().
	 */
	public void prepare() {
		try {
			if (mediaRecorder != null) {
				mediaRecorder.prepare();
			} else {
				wavFile = new RandomAccessFile(filePath, "rw");
				// Truncates an older, longer file at the same path.
				wavFile.setLength(0);
				dataSize = 0;
				wavFile.write(header(0));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void start() {
		if (mediaRecorder != null) {
			mediaRecorder.start();
			recording = true;
			return;
		}
		// Does nothing before prepare() or while already recording.
		if (wavFile == null || recording) {
			return;
		}
		audioRecord.startRecording();
		recording = true;
		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				short[] samples = new short[CHUNK];
				byte[] bytes = new byte[CHUNK * 2];
				long begin = SystemClock.elapsedRealtime();
				while (recording) {
					int n = audioRecord.read(samples, 0, CHUNK);
					if (n > 0) {
						int max = peak;
						for (int i = 0; i < n; i++) {
							// WAV samples are little-endian, low byte first.
							bytes[i * 2] = (byte) samples[i];
							bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
							// peak is only raised here; getMaxAmplitude resets it.
							max = Math.max(max, Math.abs(samples[i]));
						}
						peak = max;
						try {
							wavFile.write(bytes, 0, n * 2);
							dataSize += n * 2;
						} catch (IOException e) {
							e.printStackTrace();
							break;
						}
					}
					// read() waits for the microphone; a source that answers at once (as under a
					// test host) is held to the clock, so the file is as long as the recording.
					while (recording && dataSize / 2 * 1000L > (SystemClock.elapsedRealtime() - begin) * SAMPLE_RATE) {
						// For example, 500 ms after start up to 8000 samples (16000 bytes) may be
						// written; anything further waits here in 20 ms steps.
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		});
		readThread.start();
	}

	/**
	 * Ends the recording; the WAV file's RIFF and data sizes are written and the file is closed.
	 */
	public void stop() {
		if (!recording) {
			return;
		}
		// The reading loop checks this flag, so clearing it first lets join() return.
		recording = false;
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			return;
		}
		try {
			// Waiting for the reader means no chunk is written while closeWav rewrites the header,
			// and its final dataSize is seen here.
			readThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioRecord.stop();
		closeWav();
	}

	/**
	 * Stops a running recording and frees the recorder; calling it again does nothing.
	 */
	public void release() {
		stop();
		// stop() returns early when start() never ran, so a prepared file still gets its header
		// and is closed here.
		closeWav();
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * Loudest sample since the previous call, on a scale of 0 to 13.
	 */
	public int getMaxAmplitude() {
		if (mediaRecorder != null) {
			// 32767 / 2500 gives 13 at most, the same scale as the PCM path.
			return recording ? mediaRecorder.getMaxAmplitude() / 2500 : 0;
		}
		int p = peak;
		peak = 0;
		// Math.abs of a short is taken as an int, so -32768 gives 32768 and still 13.
		return p / 2500;
	}

	private void closeWav() {
		if (wavFile == null) {
			return;
		}
		try {
			// Rewrites the 44-byte header in place with the final size; the data after it stays.
			wavFile.seek(0);
			wavFile.write(header(dataSize));
			wavFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		wavFile = null;
	}

	private static byte[] header(int dataLength) {
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
		b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
		// The byte rate is 16000 × 2 = 32000 per second; block align is 2 bytes at 16 bits per
		// sample.
		b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(dataLength);
		return b.array();
	}
}
