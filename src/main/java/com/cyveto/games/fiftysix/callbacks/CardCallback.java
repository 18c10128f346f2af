/*
 * Lets a caller check whether a card is playable and place it for a player.
 */
package com.cyveto.games.fiftysix.callbacks;

import com.cyveto.games.fiftysix.models.FiftySixCard;

public interface CardCallback {
    void placeCard(int playerId, FiftySixCard fiftySixCard);
    boolean isPlayable(FiftySixCard fiftySixCard);
}
