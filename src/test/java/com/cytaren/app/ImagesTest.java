/*
 * Tests ImageDownloader's caches and ListImageLoader's handling of views reused for another URL,
 * against a backend that serves each image name in its own colour. centre() reads a view's middle
 * pixel, so two views can be checked for showing the same image.
 */
package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.app.model.load.image.ListImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Image loading from the backend stand-in, which serves each image name in its own colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable makes the cast fail.
     */
    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void downloaderCachesAvatarsAndCoversByFileName() {
        Host.backend();
        ImageDownloader downloader = new ImageDownloader(RuntimeEnvironment.getApplication());
        // Nothing is cached under these names before the first download.
        assertNull(downloader.getCachedIcon("u1.png"));
        assertNull(downloader.getCachedCover("usercover.jpg"));

        Bitmap icon = downloader.downloadIcon("u1.png");
        Bitmap cover = downloader.downloadCover("usercover.jpg");
        // Pixel (4,4) serves as the image's colour, and the icon and cover names give different
        // colours.
        int iconColour = icon.getPixel(4, 4);
        assertNotEquals(iconColour, cover.getPixel(4, 4));
        // Cached copies are separate bitmaps, so a caller may recycle what it got.
        Bitmap cached = downloader.getCachedIcon("u1.png");
        assertNotNull(cached);
        assertNotSame(icon, cached);
        // Recycling the returned bitmap must leave the cached copy readable.
        icon.recycle();
        assertEquals(iconColour, downloader.getCachedIcon("u1.png").getPixel(4, 4));
        // Asking by full URL finds the cover cached under its bare file name, so the cache is
        // keyed by file name.
        assertEquals(cover.getPixel(4, 4),
                downloader.getCachedCover("http://www.musicfeed.example/user/cover/usercover.jpg").getPixel(4, 4));
        // A missing image is a failed download.
        assertNull(downloader.downloadCover("http://www.musicfeed.example/none/c1.png"));
    }

    @Test
    public void listLoaderKeepsRecycledRowsOnTheirOwnImage() {
        Host.backend();
        Context context = RuntimeEnvironment.getApplication();
        ListImageLoader loader = new ListImageLoader(context);
        String first = "http://www.musicfeed.example/img/album_s1001.png";
        String second = "http://www.musicfeed.example/img/artist_s1001.png";
        ImageView shown = new ImageView(context);
        // Loads the second image into an unrelated view first so that it is already in memory.
        loader.displayImage(second, shown);
        Host.until(() -> shown.getDrawable() != null);

        // A row asks for the first image, then is recycled for the second, which is in memory:
        // the first image, arriving later, must not replace it.
        ImageView row = new ImageView(context);
        // The first request starts a download. The second is served from memory, and the row shows
        // it at once, as the next line checks.
        loader.displayImage(first, row);
        loader.displayImage(second, row);
        assertEquals(centre(shown), centre(row));
        ImageView other = new ImageView(context);
        // Waiting for another view to get the first image proves that image's download has
        // finished.
        loader.displayImage(first, other);
        Host.until(() -> other.getDrawable() != null);
        long end = System.currentTimeMillis() + 500;
        // Turns the looper for a further half second, so any late delivery to the row would
        // already have happened.
        Host.until(() -> System.currentTimeMillis() > end);
        assertEquals(centre(shown), centre(row));
        // The other view holds the first image's colour, which differs from what the row kept.
        assertNotEquals(centre(other), centre(row));

        ImageView background = new ImageView(context);
        // The "?small" URL through displayBackground must still end with a drawable set on the
        // view.
        loader.displayBackground(second + "?small", background);
        Host.until(() -> background.getDrawable() != null);
    }
}
