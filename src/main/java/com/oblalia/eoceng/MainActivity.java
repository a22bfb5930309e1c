/*
 * Runs the game's intro screen and then hands off to EocNativeActivity. onCreate first fills
 * shared Constants: the version URL, the app version, sound on/off read from a local file, and a
 * display category. It then plays an image fade-in/fade-out sequence, followed by a bundled intro
 * video. The static counter sIntroCount drives which stage runs next. The video finishing, a tap
 * on the video, or a resume once the counter reaches 0 each lead to startUpdateActivity, which
 * starts the game activity and finishes this one. Sound is muted during the video when music is
 * disabled and unmuted again on pause or completion.
 */
package com.oblalia.eoceng;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.VideoView;

import com.oblalia.eoceng.base.NcActivity;
import com.oblalia.eoceng.base.NcHelper;
import com.oblalia.eoceng.data.Constants;

import java.io.FileInputStream;

public class MainActivity extends NcActivity implements MediaPlayer.OnCompletionListener
{
	VideoView mVideoView;
	
	// Intro Images
	private static int sIntroCount = 2;
	private ImageView mIntroImageView;
	private Animation fadeinAnim;
	private Animation fadeoutAnim;
	private MediaPlayer mp;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
	   
		String strFileName = null;
		byte[] eocCfg = new byte[4];
		
		boolean bBGM = true;
		boolean bEFS = true;
		
		String strUrl = null;

		// 초기화
		if( Constants.COUNTRY_CODE.equals( "AU" ) )
		{
			// A run can point the version check elsewhere with -Deoc.verUrl=<url>.
			strUrl = System.getProperty("eoc.verUrl", "http://203.0.113.24/au/real/ver/eoc_ver.txt");
		}
		else
		{
			strUrl = "http://demo.game-host.example/ver/eoc_ver.txt";
		}
		// Later code reads the version-check URL from this static field.
		Constants.g_strEocVerUrl = strUrl;
		Constants.strAppVersion = Constants.getAppVersion(this);
		Log.d("wtf", "app ver : " + Constants.strAppVersion);
		
		Log.d("wtf", Constants.strLanguage);
		
		strFileName = "eoc.data";
	    try{
	    	// The first two bytes of the private file "eoc.data" hold the sound settings. If the
	    	// file is missing or unreadable, the exception is only printed and the array keeps
	    	// zero bytes, which are not the character '0', so music and effects both stay enabled.
	    	FileInputStream in = openFileInput( strFileName );
	    	in.read(eocCfg);
	    	in.close();
	    }catch( Exception e ){
	    	e.printStackTrace();
	    }
	    
	    if( eocCfg.toString().equals("0") ) {}
	    
	    // Byte 0 holding the character '0' turns background music off; byte 1 does the same for
	    // effects.
	    if( '0' == eocCfg[0] )
	    	bBGM = false;
	 
	    if( '0' == eocCfg[1] )
	    	bEFS = false;
		
		NcHelper.setEnableMusic(bBGM);
		NcHelper.setEnableEffect(bEFS);
		NcHelper.setBackgroundMusicVolume( 0.7f );
		NcHelper.setEffectsVolume( 1.0f );
		
		String layoutResStr = "layout";
		String intro = Constants.strLanguage + "_intro";
		// The layout is looked up by name from the language prefix plus "_intro"; getIdentifier
		// returns 0 when no layout of that name exists.
		int  introId = getResources().getIdentifier(intro, layoutResStr, getPackageName());
		setContentView( introId );
				
		// 스크린 사이즈, 밀도 체크
		checkDeviceType();		
		
	    // Setting the counter to 1 gives a single image cycle: fade in, then fade out, after which
	    // the decrement makes it 0 and the video starts. Starting from 2 would insert a second
	    // image cycle.
	    sIntroCount = 1;
		mIntroImageView = findViewById( R.id.intro_image );		
		fadeinAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeoutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		mVideoView = findViewById(R.id.intro_video);
		mVideoView.setOnCompletionListener(this);
		// Points the video at the raw resource intro_first in this package.
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/intro_first");
		mVideoView.setVideoURI(uri);
		
		fadeinAnim.setAnimationListener(new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			if( sIntroCount == 2 )
			{
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
				int rm=am.getRingerMode();
			}
		}
		
		public void onAnimationRepeat(Animation animation) {
		}
		
		public void onAnimationEnd(Animation animation) {
			try {
				// Holds the image for 500 ms after it has faded in, then starts the fade-out.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			mIntroImageView.startAnimation(fadeoutAnim);
			}
		});
		
		fadeoutAnim.setAnimationListener(new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}
		
		public void onAnimationRepeat(Animation animation) {
		}
		
		public void onAnimationEnd(Animation animation) {
			try {
				// The counter drops once per completed fade-out, and the branches below choose the
				// next stage from the new value.
				sIntroCount = sIntroCount - 1;
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if( 1 == sIntroCount )
			{
				// 공지 표시
				mIntroImageView.setImageResource(R.drawable.ci_sample);
				
				// fade in 시작하라고 시킨다.
				mIntroImageView.startAnimation(fadeinAnim);
				
				// mp가  Null이 아닐경우 Release한다.
				if( mp != null ){
					mp.release();
					mp = null;
				}				
			}else if( 0 == sIntroCount ){
				if( false == NcHelper.sMusicEnabled )
				{
					// Muting before the video starts keeps its soundtrack silent when music is
					// disabled. onPause, onCompletion and onDestroy undo this.
					Constants.mute(NcActivity.getContext());
				}
				mIntroImageView.setVisibility( View.GONE );
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.start();
				
			}		
			}
		});

		mIntroImageView.startAnimation(fadeinAnim);
		Log.e("eoc_log", "mainActivity onCreate" );

	}
		
	@Override
	protected void onStart()
	{
		super.onStart();
		Log.e("wtf", "onStart()");
	}
	
    @Override
    protected void onResume() 
    {
    	// While the keyguard restricts input, only super.onPause runs. The update hand-off and
    	// video resume below happen only when the device is unlocked.
    	KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    	if( myKM.inKeyguardRestrictedInputMode() )
    	{
    		Log.d("test", "locked");
    		super.onPause();
    	}
    	else
    	{
    		// it is not locked 
    		Log.d("test", "unlocked");
	    	
			super.onResume();
	    	
	    	// Once the intro sequence has reached the video stage (counter 0), resuming goes
	    	// straight to the game activity.
	    	if( 0 == sIntroCount )
	    	{
				startUpdateActivity();
	    	}
	    	
			if (mVideoView != null) 
			{
				if(mVideoView.isPlaying()){
					// Muting is reapplied on each resume because onPause unmutes.
					if( false == NcHelper.sMusicEnabled )
					{
						Constants.mute(NcActivity.getContext());
					}
					mVideoView.resume();
				}
			}
			Log.e("wtf", "onResume()");
    	} 
    }    

    @Override
    protected void onPause() 
    {
    	super.onPause();
    	Log.e("wtf", "onPause()");
    	// Pausing the video and unmuting the device undo the muting applied when the video
    	// started.
    	if( mVideoView != null )
    	{
    		mVideoView.pause();
    		if( false == NcHelper.sMusicEnabled )
    		{
    			Constants.unmute(NcActivity.getContext());
    		}
    	}
    }  
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	Log.e("wtf", "onPause()");
    }  

    
    @Override
    public void onDestroy(){
    	super.onDestroy();
		if( false == NcHelper.sMusicEnabled )
		{
			Constants.unmute(NcActivity.getContext());
		}    	
    }
    
    
    /**
     * Window focus changes call the lifecycle methods directly, so returning from the lock screen
     * runs the keyguard check in onResume again.
     */
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        if(hasFocus) 
        {
        	onResume();
        	
        	Log.d("test", "onWindowFocusChanged() - true");
        }
        else
        {
        	onPause();
        	Log.d("test", "onWindowFocusChanged() - false");
        	
        }
    }       

	private void checkDeviceType()
    {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics( metrics );
		
		Constants.PIXEL_WIDTH = metrics.widthPixels;
		Constants.PIXEL_HEIGHT = metrics.heightPixels;
		Constants.DENSITY = metrics.density;
		Constants.DENSITY_DPI = metrics.densityDpi;
		
		Log.e("eoc_log", "width / height : " + Constants.PIXEL_WIDTH + " / " + Constants.PIXEL_HEIGHT );
		Log.e("eoc_log", "density : " + metrics.density );
		Log.e("eoc_log", "밀도비율 : " + metrics.densityDpi );
		
		// Checks run in order and the first match wins. A 480-pixel-wide screen always gets
		// DEVICE_DISPLAY_HDPI_480, even at 320 dpi. Otherwise 240, 320 and 480 dpi pick HDPI,
		// XHDPI and XXHDPI.
		if( 480 == Constants.PIXEL_WIDTH )
		{
			Constants.DEVICE_TYPE = Constants.DEVICE_DISPLAY_HDPI_480;	
		}
		else if( DisplayMetrics.DENSITY_HIGH == metrics.densityDpi )
		{
			Constants.DEVICE_TYPE = Constants.DEVICE_DISPLAY_HDPI;	
		}
		else if( DisplayMetrics.DENSITY_XHIGH == metrics.densityDpi )
		{
			Constants.DEVICE_TYPE = Constants.DEVICE_DISPLAY_XHDPI;	
		}
		else if( DisplayMetrics.DENSITY_XXHIGH == metrics.densityDpi )
		{
			Constants.DEVICE_TYPE = Constants.DEVICE_DISPLAY_XXHDPI;
		}
		else
		{
			// Remaining densities: 213 maps to HDPI, and 120 and 160 map to HDPI_480. Any other
			// value leaves DEVICE_TYPE unchanged.
			switch( Constants.DENSITY_DPI ) 
			{
				case DisplayMetrics.DENSITY_TV:
					{
						Constants.DEVICE_TYPE = Constants.DEVICE_DISPLAY_HDPI;
					}
					break;
				case DisplayMetrics.DENSITY_LOW:
					{
						Constants.DEVICE_TYPE = Constants.DEVICE_DISPLAY_HDPI_480;
					}
					break;
					
				case DisplayMetrics.DENSITY_MEDIUM:
					{
						Constants.DEVICE_TYPE = Constants.DEVICE_DISPLAY_HDPI_480;
					}
					break;
					
				case DisplayMetrics.DENSITY_HIGH:
					{
						Constants.DEVICE_TYPE = Constants.DEVICE_DISPLAY_HDPI;
					}
					break;
					
				case DisplayMetrics.DENSITY_XHIGH:
					{
						Constants.DEVICE_TYPE = Constants.DEVICE_DISPLAY_XHDPI;
					}
					break;					
			}
		}
    }      

	@Override
	public void onCompletion(MediaPlayer m) {
    	// Called both when the video ends and from onTouchEvent with a null player, so the
    	// argument is never used.
    	if( false == NcHelper.sMusicEnabled )
    	{
    		Constants.unmute(NcActivity.getContext());
    	}
    	this.startUpdateActivity();
	}
	
	@Override
	public void onBackPressed(){
	    //do nothing.
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// Consuming BACK here and leaving onBackPressed empty means the intro cannot be left
	    	// with the back key.
	    	return true;
	    default:
	        return super.onKeyDown(keyCode, event);
	    }
	}	
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        	case MotionEvent.ACTION_UP:
        		if( mVideoView != null ){
        			if(mVideoView.isPlaying()){
        				// Lifting a finger while the video plays stops playback and runs the same
        				// completion path, letting the user skip the intro.
        				mVideoView.stopPlayback();
        				onCompletion(null);
        				Log.d("wtf", "play");
        			}
    			}
        		break;
        	default:
        		break;
        }
        return true;
    }
	
	
	public void startUpdateActivity()
	{
	       // Sound flags for the game come from the "Options" preferences, not from eoc.data; both
	       // default to true when unset.
	       SharedPreferences _prf = 
	    		   NcHelper.sContext.getSharedPreferences("Options", Activity.MODE_PRIVATE);
	       
	       // GAME START
			Constants.GAME_STATE = 0;
			Constants.MSG_ID = Constants.MSG_RUN_UPDATE;

			boolean bgm = _prf.getBoolean("bBGM", true);
			boolean efs = _prf.getBoolean("bEFS", true);
			
			Constants.BGM_FLAG = bgm;
			Constants.EFS_FLAG = efs;

			Intent intent = new Intent( MainActivity.this, EocNativeActivity.class );
			// REORDER_TO_FRONT brings an existing game activity forward instead of stacking a new
			// one. NO_ANIMATION suppresses the transition.
			intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION );
			
			startActivity( intent );
			// Finishing removes the intro from the back stack, so the game activity cannot return
			// to it.
			finish();
	}
}
