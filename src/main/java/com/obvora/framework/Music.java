/*
 * Playback controls for one music track from Audio.newMusic.
 */
package com.obvora.framework;

public interface Music {
    void play();

    void pause();

    void setLooping(boolean looping);

    void setVolume(float volume);

    boolean isPlaying();

    void dispose();
}
