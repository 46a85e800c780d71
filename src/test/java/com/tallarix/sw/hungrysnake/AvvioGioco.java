package com.tallarix.sw.hungrysnake;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Avvia SnakeActivity in Robolectric: tocca per giocare, lascia girare il game loop per poco più di un
 * secondo (la snake è ancora nella matrice), mette in pausa e salva l'ultimo fotogramma in target/screen.png.
 * mvn -q test -Dtest=AvvioGioco
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = SuperficieFinta.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvvioGioco {

    @Test
    public void avvia() throws Exception {
        ActivityController<SnakeActivity> controller = Robolectric.buildActivity(SnakeActivity.class).setup();
        SnakeGame game = SnakeGameTest.avvia(controller);

        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 540, 800, 0));
        Thread.sleep(1200);
        controller.pause();

        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            SnakeGameTest.fotogramma(game).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
