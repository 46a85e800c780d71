package com.tallarix.sw.hungrysnake;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the host's surface (test shadow of SurfaceView). Robolectric's own holder has no
 * Surface, so SnakeGame.draw() could not paint: this one has a valid Surface and a canvas over a
 * display-sized Bitmap, which keeps the last frame that the game drew.
 */
@Implements(SurfaceView.class)
public class SuperficieFinta extends ShadowSurfaceView {

    private final Contenitore mContenitore = new Contenitore();

    @Implementation
    protected SurfaceHolder getHolder() {
        return mContenitore;
    }

    static class Contenitore extends FakeSurfaceHolder {
        private final Surface mSurface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        // L'ultimo fotogramma disegnato
        Bitmap mFotogramma;
        // Attesa prima di ogni post, per trovare il thread del gioco a metà di un fotogramma
        volatile long mRitardo;

        @Override
        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public Canvas lockCanvas() {
            if (mFotogramma == null) {
                DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                mFotogramma = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(mFotogramma);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            try {
                Thread.sleep(mRitardo);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
