package com.tallarix.sw.hungrysnake;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;

/**
 * Avvia il gioco: passa la risoluzione del display a SnakeGame e ne segue il ciclo di vita
 */
public class SnakeActivity extends Activity {

    private SnakeGame mSnakeGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Risoluzione del display
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        mSnakeGame = new SnakeGame(this, size);
        setContentView(mSnakeGame);
    }

    // Fa ripartire il thread del gioco
    @Override
    protected void onResume() {
        super.onResume();
        mSnakeGame.resume();
    }

    // Ferma il thread del gioco
    @Override
    protected void onPause() {
        super.onPause();
        mSnakeGame.pause();
    }
}
