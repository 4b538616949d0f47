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

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.soltatro.camperff.R;

import config.AppConfig;

import controls.PlayerClickListener;

import e.h_2;

import java.util.Collections;
import java.util.List;

import o4.k_2;

import p4.e_2;

import q4.n_2;
import q4.q_2;
import q4.s_2;

import r4.f0_2;

import s2.a1_2;
import s2.c1_2;
import s2.d0_2;
import s2.d1_2;
import s2.j_2;
import s2.m_2;
import s2.q0_2;
import s2.q1_2;
import s2.r0_2;
import s2.r1_2;
import s2.t_2;

import x2.f_2;

/**
 * Full-screen player for the stream given by the "keyplay" extra. Leaving by back or at playback
 * end releases the player and finishes the screen.
 */
public class ActivityExoPlayer extends h_2
{
	public static final int INITIAL_VALUE = 0;
	
	// Gesture and Dialogs
	public Dialog seekDialog, volumeDialog;
	public ProgressBar seekProgress,volumeProgress;
	public TextView seekText,volumeText;
	public ImageView volumeIcon;
	
	public float startX,startY;
	public float startVolume;
	public int screenHeight;
	public boolean isBrightnessGesture, isVolumeGesture;
	
	// Main Component	
	public boolean wasPlayingOnPause = false;
	public boolean resumeOnStart = false;
	public boolean playWhenReady = true;
	public boolean playOnFirstReady = true;
	public RelativeLayout loadingLayout;
	public StyledPlayerView playerView;
	public d0_2 player;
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
		
		// The screen stays on from the start, not only while playing. onPause and onStop clear the
		// flag, and restorePlayback sets it again.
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
		
		Bundle bundle = getIntent().getExtras();
		// Without extras no player is built, so player stays null and the lifecycle methods below
		// skip their player work.
		if (bundle != null)
		{
			String nameLink = bundle.getString("name_link");
			String keyplay = bundle.getString("keyplay");
			headerText.setText(nameLink);
			setKeepScreenOn(true);
			playerListener = new PlayerEventListener();
			
			// Data source factory for HTTP requests
			s_2.a_2 fallbackFactory = new s_2.a_2();
			// This user agent is sent with every HTTP request for the stream.
			fallbackFactory.b = AppConfig.userAgent;
			q_2.a_2 factory = new q_2.a_2(this, fallbackFactory);
			
			// Buffer durations for the load control
			final int minBufferMs = 120000;
			// The checks below tie each duration to the bound named beside it: 3000 and 10000
			// against minBufferMs 120000, 120000 against maxBufferMs 300000, and 60000 against 0.
			// Keep that order when tuning.
			final int maxBufferMs = 300_000;
			final int bufferForPlaybackMs = 3000;
			final int bufferForPlaybackAfterRebufferMs = 10000;
			final int backBufferDurationMs = 60000;
			// Validate the buffer durations
			j_2.j(bufferForPlaybackMs, "bufferForPlaybackMs", 0, "0");
			j_2.j(bufferForPlaybackAfterRebufferMs, "bufferForPlaybackAfterRebufferMs", 0, "0");
			j_2.j(minBufferMs, "minBufferMs", bufferForPlaybackMs, "bufferForPlaybackMs");
			j_2.j(minBufferMs, "minBufferMs", bufferForPlaybackAfterRebufferMs, "bufferForPlaybackAfterRebufferMs");
			j_2.j(maxBufferMs, "maxBufferMs", minBufferMs, "minBufferMs");
			j_2.j(backBufferDurationMs, "backBufferDurationMs", 0, "0");
			n_2 allocator = new n_2();
			j_2 loadControl = new j_2(allocator, minBufferMs, maxBufferMs,
					bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, backBufferDurationMs, false);
			
			t_2 renderersFactory = new t_2(this);
			u3.j_2 mediaSourceFactory = new u3.j_2(factory, new f_2());
			// Each assignment is preceded by a check on !renderersFactory.t, so every setting must
			// be made before t is set true.
			r4.a_2.g(!renderersFactory.t);
			renderersFactory.d_3 = new s2.s_2(mediaSourceFactory, 0);
			r4.a_2.g(!renderersFactory.t);
			renderersFactory.f = new s2.q_2(loadControl, 1);
			r4.a_2.g(!renderersFactory.t);
			renderersFactory.t = true;
			player = new d0_2(renderersFactory, null);
			playerView.setPlayer(player);
			player.v(playerListener);
			
			q0_2.a_2 mediaItemBuilder = new q0_2.a_2();
			// A missing "keyplay" extra yields a null URI rather than a parse error.
			mediaItemBuilder.b = keyplay != null ? Uri.parse(keyplay) : null;
			q0_2 mediaItem = mediaItemBuilder.a();
			fastForwardButton.setOnClickListener(new e_2(this, 5));
			// Set the media item to be played.
			player.X(Collections.singletonList(mediaItem));
			// Prepare the player.
			player.a();
			// Hidden right after setup. From then on loadingProgress, not this layout, shows
			// buffering.
			loadingLayout.setVisibility(View.GONE);
			bundle.clear();
		}	
		
		playerView.setOnTouchListener(new w5.h_2(this, 1));
		fullscreenButton.setOnClickListener(new PlayerClickListener(this, 1));
    }
	
    public final class PlayerEventListener implements d1_2.c_2 {
		
        @Override
        public void Y(int playbackState) {
			switch (playbackState) {
				case 4: // ended
					// Reaching the end closes the whole screen through releasePlayer.
					int initialValue = INITIAL_VALUE;
					releasePlayer();
					break;
				case 3: // ready
					loadingProgress.setVisibility(View.GONE);
					// Acts only on the first ready state. Later ready states after buffering or
					// seeking leave the player alone here.
					if (playOnFirstReady) {
						playOnFirstReady = false;
						if (player != null) {
							player.h(true);
						}
					}
					break;
				case 2: // buffering
					loadingProgress.setVisibility(View.VISIBLE);
					break;
				default:
					break;			
			}
        }

        @Override
        public void g0(boolean isPlaying) {
        }

        @Override
        public void a0(s2.n_2 playerError) {
           
        }

        @Override
        public void i0(int width, int height) {
        }

        @Override
        public void B(e4.c_2 cues) {}

        @Override
        public void E(q1_2 timeline, int reason) {}

        @Override
        public void G(m_2 deviceInfo) {}

        @Override
        public void H(q0_2 mediaItem, int reason) {}

        @Override
        public void I(d1_2.a_2 commands) {}

        @Override
        public void J(c1_2 parameters) {}

        @Override
        public void K(int state) {}

        @Override
        public void N(r0_2 metadata) {}

        @Override
        public void O(boolean value) {}

        @Override
        public void Q(k_2 parameters) {}

        @Override
        public void S(int value, boolean flag) {}

        @Override
        public void T(int value, boolean flag) {}

        @Override
        public void U(float volume) {}

        @Override
        public void a(s4.q_2 videoSize) {}

        @Override
        public void c(int value) {}

        @Override
        public void g() {}

        @Override
        public void h() {}

        @Override
        public void h0(d1_2.b_2 events) {}

        @Override
        public void j(boolean value) {}

        @Override
        public void k0(int reason, d1_2.d oldPosition, d1_2.d newPosition) {}

        @Override
        public void l(List list) {}

        @Override
        public void n(a1_2 error) {}

        @Override
        public void n0(int value, boolean flag) {}

        @Override
        public void o0(r1_2 tracks) {}

        @Override
        public void p0(boolean value) {}

        @Override
        public void t(k3.a_2 metadata) {}

        @Override
        public void w(int value) {}

        @Override
        public void x(boolean value) {}
    }
	
	public void releasePlayer()
	{
		if (player != null) {
            player.B0();
            player.B0();
            player.A.e(1, player.o());
            player.w0(null);
            player.d0 = e4.c_2.b;
            player.f(1);
            player.D(playerListener);
            player.p0();
            // Nulling the field makes every lifecycle method skip the player after release.
            player = null;
        }
		// Finishes even when no player was ever created.
		finish();
	}

    public void restorePlayback() {

        setKeepScreenOn(true);
        // resumeOnStart records whether the player was playing when it was paused or stopped. If
        // it was not, only keep-screen-on changes. Callers check player for null first.
        if (resumeOnStart) {
            // Resumes 3 seconds before the stop point, e.g. 45000 ms restarts at 42000 ms. At 3000
            // ms or less the position is kept.
            if (player.getCurrentPosition() > 3000) {  // Do not resume too close to the start
                player.m(player.B(), player.getCurrentPosition() - 3000);
            }
            player.h(true);
            player.r();
        }
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
    @Override
    public void onPause()
	{
        super.onPause();
        // Before API 24 playback is paused here, later versions pause in onStop.
        if (f0_2.a < 24 && player != null) {
            setKeepScreenOn(false);
            resumeOnStart = player.isPlaying();
            player.h(false);
            player.r();
        }
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		this.playerView.setSystemUiVisibility( 4871 );
		// In effect this runs only before API 24, pairing with onPause. From 24 on, onStart
		// restores playback.
		if (f0_2.a < 24 || player == null) {
			if (player != null)
				restorePlayback();
		}
	}
	
	@Override
	public void onStart()
	{
        super.onStart();
        // From API 24 on, playback is restored here.
        if (f0_2.a >= 24 && player != null) {
            restorePlayback();
        }
    }
	
	@Override
	public void onStop()
	{
        super.onStop();
        // Pairs with onStart from API 24 on. The playing state is read before pausing so that
        // restorePlayback knows whether to resume.
        if (f0_2.a >= 24 && player != null) {
            setKeepScreenOn(false);
            resumeOnStart = player.isPlaying();
            player.h(false);
            player.r();
        }
    }
	
	/**
	 * Overlay dialog for gesture feedback. The three flags keep it from taking focus or touches,
	 * so swipes keep reaching the player view behind it.
	 */
	public Dialog createGestureDialog(View layoutID)
	{
		int layoutStyle = R.style.jz_style_dialog_progress;
		Dialog dialog = new Dialog(this, layoutStyle);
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
		// Nothing is kept in the saved state.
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
		// Back always releases the player and finishes, instead of the default back handling.
		releasePlayer();
	}
}
