package com.obvora.drdominoes.tool;

/** One rated game in the history: won (1) or lost (0), and the opponent then. */
public class Notation {
    public int iWin;
    public int oppRating;
    public int oppCountry;
    public String oppName = "";
}
