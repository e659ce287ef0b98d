package unnamed;

/**
 * Interface abstracting resource loading.
 * Implemented by Coords.
 */
public interface ResourceLoader {
    /**
     * TileMap2 requests kinds 0 (map), 2 (tile sheets), 4 (flags) and 5 (collision).
     */
    Resource loadResource(int type, int index);
}
