/*
 * The placeholder is drawn on the view itself: orange for the first ad, green for each after.
 */
package casee;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Stand-in for the Casee ad network's ad view, which can't be had here. Asked for content, it
 * delivers a plain placeholder ad at once: a solid block with the word "AD" on it, banner or
 * full-screen, faded in. While paused it holds a request until it is resumed.
 */
public class AdView extends TextView
{
	private boolean received = false;
	private boolean paused = false;
	private boolean pending = false;

	public AdView(Context context, boolean fullScreen)
	{
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		if (!fullScreen)
		{
			setMinimumWidth((int)(320 * density));
			setMinimumHeight((int)(50 * density));
		}
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(fullScreen ? 48 : 24);
	}

	public void requestAd()
	{
		pending = paused;
		if (paused)
			return;
		setBackgroundColor(received ? Color.rgb(40, 120, 40) : Color.rgb(200, 90, 20));
		setText("AD");
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(500);
		startAnimation(fadeIn);
		received = true;
	}

	public boolean isAdReceived()
	{
		return received;
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		paused = false;
		if (pending)
			requestAd();
	}
}
