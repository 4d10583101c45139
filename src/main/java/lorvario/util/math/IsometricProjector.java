/*
 * Maps model grid coordinates to isometric view coordinates and back, scaled by half a tile's
 * width and height.
 */
package lorvario.util.math;

/**
 * Isometric projector
 */
public class IsometricProjector extends Projector {

    public float halfTileWidth = 0.5f;
    public float halfTileHeight = 0.5f;

    @Override
    public float m2vx(float mx, float my) {
        return mx * halfTileWidth - my * halfTileWidth;
    }

    @Override
    public float m2vy(float mx, float my) {
        return my * halfTileHeight + mx * halfTileHeight;
    }

    @Override
    public float v2mx(float vx, float vy) {
        // Inverts m2vx and m2vy: with both halves at 0.5, model (1, 0) maps to view (0.5, 0.5) and
        // back to (1, 0).
        return (vx / halfTileWidth + vy / halfTileHeight) / 2;
    }

    @Override
    public float v2my(float vx, float vy) {
        return (vy / halfTileHeight - vx / halfTileWidth) / 2;
    }
}
