/*
 * Robolectric tests of AudioRecordManager's recording and playback. setRecordConfig points
 * recordings at a voice folder under the activity's files directory. The private static fields mr
 * and mediaPlayer are read by reflection to reach the live AudioRecorder and MediaPlayer, whose
 * Robolectric shadows report their states. Main-looper time is advanced with idleFor to trigger
 * the recording time limit and the end of playback.
 */
package com.zenrivik.audiorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenrivik.audiorecord") // System.currentTimeMillis() follows the looper's clock
public class AudioRecordManagerTest {
    private File dir;

    @Before
    public void start() {
        dir = Robolectric.buildActivity(AppActivity.class).setup().get().getFilesDir();
        AudioRecordManager.setRecordConfig(dir.getPath() + "/voice/");
    }

    /**
     * Reads a private static field of AudioRecordManager by name. get takes null because the field
     * is static, and a wrong name throws NoSuchFieldException.
     */
    private static Object field(String name) throws Exception {
        Field field = AudioRecordManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Returns the shadow of the MediaRecorder held by the AudioRecorder that this startRecord call
     * just put in mr, so each call inspects its own recorder.
     */
    private static ShadowMediaRecorder startRecord(String path) throws Exception {
        AudioRecordManager.startRecord(path);
        return shadowOf(((AudioRecorder) field("mr")).recorder);
    }

    @Test
    public void recordingStopsWhenAskedOrPastTenSeconds() throws Exception {
        String path = dir.getPath() + "/voice/1.amr";
        ShadowMediaRecorder recorder = startRecord(path);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
        assertEquals(path, recorder.getOutputPath());
        // AudioRecorder.start created the missing voice folder before recording.
        assertTrue(new File(dir, "voice").isDirectory());
        AudioRecordManager.stopRecord();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        recorder = startRecord(dir.getPath() + "/voice/2.amr");
        // Still recording after 9 s but released after 11 s, so the automatic stop falls between
        // the two and runs on main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        // stopped before any audio came: the device's recorder throws on stop
        startRecord(dir.getPath() + "/voice/3.amr");
        MediaRecorder noAudio = new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed");
            }
        };
        ((AudioRecorder) field("mr")).recorder = noAudio;
        AudioRecordManager.stopRecord();
        // The failing recorder is still released, and stopRecord lets no exception escape into the
        // test.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(noAudio).getState());
        // A failed stop leaves nothing behind that would block the next recording.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, startRecord(dir.getPath() + "/voice/4.amr").getState());
        AudioRecordManager.stopRecord();
    }

    @Test
    public void playReturnsTheLengthAndTellsLuaWhenItEnds() throws Exception {
        File voice = new File(dir, "3.amr");
        assertTrue(voice.createNewFile());
        // 3000 ms long with no preparation delay.
        ShadowMediaPlayer.MediaInfo threeSeconds = new ShadowMediaPlayer.MediaInfo(3000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + voice.getPath()), threeSeconds);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), threeSeconds);
        AudioRecordManager.setPlayEndCallback(61);

        // 3000 ms comes back as 3, so lengths reach the caller in seconds.
        assertEquals(3, AudioRecordManager.getVoiceDuration(voice.getPath()));
        assertEquals(3, AudioRecordManager.playVoice(voice.getPath()));
        assertEquals(1, AudioRecordManager.isPlayingVoice());
        MediaPlayer stopped = (MediaPlayer) field("mediaPlayer");
        AudioRecordManager.stopPlayVoice();
        assertEquals(0, AudioRecordManager.isPlayingVoice());
        // stopPlayVoice releases the player as well as stopping it, which leaves it in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());

        assertEquals(3, AudioRecordManager.playVoice(voice.getPath()));
        MediaPlayer ended = (MediaPlayer) field("mediaPlayer");
        // 4 s runs past the 3 s length, so completion fires: Lua function 61 gets an empty string,
        // playback reads 0 and this player is released too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList(""), Cocos2dxLuaJavaBridge.calls.get(61));
        assertEquals(0, AudioRecordManager.isPlayingVoice());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ended).getState());

        // A file that does not exist gives 0 rather than an exception.
        assertEquals(0, AudioRecordManager.playVoice(new File(dir, "none.amr").getPath()));
    }
}
