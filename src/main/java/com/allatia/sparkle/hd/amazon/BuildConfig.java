package com.allatia.sparkle.hd.amazon;

public final class BuildConfig
{
	public final static boolean DEBUG = false;
}
