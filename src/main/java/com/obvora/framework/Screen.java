package com.obvora.framework;

/** One screen of the game: updated and drawn once a frame on the GL thread. */
public abstract class Screen {
    public abstract void update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();
}
