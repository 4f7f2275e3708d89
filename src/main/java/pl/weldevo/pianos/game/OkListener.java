/*
 * Callback for the single-button score dialog. On confirmation it tells the PianoView the score
 * dialog was closed. Instances come only from create.
 */
package pl.weldevo.pianos.game;

import pl.weldevo.pianos.dialog.SingleButtonDialog;

final class OkListener implements SingleButtonDialog.Callback {
    private final PianoView activity;

    private OkListener(PianoView activity) {
        this.activity = activity;
    }

    static SingleButtonDialog.Callback create(PianoView activity) {
        return new OkListener(activity);
    }

    @Override
    public void onConfirmed() {
        activity.onScoreDialogClosed();
    }
}
