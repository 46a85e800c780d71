/*
 * Integer codes Snake uses for piece kinds and head directions; the two sets occupy separate,
 * non-overlapping value ranges.
 */
package com.tallarix.sw.hungrysnake;

public class costanti {

    // Tipi di pezzo della snake
    public static final int TESTA = 100;
    public static final int CORPO = 101;
    public static final int CODA = 102;

    // direzioni snake
    public static final int SU = 1;
    public static final int GIU = 2;
    public static final int SINISTRA = 3;
    public static final int DESTRA = 4;
}
