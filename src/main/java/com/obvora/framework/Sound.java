/*
 * A loaded short sound that plays at a given volume.
 */
package com.obvora.framework;

public interface Sound {
    void play(float volume);

    void dispose();
}
