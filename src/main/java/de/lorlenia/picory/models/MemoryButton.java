/*
 * Models one memory card: wraps its square image button, tracks whether it is face down or face
 * up, and reveals the front taken from its MemorySet. setImage uses the 1-based content number to
 * pick either a prepared SpecialCard drawable or a picture file. It then plays a two-stage scaleX
 * flip that swaps the image at the midpoint. The static cropToSquare helpers cut centred squares
 * from file pictures. DownloadedDrawable and ImageLoadTask form a background loader in which the
 * view's placeholder names the only task allowed to fill it.
 */
package de.lorlenia.picory.models;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.lorlenia.picory.util.ImageUtils;
import de.lorlenia.picory.util.SquareImageButton;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class MemoryButton {

    private boolean flipped;
    /**
     * Marker copied from the revealed SpecialCard; it stays 0 until a drawable-backed card is
     * revealed and is left unchanged when a file picture is shown.
     */
    private int special = 0;
    private SquareImageButton button;
    /**
     * RunnableHideCards turns every card in state 1 face down and resets it to 0.
     */
    private int buttonState;    // 0 = back; 1 = front
    private boolean buttonFix;
    private MemorySet memorySet;
    /**
     * Must be set before setImage, which indexes content-1; the default 0 would index -1 and
     * throw.
     */
    private int content;

    /**
     * Starts face down and not fixed; flipped and content keep their defaults until set.
     */
    public MemoryButton(SquareImageButton button, MemorySet memorySet) {
        this.button = button;
        this.buttonState = 0;
        this.buttonFix = false;
        this.memorySet = memorySet;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public int getSpecial() {
        return special;
    }

    public ImageButton getButton() {
        return button;
    }

    public int getButtonState() {
        return buttonState;
    }

    public void setButtonState(int buttonState) {
        this.buttonState = buttonState;
    }

    public boolean isButtonFix() {
        return buttonFix;
    }

    public void setButtonFix(boolean buttonFix) {
        this.buttonFix = buttonFix;
    }

    public int getContent() {
        return content;
    }

    public void setMemorySet(MemorySet memorySet) {
        this.memorySet = memorySet;
    }

    public void setContent(int content) {
        this.content = content;
    }

    /**
     * Flips the card face up. Content is 1-based because MemoryBuilder pair numbers start at 1, so
     * content n shows entry n-1 of the set. Both branches shrink scaleX from 1 to 0, swap the
     * picture in the end listener while the button is edge-on, then grow it back from 0 to 1. A
     * picture file that can't be decoded leaves the card as it is.
     */
    public void setImage() {
        // A set built with SpecialCard drawables takes precedence; only the file branch reads
        // getPicturePaths.
        if (memorySet.getDrawables() != null) {
            // The entry at content-1 must hold a BitmapDrawable or the cast throws; its bitmap is
            // scaled to a square whose side is the button's width at call time.
            final Drawable drawable = new BitmapDrawable(button.getResources(), Bitmap.createScaledBitmap(
                    ((BitmapDrawable)memorySet.getDrawables().get(getContent()-1).getDrawable()).getBitmap(),
                    button.getWidth(),
                    button.getWidth(),
                    true));
            // The listener chains the two halves; DecelerateInterpolator slows the shrink near
            // edge-on and AccelerateDecelerateInterpolator eases the regrowth at both ends.
            final ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(button, "scaleX", 1f, 0f);
            final ObjectAnimator secondAnimator = ObjectAnimator.ofFloat(button, "scaleX", 0f, 1f);
            firstAnimator.setInterpolator(new DecelerateInterpolator());
            secondAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            firstAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    button.setImageDrawable(drawable);
                    secondAnimator.start();
                }
            });
            firstAnimator.start();

            // Set at once, not when the flip ends, so callers can read the marker before the
            // picture is visible.
            special = memorySet.getDrawables().get(getContent()-1).getSpecial();
        } else {
            // getPicturePaths may leave null slots; a null at content-1 throws here.
            final File picture = new File(memorySet.getPicturePaths()[getContent()-1].getPath());
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picture.getAbsolutePath(), options);

            // Decodes subsampled toward the card's size, so a big photo is not decoded whole
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, button.getWidth(), button.getHeight());
            options.inJustDecodeBounds = false;
            options.inDither = false;

            try {
                bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                bitmap = null;
                e.printStackTrace();
            }
            // A picture that can't be decoded leaves the card showing its back
            if (bitmap == null) {
                return;
            }

            // The EXIF orientation tells how far the stored pixels must turn clockwise to stand
            // upright; any other value leaves the matrix unrotated.
            try {
                // If the EXIF data can't be read, the IOException skips rotation and the decoded
                // bitmap is used as stored.
                ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
                int Orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                Matrix matrix = new Matrix();
                if (Orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                }
                else if (Orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                }
                else if (Orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }

            // Cropping after rotation cuts the square from the upright picture.
            final Bitmap bmp = cropToSquare(bitmap, button.getWidth());
            final ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(button, "scaleX", 1f, 0f);
            final ObjectAnimator secondAnimator = ObjectAnimator.ofFloat(button, "scaleX", 0f, 1f);
            firstAnimator.setInterpolator(new DecelerateInterpolator());
            secondAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            firstAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    button.setImageBitmap(bmp);
                    secondAnimator.start();
                }
            });
            firstAnimator.start();

            // Set at once, so it already applies to the back face while that shrinks.
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * A picture narrower than size is stretched to size by size without filtering, ignoring its
     * aspect ratio. Otherwise the centred square of the shorter side is cut at its own resolution,
     * not scaled to size: 400x300 with size 200 gives x=50, y=0 and a 300x300 result. Only the
     * width is compared with size.
     */
    public static Bitmap cropToSquare(Bitmap bmp, int size){
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Bitmap bitmap;

        if (w < size) {
            //  Bild ist von Haus aus zu klein und wird ausgedehnt
            bitmap = Bitmap.createScaledBitmap(bmp, size, size, false);
        } else {
            int dim = w > h ? h : w;
            // dimY reduces to w for a tall picture and to h otherwise, so both sides equal the
            // shorter side.
            int dimY = h > w ? h - (h - w) : h;
            int x = w > h ? (w - h) / 2 : 0;
            int y = h > w ? (h - w) / 2 : 0;
            x = x < 0 ? 0 : x;
            y = y < 0 ? 0 : y;

            bitmap = Bitmap.createBitmap(bmp, x, y, dim, dimY);
        }

        return bitmap;
    }

    /**
     * Same centred crop with no size check, so the result is never stretched: 300x400 gives x=0,
     * y=50 and 300x300.
     */
    public static Bitmap cropToSquare(Bitmap bmp){
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int dim = w > h ? h : w;
        int dimY = h > w ? h - (h - w) : h;
        int x = w > h ? (w - h) / 2 : 0;
        int y = h > w ? (h - w) / 2 : 0;
        x = x < 0 ? 0 : x;
        y = y < 0 ? 0 : y;

        return Bitmap.createBitmap(bmp, x, y, dim, dimY);
    }

    /**
     * Black placeholder drawable that refers to an ImageLoadTask weakly; getImageLoadTask returns
     * null once the task has been collected, and onPostExecute only fills a view whose placeholder
     * names that same task.
     */
    static class DownloadedDrawable extends ColorDrawable {

        private final WeakReference<ImageLoadTask> ImageLoadTaskReference;

        public DownloadedDrawable(ImageLoadTask ImageLoadTask) {
            super(Color.BLACK);
            ImageLoadTaskReference =
                    new WeakReference<>(ImageLoadTask);
        }

        public ImageLoadTask getImageLoadTask() {
            return ImageLoadTaskReference.get();
        }
    }

    /**
     * Decodes the picture whole off the main thread, since no sample size is set, turns it upright
     * from EXIF and crops it square. The button is held weakly, so a pending task doesn't keep it
     * alive.
     */
    private static class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private Uri imageUri;
        private Context context;

        private final WeakReference<SquareImageButton> imageViewReference;

        private ImageLoadTask(Uri imageUri, Context context, SquareImageButton imageView) {
            this.imageUri = imageUri;
            this.context = context;
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            Bitmap bitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inTempStorage = new byte[16 * 1024];

            try {
                bitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
            } catch (OutOfMemoryError e) {
                bitmap = null;
                e.printStackTrace();
            }

            try {
                ExifInterface exif = new ExifInterface(imageUri.getPath());
                int Orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                Matrix matrix = new Matrix();
                if (Orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                }
                else if (Orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                }
                else if (Orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }

            return cropToSquare(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A cancelled task passes null, which clears the image if the view is still bound to
            // this task.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                // A collected view gives null here; getBitmapLoaderTask then returns null, which
                // never equals this, so nothing is set.
                SquareImageButton imageView = imageViewReference.get();
                ImageLoadTask bitmapLoaderTask = getBitmapLoaderTask(imageView);
                // Change bitmap only if this process is still associated with it
                if (this == bitmapLoaderTask) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        /**
         * Returns the task named by the view's placeholder, or null when the view is gone, shows
         * another drawable, or the task was collected.
         */
        private static ImageLoadTask getBitmapLoaderTask(SquareImageButton imageView) {
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof DownloadedDrawable) {
                    DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                    return downloadedDrawable.getImageLoadTask();
                }
            }
            return null;
        }
    }
}
