package com.bramerel.designlabfoto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: waiting for work that ends on the main thread (Glide, FFmpeg), a
 * picture written by the test, a tap on a list item, and the gallery's part in a pick.
 */
public class TestHelper {

    /**
     * Plays the gallery: content://gallery/<file path> reads that file, and its DATA column is the
     * path, as MediaStore gives it.
     */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static Uri inGallery(File picture) {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        return Uri.parse("content://gallery" + picture.getAbsolutePath());
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    public static File writePicture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static void clickItem(RecyclerView recyclerView, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * A fast scroll recycles the first row for the last item and back while the last item's
     * picture still loads; once it has arrived (row two waits for it), the first row shows its own.
     */
    public static void assertRecycledRowKeepsItsPicture(RecyclerView list, int image) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        ImageView picture = row.itemView.findViewById(image);
        ImageView secondPicture = second.itemView.findViewById(image);
        idleUntil(() -> picture.getDrawable() != null && secondPicture.getDrawable() != null);
        Bitmap own = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        Drawable before = secondPicture.getDrawable();
        adapter.bindViewHolder(row, adapter.getItemCount() - 1);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(second, adapter.getItemCount() - 1);
        idleUntil(() -> secondPicture.getDrawable() != null && secondPicture.getDrawable() != before);
        assertTrue(own.sameAs(((BitmapDrawable) picture.getDrawable()).getBitmap()));
    }
}
