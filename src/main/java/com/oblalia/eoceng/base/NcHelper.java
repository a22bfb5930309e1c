package com.oblalia.eoceng.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

/**
 * Sound and storage helper shared by the activities. Background music plays on one MediaPlayer,
 * effects come from a SoundPool keyed by the slot ids given to preloadEffect. Nothing plays while
 * its enable flag is off.
 */
public class NcHelper {
	private static final String TAG = "NcHelper";

	public static Context sContext = null;
	public static boolean sMusicEnabled = true;
	public static boolean sSoundEnabled = true;

	private static MediaPlayer sMusicPlayer = null;
	private static float sMusicVolume = 1.0f;
	private static SoundPool sSoundPool = null;
	private static final SparseIntArray sEffectIds = new SparseIntArray();
	private static float sEffectsVolume = 1.0f;

	/** The app's private files folder. */
	public static String getWritablePath() {
		return sContext.getFilesDir().getAbsolutePath();
	}

	public static void setEnableMusic(boolean enabled) {
		sMusicEnabled = enabled;
	}

	public static void setEnableEffect(boolean enabled) {
		sSoundEnabled = enabled;
	}

	/** Replaces the current track; a file that cannot be played is only logged. */
	public static void playBackgroundMusic(String path, boolean loop) {
		if (!sMusicEnabled)
			return;

		stopBackgroundMusic();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.setLooping(loop);
			player.setVolume(sMusicVolume, sMusicVolume);
			player.start();
			sMusicPlayer = player;
		} catch (Exception e) {
			player.release();
			Log.e(TAG, "playBackgroundMusic failed: " + path, e);
		}
	}

	public static void stopBackgroundMusic() {
		if (sMusicPlayer != null) {
			sMusicPlayer.stop();
			sMusicPlayer.release();
			sMusicPlayer = null;
		}
	}

	public static void setBackgroundMusicVolume(float volume) {
		sMusicVolume = volume;
		if (sMusicPlayer != null)
			sMusicPlayer.setVolume(volume, volume);
	}

	public static void preloadEffect(int id, String path) {
		if (sSoundPool == null)
			sSoundPool = new SoundPool.Builder().setMaxStreams(5).build();
		sEffectIds.put(id, sSoundPool.load(path, 1));
	}

	public static void playEffect(int id, boolean loop) {
		int soundId = sEffectIds.get(id, 0);
		if (!sSoundEnabled || sSoundPool == null || soundId == 0)
			return;
		sSoundPool.play(soundId, sEffectsVolume, sEffectsVolume, 1, loop ? -1 : 0, 1.0f);
	}

	public static void setEffectsVolume(float volume) {
		sEffectsVolume = volume;
	}
}
