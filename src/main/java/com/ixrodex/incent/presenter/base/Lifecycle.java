/*
 * Defines the start and stop pair that presenters and callbacks implement.
 */
package com.ixrodex.incent.presenter.base;

public interface Lifecycle {
    void start();

    void stop();
}
