/*
 * Stand-in for the Cocos2d-x engine activity (the engine is not rebuilt here): a plain Activity
 * that keeps the running instance for the static getContext(). It has no GL view; the game logic
 * behind it is the native "game" stand-in (stubs/native/game.c).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}
}
