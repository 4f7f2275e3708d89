package pl.weldevo.pianos.player;

import io.reactivex.c.e;

import pl.weldevo.pianos.midi.MidiNote;

final class HighlightConsumer implements e {
    private final PlayerListener listener;

    private HighlightConsumer(PlayerListener listener)
    {
        this.listener = listener;
    }

    static e create(PlayerListener listener)
    {
        return new HighlightConsumer(listener);
    }

    public void accept(Object x) {
        this.listener.onNoteToHit((MidiNote)x);
    }
}
