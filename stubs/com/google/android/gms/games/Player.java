/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.android.gms.games;

public class Player {
    private final String name;
    private final String id;

    Player(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getDisplayName() {
        return name;
    }

    public String getPlayerId() {
        return id;
    }
}
