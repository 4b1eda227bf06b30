/*
 * Builds an in-memory list of the saved videos in onCreate, then shows their names in a list whose
 * taps map back to those files. The list is filled from one directory listing, sorted once, and
 * copied into a second list of names in the same order. That parallel order lets the click handler
 * use the tapped row position to index the File list directly. Nothing refreshes the list after
 * onCreate, so files saved while the screen is open appear only when it is created again.
 */
package com.miverio.photoanimationeffects.viewfiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miverio.photoanimationeffects.R;
import com.miverio.photoanimationeffects.ShareActivity;
import com.miverio.photoanimationeffects.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The saved videos: the .mp4 files in Utils.app_path, newest first, each by its file name. A tap
 * opens ShareActivity on that video.
 */
public class AlbumActivity extends AppCompatActivity {

    Toolbar toolbar;
    ListView albumList;
    TextView emptyText;
    /**
     * Filled once in onCreate and never changed afterwards. Row i of the adapter shows
     * videos.get(i).getName(), which is what the click handler relies on.
     */
    ArrayList<File> videos = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // listFiles returns null when the path is not a readable directory. The check below then
        // leaves videos empty, and the empty text is shown instead.
        File[] files = new File(Utils.app_path).listFiles();
        if (files != null) {
            for (File file : files) {
                // The name is lowercased before the suffix test, so "clip.MP4" matches as well.
                // Subdirectories are skipped even if their name ends in .mp4.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                    videos.add(file);
                }
            }
        }
        Collections.sort(videos, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // The arguments are swapped to sort newest first. For a file modified at 1000 ms
                // (first) and one at 2000 ms (second), this returns 1, so the older file goes
                // after the newer one. Long.compare is used instead of subtracting the two longs,
                // which could overflow an int result.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        // Built after sorting so each name sits at the same index as its File.
        ArrayList<String> names = new ArrayList<String>();
        for (File video : videos) {
            names.add(video.getName());
        }

        emptyText = (TextView) findViewById(R.id.empty_text);
        // Only the empty case shows the message. With one or more videos it is removed from the
        // layout entirely.
        emptyText.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);

        albumList = (ListView) findViewById(R.id.album_list);
        albumList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumActivity.this, ShareActivity.class);
                // The absolute path is passed because the receiver gets a string, not the File.
                intent.putExtra("output_video", videos.get(position).getAbsolutePath());
                startActivity(intent);
            }
        });
    }
}
