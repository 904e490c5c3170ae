/*
 * Checks ImageManager and GetImageTask with native graphics, against images served after a login.
 * file builds the name the manager uses on disk in the merchant folder: the id, the width, the
 * height and _v2.png. The tests cover four things: loading into a view only while its tag still
 * matches, reusing a cached bitmap that is close enough in size, writing only permanent images to
 * disk, and the home screen's cleanup of the least recently used files. The time of the last
 * cleanup is kept in the HIDDEN_PREFS preferences.
 */
package com.alvarex.basis.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.tasks.GetImageTask;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.basis.database.dao.ImageDAO;
import com.alvarex.basis.webservices.ScaleMode;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Images from the server into views, kept in memory and on disk, and cleaned up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static File file(String id, int width, int height) {
        // For example, id old-3 at 10 by 10 gives old-3_10_10_v2.png.
        return new File(ImageManager.getFolder(ImageDefinitionType.MERCHANT), id + "_" + width + "_" + height + "_v2.png");
    }

    @Test
    public void aViewGetsItsImageFromTheServerUnlessItNowShowsAnotherOne() throws Exception {
        AppDriver.login();
        ImageView view = new ImageView(app);
        ImageView reused = new ImageView(app);
        // Both views carry the requested id as their tag, and the image is set only while the tag
        // still matches it.
        view.setTag("merchant-coffee");
        reused.setTag("merchant-coffee");
        GetImageTask.RunGetImageTask(app, view, "merchant-coffee", ImageDefinitionType.MERCHANT, false, null, 120, 80, true);
        GetImageTask.RunGetImageTask(app, reused, "merchant-coffee", ImageDefinitionType.MERCHANT, false, null, 120, 80, true);
        // Changing the tag before the load ends makes the second result stale, so it must not be
        // shown.
        reused.setTag("merchant-books");

        AppDriver.waitFor(() -> view.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The bitmap comes back at the requested 120 by 80, and the same size appears in the file
        // name and in the image row.
        assertEquals(120, shown.getWidth());
        assertEquals(80, shown.getHeight());
        assertTrue(file("merchant-coffee", 120, 80).isFile());
        ImageDAO row = AlvaRexApplication.getInstance().getDb().getAllImages("MERCHANT").get(0);
        assertEquals("merchant-coffee_120_80_v2.png", row.getSystemName());
        // The sleep and a waitFor that is always true give the second task time to finish before
        // the test checks that it left the reused view empty.
        Thread.sleep(300);
        AppDriver.waitFor(() -> true);
        assertNull(reused.getDrawable());
    }

    @Test
    public void memoryServesBigEnoughImages() throws Exception {
        AppDriver.login();
        ImageManager images = AlvaRexApplication.getInstance().getImageManager();
        Bitmap small = images.getImageBitmap(app, ImageDefinitionType.MERCHANT, "merchant-shop", 100, 100, null, true);
        assertEquals(100, small.getWidth());
        // Up to 20 % smaller will do, unless the whole area must be filled.
        assertSame(small, images.getImageBitmap(app, ImageDefinitionType.MERCHANT, "merchant-shop", 120, 120, null, true));
        // 100 is a sixth smaller than 120, which is within the 20 %, so the cached bitmap is
        // reused. With FILL_ALL_AREA, 100 is not enough for 110, so a new 110 px bitmap is loaded.
        assertEquals(110, images.getImageBitmap(app, ImageDefinitionType.MERCHANT, "merchant-shop", 110, 110, ScaleMode.FILL_ALL_AREA, true).getWidth());
        // A zero width gives null instead of a bitmap.
        assertNull(images.getImageBitmap(app, ImageDefinitionType.MERCHANT, "merchant-shop", 0, 100, null, true));
        // Only permanent images go to disk.
        assertTrue(file("merchant-shop", 110, 110).isFile());
        images.getImageBitmap(app, ImageDefinitionType.MERCHANT, "merchant-bank", 50, 50, null, false);
        // With the last argument false the image is not permanent, so no file is written.
        assertFalse(file("merchant-bank", 50, 50).exists());
    }

    @Test
    public void theHomeScreenCleansTheTwentyLeastRecentlyUsedImagesAtMostEveryTwoDays() throws Exception {
        AppDriver.login();
        ImageManager images = AlvaRexApplication.getInstance().getImageManager();
        // Loads 21 images, old-0 to old-20, and each one is saved to disk.
        for (int i = 0; i <= 20; i++) {
            assertNotNull(images.getImageBitmap(app, ImageDefinitionType.MERCHANT, "old-" + i, 10, 10, null, true));
        }
        // The sleep makes the next touch of old-0 strictly newer. That leaves old-1 to old-20 as
        // the twenty least recently used files.
        Thread.sleep(5);
        images.getImageBitmapFromCache(app, ImageDefinitionType.MERCHANT, "old-0", 10, 10, null, true);

        Robolectric.buildActivity(HomeActivity.class).setup();
        // The cleanup runs in the background; the test waits until old-20 is gone.
        AppDriver.waitFor(() -> !file("old-20", 10, 10).exists());
        for (int i = 1; i <= 20; i++) {
            assertFalse(file("old-" + i, 10, 10).exists());
        }
        assertTrue(file("old-0", 10, 10).exists());

        // The stored last-run time is unchanged after a second home start within two days, which
        // shows the cleanup did not run again.
        SharedPreferences hidden = app.getSharedPreferences("HIDDEN_PREFS", Context.MODE_PRIVATE);
        String lastRun = hidden.getString("tokenLastImageCleanerTaskRun", null);
        Thread.sleep(5);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(lastRun, hidden.getString("tokenLastImageCleanerTaskRun", null));
    }
}
