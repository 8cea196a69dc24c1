/*
 * Shrinks pictures on disk into bounded sizes. Each public resize decodes in two passes, bounds
 * first and then pixels with a sample size from calculateInSampleSize. It draws the sampled bitmap
 * onto a canvas of the exact target size and turns it upright from EXIF. saveCompressedBitmap
 * writes the result as a JPEG file, while getCompressedBitmap returns it after an in-memory JPEG
 * round trip. MemoryButton uses calculateInSampleSize to decode card pictures.
 */
package de.lorlenia.picory.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static ImageUtils mInstant;

    /**
     * Created on the first call and the same instance returned afterwards.
     */
    public static ImageUtils getInstant() {
        if (mInstant == null) {
            mInstant = new ImageUtils();
        }
        return mInstant;
    }

    /**
     * Writes sourcePath as a JPEG at the given quality, fitted into 1080 wide by 1920 high with
     * its aspect ratio kept. Example: 3000x4000 (aspect 0.75, above 0.5625) becomes 1080x1440, and
     * 1000x4000 becomes 480x1920. Pictures already inside the box keep their size. Returns false
     * when the picture can't be decoded or the copy can't be written.
     */
    public boolean saveCompressedBitmap(String sourcePath, String destinationPath, int quality) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        int imageHeight = options.outHeight;
        // A file that can't be decoded reports -1 for both sides; these pass through unchanged
        // until the pixel decode returns null and the method returns false.
        int imageWidth = options.outWidth;

        float imageHeightF = imageHeight;
        float imageWidthF = imageWidth;
        float aspect = imageWidthF / imageHeightF;
        if (!(imageHeightF <= 1920f && imageWidthF <= 1080f)) {
            // 0.5625 is 1080/1920, the box's own ratio: a narrower picture reaches the height
            // limit first, a wider one the width limit.
            if (aspect < 0.5625f) {
                //  Too portrait
                imageWidth = (int) (1920f / imageHeightF * imageWidthF);
                imageHeight = 1920;
            } else if (aspect > 0.5625f) {
                //  Too landscape
                imageWidth = 1080;
                imageHeight = (int) (1080f / imageWidthF * imageHeightF);
            } else {
                imageWidth = 1080;
                imageHeight = 1920;
            }
        }

        // Example: 3000x4000 into 1080x1440 gives ratios of about 2.78 that both round to 3, and
        // 12,000,000/9 stays under the 3,110,400 cap, so the sample size is 3.
        options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bitmap = BitmapFactory.decodeFile(sourcePath, options);
        } catch (OutOfMemoryError e) {
            bitmap = null;
            e.printStackTrace();
        }
        if (bitmap == null) {
            return false;
        }

        Bitmap scaled;
        try {
            scaled = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            scaled = null;
            e.printStackTrace();
        }

        // After the pixel decode, outWidth and outHeight hold the sampled bitmap's size, so these
        // factors stretch exactly that bitmap onto the target.
        float scaleX = (float)imageWidth / options.outWidth;
        float scaleY = (float)imageHeight / options.outHeight;
        float pivotX = imageWidth / 2f;
        float pivotY = imageHeight / 2f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(scaled);
        canvas.setMatrix(matrix);
        // Placing the bitmap centred on the pivot and scaling about that pivot makes it cover the
        // whole canvas; the filter flag smooths the resampling.
        canvas.drawBitmap(bitmap, pivotX-(bitmap.getWidth()/2), pivotY-(bitmap.getHeight()/2), new Paint(Paint.FILTER_BITMAP_FLAG));

        // Rotation follows scaling, so the 1080x1920 box applies to the pixels as stored, not as
        // upright.
        try {
            ExifInterface exif = new ExifInterface(sourcePath);
            int Orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix rotateMatrix = new Matrix();
            if (Orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotateMatrix.postRotate(90);
            }
            else if (Orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotateMatrix.postRotate(180);
            }
            else if (Orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotateMatrix.postRotate(270);
            }
            // A 90 or 270 turn swaps the sides, so 1080x1440 as stored becomes 1440x1080 upright.
            scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), rotateMatrix, true);
        }
        catch (IOException ioe) {
            // Unreadable EXIF leaves the picture unrotated rather than failing the save.
            ioe.printStackTrace();
        }

        File outputFile = new File(destinationPath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(outputFile);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            return false;
        }
        // compress reports whether the JPEG was written; a failing close afterwards returns false
        // even then.
        boolean saved = scaled.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        try {
            fos.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }
        return saved;
    }

    /**
     * Like saveCompressedBitmap, but the longest side is capped at 1080: 4000x3000 becomes
     * 1080x810. The returned bitmap is decoded from a quality-95 JPEG, so it carries JPEG
     * artefacts. A picture that can't be decoded gives null.
     */
    public Bitmap getCompressedBitmap(String sourcePath) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        float imageHeightF = imageHeight;
        float imageWidthF = imageWidth;
        float aspect = imageWidthF / imageHeightF;
        int maxSize = 1080;
        // Any side over 1080 triggers resizing, and because the box is square the aspect is
        // compared with 1: 1000x4000 becomes 270x1080.
        if (!(imageHeightF <= maxSize && imageWidthF <= maxSize)) {
            if (aspect < 1f) {
                //  Too portrait
                imageWidth = (int) (maxSize / imageHeightF * imageWidthF);
                imageHeight = maxSize;
            } else if (aspect > 1f) {
                //  Too landscape
                imageWidth = maxSize;
                imageHeight = (int) (maxSize / imageWidthF * imageHeightF);
            } else {
                imageWidth = maxSize;
                imageHeight = maxSize;
            }
        }

        options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bitmap = BitmapFactory.decodeFile(sourcePath, options);
        } catch (OutOfMemoryError e) {
            bitmap = null;
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }

        Bitmap scaled;
        try {
            scaled = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            scaled = null;
            e.printStackTrace();
        }

        float scaleX = (float)imageWidth / options.outWidth;
        float scaleY = (float)imageHeight / options.outHeight;
        float pivotX = imageWidth / 2f;
        float pivotY = imageHeight / 2f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(scaled);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, pivotX-(bitmap.getWidth()/2), pivotY-(bitmap.getHeight()/2), new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            ExifInterface exif = new ExifInterface(sourcePath);
            int Orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix rotateMatrix = new Matrix();
            if (Orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotateMatrix.postRotate(90);
            }
            else if (Orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotateMatrix.postRotate(180);
            }
            else if (Orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotateMatrix.postRotate(270);
            }
            scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), rotateMatrix, true);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // The JPEG round trip happens in memory; nothing is written to disk.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 95, bos);
        byte[] data = bos.toByteArray();

        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Returns File.delete's result, which is true only when the file or empty directory at path
     * was removed.
     */
    public static boolean deleteIntern(String path) {
        File file = new File(path);
        return file.delete();
    }

    /**
     * Takes the smaller of the rounded height and width ratios, so the sampled picture stays
     * roughly as large as the request on at least one side, then raises the factor until the
     * sampled pixel count is at most twice the requested area. Example: 1000x100 for 100x100 gives
     * ratios 1 and 10, so 1; 100,000 pixels exceed the 20,000 cap, 2 gives 25,000, still over, and
     * 3 gives about 11,111, so 3 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        final int width = options.outWidth;
        final int height = options.outHeight;

        // A picture already within the request keeps factor 1 unless the pixel cap below raises
        // it.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }
}
