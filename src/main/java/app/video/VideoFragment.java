/*
 * Shows a looping bundled video with a title and description, playing or pausing as the page's
 * visibility changes. newInstance packs four resource ids into arguments, onCreate reads them and
 * chooses a layout, and onViewCreated binds the views and prepares playback. setUserVisibleHint,
 * onResume and onPause then start or pause the video, but only while videoReady is set. The cover
 * image is the view background until the first frame renders, and comes back on pause.
 */
package app.video;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.resources2.DimenRes;
import app.resources2.LayoutRes;
import app.resources2.MiscRes;
import app.resources2.ViewIds;
import app.util2.TwsTypeFace;
import app.util2.ViewUtils;

public class VideoFragment extends Fragment {
    /**
     * These ids are copied from the arguments in onCreate and stay 0 when the fragment has no
     * arguments.
     */
    private int videoId;
    private int coverId;
    private int titleId;
    private int descriptionId;
    private VideoView videoView;
    private TextView titleView;
    private TextView descriptionView;
    String titleText = "";
    /**
     * Set once onViewCreated has configured videoView and cleared in onDestroy; setUserVisibleHint
     * can arrive before any view exists, so it checks this first.
     */
    private boolean videoReady = false;
    private boolean useAnc = false;

    /**
     * Pass the ids through arguments, which the framework restores when it re-creates the
     * fragment, whereas plain fields would be lost.
     */
    public static VideoFragment newInstance(int video, int cover, int title, int description) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt("video_id", video);
        args.putInt("cover_id", cover);
        args.putInt("title_id", title);
        args.putInt("description_id", description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationMargins(newConfig);
    }

    /**
     * Edits margins in place on the views' existing layout params, so it needs the views bound in
     * onViewCreated; the same values are applied for every orientation.
     */
    private void applyOrientationMargins(Configuration config) {
        int ori = config.orientation;

        ViewGroup.LayoutParams searchTitleParams = titleView.getLayoutParams();
        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
        // This cast is unconditional, so in both layouts the description's parent must be a
        // LinearLayout or it throws ClassCastException.
        LinearLayout.LayoutParams descriptionParams = (LinearLayout.LayoutParams) descriptionView.getLayoutParams();

        // Foldable devices get fixed margins regardless of the parent layout type
        if (ViewUtils.isFoldableDevice()) {
            if (videoParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) videoParams).topMargin = getResources().getDimensionPixelSize(DimenRes.vivo_dp_0);
                ((LinearLayout.LayoutParams) searchTitleParams).topMargin = getResources().getDimensionPixelSize(DimenRes.vivo_dp_36);
                ((LinearLayout.LayoutParams) searchTitleParams).setMarginStart(getResources().getDimensionPixelSize(DimenRes.vivo_dp_24));
                descriptionParams.setMarginStart(getResources().getDimensionPixelSize(DimenRes.vivo_dp_24));
            } else if (videoParams instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) videoParams).topMargin = getResources().getDimensionPixelSize(DimenRes.vivo_dp_0);
                ((ConstraintLayout.LayoutParams) searchTitleParams).topMargin = getResources().getDimensionPixelSize(DimenRes.vivo_dp_36);
                ((ConstraintLayout.LayoutParams) searchTitleParams).setMarginStart(getResources().getDimensionPixelSize(DimenRes.vivo_dp_24));
                descriptionParams.setMarginStart(getResources().getDimensionPixelSize(DimenRes.vivo_dp_24));
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoId = getArguments().getInt("video_id");
            coverId = getArguments().getInt("cover_id");
            titleId = getArguments().getInt("title_id");
            descriptionId = getArguments().getInt("description_id");
            // Only this one video resource switches to the alternate layout; every other id gets
            // the default.
            if (videoId == MiscRes.ear_nosie_control_twsdpd2039_moment) {
                useAnc = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (useAnc) {
            return inflater.inflate(LayoutRes.fragment_video_anc, container, false);
        }
        return inflater.inflate(LayoutRes.fragment_video_default, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so a later visibility callback no longer drives the player; suspend then
        // releases the player's resources.
        videoReady = false;
        if (videoView != null) {
            videoView.suspend();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Assumes onViewCreated has run. Restoring the cover hides the frozen frame until playback
        // renders again.
        videoView.pause();
        videoView.setBackgroundResource(coverId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts, then pauses at once when the page is not the visible one, so an off-screen
        // fragment stays still after resume.
        if (videoReady) {
            videoView.start();
            if (!getUserVisibleHint()) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = (VideoView) view.findViewById(ViewIds.swiper_video);
        videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        String uriPath = "android.resource://" + getActivity().getPackageName() + "/" + videoId;
        videoView.setVideoPath(uriPath);

        videoView.setBackgroundResource(coverId);
        // Passing 0 (AudioManager.AUDIOFOCUS_NONE) makes playback start without requesting audio
        // focus.
        videoView.setAudioFocusRequest(0);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set once prepared, so the clip restarts on its own. The cover is
                // removed only at MEDIA_INFO_VIDEO_RENDERING_START, so it stays until a real frame
                // is shown.
                mp.setLooping(true);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            videoView.setBackgroundResource(0);
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and calls no completion listener.
                videoView.stopPlayback();
                return true;
            }
        });

        // Set before preparation finishes; VideoView accepts start while preparing and begins
        // playing once it is ready.
        videoReady = true;

        titleView = (TextView) view.findViewById(ViewIds.swiper_title);
        titleView.setText(titleId);
        titleText = getActivity().getResources().getString(titleId);

        descriptionView = (TextView) view.findViewById(ViewIds.swiper_description);
        descriptionView.setText(descriptionId);

        if (ViewUtils.isFeatureEnabled()) {
            titleView.setTypeface(TwsTypeFace.getTypeface(75, 0));
        }

        // Applies margins for the configuration at creation; onConfigurationChanged reapplies them
        // on later changes.
        applyOrientationMargins(getResources().getConfiguration());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before videoReady is set, this only records the hint through super; onResume reads it
        // later through getUserVisibleHint.
        super.setUserVisibleHint(isVisibleToUser);
        if (videoReady) {
            if (isVisibleToUser) {
                videoView.start();
            } else {
                videoView.pause();
            }
        }
    }
}
