/*
 * Stand-in for Play Games' invitation listener: an invitation received, an invitation removed.
 */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {

    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
