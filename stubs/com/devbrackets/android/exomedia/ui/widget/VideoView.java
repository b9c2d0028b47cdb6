// Stand-in for ExoMedia (com.devbrackets.android.exomedia), which is not served here:
// a FrameLayout that plays through android.widget.VideoView.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {
    private final android.widget.VideoView videoView;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new android.widget.VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared();
            }
        });
    }

    public void start() {
        videoView.start();
    }
}
