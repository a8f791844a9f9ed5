/*
 * Turns a picture into a GL texture. load decodes the asset when no bitmap was given, copies the
 * pixels as ARGB_8888 into a direct buffer and uploads them with linear filtering. Afterwards it
 * leaves no texture bound. width and height are the picture's pixel size, which TextureRegion
 * divides by. reload repeats the whole upload, so it needs the source bitmap or asset and a
 * current GL context.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvora.framework.impl.GLGame;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/** A PNG asset, or a bitmap drawn in code, uploaded into the game's GL context. */
public class Texture {
    private final GLGame game;
    private final String fileName;
    private final Bitmap source;
    public int textureId;
    public int width, height;

    public Texture(GLGame game, String fileName) {
        this.game = game;
        this.fileName = fileName;
        this.source = null;
        load();
    }

    public Texture(GLGame game, Bitmap source) {
        this.game = game;
        this.fileName = null;
        this.source = source;
        load();
    }

    private void load() {
        Bitmap bitmap = source;
        if (bitmap == null) {
            // Only the file constructor reaches this, because source is null only then.
            try (InputStream in = game.getAssets().open(fileName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
            }
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        // Converting to ARGB_8888 makes every picture 4 bytes a pixel, matching the buffer's
        // width*height*4 size.
        bitmap.copy(Bitmap.Config.ARGB_8888, false).copyPixelsToBuffer(pixels);
        // Rewinds so GL reads the pixels from the start.
        pixels.position(0);

        GL10 gl = game.getGL();
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        // A new id on every load, so after reload textureId changes; regions keep working because
        // bind reads the field.
        textureId = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Unbinding keeps later texture calls from changing this texture.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    }

    /** Uploads the picture again after the GL context was lost. */
    public void reload() {
        load();
    }

    public void bind() {
        // Needs the GL context that getGL returns, so it is called on the GL thread.
        game.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }
}
