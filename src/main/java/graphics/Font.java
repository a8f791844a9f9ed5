/*
 * Builds a glyph atlas when constructed. Each of the 96 characters from space to code 127 is drawn
 * into its own 32 by 48 cell of a 16-column bitmap, and its width is stored as a fraction of the
 * cell height. The bitmap is then uploaded as a Texture and cut into one region per cell. Text
 * advances by those fractions times the size, and characters outside that range use the question
 * mark. The constructor needs the GL context, because Texture uploads at once.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.obvora.framework.impl.GLGame;

/** Short text drawn from a texture of the printable ASCII glyphs in the default typeface. */
public class Font {
    private static final int CELL_W = 32, CELL_H = 48, COLS = 16;
    public final Texture texture;
    private final TextureRegion[] glyphs = new TextureRegion[96];
    private final float[] advance = new float[96];

    public Font(GLGame game) {
        // Six rows of 48 take 288 of the 512 pixel rows.
        Bitmap bitmap = Bitmap.createBitmap(CELL_W * COLS, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(38);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 96; i++) {
            String s = String.valueOf((char) (i + 32));
            // The measured width is clamped to 8..32 pixels and then divided by 48; a 20 px glyph
            // advances 20/48, about 0.42 of size.
            advance[i] = Math.min(CELL_W, Math.max(8, paint.measureText(s))) / CELL_H;
            // Pixel 38 in each cell is the text baseline.
            canvas.drawText(s, (i % COLS) * CELL_W, (i / COLS) * CELL_H + 38, paint);
        }
        texture = new Texture(game, bitmap);
        for (int i = 0; i < 96; i++)
            glyphs[i] = new TextureRegion(texture, (i % COLS) * CELL_W, (i / COLS) * CELL_H, CELL_W, CELL_H);
    }

    public float width(String text, float size) {
        float w = 0;
        for (int i = 0; i < text.length(); i++) w += advance[index(text.charAt(i))] * size;
        return w;
    }

    /** Draws text of line height size with its left edge at x and its middle at y. */
    public void drawText(SpriteBatcher batcher, String text, float x, float y, float size) {
        for (int i = 0; i < text.length(); i++) {
            int g = index(text.charAt(i));
            // Each glyph is drawn as its whole cell, size*32/48 wide, with its center half a cell
            // right of x.
            batcher.drawSprite(x + size * CELL_W / CELL_H / 2, y, size * CELL_W / CELL_H, size, 0, glyphs[g]);
            x += advance[g] * size;
        }
    }

    private static int index(char c) {
        // Any character below 32 or above 127 maps to index 31, the question mark.
        return (c < 32 || c > 127) ? '?' - 32 : c - 32;
    }
}
