/*
 * Splits the page URL passed under "saved_tag" at the #video= marker and plays the text after it
 * in the layout's VideoView, with a MediaController for playback controls, or closes at once when
 * no address follows the marker.
 */
package com.zalmefen.radiohtml;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video that a page linked with #video=. MainActivity passes the whole page URL under
 * "saved_tag".
 */
public class VideoActivity extends BaseActivity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video);

        mVideoView = findViewById(R.id.ib_videoview);

        //Separar a url e obter o video do TAG
        String[] tags = getIntent().getStringExtra("saved_tag").split("#video=");
        // String.split drops trailing empty parts, so "page#video=" gives one element, just as
        // "page#video" does, and both finish before the player is set up.
        if (tags.length < 2) {
            finish();
            return;
        }

        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoURI(Uri.parse(tags[1]));
        mVideoView.start();
    }
}
