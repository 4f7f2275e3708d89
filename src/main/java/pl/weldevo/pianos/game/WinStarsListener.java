/*
 * Callback for the star score dialog. On confirmation it tells the PianoView the score dialog was
 * closed. Instances come only from create.
 */
package pl.weldevo.pianos.game;

import pl.weldevo.pianos.dialog.WinStarsDialog;

final class WinStarsListener implements WinStarsDialog.Callback {
    private final PianoView activity;

    private WinStarsListener(PianoView activity) {
        this.activity = activity;
    }

    static WinStarsDialog.Callback create(PianoView activity) {
        return new WinStarsListener(activity);
    }


    @Override
    public void onConfirmed() {
        activity.onScoreDialogClosed();
    }
}
