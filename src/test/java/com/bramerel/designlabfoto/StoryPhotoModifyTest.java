/*
 * Checks the whole round trip of the story store under Robolectric. Two stories are added and one
 * is found by name, given a cover path and updated. It is then deleted by its id, and the list
 * size, the cover paths and the name lookups are checked after each step.
 */
package com.bramerel.designlabfoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bramerel.designlabfoto.data.Story_Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoryPhotoModifyTest {

    @Test
    public void addFindUpdateAndDeleteStories() {
        StoryPhotoModify modify = new StoryPhotoModify(RuntimeEnvironment.getApplication());
        modify.addStory(new Story_Photo("Holiday", ""));
        modify.addStory(new Story_Photo("Birthday", ""));
        assertEquals(2, modify.getAllStory().size());

        Story_Photo birthday = modify.getStoryByName("Birthday");
        assertEquals("Birthday", birthday.getName());
        birthday.setImage("/cache/Birthday/Photo000.jpg");
        modify.updateStory(birthday);
        assertEquals("/cache/Birthday/Photo000.jpg", modify.getStoryByName("Birthday").getImage());
        assertEquals("", modify.getStoryByName("Holiday").getImage());
        // A name with no row still gives a Story_Photo object rather than null, but its fields are
        // empty, so its name is null.
        assertNull(modify.getStoryByName("Unknown").getName());

        // Deletes by the id carried on the object returned by getStoryByName, which is the id the
        // store assigned.
        modify.deleteStory(birthday.getId());
        assertEquals(1, modify.getAllStory().size());
        assertEquals("Holiday", modify.getAllStory().get(0).getName());
        assertNull(modify.getStoryByName("Birthday").getName());
    }
}
