package com.tallarix.sw.hungrysnake;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Costruisce l'area di gioco della Snake e le sue azioni
 */
class SnakeGame extends SurfaceView implements Runnable{
    /**
     * The game thread is created in resume() and stopped in pause(). mPlaying and mPaused are
     * volatile because the UI thread writes them while this thread reads them. Taps, updates and
     * the drawing of the snake take this view's lock, so the two threads never change it at once.
     */
    private Thread mThread = null;

    // Per gestire la frequenza di movimentazione della serpe
    private long mNextFrameTime;

    // This is the main game loop
    private volatile boolean mPlaying = false;
    private volatile boolean mPaused = true;

    // for playing sound effects
    private SoundPool mSP;
    private int mEat_ID = -1;
    private int mCrashID = -1;

    /**
     * blockSize comes from the width only, so cells are square and the 10 rows' height follows
     * from it.
     */
    private final int NUM_HORIZ_BLOCKS = 10;
    private int NUM_VERTI_BLOCKS = 10;
    private int GameTerrainXOffset=40;
    private int GameTerrainYOffset=300;
    private int GameYSeparatorWithPulstantiera=20;
    /**
     * Set by update() on death and cleared by run() on its next iteration.
     */
    private boolean mSnakeKO = false;

    // The size in pixels of a block-segment, binary matrix
    private int blockSize;

    //Risoluzione del Display
    private Point displaySize;

    // contiene le dimensioni del click sullo schermo dell'utente
    // e' usato dalla Snake per determinare l'orientamento della testa in funzione
    // del punto in cui ha cliccato
    private int xmin_touch = 0;
    private int ymin_touch = 0;
    private int xmax_touch = 0;
    private int ymax_touch = 0;

    // Area della terrainMatrix progenitore dei blocchi che formano il GameTerrainXXXX
    private int xmin_matrix = 0;
    private int xmax_matrix = 0;
    private int ymin_matrix = 0;
    private int ymax_matrix = 0;

    // Altezza della pulsantiera
    private int hPulsantiera = 0;

    // Gli elementi principali del gioco sono:
    private Apple mApple;
    private Snake mSnake;
    private Pulsantiera mPulsantiera;

    //Il punteggio
    private int mScore;
    private int mHighScore;
    private SharedPreferences mSharedprefs;
    private SharedPreferences.Editor mSharedprefsEdit;

    // Gli oggetti per il draw il display
    private SurfaceHolder mSurfaceHolder;
    private Paint mPaint;
    private Canvas mCanvas;
    private Bitmap mBitmapTerreno;
    private Bitmap mLeftFrame;
    private Bitmap mRightFrame;
    private Bitmap mUpperFrame;

    /**
     * Crea il GameTerrain 10x10 con mela e snake
     * ed aggiunge la pulsantiera di comando della snake
     * @param context
     * @param dimensioni risoluzione del display
     */
    public SnakeGame(Context context, Point dimensioni) {
        super(context);

        displaySize = dimensioni;

        // carica il record se c'è
        mSharedprefs = getContext().getSharedPreferences("preferenze", Context.MODE_PRIVATE);
        // The best score survives restarts in the "preferenze" store and is 0 when absent.
        mHighScore = mSharedprefs.getInt("highscore",0);


        // Width minus a frame on each side, split into 10 blocks: a 1080 px width gives (1080 -
        // 80) / 10 = 100 px per block. Integer division drops any remainder.
        blockSize = (dimensioni.x - (GameTerrainXOffset*2)) / NUM_HORIZ_BLOCKS;

        // Inizializza il SoundPool (verifica se è api nuova oppure no)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The Builder exists only from API 21 (LOLLIPOP); older devices use the constructor.
            // Both allow 5 simultaneous streams.
            AudioAttributes audioAttributes=new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            mSP = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttributes)
                    .build();

        } else {
            mSP = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        // Preload the sounds
        try {
            AssetManager assetManager = context.getAssets();
            AssetFileDescriptor descriptor;

            // Create our two fx in memory ready fo use
            descriptor = assetManager.openFd("get_apple.ogg");
            // If an asset fails to open, the catch block leaves that ID and any later one at -1.
            mEat_ID = mSP.load(descriptor, 0);

            descriptor = assetManager.openFd("snake_death.ogg");
            mCrashID = mSP.load(descriptor, 0);


        } catch (IOException e) {
            // Error
        }

        mSurfaceHolder = getHolder();
        mPaint = new Paint();

        // Area della matrice di gioco
        xmin_matrix = GameTerrainXOffset;
        // With 100 px blocks the grid spans x 40 to 1040 and y 300 to 1300.
        xmax_matrix = GameTerrainXOffset + (blockSize * NUM_HORIZ_BLOCKS);
        ymin_matrix = GameTerrainYOffset;
        ymax_matrix = GameTerrainYOffset + (blockSize * NUM_VERTI_BLOCKS);

        // Crea il blocco del terreno, scalato alla dimensione di un blocco
        mBitmapTerreno = BitmapFactory.decodeResource(context.getResources(), R.drawable.terrain2);
        // Scaled to one cell so the grid can be tiled with it.
        mBitmapTerreno = Bitmap.createScaledBitmap(mBitmapTerreno, blockSize, blockSize,false);

        // Crea l'oggetto che gestisce la mela
        mApple = new Apple(context, new Point(NUM_HORIZ_BLOCKS,NUM_VERTI_BLOCKS),blockSize,GameTerrainXOffset,GameTerrainYOffset);

        // Crea l'oggetto che gestisce la snake
        mSnake = new Snake(context, new Point(NUM_HORIZ_BLOCKS,NUM_VERTI_BLOCKS),blockSize,GameTerrainXOffset,GameTerrainYOffset);

        // Aggiunge l'oggetto che gestisce la pulsantiera
        mPulsantiera = new Pulsantiera(context, new Point(NUM_HORIZ_BLOCKS,NUM_VERTI_BLOCKS),blockSize,dimensioni.x,GameTerrainXOffset,GameTerrainYOffset+GameYSeparatorWithPulstantiera);

        // Setta Dove devono ricadere i click dell'utente
        xmin_touch = GameTerrainXOffset;
        // The touch strip spans the grid width and sits below it after the 20 px separator. With
        // the numbers above, y runs from 1320 to 1320 plus the button height.
        xmax_touch = GameTerrainXOffset + (blockSize * NUM_HORIZ_BLOCKS);
        ymin_touch = ymax_matrix + GameYSeparatorWithPulstantiera ;
        ymax_touch = ymax_matrix + GameYSeparatorWithPulstantiera+mPulsantiera.getAltezza();

        // Carica e crea il frame confinante la gameTerrain sui lati e in alto
        mLeftFrame = BitmapFactory.decodeResource(context.getResources(), R.drawable.bar);
        // The side frames fill the 40 px margins over the full display height. The top frame
        // covers the 300 px band above the grid.
        mLeftFrame = Bitmap.createScaledBitmap(mLeftFrame, GameTerrainXOffset, displaySize.y,false);

        mRightFrame = BitmapFactory.decodeResource(context.getResources(), R.drawable.barright);
        mRightFrame = Bitmap.createScaledBitmap(mRightFrame, GameTerrainXOffset, displaySize.y,false);

        mUpperFrame = BitmapFactory.decodeResource(context.getResources(), R.drawable.barupper);
        mUpperFrame = Bitmap.createScaledBitmap(mUpperFrame, dimensioni.x, GameTerrainYOffset,false);
    }

    public int getXminTouch(){
        return xmin_touch;
    }
    public int getYminTouch(){
        return ymin_touch;
    }
    public int getXmaxTouch(){
        return xmax_touch;
    }
    public int getYmaxTouch(){
        return ymax_touch;
    }
    public int getXminMatrix(){
        return xmin_matrix;
    }
    public int getXmaxMatrix(){
        return xmax_matrix;
    }
    public int getYminMatrix(){
        return ymin_matrix;
    }
    public int getYmaxMatrix(){
        return ymax_matrix;
    }

    public void setXminTouch(int xmin){
        xmin_touch=xmin;

    }
    public void setYminTouch(int ymin){
        ymin_touch=ymin;

    }
    public void setXmaxTouch(int xmax){
        xmax_touch=xmax;

    }
    public int getAltezzaTerrainMatrix(){
        return 0;
    }
    public void setYmaxTouch(int ymax){
        ymax_touch=ymax;

    }

    public void setXminMatrix(int xmin){
        xmin_matrix=xmin;
    }
    public void setXmaxMatrix(int xmax){
        xmax_matrix=xmax;
    }
    public void setYminMatrix(int ymin){
        ymin_matrix=ymin;
    }
    public void setYmaxMatrix(int ymax){
        ymax_matrix=ymax;
    }

    private void DrawGameTerrainBlocks(Canvas canvas, Paint paint,int offsetX,int offsetY,int blockSize,int rows,int columns)
    {
        // h steps across x and v steps down y.
        for (int h=0; h<columns; h++)
        {
            for(int v=0; v<rows; v++)
            {
                canvas.drawBitmap(mBitmapTerreno,
                        (h * blockSize)+offsetX,
                        (v * blockSize)+offsetY,
                        paint);
            }
        }
    }

    public int getGameYSeparatorWithPulstantiera(){
        return GameYSeparatorWithPulstantiera;
    }

    /**
     * Puts the snake in the centre, places the apple off the snake, zeroes the score, and makes
     * the next updateRequired() return true. Called from the UI thread on a tap and from the game
     * thread after a death.
     */
    public synchronized void newGame() {

        // riposiziona la testa al centro della matrice
        mSnake.reset(NUM_HORIZ_BLOCKS, NUM_VERTI_BLOCKS);
        // nuova posizione per la mela
        mApple.spawn(mSnake.getBusyPositions());
        // Reset score
        mScore = 0;
        // Setup mNextFrameTime so an update can triggered
        mNextFrameTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        // Loops without sleeping. update() runs at most every 333 ms, but draw() runs on every
        // pass.
        while (mPlaying) {
            if(!mPaused) {
                // Update 3 times a second
                if (updateRequired()) {
                    update();
                }
            }

            if(!mSnakeKO)
            {
                draw();
            }
            else
            {
                // After a death this pass skips drawing and resets the game. mPaused stays true,
                // so play waits for a tap.
                mSnakeKO = false;
                newGame();
            }

        }
    }


    public synchronized boolean updateRequired() {
        // Run at 3 frames per second
        final long TARGET_FPS = 3;
        // There are 1000 milliseconds in a second
        final long MILLIS_PER_SECOND = 1000;

        // Are we due to update the frame
        if(mNextFrameTime <= System.currentTimeMillis()){
            // 1000 / 3 = 333 ms in integer arithmetic. The deadline counts from now rather than
            // from the previous deadline, so late frames are not made up.
            mNextFrameTime =System.currentTimeMillis()
                    + MILLIS_PER_SECOND / TARGET_FPS;

            // Return true so that the update and draw
            // methods are executed
            return true;
        }

        return false;
    }

    public synchronized void update() {

        //Spostamento snake
        mSnake.move();

        // Controllo interaction
        if (mSnake.checkDinner(mApple.getLocation())){
            // Order matters: move, then eat, then check for death. The new off-grid tail therefore
            // cannot cause a hit in this step.
            mSnake.aggiornaCoda();
            mApple.spawn(mSnake.getBusyPositions());
            mScore=mScore+1;
            if(mScore > mHighScore)
            {
                mHighScore=mScore;
                mSharedprefsEdit = mSharedprefs.edit();
                mSharedprefsEdit.putInt("highscore", mHighScore);
                // commit() writes synchronously on the game thread, once for every point above the
                // old record.
                mSharedprefsEdit.commit();

            }
            // Full volume on both channels, priority 0, no loop, normal rate.
            mSP.play(mEat_ID, 1, 1, 0, 0, 1);
        }

        // Se la snake è morta mette in pausa e fa ripartire il gioco
        if (mSnake.detectDeath()){
            mSP.play(mCrashID, 1, 1, 0, 0, 1);
            mSnakeKO = true;
            // mPaused stops updates until the next tap clears it in onTouchEvent.
            mPaused=true;
        }

    }

    /**
     * Layers are painted back to front: background, tiles, frames, text, buttons, apple, snake,
     * pause prompt. Each layer covers the earlier ones.
     */
    public void draw() {

        // if the surface is ready
        if (mSurfaceHolder.getSurface().isValid()) {
            // lock the canvas
            mCanvas = mSurfaceHolder.lockCanvas();

            // disegna lo sfondo
            mCanvas.drawColor(Color.argb(82, 172, 216, 111));

            // Disegna per prima la terrainMatrix,
            // gli altri oggetti saranno disegnati sopra di lei
            DrawGameTerrainBlocks(mCanvas, mPaint, GameTerrainXOffset, GameTerrainYOffset, blockSize, NUM_HORIZ_BLOCKS, NUM_VERTI_BLOCKS);

            // Draw the frame around
            mCanvas.drawBitmap(mLeftFrame, 0, 0, mPaint);
            // The right frame starts 40 px before the right display edge.
            mCanvas.drawBitmap(mRightFrame,displaySize.x-GameTerrainXOffset, 0, mPaint);
            mCanvas.drawBitmap(mUpperFrame, 0, 0, mPaint);

            // draw the score
            mPaint.setColor(Color.parseColor("#309586"));
            mPaint.setTextSize(60);
            // The score lines sit 130 and 70 px above the grid, inside the top band: y 170 and 230
            // with a 300 px offset.
            mCanvas.drawText("SCORE:      " + mScore, GameTerrainXOffset, ymin_matrix-130, mPaint);
            mCanvas.drawText("HIGH SCORE: "+mHighScore, GameTerrainXOffset, ymin_matrix-70, mPaint);

            // draw la pulsantiera
            mPulsantiera.draw(mCanvas, mPaint);

            // Draw the apple and the snake, not while a tap or an update changes them
            synchronized (this) {
                mApple.draw(mCanvas, mPaint);
                mSnake.draw(mCanvas, mPaint);
            }

            if(mPaused){

                // Draw a message to start
                // Set the size and color of the mPaint for the text
                mPaint.setColor(Color.argb(200, 0, 0, 255));
                mPaint.setTextSize(50);
                mCanvas.drawText(" TAP TO PLAY..", GameTerrainXOffset, ymin_matrix-10, mPaint);


            }

            // unlock the mCanvas and reveal the graphics for this frame
            mSurfaceHolder.unlockCanvasAndPost(mCanvas);

        }
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent motionEvent) {

        // Only finger lifts act.
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_UP:

                    // Se in pausa fa partire una nuova partita
                    if (mPaused) {
                        // The tap that starts a game is not also turned into a heading change.
                        mPaused = false;

                        // Start a new game
                        newGame();

                        // Don't want to process snake direction for this tap
                        return true;
                    }

                    // Aggiorna la direzione del serpente
                    mSnake.switchHeading(motionEvent, xmin_touch, ymin_touch, xmax_touch, ymax_touch);

                break;

        }
        // Always consumes the event so the view keeps receiving the gesture.
        return true;
    }


    /**
     * Ferma il game loop e attende la fine del mThread
     */
    public void pause() {
        mPlaying = false;
        try {
            // Requires an earlier resume(). Waits until run() sees mPlaying false and returns, so
            // no frame is drawn after this call ends.
            mThread.join();
        } catch (InterruptedException e) {
            // Error
        }

    }
    /**
     * Create a new instance and start the mThread
     */
    public void resume() {
        mPlaying = true;
        // A finished Thread cannot be restarted, so each resume makes a new one.
        mThread = new Thread(this);
        mThread.start();
    }

}
