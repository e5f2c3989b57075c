package com.li.game.ten;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.li.game.ten.domain.Constant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Collection;

/**
 * The device's part of a SurfaceView: a holder whose canvas draws into a bitmap of the screen's
 * size. surfaceCreated is called by the test, as the device would.
 */
@Implements(SurfaceView.class)
public class TestSurface extends ShadowSurfaceView {
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private Bitmap bitmap;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static void create(SurfaceView view) {
		for (SurfaceHolder.Callback callback : callbacks(view)) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	public static void destroy(SurfaceView view) {
		for (SurfaceHolder.Callback callback : callbacks(view)) {
			callback.surfaceDestroyed(view.getHolder());
		}
	}

	private static Collection<SurfaceHolder.Callback> callbacks(SurfaceView view) {
		return ((TestSurface) org.robolectric.shadow.api.Shadow.extract(view)).holder.getCallbacks();
	}
}
