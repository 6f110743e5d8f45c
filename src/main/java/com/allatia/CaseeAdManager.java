/*
 * Keeps each requested ad in a table under a sequential int id, together with its view and layout
 * params. The view is built on the UI thread, ShowAd adds it to the layout with those params, and
 * DismissAd removes it. Placement calls only store new params unless the ad is the shown one,
 * whose view then receives them too. Full-screen ads always keep match-parent params.
 */
package com.allatia;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import casee.AdView;

import java.util.Hashtable;

/**
 * Ads from the Casee network in the game's layout. Each ad has its own view, asked for content
 * as soon as the ad is made; one ad is shown at a time. Commands come from the GL thread, so view
 * changes go through runOnUiThread.
 */
public class CaseeAdManager implements AdManager
{
	/**
	 * The view stays null until the task posted by NewAd has run, so readers such as IsAdReady and
	 * onPause check it first.
	 */
	private class Ad
	{
		AdView view;
		boolean fullScreen;
		RelativeLayout.LayoutParams params;
	}

	private JNexusInterface m_jnexus;
	private ViewGroup m_layout;
	private final Hashtable<Integer, Ad> m_ads = new Hashtable<Integer, Ad>();
	private int m_lastId = 0;
	/**
	 * The ad whose view is in the layout or queued to be added, or null; ShowAd and DismissAd
	 * change it while holding the object's lock.
	 */
	private Ad m_shown = null;

	public void Initialize(JNexusInterface jnexus, ViewGroup layout)
	{
		m_jnexus = jnexus;
		m_layout = layout;
	}

	public void onCreate(JNexusInterface jnexus)
	{
	}

	public void onPause(JNexusInterface jnexus)
	{
		// toArray takes a snapshot, so an ad added by NewAd from another thread during the loop
		// does not disturb the iteration; ads whose view is not built yet are skipped.
		for (Ad ad : m_ads.values().toArray(new Ad[0]))
			if (ad.view != null)
				ad.view.pause();
	}

	public void onResume(JNexusInterface jnexus)
	{
		for (Ad ad : m_ads.values().toArray(new Ad[0]))
			if (ad.view != null)
				ad.view.resume();
	}

	public void onStop(JNexusInterface jnexus)
	{
		// The views were paused by onPause, which always comes first.
	}

	public synchronized int NewAd(String kind)
	{
		final Ad ad = new Ad();
		ad.fullScreen = kind.equalsIgnoreCase("FULLSCREEN");
		if (ad.fullScreen)
			ad.params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		else
			SetPosition(ad, "BOTTOM");
		// Pre-increment makes the first id 1. The ad is stored before its view exists, so
		// IsAdReady answers false until the view is built and has received an ad.
		m_ads.put(++m_lastId, ad);
		m_jnexus.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ad.view = new AdView(m_jnexus, ad.fullScreen);
				ad.view.requestAd();
			}
		});
		return m_lastId;
	}

	public boolean IsAdReady(int id)
	{
		Ad ad = m_ads.get(id);
		return ad != null && ad.view != null && ad.view.isAdReceived();
	}

	public synchronized boolean ShowAd(int id)
	{
		final Ad ad = m_ads.get(id);
		if (!IsAdReady(id))
			return false;
		// DismissAd posts the removal of any shown ad before this add is posted, so showing the
		// same ad again takes its view out before adding it back.
		DismissAd();
		m_shown = ad;
		m_jnexus.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_layout.addView(ad.view, ad.params);
			}
		});
		return true;
	}

	public synchronized boolean DismissAd()
	{
		final Ad ad = m_shown;
		if (ad == null)
			return false;
		m_shown = null;
		m_jnexus.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_layout.removeView(ad.view);
			}
		});
		return true;
	}

	public void SetPosition(int id, String anchor)
	{
		Ad ad = m_ads.get(id);
		if (ad != null)
			SetPosition(ad, anchor);
	}

	public void SetPosition(int id, float x, float y)
	{
		Ad ad = m_ads.get(id);
		if (ad == null)
			return;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The cast truncates toward zero, so an x of 10.7 gives a 10-pixel margin.
		params.leftMargin = (int)x;
		params.topMargin = (int)y;
		Place(ad, params);
	}

	private void SetPosition(Ad ad, String anchor)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Any anchor other than TOP, ignoring case, places the ad bottom centre.
		params.addRule(anchor.equalsIgnoreCase("TOP") ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		Place(ad, params);
	}

	private void Place(final Ad ad, final RelativeLayout.LayoutParams params)
	{
		// A full-screen ad always fills the layout.
		if (ad.fullScreen)
			return;
		// When the ad is hidden, the stored params take effect on its next ShowAd.
		ad.params = params;
		if (ad == m_shown)
			m_jnexus.runOnUiThread(new Runnable()
			{
				public void run()
				{
					ad.view.setLayoutParams(params);
				}
			});
	}

	public void RefreshAd(int id)
	{
		final Ad ad = m_ads.get(id);
		if (ad != null)
			m_jnexus.runOnUiThread(new Runnable()
			{
				public void run()
				{
					ad.view.requestAd();
				}
			});
	}

	public boolean IsAdFullScreen(int id)
	{
		Ad ad = m_ads.get(id);
		return ad != null && ad.fullScreen;
	}

	public boolean IsWatchingFullScreen()
	{
		return m_shown != null && m_shown.fullScreen;
	}

	public boolean IsAdAnimating(int id)
	{
		Ad ad = m_ads.get(id);
		if (ad == null || ad.view == null)
			return false;
		Animation animation = ad.view.getAnimation();
		return animation != null && !animation.hasEnded();
	}
}
