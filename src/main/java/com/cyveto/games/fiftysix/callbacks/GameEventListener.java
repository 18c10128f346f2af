package com.cyveto.games.fiftysix.callbacks;

import com.cyveto.games.fiftysix.MainGame;

/**
 * Lets the game ask its platform host for what only the host can do: ads, dialogs, toasts,
 * intents, the keyboard and the wake lock.
 */
public interface GameEventListener {
    void showBanner();

    void hideBanner();

    void hideKeyboard();

    void rateApp();

    void showInterstitial();

    /**
     * Called with the running game when it is ready for the help dialog.
     */
    void onCoreReady(MainGame core);

    void showToast(String msg);

    void sendSupportEmail();

    void releaseWakeLock();

    void acquireWakeLock();
}
