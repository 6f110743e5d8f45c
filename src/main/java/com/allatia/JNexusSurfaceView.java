/*
 * Wraps GLSurfaceView so that the creating context becomes the renderer; this fails with
 * ClassCastException unless that context implements Renderer. SwapBuffers uses whatever EGL
 * display and draw surface are current on the calling thread.
 */
package com.allatia;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

/**
 * The game's GL view: the activity that creates it is its renderer.
 */
public class JNexusSurfaceView extends GLSurfaceView
{
	public JNexusSurfaceView(Context context)
	{
		super(context);
		setRenderer((Renderer)context);
	}

	/**
	 * Called by the engine from its loop, on the GL thread, once a frame is drawn.
	 */
	public void SwapBuffers()
	{
		EGL14.eglSwapBuffers(EGL14.eglGetCurrentDisplay(), EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
	}
}
