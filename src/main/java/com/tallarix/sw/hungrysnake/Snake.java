package com.tallarix.sw.hungrysnake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Index 0 of mSerpe is the head. Turns are kept in two parallel lists: a grid cell and the
 * direction to take there. The same index in both lists is one turn, so they must always change
 * together.
 */
class Snake {

    private ArrayList<PezzoSerpente> mSerpe;
    public ArrayList<Point> directionChangesPositions;
    public ArrayList<Integer> directionChanges;
    private Point mMoveRange;
    private int mDirezioneTesta;
    private int mSegmentSize;
    private int xoffset;
    private int yoffset;
    private Context mContext;
    /**
     * Screen x in pixels that splits left taps from right taps. It is the grid width times the
     * segment size, halved: 10 blocks * 100 px / 2 = 500. The grid x offset is not added to it.
     */
    private int halfWayPoint;

    Snake(Context context, Point mr, int ss, int xoff, int yoff){

        // Inizializza le varibili private
        mContext = context;
        mSerpe = new ArrayList<>();
        directionChangesPositions = new ArrayList<Point>();
        directionChanges = new ArrayList<Integer>();
        mSegmentSize = ss;
        mMoveRange = mr;
        xoffset = xoff;
        yoffset = yoff;


        // calcola il halfwayPoint della matrice
        // (viene usata per determinare dove ha cliccato l'utente
        // al di qua o al di là dell'halfWayPoint, quindi se girare a
        // sinistra oppure a destra)
        halfWayPoint = mr.x * ss / 2;

        // pone la nuova testa rivolta verso destra (DESTRA)
        mDirezioneTesta = costanti.DESTRA;

    }

    /**
     * Ottiene le posizioni occupate dai segmenti della snake
     * @return ArrayList<Point>
     */
    public ArrayList<Point> getBusyPositions(){
        // The head position comes first, then the body pieces in order. The apple uses this list
        // to avoid occupied cells.
        ArrayList<Point> mSegmentsPositions = new ArrayList<Point>();

        // crea la lista delle posizioni dei segmenti occupati dal corpo della snake
        for(int i=0;i<mSerpe.size();i++){
            mSegmentsPositions.add(mSerpe.get(i).getPosizione());
        }

        return mSegmentsPositions;
    }

    /**
     * Resetta lo stato iniziale del gioco
     * @param w numero di blocchi orizzontali
     * @param h numero di blocchi verticali
     */
    void reset(int w, int h)
    {
        // parte a metà della matrice
        Point TestaPos = new Point(w / 2, h / 2);


        // pone la nuova testa rivolta verso destra (DESTRA)
        mDirezioneTesta = costanti.DESTRA;

        //Crea il nuovo serpente
        PezzoSerpente newhead = new PezzoSerpente(mContext,TestaPos,mDirezioneTesta,mSegmentSize,costanti.TESTA, new Point(xoffset,yoffset));

        // Pulisce vecchia snake e le sue svolte
        mSerpe.clear();
        directionChangesPositions.clear();
        directionChanges.clear();

        //aggiunge la nuova testa
        mSerpe.add(newhead);

    }

    /**
     * Rutina di movimentazione di tutti i PezzoSerpente che formano la snake, particolare attenzione alla testa.
     * mSegmentSize va considerato come valore monodimensionale ed in coordinate "interne" alla matrice
     */
    void move(){

        // Moving the body

        // Shift the positions of the segments ahead
        // of the segment being moved
        for (int i = mSerpe.size() - 1; i > 0; i--) {
            // Walks from tail to head so each piece copies its predecessor's position before that
            // predecessor moves. Going the other way would pile every piece onto the head's cell.
            // A fresh Point keeps two pieces from sharing one object.
            mSerpe.get(i).setPosizione(new Point(mSerpe.get(i-1).getPosizione().x,
                    mSerpe.get(i-1).getPosizione().y));
        }

        // Moving the head
        // Identifying the direction and moving the head in the appropriate direction
        if(mSerpe.size() > 0){
            // The head moves only after the body has shifted, so piece 1 lands on the cell the
            // head just left.
            mSerpe.get(0).setDirezione(mDirezioneTesta);
            mSerpe.get(0).muoviTesta(mDirezioneTesta);

            aggiornaDirezioneSegmenti();
        }

    }

    /**
     * Aggiorna gli orientamenti dei segmenti
     */
    private void aggiornaDirezioneSegmenti()
    {
        // Con la sola testa nessun pezzo passerà sulle svolte registrate: le scarta
        if (mSerpe.size() == 1) {
            directionChangesPositions.clear();
            directionChanges.clear();
        }
        if((mSerpe.size() > 1) && (directionChangesPositions.size() > 0)){

            for(int s = 1; s <mSerpe.size(); s++)
            {
                // For each body piece, the first stored turn on its cell sets its direction.
                for(int g = 0; g < directionChangesPositions.size(); g++){

                    // Determina se il segmento "s" si trova sulla coordinata
                    // in cui è stata posizionata una directionChangesPositions
                    if ((mSerpe.get(s).getPosizione().x == directionChangesPositions.get(g).x) && (mSerpe.get(s).getPosizione().y == directionChangesPositions.get(g).y)){


                        // Se sì ruota se stesso
                        mSerpe.get(s).setDirezione(directionChanges.get(g));

                        // l'ultimo segmento ha superato il cambio di direzione: lo rimuove
                        if (s == mSerpe.size()-1)
                        {
                            // A turn is dropped only when the last piece passes it, because
                            // earlier pieces have already used it. It is removed at the same index
                            // from both lists to keep them aligned.
                            directionChangesPositions.remove(g);
                            directionChanges.remove(g);
                        }
                        // Stops at the first match, so g is never reused after a removal.
                        break;
                    }
                }

            }

        }
    }

    /**
     * Rileva se la snake tocca i bordi oppure se tocca se stessa
     * @return boolean
     */
    boolean detectDeath(){
        boolean dead = false;
        // With no pieces the snake is never dead. The head moves one cell per step, so -1 is the
        // only value below the grid it can reach. The upper limits are the block counts.
        if(mSerpe.size() > 0){

            // **************** tocco le pareti

            if (    (mSerpe.get(0).getPosizione().x == -1) ||
                    (mSerpe.get(0).getPosizione().x >= mMoveRange.x) ||
                    (mSerpe.get(0).getPosizione().y == -1) ||
                    (mSerpe.get(0).getPosizione().y >= mMoveRange.y)
                    )
            {
                dead = true;

            }

            // **************** Tocco se stesso
            // Eccetto, ovviamente, la posizione [0] , perchè è quella della testa
            for (int i = mSerpe.size() - 1; i > 0; i--)
            {
                // Starts at 1 so the head is not compared with itself. A freshly added tail at
                // (-10,-10) never matches.
                if ((mSerpe.get(0).getPosizione().x == mSerpe.get(i).getPosizione().x) &&
                    (mSerpe.get(0).getPosizione().y == mSerpe.get(i).getPosizione().y))
                {
                    dead = true;
                }
            }
        }
        return dead;
    }

    /**
     * Rileva se la testa ha mangiato la mela
     * @param posizioneMela è la posizone random generata
     * @return boolean
     */
    boolean checkDinner(Point posizioneMela){
        boolean ate = false;

        if (mSerpe.size() > 0){

            if ((mSerpe.get(0).getPosizione().x == posizioneMela.x) &&
                    (mSerpe.get(0).getPosizione().y == posizioneMela.y))
            {
                ate = true;

                int direzioneCoda = mSerpe.get((mSerpe.size() - 1)).getDirezione();
                // The new tail starts off-grid at (-10,-10) with the old tail's direction. The
                // next move() copies onto it the cell the old tail held, so it appears there.
                PezzoSerpente newTail = new PezzoSerpente(mContext,new Point(-10,-10),direzioneCoda,mSegmentSize,costanti.CORPO, new Point(xoffset,yoffset));
                mSerpe.add(newTail);

            }
        }
        return ate;
    }

    /**
     * Aggiorna la coda della Snake dopo che ha mangiato la mela
     */
    void aggiornaCoda()
    {
        // l'ultimo pezzo diventa la coda
        // e il penultimo pezzo diventa un corpo
        if(mSerpe.size() == 2)
        {
            // Called after checkDinner added a piece. With two pieces, only index 1 is relabelled,
            // so the head keeps TESTA.
            mSerpe.get(1).setTipo(costanti.CODA);
        }
        else if(mSerpe.size() > 2)
        {
            mSerpe.get(mSerpe.size()-1).setTipo(costanti.CODA);
            mSerpe.get(mSerpe.size()-2).setTipo(costanti.CORPO);
        }
    }

    /**
     * Disegna tutti i pezzi occupati dalla snake
     */
    void draw(Canvas canvas, Paint paint){
        if (!mSerpe.isEmpty())
        {
            // The head is drawn first and body pieces are drawn over it.
            mSerpe.get(0).draw(canvas,paint);
            for (int i = 1; i<mSerpe.size(); i++){
                mSerpe.get(i).draw(canvas, paint);
            }
        }

    }

    /**
     * Valuta dove l'utente ha cliccato, a sx o a dx dello schermo,
     * quindi crea la giusta direzione di rotazione della testa
     */
    public void switchHeading(MotionEvent motionEvent, int xmin, int ymin, int xmax, int ymax)
    {

        // Bounds are exclusive on every side and compared in raw view pixels.
        float tempX = motionEvent.getX();
        float tempY = motionEvent.getY();

        // Controlla che il click sia nell'area di comando
        if( (tempX < xmax) && (tempX > xmin)
                &&
            (tempY <ymax) && (tempY > ymin) )
        {

            // Click nella meta "di destra" dello schermo
            if (tempX >= halfWayPoint)
            {
                // The right half turns clockwise: SU, DESTRA, GIU, SINISTRA, SU. Any other heading
                // value is left unchanged.
                switch(mDirezioneTesta)
                {
                    case costanti.SU:
                        mDirezioneTesta = costanti.DESTRA;
                        break;
                    case costanti.SINISTRA:
                        mDirezioneTesta = costanti.SU;
                        break;
                    case costanti.GIU:
                        mDirezioneTesta = costanti.SINISTRA;
                        break;
                    case costanti.DESTRA:
                        mDirezioneTesta = costanti.GIU;
                        break;
                }

            }

            // Click nella meta "di sinistra" dello schermo
            else
            {
                // The left half turns the opposite way.
                switch(mDirezioneTesta)
                {
                    case costanti.SU:
                        mDirezioneTesta = costanti.SINISTRA;
                        break;
                    case costanti.SINISTRA:
                        mDirezioneTesta = costanti.GIU;
                        break;
                    case costanti.GIU:
                        mDirezioneTesta = costanti.DESTRA;
                        break;
                    case costanti.DESTRA:
                        mDirezioneTesta = costanti.SU;
                        break;
                }
            }
            // Requires at least one piece, so reset() must have run. A copy of the head's current
            // cell is stored, so body pieces reaching it later take the new direction. A second tap
            // before the head moves replaces the turn stored on that cell.
            mSerpe.get(0).setDirezione(mDirezioneTesta);
            int ultima = directionChangesPositions.size() - 1;
            if (ultima >= 0 && directionChangesPositions.get(ultima).equals(mSerpe.get(0).getPosizione())) {
                directionChanges.set(ultima, mDirezioneTesta);
            } else {
                directionChangesPositions.add(new Point(mSerpe.get(0).getPosizione()));
                directionChanges.add(mDirezioneTesta);
            }
        }

    }
}
