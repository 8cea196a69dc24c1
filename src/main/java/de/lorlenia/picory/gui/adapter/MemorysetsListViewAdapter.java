/*
 * Shows a list of MemorySet folders as RecyclerView rows, each with the set's title and up to
 * twelve square preview pictures. Each picture is decoded in the background by an ImageLoadTask.
 * Its view first gets a white DownloadedDrawable that weakly refers to that task. A finished task
 * sets its bitmap only if the view still carries the same task, so a late result for a reused view
 * is dropped. Tapping a row opens MemoryGameActivity with the folder path. A long-press menu
 * deletes the folder from storage and from the list after a confirmation dialog, then refreshes
 * every row.
 */
package de.lorlenia.picory.gui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.lorlenia.picory.R;
import de.lorlenia.picory.gui.MemoryGameActivity;
import de.lorlenia.picory.models.MemorySet;
import de.lorlenia.picory.util.SquareImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

// responsible for the display of memory sets in the MainActivity Fragment -> MemorysetsFragment
public class MemorysetsListViewAdapter extends RecyclerView.Adapter<MemorysetsListViewAdapter.ViewHolder> {

    /**
     * The adapter keeps this list object, and deletion removes entries from it, so the caller's
     * list shrinks too.
     */
    private ArrayList<MemorySet> folders;
    private LayoutInflater layoutInflater;
    private Context context;

    public MemorysetsListViewAdapter(Context context, ArrayList<MemorySet> folders) {
        this.setContext(context);
        // Reads the field that setContext has just filled.
        this.layoutInflater = LayoutInflater.from(this.context);
        this.folders = folders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_item_memoryset, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position_number) {
        viewHolder.tv_title.setText(this.folders.get(position_number).getTitle());

        // Filling the Gridview with up to 12 Images
        File[] image_files = this.folders.get(position_number).getPicturePaths();

        // The click and context menu listeners are registered inside this loop, so a set with no
        // pictures gets neither, also on a recycled row that had them for the set it showed before.
        viewHolder.itemView.setOnClickListener(null);
        viewHolder.itemView.setOnCreateContextMenuListener(null);
        // Slots are indexed by file position, so a set must supply at most twelve files, the size
        // of pictures.
        for (int i = 0; i < image_files.length; i++) {

            // refreshes the image
            SquareImageView iv = viewHolder.pictures[i];
            // only the images in the preview are cropped
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadTask imageLoadTask = new ImageLoadTask(Uri.fromFile(image_files[i]), context, iv, image_files[i].getAbsolutePath());

            // The placeholder is set before execute so the finished task can find itself on the
            // view. Rebinding the slot replaces the drawable, and any older task for it then finds
            // another task there and discards its bitmap.
            iv.setImageDrawable(new DownloadedDrawable(imageLoadTask));

            imageLoadTask.execute(viewHolder);

            // Active when the item is tapped
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MemorySet folder = folders.get(position_number);
                    Intent intent = new Intent(v.getContext(), MemoryGameActivity.class);
                    intent.putExtra("path", folder.getAbsolutePath());
                    v.getContext().startActivity(intent);
                }
            });

            viewHolder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                    // Group 0, item id 1, order 1; returning true at the end of the click handler
                    // marks the menu click as handled.
                    contextMenu.add(0, 1, 1, "Löschen").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem menuItem) {
                            AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(),
                                    android.R.style.Theme_Holo_Dialog)).create();

                            alertDialog.setMessage("Möchten Sie den Eintrag wirklich löschen?");

                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NEIN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    dialogInterface.dismiss();
                                }
                            });

                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "JA", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Delete the selected element
                                    File f = new File(folders.get(position_number).getAbsolutePath());
                                    // The folder is deleted from storage before leaving the list.
                                    // notifyDataSetChanged then rebinds every row, so later rows
                                    // get listeners that capture their new positions.
                                    deleteRecursive(f);
                                    folders.remove(position_number);
                                    notifyDataSetChanged();
                                    dialogInterface.dismiss();

                                }
                            });

                            alertDialog.show();
                            return true;
                        }
                    });
                }
            });
        }
        // Slots past the set's pictures are emptied, so a recycled row shows none of another set
        for (int i = image_files.length; i < viewHolder.pictures.length; i++) {
            viewHolder.pictures[i].setImageDrawable(null);
        }
    }

    // deletes a folder
    public void deleteRecursive(File fileOrDirectory) {
        // This goes depth first: children are deleted before the directory itself, since
        // File.delete removes only empty directories.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }


    @Override
    public int getItemCount() {
        return this.folders.size();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // holds the views of one memory set item
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        // image preview
        private SquareImageView[] pictures;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_title = itemView.findViewById(R.id.lv_item_title);
            // Twelve fixed slots, one per picture view in the row layout; onBindViewHolder fills
            // or clears all of them.
            this.pictures = new SquareImageView[12];
            this.pictures[0] = itemView.findViewById(R.id.lv_item_picture1);
            this.pictures[1] = itemView.findViewById(R.id.lv_item_picture2);
            this.pictures[2] = itemView.findViewById(R.id.lv_item_picture3);
            this.pictures[3] = itemView.findViewById(R.id.lv_item_picture4);
            this.pictures[4] = itemView.findViewById(R.id.lv_item_picture5);
            this.pictures[5] = itemView.findViewById(R.id.lv_item_picture6);
            this.pictures[6] = itemView.findViewById(R.id.lv_item_picture7);
            this.pictures[7] = itemView.findViewById(R.id.lv_item_picture8);
            this.pictures[8] = itemView.findViewById(R.id.lv_item_picture9);
            this.pictures[9] = itemView.findViewById(R.id.lv_item_picture10);
            this.pictures[10] = itemView.findViewById(R.id.lv_item_picture11);
            this.pictures[11] = itemView.findViewById(R.id.lv_item_picture12);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes when a row above it is deleted.
        return position;
    }

    // loads an image asynchronously into an ImageView
    private static class ImageLoadTask extends AsyncTask<ViewHolder, Void, Bitmap> {

        private Uri imageUri;
        private String imagePath;
        private Context context;
        /**
         * Held weakly so a pending task does not keep a view alive after it is discarded.
         */
        private final WeakReference<ImageView> imageViewReference;
        private ImageView imageView;
        private ViewHolder holder;

        private ImageLoadTask(Uri imageUri, Context context, ImageView imageView, String imagePath) {
            this.imageUri = imageUri;
            this.context = context;
            this.imageViewReference = new WeakReference<>(imageView);
            this.imagePath = imagePath;
        }

        @Override
        protected Bitmap doInBackground(ViewHolder... params) {
            holder = params[0];
            Bitmap bitmap = null;
            try {
                // Runs off the main thread. An IOException leaves bitmap null, and onPostExecute
                // then sets null and clears the slot.
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                // If the image is repeatedly redrawn, only the last image is displayed
                ImageLoadTask bitmapLoaderTask = getBitmapLoaderTask(imageView);

                // An identity check against the task of the view's current drawable. If the slot
                // was rebound, its DownloadedDrawable points to a newer task and this result is
                // dropped.
                if (this == bitmapLoaderTask) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        // returns the task currently attached to the ImageView
        private static ImageLoadTask getBitmapLoaderTask(ImageView imageView) {
            if (imageView != null) {

                Drawable drawable = imageView.getDrawable();
                // Any other drawable, such as an already loaded bitmap, means no task is pending,
                // so null is returned.
                if (drawable instanceof DownloadedDrawable) {
                    DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;

                    return downloadedDrawable.getImageLoadTask();
                }
            }
            return null;
        }
    }

    // Assigns a temporary image (placeholder) and in an asynchronous access the desired picture
    // is loaded
    private static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<ImageLoadTask> imageLoadTaskReference;

        public DownloadedDrawable(ImageLoadTask bitmapLoaderTask) {
            // A white fill is shown in the slot while the picture loads.
            super(Color.WHITE);
            // Held weakly so the drawable does not keep the task alive; getImageLoadTask returns
            // null once the task has been collected.
            imageLoadTaskReference = new WeakReference<>(bitmapLoaderTask);
        }

        public ImageLoadTask getImageLoadTask() {
            return imageLoadTaskReference.get();
        }
    }

}
