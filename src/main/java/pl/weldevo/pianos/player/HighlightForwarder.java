package pl.weldevo.pianos.player;

import io.reactivex.c.e;

import pl.weldevo.pianos.midi.MidiNote;

final class HighlightForwarder implements e {
    private final PlayerListener listener;

    private HighlightForwarder(PlayerListener listener)
    {
        this.listener = listener;
    }

    static e create(PlayerListener listener) {
        return new HighlightForwarder(listener);
    }

    public void accept(Object x) {
        this.listener.onNoteToHit((MidiNote)x);
    }
}
