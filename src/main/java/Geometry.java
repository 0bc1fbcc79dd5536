/**
 * Integer geometry for the pieces. Points are {x, y} in screen orientation (y grows downward), and
 * a part is a triangle given as three points.
 */
public final class Geometry {

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * For example, 27 gives 20 and 30 stays 30.
     */
    public static int roundDownTen(int value) {
        return value - value % 10;
    }

    /**
     * Edges count as inside.
     */
    public static boolean insideRect(int[] point, int x, int y, int width, int height) {
        return point[0] >= x && point[0] <= x + width && point[1] >= y && point[1] <= y + height;
    }

    /**
     * Returns 1 when point lies inside the triangle or on its edge, and 0 outside.
     */
    public static int pointInTriangle(int[] a, int[] b, int[] c, int[] point) {
        long d1 = cross(a, b, point);
        long d2 = cross(b, c, point);
        long d3 = cross(c, a, point);
        boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
        return negative && positive ? 0 : 1;
    }

    private static long cross(int[] from, int[] to, int[] point) {
        return (long) (to[0] - from[0]) * (point[1] - from[1]) - (long) (to[1] - from[1]) * (point[0] - from[0]);
    }

    /**
     * True when the interiors of the two triangles, each moved by its position, meet. Triangles
     * that only share an edge or a corner do not overlap. Each edge direction of both triangles is
     * tried as a separating axis.
     */
    public static boolean partsOverlap(int[][] part, int[] position, int[][] otherPart, int[] otherPosition) {
        int[][] first = moved(part, position);
        int[][] second = moved(otherPart, otherPosition);
        return !separated(first, second) && !separated(second, first);
    }

    private static int[][] moved(int[][] part, int[] position) {
        int[][] result = new int[3][2];
        for (int i = 0; i < 3; i++) {
            result[i][0] = part[i][0] + position[0];
            result[i][1] = part[i][1] + position[1];
        }
        return result;
    }

    private static boolean separated(int[][] edges, int[][] other) {
        for (int i = 0; i < 3; i++) {
            int[] from = edges[i];
            int[] to = edges[(i + 1) % 3];
            // Projections on the edge normal; touching ranges count as separated.
            long normalX = -(to[1] - from[1]);
            long normalY = to[0] - from[0];
            long minA = Long.MAX_VALUE, maxA = Long.MIN_VALUE, minB = Long.MAX_VALUE, maxB = Long.MIN_VALUE;
            for (int j = 0; j < 3; j++) {
                long a = normalX * edges[j][0] + normalY * edges[j][1];
                long b = normalX * other[j][0] + normalY * other[j][1];
                minA = Math.min(minA, a);
                maxA = Math.max(maxA, a);
                minB = Math.min(minB, b);
                maxB = Math.max(maxB, b);
            }
            if (maxA <= minB || maxB <= minA) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the three points about (px, py) by 0, 90, 180 or 270 degrees clockwise on screen, the
     * sense of the MIDP image transforms, and returns new rows.
     */
    public static int[][] rotateTriangle(int angle, int px, int py, int[] a, int[] b, int[] c) {
        int[][] source = {a, b, c};
        int[][] result = new int[3][2];
        for (int i = 0; i < 3; i++) {
            int dx = source[i][0] - px;
            int dy = source[i][1] - py;
            switch (angle) {
                case 90:
                    result[i][0] = px - dy;
                    result[i][1] = py + dx;
                    break;
                case 180:
                    result[i][0] = px - dx;
                    result[i][1] = py - dy;
                    break;
                case 270:
                    result[i][0] = px + dy;
                    result[i][1] = py - dx;
                    break;
                default:
                    result[i][0] = source[i][0];
                    result[i][1] = source[i][1];
                    break;
            }
        }
        return result;
    }

    public static int[] centerOfTriangle(int[][] points) {
        return new int[]{(points[0][0] + points[1][0] + points[2][0]) / 3, (points[0][1] + points[1][1] + points[2][1]) / 3};
    }

    public static int[] centerOfQuad(int[][] points) {
        return new int[]{(points[0][0] + points[1][0] + points[2][0] + points[3][0]) / 4,
                         (points[0][1] + points[1][1] + points[2][1] + points[3][1]) / 4};
    }
}
