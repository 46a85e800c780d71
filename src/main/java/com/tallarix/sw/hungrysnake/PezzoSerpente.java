/*
 * Keeps one snake segment on a grid and draws it with a sprite facing its direction. The
 * constructor and setTipo pick the head, body or tail image by type, scale it to one cell and
 * derive the left, up and down sprites from the right-facing one. muoviTesta moves the grid
 * position by one cell but leaves the direction alone, so draw shows the old sprite until
 * setDirezione is called. draw turns the cell into pixels using the cell size and the screen
 * offset.
 */
package com.tallarix.sw.hungrysnake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

// Pezzo del serpente
class PezzoSerpente {

    /**
     * Segment type, compared against costanti.TESTA, CORPO and CODA to choose the image; setTipo
     * reloads every sprite when it changes.
     */
    private int mTipo;
    // Direzione del pezzo del serpente
    private int mDirezione;
    /**
     * Position in grid cells, not pixels. The Point is stored and returned by reference, so
     * muoviTesta changes the same object that any holder of it sees.
     */
    private Point mPosizione;
    /**
     * Side in pixels of both a grid cell and each square sprite; draw multiplies cell coordinates
     * by it.
     */
    private int mDimensione;
    private Context mContext;
    private Bitmap mBitmap;
    private Bitmap mBitmapDestra;
    private Bitmap mBitmapSu;
    private Bitmap mBitmapGiu;
    private Bitmap mBitmapSinistra;
    /**
     * Pixel offset of the grid's top-left corner on the screen, added to every drawn position.
     */
    private Point mOffsetSchermo;

    PezzoSerpente(Context context,
                     Point posizione,
                     int direzione,
                     int dimensione,
                     int tipo,
                     Point offset) {

        mPosizione = posizione;
        mDirezione = direzione;
        mDimensione = dimensione;
        mTipo = tipo;
        mOffsetSchermo = offset;
        mContext = context;

        // Only TESTA, CORPO and CODA load a bitmap, and the scaling below needs one.
        switch (mTipo){
            case costanti.TESTA:
                // Testa
                mBitmap =
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.head);
                mBitmapDestra = BitmapFactory.decodeResource(context.getResources(), R.drawable.head);
                mBitmapSinistra = BitmapFactory.decodeResource(context.getResources(), R.drawable.head);
                mBitmapSu = BitmapFactory.decodeResource(context.getResources(), R.drawable.head);
                mBitmapGiu = BitmapFactory.decodeResource(context.getResources(), R.drawable.head);
                break;
            case costanti.CORPO:
                mBitmap =
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.body);
                mBitmapDestra = BitmapFactory.decodeResource(context.getResources(), R.drawable.body);
                mBitmapSinistra = BitmapFactory.decodeResource(context.getResources(), R.drawable.body);
                mBitmapSu = BitmapFactory.decodeResource(context.getResources(), R.drawable.body);
                mBitmapGiu = BitmapFactory.decodeResource(context.getResources(), R.drawable.body);
                break;
            case costanti.CODA:
                mBitmap =
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.coda);
                mBitmapDestra = BitmapFactory.decodeResource(context.getResources(), R.drawable.coda);
                mBitmapSinistra = BitmapFactory.decodeResource(context.getResources(), R.drawable.coda);
                mBitmapSu = BitmapFactory.decodeResource(context.getResources(), R.drawable.coda);
                mBitmapGiu = BitmapFactory.decodeResource(context.getResources(), R.drawable.coda);
                break;

        }
        // Ridimensiona l'immagine
        mBitmap = Bitmap.createScaledBitmap(mBitmap,
                dimensione, dimensione, false);
        // The right-facing sprite is scaled first so that the full-size region passed to
        // createBitmap below covers the whole image.
        mBitmapDestra = Bitmap.createScaledBitmap(mBitmapDestra,
                dimensione, dimensione, false);
        // Crea e applica le trasformazioni bitmap agli altri 3 sprites
        Matrix matrice = new Matrix();
        // A mirror across the vertical axis turns the right-facing sprite into the left-facing
        // one.
        matrice.preScale(-1, 1);
        mBitmapSinistra = Bitmap.createBitmap(mBitmapDestra,
                0, 0,dimensione, dimensione, matrice, true);
        // preRotate adds to the same matrix, so the up sprite gets the mirror combined with a -90
        // degree rotation.
        matrice.preRotate(-90);
        mBitmapSu = Bitmap.createBitmap(mBitmapDestra,
                0, 0,dimensione, dimensione, matrice, true);
        // The matrix still holds the mirror and the -90 rotation, so adding 180 leaves a net +90
        // rotation with the mirror for the down sprite.
        matrice.preRotate(180);
        mBitmapGiu = Bitmap.createBitmap(mBitmapDestra,
                0, 0,dimensione, dimensione, matrice, true);
    }
    public Point getPosizione() {
        return this.mPosizione;
    }
    public int getTipo() {
        return this.mTipo;
    }
    public void setPosizione(Point p) {
        this.mPosizione = p;
    }
    /**
     * Rebuilds all four sprites for the new type at the stored size, using the kept mContext. With
     * a type outside the three cases, the current mBitmap is scaled again and the directional
     * sprites are rebuilt from the unchanged mBitmapDestra.
     */
    public void setTipo(int tipo){
        this.mTipo = tipo;
        switch (mTipo){
            case costanti.TESTA:
                // Testa
                mBitmap =
                        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head);
                mBitmapDestra = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head);
                mBitmapSinistra = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head);
                mBitmapSu = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head);
                mBitmapGiu = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head);
                break;
            case costanti.CORPO:
                mBitmap =
                        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.body);
                mBitmapDestra = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.body);
                mBitmapSinistra = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.body);
                mBitmapSu = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.body);
                mBitmapGiu = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.body);
                break;
            case costanti.CODA:
                mBitmap =
                        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coda);
                mBitmapDestra = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coda);
                mBitmapSinistra = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coda);
                mBitmapSu = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coda);
                mBitmapGiu = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coda);
                break;

        }
        // Ridimensiona l'immagine
        mBitmap = Bitmap.createScaledBitmap(mBitmap,
                mDimensione, mDimensione, false);
        mBitmapDestra = Bitmap.createScaledBitmap(mBitmapDestra,
                mDimensione, mDimensione, false);
        // Crea e applica le trasformazioni bitmap agli altri 3 sprites
        Matrix matrice = new Matrix();
        matrice.preScale(-1, 1);
        mBitmapSinistra = Bitmap.createBitmap(mBitmapDestra,
                0, 0,mDimensione, mDimensione, matrice, true);
        matrice.preRotate(-90);
        mBitmapSu = Bitmap.createBitmap(mBitmapDestra,
                0, 0,mDimensione, mDimensione, matrice, true);
        matrice.preRotate(180);
        mBitmapGiu = Bitmap.createBitmap(mBitmapDestra,
                0, 0,mDimensione, mDimensione, matrice, true);

    }
    public void setDirezione(int direzione) {
        this.mDirezione = direzione;
    }
    public int getDirezione() {
        return this.mDirezione;
    }
    // Sposta la coordinata x e y (1 su, 2 giu, 3 sinistra, 4 destra)
    public void muoviTesta(int direzioneSerpente) {
        // Canvas y grows downward, so moving up lowers y. A direction outside the four cases
        // leaves the position unchanged.
        switch (direzioneSerpente){
            case costanti.SU:
                mPosizione.y--;
                break;
            case costanti.GIU:
                mPosizione.y++;
                break;
            case costanti.DESTRA:
                mPosizione.x++;
                break;
            case costanti.SINISTRA:
                mPosizione.x--;
                break;
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        // With a direction outside the four cases, the sprite chosen last time is kept.
        switch (mDirezione) {
            case costanti.SU:
                mBitmap = mBitmapSu;
                break;

            case costanti.GIU:
                mBitmap = mBitmapGiu;
                break;

            case costanti.SINISTRA:
                mBitmap = mBitmapSinistra;
                break;

            case costanti.DESTRA:
                mBitmap = mBitmapDestra;
                break;
        }
        // Cell to pixel: cell (3,5) with size 40 and offset (10,20) is drawn at (3*40+10, 5*40+20)
        // = (130,220).
        canvas.drawBitmap(mBitmap, mPosizione.x * mDimensione + mOffsetSchermo.x,
                mPosizione.y * mDimensione + mOffsetSchermo.y, paint);
    }
}
