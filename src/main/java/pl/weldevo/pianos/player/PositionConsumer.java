package pl.weldevo.pianos.player;

import io.reactivex.functions.Consumer;

final class PositionConsumer implements Consumer {
    private final PlayerListener listener;

    private PositionConsumer(PlayerListener listener)
    {
        this.listener = listener;
    }

    static Consumer create(PlayerListener listener) {
        return new PositionConsumer(listener);
    }

    public void accept(Object x) {
        this.listener.onPositionChanged(((Long)x).longValue());
    }
}
