// Stands in for the display's surfaces behind SurfaceView (Robolectric's holder has no Surface and
// never reports one): once laid out the view has a surface and tells its holder's callbacks, as the
// system does, and tells them again when its size changes or it leaves the window.
package com.mitavik.stubs.host;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
    @RealObject private SurfaceView real;
    private final Holder holder = new Holder();
    private int width, height;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        if (real.getWidth() <= 0 || real.getHeight() <= 0 || (real.getWidth() == width && real.getHeight() == height)) return;
        if (holder.surface == null) {
            holder.surface = ReflectionHelpers.callConstructor(Surface.class);
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        }
        width = real.getWidth();
        height = real.getHeight();
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, width, height);
    };

    static final class Holder extends FakeSurfaceHolder {
        Surface surface;

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        real.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        Shadow.directlyOn(real, SurfaceView.class, "onDetachedFromWindow");
        real.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (holder.surface != null) {
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
            holder.surface = null;
            width = height = 0;
        }
    }

    /** A GLSurfaceView keeps Robolectric's plain holder and runs no GL thread, as before. */
    @Implements(GLSurfaceView.class)
    public static class Gl extends ShadowDisplaySurface {
        private final FakeSurfaceHolder plain = new FakeSurfaceHolder();

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return plain;
        }

        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onResume() {
        }
    }
}
