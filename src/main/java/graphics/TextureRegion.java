package graphics;

/** A rectangle of a texture, in pixels of the texture's picture, kept as texture coordinates. */
public class TextureRegion {
    public final Texture texture;
    public final float u1, v1, u2, v2;

    public TextureRegion(Texture texture, float x, float y, float width, float height) {
        this(texture, texture.width, texture.height, x, y, width, height);
    }

    /** A region of no particular texture, for a texture of texWidth by texHeight. */
    public TextureRegion(float texWidth, float texHeight, float x, float y, float width, float height) {
        this(null, texWidth, texHeight, x, y, width, height);
    }

    private TextureRegion(Texture texture, float texWidth, float texHeight, float x, float y, float width, float height) {
        this.texture = texture;
        u1 = x / texWidth;
        v1 = y / texHeight;
        u2 = u1 + width / texWidth;
        v2 = v1 + height / texHeight;
    }
}
