package com.tallarix.sw.hungrysnake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Random;

// La mela
class Apple {

    // Posizione della mela nella matrice, in blocchi: fuori dalla matrice finché spawn() non la piazza
    private Point mLocation = new Point(-10, -10);
    private Point mSpawnRange;
    private int mSize;
    private int xoffset;
    private int yoffset;
    private Bitmap mBitmapApple;
    private Random mRandom = new Random();

    Apple(Context context, Point sr, int s, int xo, int yo) {
        mSpawnRange = sr;
        mSize = s;
        xoffset = xo;
        yoffset = yo;

        // Carica e ridimensiona la mela alla dimensione di un blocco
        mBitmapApple = BitmapFactory.decodeResource(context.getResources(), R.drawable.apple);
        mBitmapApple = Bitmap.createScaledBitmap(mBitmapApple, s, s, false);
    }

    /**
     * Posiziona la mela in una cella a caso che la snake non occupa
     * @param busy posizioni occupate dalla snake
     */
    void spawn(ArrayList<Point> busy) {
        do {
            mLocation = new Point(mRandom.nextInt(mSpawnRange.x), mRandom.nextInt(mSpawnRange.y));
        } while (busy.contains(mLocation));
    }

    Point getLocation() {
        return mLocation;
    }

    // Converts grid cells to pixels, as PezzoSerpente.draw does.
    void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(mBitmapApple, mLocation.x * mSize + xoffset,
                mLocation.y * mSize + yoffset, paint);
    }
}
