/*
 * Stand-in for Play Games' Invitation: c() gives its id.
 */
package com.google.android.gms.games.multiplayer;

public class a_2 {

    private final String invitationId;

    public a_2(String invitationId) {
        this.invitationId = invitationId;
    }

    /** Invitation id. */
    public String c() {
        return invitationId;
    }
}
