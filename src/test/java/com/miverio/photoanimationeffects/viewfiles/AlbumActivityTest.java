/*
 * Tests AlbumActivity as the main screen's Album button opens it. MainActivity's setup gives
 * Utils.app_path, and the test writes empty video files there with rising modification times, next
 * to an Effects subfolder. The album's list must order them newest first and hide the empty-text
 * line, or show that line when there are none. A tap must send the chosen file's full path to
 * ShareActivity.
 */
package com.miverio.photoanimationeffects.viewfiles;

import static com.miverio.photoanimationeffects.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.miverio.photoanimationeffects.MainActivity;
import com.miverio.photoanimationeffects.R;
import com.miverio.photoanimationeffects.ShareActivity;
import com.miverio.photoanimationeffects.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * Set by openAlbum at the start of each test.
     */
    private AlbumActivity album;

    @Before
    public void setUp() throws Exception {
        reset();
        offline();
    }

    /** The album as the main screen's Album button opens it. */
    private void openAlbum(String... videos) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A nested folder sits beside the videos, and the counts asserted below show that the
        // album does not list it.
        new File(Utils.app_path, "Effects/Rain&1").mkdirs();
        for (int i = 0; i < videos.length; i++) {
            File video = new File(Utils.app_path, videos[i]);
            // Empty files are enough, since only names and modification times are checked.
            new FileOutputStream(video).close();
            // The times grow with position, at 1,000,000 ms then 2,000,000 ms. So video_2.mp4 is
            // newest and must come first.
            video.setLastModified(1000000L * (i + 1));
        }
        main.findViewById(R.id.album_image).performClick();
        album = Robolectric.buildActivity(AlbumActivity.class, nextStarted(main)).setup().get();
    }

    @Test
    public void savedVideosAreListedNewestFirstAndOpenForSharing() throws Exception {
        openAlbum("video_1.mp4", "video_2.mp4");
        ListView list = (ListView) album.findViewById(R.id.album_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("video_2.mp4", list.getAdapter().getItem(0));
        assertEquals("video_1.mp4", list.getAdapter().getItem(1));
        assertEquals(View.GONE, album.findViewById(R.id.empty_text).getVisibility());
        // Position 1 is video_1.mp4 under newest-first order, so its path is what ShareActivity
        // must receive.
        list.performItemClick(null, 1, 1);
        Intent share = nextStarted(album);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(new File(Utils.app_path, "video_1.mp4").getPath(), share.getStringExtra("output_video"));
    }

    @Test
    public void withNoVideoTheEmptyLineShows() throws Exception {
        // With no videos, only the Effects folder exists, and the list must be empty with the
        // empty-text line visible.
        openAlbum();
        assertEquals(0, ((ListView) album.findViewById(R.id.album_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, album.findViewById(R.id.empty_text).getVisibility());
    }
}
