/*
 * Holds one shared SoundPool and a name-to-id map in static fields; enableSoundPool creates both
 * and must run before loadSound, playSound or getMap, whose ids feed playSound.
 */
package com.braveren.coloringlib;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.SoundEffectConstants;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class Sound {

	public static SoundPool mSoundPool;
	public static int mStreamID;
	private static Map<String, Integer> map;
    private static boolean soundEnabled = true;

	public static void enableSoundPool() {
		// Devices older than Lollipop lack SoundPool.Builder, so the older constructor is used
		// there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			createOldSoundPool();
		} else {
			createNewSoundPool();
		}
		map = new HashMap<>();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void createNewSoundPool() {
		AudioAttributes audioAttrib = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();

		mSoundPool = new SoundPool.Builder()
				.setAudioAttributes(audioAttrib)
				.setMaxStreams(1)
				.build();
	}

	private static void createOldSoundPool() {
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	}

	public static int playSound(int soundId) {
		if (soundEnabled) {
			// Ids of zero or below skip playback but still return the stream id kept from the last
			// play.
			if (soundId > 0) {
				mStreamID = mSoundPool.play(soundId, 1, 1, 0, 0, 1);
			}
			return mStreamID;
		}
		return 0;
	}

	public static int loadSound(Integer resId, Context context) {
		return mSoundPool.load(context, resId, 1);
	}

	public static Map<String, Integer> getMap() {
		return map;
	}

	/**
	 * Plays the view's system click sound, apart from the pool and soundEnabled.
	 */
	public static void playDefaultClickEffect(View view) {
		view.playSoundEffect(SoundEffectConstants.CLICK);
	}
}
