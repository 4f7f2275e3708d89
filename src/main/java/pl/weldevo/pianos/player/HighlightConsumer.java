/*
 * Adapts a PlayerListener into an RxJava consumer, so each note emitted by a stream goes straight
 * to onNoteToHit and is marked as the next note to hit.
 */
package pl.weldevo.pianos.player;

import io.reactivex.functions.Consumer;

import pl.weldevo.pianos.midi.MidiNote;

final class HighlightConsumer implements Consumer<MidiNote> {
    private final PlayerListener listener;

    private HighlightConsumer(PlayerListener listener)
    {
        this.listener = listener;
    }

    static Consumer<MidiNote> create(PlayerListener listener)
    {
        return new HighlightConsumer(listener);
    }

    public void accept(MidiNote note) {
        this.listener.onNoteToHit(note);
    }
}
