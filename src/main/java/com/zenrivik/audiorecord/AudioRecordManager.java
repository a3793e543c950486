/*
 * Records and plays short voice clips for Lua scripts, keeping all recorder and player state in
 * static fields. startRecord starts a recorder and polls every 200 ms on the main looper through
 * recording(), which calls stopRecord once the 10-second limit passes. playVoice plays one file at
 * a time and returns its length in seconds. When playback ends, the Lua function stored by
 * setPlayEndCallback is called on the GL thread.
 */
package com.zenrivik.audiorecord;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.SdkUtils;

public class AudioRecordManager {

	/**
	 * Only ever set to an empty string, by setRecordConfig; getVoicePath reads it.
	 */
	private static String playerId;

	/**
	 * The limit is in seconds; recording() multiplies it by 1000 to compare it with the elapsed
	 * milliseconds.
	 */
	private final int LIMITEDTIME = 10;
	private static String fileDir;
	/**
	 * Lua function handle; zero means no end-of-playback callback is made.
	 */
	private static int endCallback;

	private static MediaPlayer mediaPlayer;
	/**
	 * Set only after a successful start in playVoice, and cleared on completion or by
	 * stopPlayVoice; it also blocks a second playVoice.
	 */
	private static boolean playState;
	/**
	 * Starts at 0, which matches neither RECORD_ING nor RECODE_ED, so a first startRecord is never
	 * refused.
	 */
	private static int RECODE_STATE = 0; // 录音的状态
	private static float recordTime = 0;// 录音的时间
	private static long startRecTime = 0; // 开始录音时间

	private static int RECORD_ING = 1; // 正在录音
	private static int RECODE_ED = 2; // 完成录音

	private static AudioRecorder mr = null;

	public static void setPlayEndCallback(int callback) {
		endCallback = callback;
	}

	public static void setRecordConfig(String filePath) {
		playerId = "";
		fileDir = filePath;
	}

	// 获取录音的文件名
	private static String getRecordFileName(String recorderConfig) {
		// fileDir is joined without a separator, so it must already end with one for the file to
		// land inside that directory.
		return fileDir + recorderConfig + ".amr";
	}

	public static int isPlayingVoice() {
		if (!playState) {
			return 0;
		} else {
			return 1;
		}
	}

	public String getVoicePath() {
		if (playerId != null) {
			return playerId + ".amr";
		} else {
			return "";
		}
	}

	public void recording() {
		// Elapsed milliseconds since startRecord, e.g. start at 0 and a tick at 10,200 gives
		// 10,200 > 10,000, so the recording is stopped.
		recordTime = System.currentTimeMillis() - startRecTime;
		// 获取录音时间
		if (recordTime > LIMITEDTIME * 1000) {
			if (RECODE_STATE == RECORD_ING) {
				stopRecord();
			}
			return;
		} else if (RECODE_STATE != RECORD_ING) {
			return;
		}

		if (mr != null) {
			RECODE_STATE = RECORD_ING;
		}

	}

	// 停止录音
	public static void stopRecord() {

		// Makes a repeated call, or a call after the timer already stopped the recording, do
		// nothing.
		if (RECODE_STATE != RECORD_ING) {
			return;
		}

		if (mr != null) {

			System.out.println("stopRecord------------------------------");
			try {
				mr.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Setting RECODE_ED here is what makes the polling runnable stop reposting itself.
			RECODE_STATE = RECODE_ED;
			recordTime = 0;
			mr = null;

		}

	}

	// 开始录音
	public static void startRecord(final String outputPath) {
		// A call while recording is ignored, so the running recording keeps its start time.
		if (RECODE_STATE == RECORD_ING) {
			return;
		}
		mr = new AudioRecorder(outputPath);
		try {
			mr.start();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// State and start time are set only after start succeeds; on IOException no polling timer
		// is scheduled.
		RECODE_STATE = RECORD_ING;
		startRecTime = System.currentTimeMillis();

		// 定时检查录音时间
		final AudioRecordManager manager = new AudioRecordManager();
		// The main looper runs the check even when this is called from the GL thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				manager.recording();
				if (RECODE_STATE == RECORD_ING) {
					// Reposting only while recording ends the poll loop on the first tick after
					// stopRecord.
					handler.postDelayed(this, 200);
				}
			}
		}, 200);
	}

    public static int playVoice(String path) {


        System.out.println("playVoice------------------------------" + path);

        // Stays 0 if the file is missing, a clip is already playing, or setup throws.
        int duration = 0;
        File file = new File(path);
        System.out.println("playVoice file name = " + path);
        if (!file.exists()) {
            return duration;
        }


         if (!playState) {

            String url = "file://" + path;

            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // getDuration is in milliseconds and integer division truncates, e.g. 3,750 ms
                // returns 3.
                duration = mediaPlayer.getDuration() / 1000;
                playState = true;

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        // Releases the player and clears the shared field so the next playVoice
                        // can build a new one.
                        if (playState) {
                            playState = false;
                            mp.release();
                            mediaPlayer = null;
                        }
                        System.out
                                .println("playerMedia end-----------------------------");
                        if (endCallback != 0) {

                            Cocos2dxActivity activity = (Cocos2dxActivity) SdkUtils
                                    .getActivity();
                            // The Lua call is posted to the GL thread with an empty string
                            // argument.
                            activity.runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                            endCallback, "");
                                }
                            });
                        }
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return duration;
    }

	/** 获取音频时长，该方法只支持android播放使用 **/
	public static int getVoiceDuration(String fileName) {

		MediaPlayer m = new MediaPlayer();
		try {
			m.setDataSource(fileName);
			m.prepare();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Milliseconds are truncated to whole seconds; the player is released right after.
		int duration = m.getDuration() / 1000;
		m.release();
		return duration;
	}

	public static void stopPlayVoice() {

		// Acts only on a player that playVoice started; stopping a playing clip clears playState
		// in either branch.
		if (mediaPlayer != null && playState) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playState = false;
			} else {
				playState = false;
			}
			mediaPlayer.release();

		}

	}

}
