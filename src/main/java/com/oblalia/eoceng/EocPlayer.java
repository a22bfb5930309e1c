/*
 * Full-screen activity that plays one bundled video, chosen by the "fileIndex" intent extra, then
 * returns to its caller with result code 5000 and the index. When music is disabled in `NcHelper`,
 * the music stream is muted while the video plays. It is unmuted on pause and on completion, so
 * muting never outlives playback. Back is ignored, while a tap skips to completion. Completion may
 * also start a battle in `EocActivity` when the intent carried a battle message ID and string.
 */
package com.oblalia.eoceng;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.oblalia.eoceng.base.NcHelper;
import com.oblalia.eoceng.data.Constants;

public class EocPlayer extends Activity implements OnCompletionListener {
	/**
	 * Null only before `onCreate` finds the view; every use checks for null first.
	 */
	private VideoView mVideoView;
	private int mVideoIndex = 0;
	/**
	 * A battle is started after the video only when this is above 0 and the string below is
	 * non-empty.
	 */
	private int mBattleMsgID = 0;
	private String mBattleMsgString = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mask includes `FLAG_FORCE_NOT_FULLSCREEN`, so setting only `FLAG_FULLSCREEN` also
        // clears that flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Window features must be requested before `setContentView`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.eoc_player);

        // Missing extras default to index 0, which `playVideo` maps to the intro video.
        mVideoIndex = getIntent().getIntExtra("fileIndex", 0);
        mBattleMsgID = getIntent().getIntExtra("battleMsgID", 0);
        mBattleMsgString = getIntent().getStringExtra("battleMsgString");

        mVideoView = findViewById(R.id.video_view_eoc_player);
        mVideoView.setOnCompletionListener(this);

        playVideo();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.e("wtf", "onStart()");
	}

	/**
	 * The video paused in onPause plays on; when music is disabled the music stream is muted again
	 * for playback.
	 */
	@Override
	protected void onResume() {
		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// While locked, the method returns here without restarting the video or muting.
		if (myKM.inKeyguardRestrictedInputMode()) {
			Log.d("test", "locked");
			super.onResume();
			return;

		} else {
			Log.d("test", "unlocked");
		}

		super.onResume();

		if(mVideoView != null) {
			mVideoView.start();
			if (NcHelper.sMusicEnabled == false)
				mute();
		}

		Log.e("wtf", "onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.e("wtf", "onPause()");

		if(mVideoView != null) {
			// Unmutes while paused so muting does not outlast the visible playback.
			mVideoView.pause();
			if (NcHelper.sMusicEnabled == false)
				unmute();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("wtf", "onPause()");
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		// Focus changes call the lifecycle methods directly, so focus loss pauses and unmutes just
		// as `onPause` does.
		if (focus) {
            onResume();

			Log.d("test", "onWindowFocusChanged() - true");
        } else {
            onPause();

			Log.d("test", "onWindowFocusChanged() - false");
        }
	}
	
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it cannot close the player; other keys go to the default
		// handling.
		return (KeyEvent.KEYCODE_BACK == keyCode)? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * A tap release stops playback and goes straight to completion, skipping the video, also when
	 * the video is paused or failed to load. Once finishing, a second tap does not complete twice.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if(mVideoView != null && !isFinishing()) {
				mVideoView.stopPlayback();
				onCompletion(null);
			}
			break;
		}

		// Every touch is consumed, including the ones that do not skip.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
        Log.d("wtf", "onCompletion called");
        
        // Returns the launching intent with an added "index" extra. The result code is 5000 in
        // every case, including a tap skip.
        Intent intent = getIntent();
        intent.putExtra("index", mVideoIndex);
        setResult(5000, intent);
        finish();
        
        // The stream muted in `playVideo` and `onResume` is unmuted here, after `finish`.
        if (NcHelper.sMusicEnabled == false)
        	unmute();
        
        // Hands off to `EocActivity` by casting its static context, so that context must be an
        // `EocActivity` at this point.
        if (mBattleMsgID > 0 && mBattleMsgString != null && !mBattleMsgString.isEmpty()) {
        	((EocActivity)EocActivity.getContext()).startBattleActivity(mBattleMsgID, mBattleMsgString);        	
        }
	}

	public void mute() {
		AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
	}

	public void unmute() {
		AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

    /**
     * Maps 0 to 9 and the `INDEX_VIDEO_ADDITIONAL_100` to `110` constants to their path constants;
     * any other index plays `PATH_VIDEO_DEFAULT`. It then builds a raw-resource URI for the
     * current package and starts playback.
     */
    private void playVideo() {
    	String videoName = null;
    	if (mVideoIndex == 0) {
    		videoName = Constants.PATH_VIDEO_INTRO;
    	} else if (1 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_CARD_GET;
    	} else if (2 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_CARD_GACHA;
    	} else if (3 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_CARD_ENCHANT;
    	} else if (4 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_BATTLE_START;
    	} else if (5 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_BATTLE_BOSS;
    	} else if (6 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_BATTLE_DOING;
    	} else if (7 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_BATTLE_REWARD;
    	} else if (8 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_KINGDOM_WORKING;
    	} else if (9 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_KINGDOM_BATTLE;
    	} else if (Constants.INDEX_VIDEO_ADDITIONAL_100 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_ADDITIONAL_100;
    	} else if (Constants.INDEX_VIDEO_ADDITIONAL_101 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_ADDITIONAL_101;
    	} else if (Constants.INDEX_VIDEO_ADDITIONAL_102 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_ADDITIONAL_102;
    	} else if (Constants.INDEX_VIDEO_ADDITIONAL_103 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_ADDITIONAL_103;
    	} else if (Constants.INDEX_VIDEO_ADDITIONAL_104 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_ADDITIONAL_104;
    	} else if (Constants.INDEX_VIDEO_ADDITIONAL_105 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_ADDITIONAL_105;
    	} else if (Constants.INDEX_VIDEO_ADDITIONAL_106 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_ADDITIONAL_106;
    	} else if (Constants.INDEX_VIDEO_ADDITIONAL_107 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_ADDITIONAL_107;
    	} else if (Constants.INDEX_VIDEO_ADDITIONAL_108 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_ADDITIONAL_108;
    	} else if (Constants.INDEX_VIDEO_ADDITIONAL_109 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_ADDITIONAL_109;
    	} else if (Constants.INDEX_VIDEO_ADDITIONAL_110 == mVideoIndex) {
    		videoName = Constants.PATH_VIDEO_ADDITIONAL_110;
    	} else {
    		videoName = Constants.PATH_VIDEO_DEFAULT;
    	}

    	// Raw resource names have no extension, so ".mp4" is removed. The name is appended
    	// directly after "raw" with no separator added.
    	videoName = videoName.replace(".mp4", "");
        Uri mvUri = Uri.parse("android.resource://" + this.getPackageName() + "/raw" + videoName);

        // Mutes before playback starts so no audio is heard when music is disabled.
        if (NcHelper.sMusicEnabled == false)
        	mute();

		// A failure is only logged; the screen stays up and a tap still completes and returns the
		// result.
		try {
			mVideoView.setVideoURI(mvUri);
			mVideoView.requestFocus();
			mVideoView.start();

		} catch (Exception e) {
			Log.e("wtf", "error: " + e.getMessage(), e);
		}
	}
}
