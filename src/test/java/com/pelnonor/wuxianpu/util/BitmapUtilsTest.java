/*
 * Checks BitmapUtils.saveCombinedImage, which draws a screenshot file into a frame on a background
 * with an overlay. It writes a 360×640 JPEG named combine_image.jpg in the external pictures
 * folder and returns that path. The tests sample pixels to find each layer, and show that a
 * missing screenshot writes nothing while a failed save returns an empty string.
 */
package com.pelnonor.wuxianpu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder where saveCombinedImage writes its result.
     */
    private final File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

    private String screenshot() throws Exception {
        Bitmap shot = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // The lower half of the 300×600 screenshot is green, so the samples below can tell whether
        // the whole shot was scaled in or only cropped.
        new Canvas(shot).drawRect(0, 300, 300, 600, green);
        File file = new File(app.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as a lossless PNG, so only the JPEG output can shift the colors.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static boolean near(int color, int red, int green, int blue) {
        // The output is a lossy JPEG, so each channel may be off by up to 39.
        return Math.abs(Color.red(color) - red) < 40 && Math.abs(Color.green(color) - green) < 40
                && Math.abs(Color.blue(color) - blue) < 40;
    }

    @Test
    public void shareBoardCombinesBackgroundScreenshotAndOverlay() throws Exception {
        String path = BitmapUtils.saveCombinedImage(app, screenshot());
        assertEquals(new File(pictures, "combine_image.jpg").getPath(), path);

        Bitmap board = BitmapFactory.decodeFile(path);
        assertEquals(360, board.getWidth());
        // The board is 360×640 whatever the screenshot's size.
        assertEquals(640, board.getHeight());
        // background above the frame, the red screenshot inside it, the overlay at the bottom
        assertTrue(near(board.getPixel(180, 40), 0x3a, 0x6e, 0xa5));
        // the whole screenshot, red top half and green bottom half, is scaled into the frame
        assertTrue(near(board.getPixel(180, 300), 0xff, 0, 0));
        assertTrue(near(board.getPixel(180, 380), 0, 0xff, 0));
        assertTrue(near(board.getPixel(180, 620), 0xf2, 0xc1, 0x4e));
    }

    @Test
    public void missingScreenshotWritesNothingAndAFailedSaveGivesEmpty() throws Exception {
        File combined = new File(pictures, "combine_image.jpg");
        // A missing screenshot still returns the usual path but writes no file.
        assertEquals(combined.getPath(), BitmapUtils.saveCombinedImage(app, "/no/such/shot.png"));
        assertFalse(combined.exists());

        // a folder in the file's place (not empty, so it can't be deleted) makes the save fail
        assertTrue(new File(combined, "keep").mkdirs());
        // A failed save returns an empty string rather than the path.
        assertEquals("", BitmapUtils.saveCombinedImage(app, screenshot()));
    }
}
