package pl.weldevo.pianos.player;

import io.reactivex.c.e;

final class PositionConsumer implements e {
    private final PlayerListener listener;

    private PositionConsumer(PlayerListener listener)
    {
        this.listener = listener;
    }

    static e create(PlayerListener listener) {
        return new PositionConsumer(listener);
    }

    public void accept(Object x) {
        this.listener.onPositionChanged(((Long)x).longValue());
    }
}
