/*
 * Loads the button-bar image and scales it to the screen width minus a margin xo on each side,
 * keeping its aspect ratio. The constructor places it directly below the play grid, and draw
 * paints it there. getAltezza gives the scaled height.
 */
package com.tallarix.sw.hungrysnake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

class Pulsantiera{
    private ArrayList<Point> segmentLocations;
    private int mSegmentSize;
    private Point mMoveRange;
    private int halfWayPoint;
    private int altezza;
    private Bitmap mBitmapPulsantiera;
    private int xoffset;
    private int yoffset;

    Pulsantiera(Context context,
                Point mr,
                int ss,
                int largSchermo,
                int xo, int yo) {

        mSegmentSize = ss;
        mMoveRange = mr;
        xoffset = xo;
        // Places the bar just below the grid: with yo 50, 20 rows and 40 px cells it starts at y =
        // 50 + 20*40 = 850.
        yoffset = yo + mMoveRange.y * ss;

        mBitmapPulsantiera = BitmapFactory.decodeResource(context.getResources(), R.drawable.pulsantiera);
        double d, larg;
        d = mBitmapPulsantiera.getHeight();
        // The margin xo is taken from both the left and the right side of the screen.
        larg = largSchermo - xo * 2;
        // L'altezza segue la larghezza in proporzione: un'immagine 1536x768 larga 1000 px è alta 500.
        altezza = (int) (d * (larg / mBitmapPulsantiera.getWidth()));
        mBitmapPulsantiera = Bitmap.createScaledBitmap(mBitmapPulsantiera, (int)larg, altezza, true);

        halfWayPoint = (mr.x  * ss) / 2;
    }
    public int getAltezza() {
        return altezza;
    }
    void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(mBitmapPulsantiera, xoffset, yoffset, paint);
    }


}
