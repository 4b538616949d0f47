/*
 * Plays one media URI, passed in the "keyplay" extra with its title in "name_link", in an
 * ExoPlayer shown full screen. onCreate builds the player from an HTTP data source with the
 * configured user agent, a load control with long buffers and a default media source factory, then
 * prepares it. Playback starts when PlayerEventListener sees the first ready state. onPause or
 * onStop pause playback and record whether it was playing, and restorePlayback resumes it a few
 * seconds back from onResume or onStart, split at API 24. Reaching the end, pressing back or
 * destroying the screen releases the player.
 */
package com.soltatro.camperff.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.soltatro.camperff.R;

import config.AppConfig;

import controls.FastForwardClickListener;
import controls.PlayerClickListener;
import controls.PlayerGestureListener;

import java.util.Collections;
import java.util.List;

public class ActivityExoPlayer extends AppCompatActivity
{
	// Gesture and Dialogs
	public Dialog seekDialog, volumeDialog;
	public ProgressBar seekProgress,volumeProgress;
	public TextView seekText,volumeText;
	public ImageView volumeIcon;
	
	/**
	 * Apart from screenHeight, which onCreate sets to the display height in pixels, none of the
	 * gesture fields are written by this class.
	 */
	public float startX,startY;
	public float startVolume;
	public int screenHeight;
	public boolean isBrightnessGesture, isVolumeGesture;
	
	// Main Component	
	public boolean wasPlayingOnPause = false;
	/**
	 * onPause or onStop set this to whether the player was playing, so restorePlayback only
	 * resumes a player that was running before the screen went away.
	 */
	public boolean resumeOnStart = false;
	public boolean playWhenReady = true;
	/**
	 * Cleared on the first STATE_READY so the automatic start happens once. Later ready states,
	 * after a seek or a rebuffer, leave playWhenReady as it was last set.
	 */
	public boolean playOnFirstReady = true;
	public RelativeLayout loadingLayout;
	public StyledPlayerView playerView;
	public ExoPlayer player;
	public PlayerEventListener playerListener;
	public ProgressBar loadingProgress;
	public AppCompatTextView headerText;
	public AudioManager audioManager;
	
	public ImageButton fastForwardButton, fullscreenButton;
	public int maxVolume;
	
    @SuppressLint({ "SetTextI18n", "ClickableViewAccessibility", "MissingInflatedId" })
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exo_player);
		
		// The screen stays on from creation. setKeepScreenOn toggles this same window flag as
		// playback is paused and restored.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		playerView = findViewById(R.id.video_view);
		headerText = findViewById(R.id.header_tv);
		loadingLayout = findViewById(R.id.loadPlayLayout);
		loadingProgress = findViewById(R.id.progressPlay);
		loadingLayout.setVisibility(View.VISIBLE);
		fastForwardButton = findViewById(R.id.exo_ffwd);
		fullscreenButton = findViewById(R.id.full);
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		View overlayView = findViewById(R.id.layout_header_view);
		overlayView.setOnClickListener(new PlayerClickListener(this, 0));
		
		// Without extras no player is built and player stays null, so the null checks in the
		// lifecycle methods skip all playback work.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			String nameLink = bundle.getString("name_link");
			String keyplay = bundle.getString("keyplay");
			headerText.setText(nameLink);
			setKeepScreenOn(true);
			playerListener = new PlayerEventListener();
			
			// Data source factory for HTTP requests
			DefaultHttpDataSource.Factory fallbackFactory = new DefaultHttpDataSource.Factory();
			// Every HTTP request for the media carries AppConfig.userAgent. DefaultDataSource
			// serves local and content URIs itself and hands only network ones to this factory.
			fallbackFactory.setUserAgent(AppConfig.userAgent);
			DefaultDataSource.Factory factory = new DefaultDataSource.Factory(this, fallbackFactory);
			
			// Buffer durations for the load control
			final int minBufferMs = 120000;
			// The load control builder's checks tie each duration to the bound named beside it: 3000 and 10000
			// against minBufferMs 120000, 120000 against maxBufferMs 300000, and 60000 against 0.
			// Keep that order when tuning.
			final int maxBufferMs = 300_000;
			final int bufferForPlaybackMs = 3000;
			final int bufferForPlaybackAfterRebufferMs = 10000;
			final int backBufferDurationMs = 60000;
			// The builder validates the buffer durations
			DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
			// Buffers at least two minutes ahead and at most five. Playback starts once 3 seconds
			// are buffered, or 10 after a rebuffer, and 60 seconds behind the playhead are kept
			// for seeking back.
			DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator)
					.setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
					.setBackBuffer(backBufferDurationMs, false).build();
			
			// Media sources read through the user-agent data source, with the default set of
			// container extractors for progressive files.
			DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(factory, new DefaultExtractorsFactory());
			// Each builder setter checks that build() has not run yet, so every setting must be
			// made before build().
			player = new ExoPlayer.Builder(this).setMediaSourceFactory(mediaSourceFactory).setLoadControl(loadControl).build();
			playerView.setPlayer(player);
			// The listener is registered before prepare, so the first buffering and ready state
			// changes reach it.
			player.addListener(playerListener);
			
			MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
			// A missing "keyplay" extra gives a media item with a null URI.
			mediaItemBuilder.setUri(keyplay != null ? Uri.parse(keyplay) : null);
			MediaItem mediaItem = mediaItemBuilder.build();
			fastForwardButton.setOnClickListener(new FastForwardClickListener(this, 5));
			// Set the media item to be played.
			player.setMediaItems(Collections.singletonList(mediaItem));
			// Prepare the player.
			player.prepare();
			// Only the loading overlay is hidden here, right after prepare. The separate
			// loadingProgress spinner is then driven by the buffering and ready states.
			loadingLayout.setVisibility(View.GONE);
			bundle.clear();
		}	
		
		// Touch gestures and the fullscreen button are wired even when no extras arrived and
		// player is null.
		playerView.setOnTouchListener(new PlayerGestureListener(this, 1));
		fullscreenButton.setOnClickListener(new PlayerClickListener(this, 1));
    }
	
    /**
     * Only the playback state is acted on; every other callback is an empty override.
     */
    public final class PlayerEventListener implements Player.Listener {
		
        @Override
        public void onPlaybackStateChanged(int playbackState) {
			switch (playbackState) {
				// Playback reaching its end releases the player and closes the screen through
				// releasePlayer.
				case Player.STATE_ENDED:
					releasePlayer();
					break;
				case Player.STATE_READY:
					loadingProgress.setVisibility(View.GONE);
					if (playOnFirstReady) {
						playOnFirstReady = false;
						if (player != null) {
							player.setPlayWhenReady(true);
						}
					}
					break;
				case Player.STATE_BUFFERING:
					// Shown again whenever the player rebuffers, and hidden by the next ready
					// state.
					loadingProgress.setVisibility(View.VISIBLE);
					break;
				default:
					break;			
			}
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
        }

        @Override
        public void onPlayerError(PlaybackException playerError) {
           
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onCues(CueGroup cues) {}

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {}

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {}

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {}

        @Override
        public void onAvailableCommandsChanged(Player.Commands commands) {}

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameters) {}

        @Override
        public void onRepeatModeChanged(int state) {}

        @Override
        public void onMediaMetadataChanged(MediaMetadata metadata) {}

        @Override
        public void onIsLoadingChanged(boolean value) {}

        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}

        @Override
        public void onDeviceVolumeChanged(int value, boolean flag) {}

        @Override
        public void onPlayWhenReadyChanged(boolean flag, int value) {}

        @Override
        public void onVolumeChanged(float volume) {}

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {}

        @Override
        public void onAudioSessionIdChanged(int value) {}

        @Override
        public void onRenderedFirstFrame() {}

        @Override
        public void onEvents(Player player, Player.Events events) {}

        @Override
        public void onLoadingChanged(boolean value) {}

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}

        @Override
        public void onCues(List<Cue> list) {}

        @Override
        public void onPlayerErrorChanged(PlaybackException error) {}

        @Override
        public void onPlayerStateChanged(boolean flag, int value) {}

        @Override
        public void onTracksChanged(Tracks tracks) {}

        @Override
        public void onShuffleModeEnabledChanged(boolean value) {}

        @Override
        public void onMetadata(Metadata metadata) {}

        @Override
        public void onPlaybackSuppressionReasonChanged(int value) {}

        @Override
        public void onSkipSilenceEnabledChanged(boolean value) {}
    }
	
	/**
	 * Stops playback, detaches the listener and releases the player, then nulls the field so
	 * onDestroy and the lifecycle checks skip it. finish runs even when the player was already
	 * null, so back and the end of playback always close the screen.
	 */
	public void releasePlayer()
	{
		if (player != null) {
            player.stop();
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
		finish();
	}

    /**
     * Callers check that player is not null first. Resumes only when resumeOnStart is true,
     * stepping back 3 seconds: at 45000 ms it seeks to 42000 ms, while at 2500 ms it keeps the
     * position.
     */
    public void restorePlayback() {

        setKeepScreenOn(true);
        if (resumeOnStart) {
            if (player.getCurrentPosition() > 3000) {  // Do not resume too close to the start
                player.seekTo(player.getCurrentMediaItemIndex(), player.getCurrentPosition() - 3000);
            }
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A screen closed another way than back or playback end still frees the player.
		if (player != null) {
			player.release();
			player = null;
		}
	}
	
    @Override
    public void onPause()
	{
        super.onPause();
        // Before API 24 playback is paused here, later versions pause in onStop.
        if (Util.SDK_INT < 24 && player != null) {
            setKeepScreenOn(false);
            resumeOnStart = player.isPlaying();
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Hides the status and navigation bars on every resume. IMMERSIVE_STICKY lets a swipe show
		// them briefly before they hide again.
		this.playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		// The nested checks reduce to one case: restorePlayback runs here only below API 24 with a
		// built player. From API 24 on, onStart does it.
		if (Util.SDK_INT < 24 || player == null) {
			if (player != null)
				restorePlayback();
		}
	}
	
	@Override
	public void onStart()
	{
        super.onStart();
        // From API 24 on, playback is restored here.
        if (Util.SDK_INT >= 24 && player != null) {
            restorePlayback();
        }
    }
	
	@Override
	public void onStop()
	{
        super.onStop();
        if (Util.SDK_INT >= 24 && player != null) {
            setKeepScreenOn(false);
            resumeOnStart = player.isPlaying();
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }
	
	/**
	 * Builds a centered, wrap-content dialog for gesture feedback. The not-focusable,
	 * not-touchable and not-touch-modal flags let touches pass through to the player view, so a
	 * gesture in progress goes on while the dialog shows.
	 */
	public Dialog createGestureDialog(View layoutID)
	{
		Dialog dialog = new Dialog(this, R.style.jz_style_dialog_progress);
		dialog.setContentView(layoutID);
		Window window = dialog.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams attributesParams = window.getAttributes();
		attributesParams.gravity = Gravity.CENTER;
		window.setAttributes(attributesParams);
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Clearing the bundle after super drops everything the framework just saved, so a
		// recreated screen starts with no restored view state.
		outState.clear();
	}
	
	public void setKeepScreenOn(boolean isOn)
	{
		if (isOn)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back always releases the player and finishes, without calling super.
		releasePlayer();
	}
}
