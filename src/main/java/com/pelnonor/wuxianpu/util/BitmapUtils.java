/*
 * Bitmap helpers for sharing: choose a JPEG quality by size, save to a file, build a byte-capped
 * thumbnail and compose a share poster. saveCombinedImage has composeShareImage draw a screenshot
 * onto a background resource with a white frame and a footer image, then writes the result with
 * saveBitmapToFile, which takes its quality from getCompressQuality. Most helpers report failure
 * as null, false or an empty string instead of throwing. compressToThumbData reads its bitmap
 * directly, so it needs a non-null one.
 */
package com.pelnonor.wuxianpu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelnonor.wuxianpu.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * The quality drops as the in-memory size grows: above 5120 KB it is 40, above 1024 KB 60,
     * above 600 KB 70, above 400 KB 80, and otherwise 100. For example, a 1080x1920 ARGB_8888
     * bitmap takes 8,294,400 bytes, which is 8100 KB, so it saves at 40.
     */
    private static int getCompressQuality(Bitmap bitmap) {
        if (bitmap == null) {
            return 100;
        }
        int compressQuality = 100;
        int byteSize = bitmap.getByteCount() / 1024;
        if (byteSize > 5120) {
            compressQuality = 40;
        } else if (byteSize > 1024) {
            compressQuality = 60;
        } else if (byteSize > 600) {
            compressQuality = 70;
        } else if (byteSize > 400) {
            compressQuality = 80;
        }
        return compressQuality;
    }

    /**
     * Any Throwable, including OutOfMemoryError, turns into null.
     */
    public static Bitmap decodeResourceSafely(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Returns false on any Exception or Error while opening or writing, and true otherwise. The
     * stream is closed on every path and errors from close are ignored. FileOutputStream does not
     * create directories, so the parent directory must already exist.
     */
    public static Boolean saveBitmapToFile(Bitmap bitmap, String fileName) {
        // 尝试将页面截图保存到本地
        OutputStream output = null;
        try {
            File file = new File(fileName);
            output = new FileOutputStream(file);
            int compressQuality = BitmapUtils.getCompressQuality(bitmap);
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, output);

            output.flush();
        } catch (Exception e) {
            return false;
        } catch (Throwable e) {
            return false;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception ex) {
            }
        }

        return true;
    }


    /**
     * Creates the pictures directory if needed and deletes any earlier combined image before
     * saving. A failed save returns an empty string.
     */
    public static String saveCombinedImage(Context context, String path) {
        Bitmap bitmap = composeShareImage(context, path);
        String fileName = context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES).getAbsolutePath();
        File file = new File(fileName);
        if (!file.exists()) {
            file.mkdirs();
        }

        String bitmapPath = fileName + "/combine_image.jpg";
        File bitmapFile = new File(bitmapPath);
        if (bitmapFile.exists()) {
            bitmapFile.delete();
        }

        if (bitmap != null) {
            Boolean isSuccess = BitmapUtils.saveBitmapToFile(bitmap, bitmapPath);
            if (!isSuccess) {
                return "";
            }
        }
        return bitmapPath;
    }

    public static byte[] compressToThumbData(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Starts at 70 when the in-memory size is above 150 KB, 85 above 50 KB, and 100 otherwise.
        // A 150x150 ARGB_8888 thumbnail takes 90,000 bytes, which is 87 KB, so it starts at 85.
        int quality = bmp.getByteCount() / 1024 > 150 ? 70 : bmp.getByteCount() / 1024 > 50 ? 85 : 100;
        do {
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality = quality - 10;
        } while (output.toByteArray().length > 32768 && quality > 10);
        // Recycling waits until after the last compress, because compress cannot read a recycled
        // bitmap.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for an empty or missing path. It draws the background at its own size; if the
     * screenshot decodes, it adds a white frame and the screenshot scaled to the inner width; then
     * it draws the footer along the bottom. On any failure it returns whatever has been drawn so
     * far, which may be null.
     */
    private static Bitmap composeShareImage(Context context, String path) {
        File file = new File(path);
        if (TextUtils.isEmpty(path) || !file.exists()) {
            return null;
        }

        Bitmap result = null;
        Bitmap screenImage;
        Bitmap bottomImage = null;
        Canvas canvas;
        try {
            Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bg_game_share_board);
            int width = backgroundBitmap.getWidth();
            int height = backgroundBitmap.getHeight();

            result = Bitmap.createBitmap(width, height, backgroundBitmap.getConfig());
            canvas = new Canvas(result);

            canvas.drawBitmap(backgroundBitmap, new Matrix(), null);
            //第一步将背景画上
            backgroundBitmap.recycle();
            // 然后将截图画上
            screenImage = BitmapFactory.decodeFile(path);
            bottomImage = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_bg_share_bottom);

            if (screenImage == null) {
                Log.i("images", "screen image failed");
            } else {
                int imageWidth = screenImage.getWidth();
                int imageHeight = screenImage.getHeight();

                // 构造底层图，把上下左右画线的l，t，r，b都需要被裁剪下来，
                int sideMargins = (int) (width - width * 0.6737968F + 0.5);
                int left = sideMargins / 2;
                int top = (int) (height * 0.16291854F + 0.5);
                int right = width - left;
                int bottom = height;
                //总的框高度
                int totalBoxHeight = bottom - top;
                //计算出来的需要绘制的宽度
                int screenDrawWidth = width - 2 * left;
                // This is the screenshot's height at the column width with its aspect ratio kept,
                // capped at the box height minus 37. For a 1080x1920 screenshot, 674 * 1920 / 1080
                // = 1198, which is under the cap of 1302.
                int drawHeight = Math.min(totalBoxHeight - 37, screenDrawWidth * imageHeight / imageWidth);
                //图片上面的框也要能同样的等宽度，并且水平居中
                int rectStrokeWidth = StatusBarHelper.dp2px(context, 3.3f);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(rectStrokeWidth);
                paint.setAntiAlias(true);

                //比如60像素的线，描述的区域是从-30像素到+30像素，现在我需要画的理想描述区域是x到x
                int rectLineOffset = rectStrokeWidth / 2;
                int bottomHeight = bottomImage.getHeight();
                // This is the unused box height below the screenshot. If that gap plus 74 is more
                // than the footer height, the screenshot and frame move down until the
                // screenshot's bottom sits 74 px below the footer's top edge, where the footer
                // covers it. With a gap of 141 and a 180 px footer, 215 - 180 moves top down by
                // 35.
                int currentDrawBottom = totalBoxHeight - drawHeight;
                if (currentDrawBottom + 74 > bottomHeight) {
                    top += currentDrawBottom + 74 - bottomHeight;
                }
                //top线
                canvas.drawLine(left - rectStrokeWidth, top - rectLineOffset, right + rectStrokeWidth, top - rectLineOffset, paint);
                //left,一直画到底部
                canvas.drawLine(left - rectLineOffset, top - rectLineOffset, left - rectLineOffset, height, paint);
                //right,一直画到底部
                canvas.drawLine(right + rectLineOffset, top - rectLineOffset, right + rectLineOffset, height, paint);

                // drawHeight is in box pixels; the source height is scaled back to screenshot pixels.
                Rect srcRect = new Rect(0, 0, imageWidth, drawHeight * imageWidth / screenDrawWidth);
                Rect dstRect = new Rect(left, top, right, top + drawHeight);
                canvas.drawBitmap(screenImage, srcRect, dstRect, null);
                screenImage.recycle();
            }

            // Drawn last so that it covers the lower end of the screenshot and frame. It keeps its
            // own pixel size and is anchored to the bottom-left corner.
            if (bottomImage != null) {
                int bottomWidth = bottomImage.getWidth();
                int bottomHeight = bottomImage.getHeight();
                Rect bottomSrc = new Rect(0, 0, bottomWidth, bottomHeight);
                Rect bottomDst = new Rect(0, height - bottomHeight, bottomWidth, height);
                canvas.drawBitmap(bottomImage, bottomSrc, bottomDst, null);
                bottomImage.recycle();
            } else {
                Log.i("images", "third frame failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } catch (Throwable e) {
            return result;
        }

        return result;
    }
}
