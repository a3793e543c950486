/*
 * Records the microphone into one AMR-NB file at the given path. start creates any missing parent
 * folders, then sets source, format, encoder and file before prepare and start, the order
 * MediaRecorder requires. stop must follow start, because it works on the recorder that start
 * created.
 */
package com.zenrivik.audiorecord;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

	private final String path;
	MediaRecorder recorder;

	public AudioRecorder(String path) {
		this.path = path;
	}

	// 开始录音
	public void start() throws IOException {
		File directory = new File(path).getParentFile();
		if (directory != null && !directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created.");
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	// 停止录音
	public void stop() throws IOException {
		try {
			recorder.stop();
		} catch (RuntimeException e) { // 还没有录到声音
			throw new IOException(e);
		} finally {
			// The recorder is released even when stop fails, so each start has to build a fresh
			// one.
			recorder.release();
		}
	}
}
