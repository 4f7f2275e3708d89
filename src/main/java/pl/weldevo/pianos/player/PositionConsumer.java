/*
 * Adapts a PlayerListener into an RxJava consumer of Long values, passing each emitted position
 * straight to onPositionChanged.
 */
package pl.weldevo.pianos.player;

import io.reactivex.functions.Consumer;

final class PositionConsumer implements Consumer<Long> {
    private final PlayerListener listener;

    private PositionConsumer(PlayerListener listener)
    {
        this.listener = listener;
    }

    static Consumer<Long> create(PlayerListener listener) {
        return new PositionConsumer(listener);
    }

    public void accept(Long position) {
        this.listener.onPositionChanged(position);
    }
}
