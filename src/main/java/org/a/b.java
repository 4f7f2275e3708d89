package org.a;

public interface b<T> {

    void b_(T result);

    void G_();

    void a(Throwable cause);

    void a(c aThis);
}
