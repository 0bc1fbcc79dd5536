/*
 * Tests Geometry on the small level triangle and on loaded piece shapes: containment with edges
 * counted in, overlap that ignores shared edges and corners, clockwise rotation into fresh rows,
 * and, for all seven kinds at all eight directions, corners inside the image square and collision
 * points inside some part.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Containment, overlap and rotation, on the pieces' own LevelData shapes. */
public class GeometryTest {

    /**
     * Both offsets take the image side before the shape loads, so corners and parts can be checked
     * against a size-by-size square at (0, 0).
     */
    private static Piece piece(int kind, int direction, int size) {
        Piece piece = new Piece(kind, 0, 0, direction);
        piece.setOffset(size, size);
        piece.loadShape();
        return piece;
    }

    @Test
    public void pointInTriangleCountsEdgesAndRejectsOutside() {
        int[][] t = LevelData.smallTriangleA;          // (0,0) (18,18) (0,18)
        assertNotEquals(0, Geometry.pointInTriangle(t[0], t[1], t[2], new int[]{4, 12}));
        // (0, 9) lies on the edge x = 0: cross(c, a, p) is 0 and the other two are 162, so no sign
        // is negative and the point counts as inside.
        assertNotEquals(0, Geometry.pointInTriangle(t[0], t[1], t[2], new int[]{0, 9}));
        // (12, 4) lies above the hypotenuse: cross(a, b, p) is 18*4 - 18*12 = -144 while cross(b,
        // c, p) is -18*(4 - 18) = 252, so the signs differ and the result is 0.
        assertEquals(0, Geometry.pointInTriangle(t[0], t[1], t[2], new int[]{12, 4}));
        assertEquals(0, Geometry.pointInTriangle(t[0], t[1], t[2], new int[]{-1, 9}));
    }

    @Test
    public void partsSharingAnEdgeOrCornerDoNotOverlap() {
        Piece square = piece(3, 0, 19);
        int[][] first = square.getPart(1), second = square.getPart(2);
        int[] at = {40, 40};
        assertFalse(Geometry.partsOverlap(first, at, second, at));
        assertFalse(Geometry.partsOverlap(first, at, first, new int[]{58, 40}));
        assertFalse(Geometry.partsOverlap(second, at, second, new int[]{58, 58}));
        // One pixel to the left, the second part crosses into the first, so no edge direction
        // separates them.
        assertTrue(Geometry.partsOverlap(first, at, second, new int[]{39, 40}));
        assertTrue(Geometry.partsOverlap(first, at, first, at));
    }

    @Test
    public void rotationTurnsClockwiseLikeTheImageAndReturnsNewRows() {
        int[][] t = LevelData.smallTriangleA;
        int[][] turned = Geometry.rotateTriangle(90, 9, 9, t[0], t[1], t[2]);
        // A quarter turn clockwise about the 19-pixel image's centre takes the bottom-left right
        // angle (0,18) to the top-left corner, as TRANS_ROT90 does to the image.
        assertArrayEquals(new int[]{18, 0}, turned[0]);
        assertArrayEquals(new int[]{0, 18}, turned[1]);
        assertArrayEquals(new int[]{0, 0}, turned[2]);
        // The result is built from new arrays, and the shared level shape still has its first
        // point at (0, 0).
        assertNotSame(t[0], turned[0]);
        assertArrayEquals(new int[]{0, 0}, LevelData.smallTriangleA[0]);
        int[][] half = Geometry.rotateTriangle(180, 9, 9, t[0], t[1], t[2]);
        assertArrayEquals(new int[]{18, 18}, half[0]);
        // A 270-degree turn undoes the quarter turn and restores the middle point (18, 18).
        int[][] back = Geometry.rotateTriangle(270, 9, 9, turned[0], turned[1], turned[2]);
        assertArrayEquals(t[1], back[1]);
    }

    @Test
    public void everyKindKeepsItsCornersInsideItsImageAtEveryDirection() {
        // Image side per kind, the first entry for even directions and the second for odd ones, as
        // direction % 2 picks.
        int[][] sizes = {{37, 53}, {37, 53}, {19, 27}, {19, 27}, {19, 27}, {37, 40}, {37, 27}};
        for (int kind = 0; kind < 7; kind++) {
            for (int direction = 0; direction < 8; direction++) {
                int size = sizes[kind][direction % 2];
                Piece piece = piece(kind, direction, size);
                for (int[] corner : piece.corners()) {
                    assertTrue(kind + "/" + direction, Geometry.insideRect(corner, 0, 0, size, size));
                }
                for (int[] point : piece.collisionPoints) {
                    boolean inside = false;
                    for (int part = 1; part <= piece.partCount; part++) {
                        int[][] p = piece.getPart(part);
                        inside |= Geometry.pointInTriangle(p[0], p[1], p[2], point) != 0;
                    }
                    assertTrue("collision point of " + kind + "/" + direction, inside);
                }
            }
        }
    }
}
