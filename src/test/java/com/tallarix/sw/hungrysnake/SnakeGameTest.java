/*
 * Drives the snake game under Robolectric by building SnakeActivity, taking the SnakeGame view out
 * of the content frame and sending it synthetic ACTION_UP taps. Tests either call update() and
 * draw() on the test thread or let the game thread run after resume(). Private fields of the game,
 * the snake and the apple are read and written by reflection through leggi and scrivi, so melaIn
 * placed before update() decides what the head meets on its next step. Frames are read from the
 * bitmap of the SuperficieFinta holder, and sounds are counted on the shadow of mSP.
 */
package com.tallarix.sw.hungrysnake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

/**
 * Display 1080x1920: blocks of 100 px, grid at x 40-1040 and y 300-1300, control strip at
 * y 1320-1820, half-way point at x 500.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = SuperficieFinta.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnakeGameTest {

    /**
     * Aliases of the costanti directions, used as expected values in the turning sequences below.
     */
    private static final int DESTRA = costanti.DESTRA;
    private static final int GIU = costanti.GIU;
    private static final int SINISTRA = costanti.SINISTRA;
    private static final int SU = costanti.SU;

    // ---- Jobs

    @Test
    public void launchShowsTheWaitingGameAndLoadsTheSounds() {
        // Only create() runs, so onResume never calls mSnakeGame.resume() and the test thread
        // alone drives the game.
        SnakeGame game = avvia(Robolectric.buildActivity(SnakeActivity.class).create());
        assertNotEquals(-1, leggi(game, "mEat_ID"));
        assertNotEquals(-1, leggi(game, "mCrashID"));

        // With 100 px blocks starting at (40,300), (90,350) is the middle of cell (0,0) and
        // (990,1250) the middle of cell (9,9).
        game.draw();
        Bitmap f = fotogramma(game);
        assertEquals(0xFFEFE6C8, f.getPixel(90, 350));     // terrain2, first cell
        assertEquals(0xFFEFE6C8, f.getPixel(990, 1250));   // terrain2, last cell
        // x 20 lies left of the grid edge at 40, x 1060 right of 1040, and y 40 above the grid top
        // at 300.
        assertEquals(0xFF6D4C41, f.getPixel(20, 1000));    // bar
        assertEquals(0xFF6D4C41, f.getPixel(1060, 1000));  // barright
        assertEquals(0xFFFFF8E1, f.getPixel(1000, 40));    // barupper
        assertEquals(0xFFFFB74D, f.getPixel(60, 1340));    // pulsantiera, LEFT half
        assertEquals(0xFF4FC3F7, f.getPixel(1020, 1340));  // pulsantiera, RIGHT half
        assertEquals(0xFFFFB74D, f.getPixel(60, 1800));    // pulsantiera, 500 px tall as its width asks
        // Each band of rows lies above the grid, and more than 100 matching pixels means text was
        // painted there.
        assertTrue(conta(f, 120, 175, c -> c == 0xFF309586) > 100);  // SCORE:
        assertTrue(conta(f, 180, 235, c -> c == 0xFF309586) > 100);  // HIGH SCORE:
        assertTrue(conta(f, 245, 295, SnakeGameTest::blu) > 100);    // TAP TO PLAY..
    }

    @Test
    public void tapWhileWaitingStartsANewGameWithoutSteering() {
        SnakeGame game = avvia(Robolectric.buildActivity(SnakeActivity.class).create());
        // The score is set first so that the later zero proves the tap resets it.
        scrivi(game, "mScore", 3);
        // (800,1400) is in the right half of the strip, yet while waiting the head must still
        // point DESTRA.
        tocca(game, 800, 1400);
        assertFalse((boolean) leggi(game, "mPaused"));
        assertEquals(0, leggi(game, "mScore"));
        assertEquals(1, pezzi(game).size());
        assertEquals(new Point(5, 5), testa(game).getPosizione());
        assertEquals(DESTRA, testa(game).getDirezione());
        Point mela = mela(game).getLocation();
        assertTrue(mela.x >= 0 && mela.x < 10 && mela.y >= 0 && mela.y < 10);
        assertNotEquals(new Point(5, 5), mela);
    }

    @Test
    public void tapInTheStripSteersTheHead() {
        SnakeGame game = inGioco();
        // The apple is parked at (0,0) so the step eats nothing; the clockwise turn makes DESTRA
        // into GIU and y grows downward, so (5,5) goes to (5,6).
        melaIn(game, 0, 0);
        tocca(game, 800, 1400);
        game.update();
        assertEquals(new Point(5, 6), testa(game).getPosizione());
        assertTrue(serpe(game).directionChanges.isEmpty());  // no body piece will pass it
    }

    @Test
    public void snakeMovesOneCellAnUpdateThreeTimesASecond() {
        SnakeGame game = inGioco();
        // The first update eats at (6,5) and adds a piece; the second moves the head to (7,5) with
        // the second piece behind it.
        melaIn(game, 6, 5);
        game.update();
        game.update();
        assertEquals(new Point(7, 5), pezzi(game).get(0).getPosizione());
        assertEquals(new Point(6, 5), pezzi(game).get(1).getPosizione());

        // The first call must be due and set mNextFrameTime 333 ms ahead, three updates a second;
        // the upper bound adds the time elapsed since prima, and an immediate second call must not
        // be due.
        long prima = System.currentTimeMillis();
        assertTrue(game.updateRequired());
        long attesa = (long) leggi(game, "mNextFrameTime") - prima;
        assertTrue(attesa >= 333 && attesa <= 333 + System.currentTimeMillis() - prima);
        assertFalse(game.updateRequired());
    }

    @Test
    public void eatingGrowsScoresMovesTheAppleAndPlaysTheSound() {
        SnakeGame game = inGioco();
        melaIn(game, 6, 5);
        game.update();
        assertEquals(1, leggi(game, "mScore"));
        assertEquals(2, pezzi(game).size());
        assertEquals(costanti.CODA, pezzi(game).get(1).getTipo());
        assertFalse(serpe(game).getBusyPositions().contains(mela(game).getLocation()));
        assertEquals(1, suoni(game));
    }

    @Test
    public void aNewRecordIsSavedAtOnceAndReadAtTheNextStart() {
        SnakeGame game = inGioco();
        melaIn(game, 6, 5);
        game.update();
        assertEquals(1, preferenze().getInt("highscore", 0));
        SnakeGame dopo = avvia(Robolectric.buildActivity(SnakeActivity.class).create());
        assertEquals(1, leggi(dopo, "mHighScore"));
    }

    @Test
    public void deathPlaysTheCrashAndTheLoopResetsToWait() throws Exception {
        // create() leaves the loop stopped, so updates stay on the test thread until
        // start().resume().
        ActivityController<SnakeActivity> c = Robolectric.buildActivity(SnakeActivity.class).create();
        SnakeGame game = avvia(c);
        // y 800 is above the strip at 1320, so the tap only starts the game.
        tocca(game, 540, 800);
        melaIn(game, 6, 5);
        game.update();
        // After eating, the head is at (6,5); four steps reach x 7, 8, 9 and then 10, off the
        // grid, so two sounds play: eating and the crash.
        melaIn(game, 0, 0);  // the respawned apple stays off the path to the wall
        for (int i = 0; i < 4; i++) {
            game.update();
        }
        assertTrue((boolean) leggi(game, "mPaused"));
        assertEquals(2, suoni(game));

        // Polls for up to 100 times 20 ms until mSnakeKO clears, then waits 100 ms more so a
        // waiting frame is drawn before pausing.
        c.start().resume();
        for (int i = 0; i < 100 && (boolean) leggi(game, "mSnakeKO"); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        c.pause();
        assertEquals(0, leggi(game, "mScore"));
        assertEquals(1, pezzi(game).size());
        assertEquals(new Point(5, 5), testa(game).getPosizione());
        assertTrue((boolean) leggi(game, "mPaused"));
        assertTrue(conta(fotogramma(game), 245, 295, SnakeGameTest::blu) > 100);
    }

    @Test
    public void pauseStopsTheLoopAndResumeGoesOn() throws Exception {
        // setup() runs onResume, so the game thread is running; siMuove gives it up to a second to
        // move the head off (5,5).
        ActivityController<SnakeActivity> c = Robolectric.buildActivity(SnakeActivity.class).setup();
        SnakeGame game = avvia(c);
        tocca(game, 540, 800);
        Point inizio = new Point(5, 5);
        assertTrue(siMuove(game, inizio));

        ((SuperficieFinta.Contenitore) game.getHolder()).mRitardo = 200;
        Thread.sleep(50);
        c.pause();
        assertFalse(((Thread) leggi(game, "mThread")).isAlive());
        // Copied so ferma keeps this value even if the piece's Point changes later.
        Point ferma = new Point(testa(game).getPosizione());
        assertFalse(siMuove(game, ferma));

        ((SuperficieFinta.Contenitore) game.getHolder()).mRitardo = 0;
        c.resume();
        assertTrue(siMuove(game, ferma));
        c.pause();
    }

    // ---- Rules that the jobs rest on

    @Test
    public void rightHalfTurnsClockwiseLeftHalfCounterClockwiseOutsideNothing() {
        // x 500 belongs to the right half and 499 to the left, so four taps each bring the head
        // round clockwise and then counterclockwise.
        SnakeGame game = inGioco();
        for (int verso : new int[] {GIU, SINISTRA, SU, DESTRA}) {
            tocca(game, 500, 1400);
            assertEquals(verso, testa(game).getDirezione());
        }
        for (int verso : new int[] {SU, SINISTRA, GIU, DESTRA}) {
            tocca(game, 499, 1400);
            assertEquals(verso, testa(game).getDirezione());
        }
        // Taps in the grid, below getYmaxTouch and at x 20, left of the strip, must not turn the
        // head.
        tocca(game, 800, 1000);
        tocca(game, 800, game.getYmaxTouch() + 10);
        tocca(game, 20, 1400);
        assertEquals(DESTRA, testa(game).getDirezione());
        assertEquals(1, serpe(game).directionChanges.size());  // taps on one cell keep the last turn
    }

    @Test
    public void snakeDiesOnTheTopWallAndOnItsOwnBody() {
        SnakeGame game = inGioco();
        // The left half turns DESTRA into SU; from y 5 five updates reach y 0 and the sixth leaves
        // the grid.
        tocca(game, 200, 1400);
        for (int i = 0; i < 5; i++) {
            game.update();
        }
        assertFalse((boolean) leggi(game, "mPaused"));
        game.update();
        assertTrue((boolean) leggi(game, "mPaused"));

        game = inGioco();
        // Four apples grow the snake to five pieces with the head at (9,5); three clockwise turns
        // take it to (9,6), (8,6) and then (8,5), a body cell.
        for (int x = 6; x <= 9; x++) {
            melaIn(game, x, 5);
            game.update();
        }
        melaIn(game, 0, 0);
        for (int i = 0; i < 3; i++) {
            assertFalse((boolean) leggi(game, "mPaused"));
            tocca(game, 800, 1400);
            game.update();
        }
        assertEquals(new Point(8, 5), testa(game).getPosizione());
        assertTrue((boolean) leggi(game, "mPaused"));
        // Starting a new game must clear both turn lists.
        tocca(game, 540, 800);
        assertTrue(serpe(game).directionChanges.isEmpty());  // the new game has none of the old turns
        assertTrue(serpe(game).directionChangesPositions.isEmpty());
    }

    @Test
    public void lastPieceIsTheTailAndATurnIsDroppedOnceTheTailPassesIt() {
        // Two apples give three pieces, head (7,5), body (6,5), tail (5,5).
        SnakeGame game = inGioco();
        melaIn(game, 6, 5);
        game.update();
        melaIn(game, 7, 5);
        game.update();
        assertEquals(costanti.TESTA, pezzi(game).get(0).getTipo());
        assertEquals(costanti.CORPO, pezzi(game).get(1).getTipo());
        assertEquals(costanti.CODA, pezzi(game).get(2).getTipo());

        melaIn(game, 0, 0);
        // After one step only the body has turned; on the next the tail reaches the turn cell,
        // turns GIU, and the turn leaves both lists.
        tocca(game, 800, 1400);
        game.update();
        assertEquals(GIU, pezzi(game).get(1).getDirezione());
        assertEquals(DESTRA, pezzi(game).get(2).getDirezione());
        assertEquals(1, serpe(game).directionChanges.size());
        game.update();
        assertEquals(GIU, pezzi(game).get(2).getDirezione());
        assertTrue(serpe(game).directionChanges.isEmpty());
        assertTrue(serpe(game).directionChangesPositions.isEmpty());
    }

    @Test
    public void appleNeverSpawnsOnTheSnake() {
        // Every cell but index 37, that is 37 % 10 = 7 and 37 / 10 = 3, is busy, so each spawn
        // must end on (7,3).
        Apple apple = new Apple(RuntimeEnvironment.getApplication(), new Point(10, 10), 100, 40, 300);
        ArrayList<Point> occupate = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            if (i != 37) {
                occupate.add(new Point(i % 10, i / 10));
            }
        }
        for (int i = 0; i < 5; i++) {
            apple.spawn(occupate);
            assertEquals(new Point(7, 3), apple.getLocation());
        }
    }

    @Test
    public void aScoreBelowTheRecordLeavesIt() {
        // commit() writes the record before the game starts; a score of 1 stays below 5, leaving
        // both the stored and the in-memory record at 5.
        preferenze().edit().putInt("highscore", 5).commit();
        SnakeGame game = inGioco();
        melaIn(game, 6, 5);
        game.update();
        assertEquals(5, preferenze().getInt("highscore", 0));
        assertEquals(5, leggi(game, "mHighScore"));
    }

    // ---- Helpers

    static SnakeGame avvia(ActivityController<SnakeActivity> c) {
        // setContentView makes the game the only child of android.R.id.content.
        ViewGroup content = c.get().findViewById(android.R.id.content);
        return (SnakeGame) content.getChildAt(0);
    }

    /**
     * A game in play with no loop running: head at (5,5) going DESTRA.
     */
    private static SnakeGame inGioco() {
        SnakeGame game = avvia(Robolectric.buildActivity(SnakeActivity.class).create());
        tocca(game, 540, 800);
        return game;
    }

    /**
     * Calls onTouchEvent directly, skipping view dispatch.
     */
    private static void tocca(SnakeGame game, float x, float y) {
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Snake serpe(SnakeGame game) {
        return (Snake) leggi(game, "mSnake");
    }

    @SuppressWarnings("unchecked")
    private static List<PezzoSerpente> pezzi(SnakeGame game) {
        return (List<PezzoSerpente>) leggi(serpe(game), "mSerpe");
    }

    private static PezzoSerpente testa(SnakeGame game) {
        return pezzi(game).get(0);
    }

    private static Apple mela(SnakeGame game) {
        return (Apple) leggi(game, "mApple");
    }

    /**
     * Writes mLocation without spawn, so the apple can sit anywhere, even on the snake.
     */
    private static void melaIn(SnakeGame game, int x, int y) {
        scrivi(mela(game), "mLocation", new Point(x, y));
    }

    /**
     * playedSounds is read from the shadow that Robolectric attaches to the game's SoundPool.
     */
    private static int suoni(SnakeGame game) {
        return ((List<?>) leggi(Shadow.extract(leggi(game, "mSP")), "playedSounds")).size();
    }

    private static SharedPreferences preferenze() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferenze", Context.MODE_PRIVATE);
    }

    // Waits up to a second for the head to leave da.
    private static boolean siMuove(SnakeGame game, Point da) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            if (!da.equals(new Point(testa(game).getPosizione()))) {
                return true;
            }
        }
        return false;
    }

    static Bitmap fotogramma(SnakeGame game) {
        // Null until the game first locks the canvas.
        return ((SuperficieFinta.Contenitore) game.getHolder()).mFotogramma;
    }

    /**
     * A rough match for the blue waiting text: strong blue, weak red.
     */
    private static boolean blu(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 100;
    }

    /**
     * Counts rows y0 inclusive to y1 exclusive across the full width.
     */
    private static int conta(Bitmap f, int y0, int y1, IntPredicate colore) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < f.getWidth(); x++) {
                if (colore.test(f.getPixel(x, y))) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * getDeclaredField looks only in the object's own class; primitive values come back boxed, so
     * assertEquals(1, ...) compares two Integers.
     */
    private static Object leggi(Object o, String nome) {
        try {
            Field campo = o.getClass().getDeclaredField(nome);
            campo.setAccessible(true);
            return campo.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A boxed value is unboxed into a primitive field, so scrivi(game, "mScore", 3) sets an int.
     */
    private static void scrivi(Object o, String nome, Object valore) {
        try {
            Field campo = o.getClass().getDeclaredField(nome);
            campo.setAccessible(true);
            campo.set(o, valore);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
