/*
 * Robolectric tests of HeadUtil. A JPEG is written to the cache, and a content Uri is made to
 * resolve to that file's path through a RoboCursor on the DATA column. The picker intent started
 * by openLocalPic is then answered with that Uri through AppActivity. The saved picture's path
 * must reach Lua function 71 at the requested size. A second test writes an EXIF orientation and
 * reads it back as degrees.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

@RunWith(RobolectricTestRunner.class)
public class HeadUtilTest {
    /**
     * JUnit creates a new instance for every test, so each test builds its own AppActivity, which
     * hands itself to HeadUtil.
     */
    private final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

    private File jpeg(String name) throws Exception {
        File picture = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400x200 bitmap saved as JPEG at quality 90, so the source differs from the
            // requested size in both width and height.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    @Test
    public void pickedPictureIsSavedAtTheSizeAndItsPathReachesLua() throws Exception {
        Uri uri = Uri.parse("content://pictures/1");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{jpeg("pick.jpg").getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(uri, cursor);

        // Asks for a 100x100 picture named from the prefix head, answered through Lua function 71.
        HeadUtil.openLocalPic("100x100", "head", 71);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        String saved = Cocos2dxLuaJavaBridge.calls.get(71).get(0);
        // The file is saved under files/usericon with a head_ prefix and a .jpg ending. The
        // message on failure is the path itself.
        assertTrue(saved, saved.startsWith(activity.getFilesDir() + "/usericon/head_") && saved.endsWith(".jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved);
        // The 400x200 source comes out at exactly 100x100, so its 2:1 aspect ratio is not kept.
        assertEquals(100, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
    }

    @Test
    public void readPictureDegreeReadsTheExifOrientation() throws Exception {
        String path = jpeg("turned.jpg").getPath();
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // ORIENTATION_ROTATE_90 is read back as 90 degrees.
        assertEquals(90, HeadUtil.readPictureDegree(path));
    }
}
