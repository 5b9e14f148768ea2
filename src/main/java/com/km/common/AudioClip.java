package com.km.common;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * A sound clip made from a raw resource.
 */
public class AudioClip {

	private MediaPlayer mPlayer;

	public AudioClip(Context context, int rawId) {
		mPlayer = MediaPlayer.create(context, rawId);
	}
}
