package com.belletec.eventAnalyzer.core;

/**
 * Work that stops while the app is in the background.
 */
public interface Pausable {
    void pause();

    void resume();
}
