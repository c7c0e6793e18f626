// Stand-in for Starcatcher's Tournament: its name and the players' scores.
package com.wdiscute.starcatcher.tournament;

public class Tournament {
    public String name = "";

    public static class PlayerScore {
        public float score;
    }
}
