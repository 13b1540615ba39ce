/*
 * Stands in for what the phone's screen does for a shown SurfaceView and Robolectric doesn't: its
 * holder hands out a real Surface, and createSurfaces() makes the surface of every shown
 * SurfaceView under a view, calling the holder's callbacks (surfaceCreated, then surfaceChanged).
 */
package com.soldalio.stubs;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowShownSurfaceView extends ShadowSurfaceView {
	private final Holder holder = new Holder();

	private static final class Holder extends FakeSurfaceHolder {
		Surface surface;

		@Override
		public Surface getSurface() {
			return surface;
		}
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Gives each shown SurfaceView under root that has none its surface. */
	public static void createSurfaces(View root) {
		if (root instanceof SurfaceView && root.isShown()) {
			ShadowShownSurfaceView shadow = Shadow.extract(root);
			Holder h = shadow.holder;
			if (h.surface == null) {
				h.surface = new Surface(new SurfaceTexture(0));
				for (SurfaceHolder.Callback cb : h.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
					cb.surfaceCreated(h);
				for (SurfaceHolder.Callback cb : h.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
					cb.surfaceChanged(h, PixelFormat.RGBA_8888, root.getWidth(), root.getHeight());
			}
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				createSurfaces(((ViewGroup) root).getChildAt(i));
	}
}
