package org.a;

public interface c {
}
