/*
 * Runs the game loop inside an activity. onCreate sets up a full-screen GLSurfaceView whose
 * renderer callbacks arrive on the GL thread. The first surface creation builds the start screen,
 * and each frame passes the seconds since the previous frame to the screen's update and then its
 * present. Activity pause and resume are forwarded to the screen, and the screen is disposed only
 * when the activity is finishing. The GL10 is stored on every callback, so getGL gives the latest
 * one, but it is null before the first surface exists.
 */
package com.obvora.framework.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import com.obvora.framework.Audio;
import com.obvora.framework.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An Activity that renders itself: glView calls back here on the GL thread, which keeps the
 * GL context for textures and runs the current screen's update and present every frame.
 */
public abstract class GLGame extends Activity implements Renderer {
    public GLSurfaceView glView;
    private GL10 gl;
    private Audio audio;
    private Screen screen;
    private long startTime = SystemClock.elapsedRealtimeNanos();
    private int width, height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        glView = new GLSurfaceView(this);
        glView.setRenderer(this);
        audio = new AndroidAudio(this);
    }

    public abstract Screen getStartScreen();

    @Override
    public void onResume() {
        super.onResume();
        glView.onResume();
        // Restarting the clock keeps time spent paused from arriving as one huge deltaTime.
        startTime = SystemClock.elapsedRealtimeNanos();
        if (screen != null) screen.resume();
    }

    @Override
    public void onPause() {
        glView.onPause();
        if (screen != null) {
            screen.pause();
            if (isFinishing()) screen.dispose();
        }
        super.onPause();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.gl = gl;
        // Made only once, so a surface recreated after the context was lost keeps the same screen.
        if (screen == null) screen = getStartScreen();
        startTime = SystemClock.elapsedRealtimeNanos();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.gl = gl;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        this.gl = gl;
        // Nanoseconds to seconds: 16,666,667 ns gives about 0.0167.
        float deltaTime = (SystemClock.elapsedRealtimeNanos() - startTime) / 1000000000.0f;
        startTime = SystemClock.elapsedRealtimeNanos();
        if (screen != null) {
            screen.update(deltaTime);
            screen.present(deltaTime);
        }
    }

    public GL10 getGL() {
        return gl;
    }

    public Audio getAudio() {
        return audio;
    }

    public Screen getCurrentScreen() {
        return screen;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
