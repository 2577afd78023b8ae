/*
 * Checks, under Robolectric, that playing a story shows each picture in its folder as a pager page
 * and turns the page on a timer. The test writes three pictures into a folder named like the
 * "namestory" extra and starts the activity. It then idles the main looper until the first page
 * has a picture and the pager moves on, and times the step from the second page to the third.
 */
package com.bramerel.designlabfoto.activity;

import static com.bramerel.designlabfoto.TestHelper.idleUntil;
import static com.bramerel.designlabfoto.TestHelper.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bramerel.designlabfoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayStoryActivityTest {

    @Test
    public void slideshowShowsEveryPageAndAdvancesEveryTwoSeconds() throws Exception {
        // The pictures go under the app's cache directory, in a folder named after the story, so
        // the pager count of 3 matches the three files written.
        File story = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Trip");
        writePicture(new File(story, "Photo000.jpg"), Color.RED);
        writePicture(new File(story, "Photo001.jpg"), Color.BLUE);
        writePicture(new File(story, "Photo002.jpg"), Color.GREEN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayStoryActivity.class).putExtra("namestory", "Trip");
        PlayStoryActivity activity = Robolectric.buildActivity(PlayStoryActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.pagerMore);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        ImageView page = pager.getChildAt(0).findViewById(R.id.imShowMore);
        // The page picture appears only after posted work runs, so the test idles until the first
        // page has a drawable before any timing.
        idleUntil(() -> page.getDrawable() != null);
        idleUntil(() -> pager.getCurrentItem() == 1);
        // Timing starts at the switch to page 1 rather than at launch, so load time is left out;
        // the 1500 to 3000 ms window brackets a two-second step with slack for looper idling.
        long second = System.currentTimeMillis();
        idleUntil(() -> pager.getCurrentItem() == 2);
        long interval = System.currentTimeMillis() - second;
        assertTrue(interval > 1500 && interval < 3000);
    }
}
