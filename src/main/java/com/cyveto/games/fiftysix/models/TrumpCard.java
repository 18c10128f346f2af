/*
 * Extends a card with a bid value and an opened flag; setOpened and setOpenedStatus both write
 * that same flag.
 */
package com.cyveto.games.fiftysix.models;

public final class TrumpCard extends FiftySixCard {
    private boolean isOpened;
    public final void setOpened(boolean opened) {
        this.isOpened = opened;
    }

    public final void setOpenedStatus(boolean isOpened) {
        this.isOpened = isOpened;
    }

    /**
     * Stays at 0 until setBidValue is called.
     */
    private int bidValue;
    private int thurppuClickByUser;

    public final void setBidValue(int bidValue) {
        this.bidValue = bidValue;
    }

    public final int getBidValue() {
        return this.bidValue;
    }

    public final boolean isOpened() {
        return this.isOpened;
    }
}
