/*
 * Loads asset files as audio. newSound registers a file with one shared SoundPool of at most 20
 * simultaneous streams and returns a handle holding its pool id. newMusic prepares a separate
 * MediaPlayer for each track and wraps it. When loading fails, a sound throws but music returns
 * null.
 */
package com.obvora.framework.impl;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.obvora.framework.Audio;
import com.obvora.framework.Music;
import com.obvora.framework.Sound;

/** Short sounds through one SoundPool, music through a MediaPlayer each. */
public class AndroidAudio implements Audio {
    private final AssetManager assets;
    private final SoundPool soundPool;

    public AndroidAudio(Activity activity) {
        // Makes the volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        assets = activity.getAssets();
        soundPool = new SoundPool.Builder().setMaxStreams(20).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
    }

    @Override
    public Sound newSound(String fileName) {
        try (AssetFileDescriptor afd = assets.openFd(fileName)) {
            // The id is captured by the returned handle; play and dispose act on it in the shared
            // pool.
            final int id = soundPool.load(afd, 1);
            return new Sound() {
                public void play(float volume) {
                    // Both channels get the same volume, with priority 0, no looping and normal
                    // rate 1.
                    soundPool.play(id, volume, volume, 0, 0, 1);
                }

                public void dispose() {
                    soundPool.unload(id);
                }
            };
        } catch (Exception e) {
            // Any failure to open or load the file surfaces as an unchecked exception naming the
            // file.
            throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
        }
    }

    @Override
    public Music newMusic(String fileName) {
        final MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor afd = assets.openFd(fileName)) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Prepared synchronously, so play can start the track at once.
            player.prepare();
        } catch (Exception e) {
            // The failed player is released so it does not hold its native resources, and the
            // caller gets null.
            player.release();
            return null;
        }
        return new Music() {
            public void play() {
                if (!player.isPlaying()) player.start();
            }

            public void pause() {
                if (player.isPlaying()) player.pause();
            }

            public void setLooping(boolean looping) {
                player.setLooping(looping);
            }

            public void setVolume(float volume) {
                player.setVolume(volume, volume);
            }

            public boolean isPlaying() {
                return player.isPlaying();
            }

            public void dispose() {
                // Stops a playing track before releasing the player; the handle must not be used
                // after dispose.
                if (player.isPlaying()) player.stop();
                player.release();
            }
        };
    }
}
