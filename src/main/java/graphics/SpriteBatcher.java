/*
 * Collects textured quads into one vertex array, with four vertices of x, y, u, v each. It draws
 * them through a fixed index list of two triangles per quad. drawSprite turns each quad's corners
 * about its center and flushes first when the texture changes or the array is full. setColor
 * flushes, so quads collected earlier keep the old tint. What remains is drawn only at the next
 * flush, so a frame ends with one, and every call needs the GL context.
 */
package graphics;

import com.obvora.framework.impl.GLGame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws many regions in few GL calls: sprites of one texture are collected and drawn together,
 * and a sprite of another texture or a change of colour draws what was collected first.
 */
public class SpriteBatcher {
    private final GLGame game;
    private final float[] vertices;
    private final FloatBuffer vertexBuffer;
    private final ShortBuffer indexBuffer;
    private final int maxSprites;
    private int bufferIndex = 0;
    private int numSprites = 0;
    private Texture current = null;

    public SpriteBatcher(GLGame game, int maxSprites) {
        this.game = game;
        this.maxSprites = maxSprites;
        // Four vertices per sprite times four floats each.
        vertices = new float[maxSprites * 4 * 4];
        // A direct buffer in native byte order, 4 bytes per float, is what GL reads vertex data
        // from.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        short[] indices = new short[maxSprites * 6];
        // Sprite 1 gets 4,5,6,6,7,4: triangles 0-1-2 and 2-3-0 of its own corners.
        for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
            indices[i] = (short) j;
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = (short) j;
        }
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(indices).flip();
    }

    /** Sets the tint of what is drawn next. */
    public void setColor(float r, float g, float b, float a) {
        flush();
        game.getGL().glColor4f(r, g, b, a);
    }

    /** Draws region centered on (x, y), width by height, turned by angle degrees. */
    public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region) {
        // current starts null, so the first sprite also takes this path and sets the texture.
        if (region.texture != current || numSprites == maxSprites) {
            flush();
            current = region.texture;
        }
        float rad = (float) Math.toRadians(angle);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        float hw = width / 2, hh = height / 2;
        // Corners run from (-hw,-hh) around to (-hw,hh), with u1,v1 at the first corner and u2,v2
        // at the opposite one.
        float[][] corners = {{-hw, -hh, region.u1, region.v1}, {hw, -hh, region.u2, region.v1},
                {hw, hh, region.u2, region.v2}, {-hw, hh, region.u1, region.v2}};
        for (float[] c : corners) {
            // Rotates each corner about (x, y); at 90 degrees the corner (hw,-hh) lands at (x+hh,
            // y+hw).
            vertices[bufferIndex++] = x + c[0] * cos - c[1] * sin;
            vertices[bufferIndex++] = y + c[0] * sin + c[1] * cos;
            vertices[bufferIndex++] = c[2];
            vertices[bufferIndex++] = c[3];
        }
        numSprites++;
    }

    /** Draws what was collected. */
    public void flush() {
        // Nothing is drawn without sprites or a texture, yet the counters below still reset.
        if (numSprites > 0 && current != null) {
            GL10 gl = game.getGL();
            current.bind();
            vertexBuffer.clear();
            // Only the floats written this batch are copied into the GL buffer.
            vertexBuffer.put(vertices, 0, bufferIndex).flip();
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Both pointers share one buffer with a 16-byte stride, four floats per vertex;
            // positions start at float 0 and texture coordinates at float 2.
            vertexBuffer.position(0);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 16, vertexBuffer);
            vertexBuffer.position(2);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, vertexBuffer);
            indexBuffer.position(0);
            // Six indices per sprite draw exactly the quads collected.
            gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        }
        numSprites = 0;
        bufferIndex = 0;
    }
}
