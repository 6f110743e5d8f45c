/*
 * Declares the ad backend the activity drives: Initialize hands over the layout that hosts ad
 * views, the lifecycle hooks follow the activity's, and each ad is addressed by the int id NewAd
 * returns, except DismissAd, which acts on whichever ad is shown.
 */
package com.allatia;

import android.view.ViewGroup;

/**
 * Ads shown in the game's layout, driven by the ADS_ commands of CallExtension.
 */
public interface AdManager
{
	public void Initialize(JNexusInterface jnexus, ViewGroup layout);

	public void onCreate(JNexusInterface jnexus);

	public void onPause(JNexusInterface jnexus);

	public void onResume(JNexusInterface jnexus);

	public void onStop(JNexusInterface jnexus);

	public int NewAd(String kind);

	public boolean IsAdReady(int id);

	public boolean ShowAd(int id);

	public boolean DismissAd();

	public void SetPosition(int id, String anchor);

	public void SetPosition(int id, float x, float y);

	public void RefreshAd(int id);

	public boolean IsAdFullScreen(int id);

	public boolean IsWatchingFullScreen();

	public boolean IsAdAnimating(int id);
}
