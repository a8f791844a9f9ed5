package com.obvora.framework;

/** Makes sounds and music from asset files. */
public interface Audio {
    Sound newSound(String fileName);

    /** Gives null when the file can't be played. */
    Music newMusic(String fileName);
}
