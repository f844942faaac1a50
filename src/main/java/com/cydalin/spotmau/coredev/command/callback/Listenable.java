/*
 * Generic interface with no members of its own; its nested Completion signals that work finished.
 */
package com.cydalin.spotmau.coredev.command.callback;

public interface Listenable<T> {
    interface Completion {
        void onComplete();
    }
}
