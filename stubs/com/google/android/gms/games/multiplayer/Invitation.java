/*
 * Stand-in for Play Games' Invitation: getInvitationId() gives its id.
 */
package com.google.android.gms.games.multiplayer;

public class Invitation {

    private final String invitationId;

    public Invitation(String invitationId) {
        this.invitationId = invitationId;
    }

    public String getInvitationId() {
        return invitationId;
    }
}
