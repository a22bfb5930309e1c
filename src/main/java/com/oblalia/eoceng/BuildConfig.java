package com.oblalia.eoceng;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
