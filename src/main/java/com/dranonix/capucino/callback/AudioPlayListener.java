/*
 * Listener with a single method and no arguments, called when audio playback completes.
 */
package com.dranonix.capucino.callback;

public interface AudioPlayListener {

    void onCompletion();
}
