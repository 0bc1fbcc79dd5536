/**
 * Holds one grid shape: its kind from 0 to 6, a position, one of eight directions, and corner
 * cells read from LevelData tables. loadShape is the main path. It picks the even-direction or
 * odd-direction table for the kind and derives partCount from the table length. For directions 2
 * to 7 it rotates each triangle about offset, then shifts and mirrors kind 5, and finally sets
 * pivot and collisionPoints. rotate only advances direction, so loadShape must run again to
 * refresh the cells, and setOffset must come before it because the rotation reads offset.
 */
public final class Piece {
    /**
     * Selects the LevelData table in size and loadShape and enables the shift and mirror that
     * apply only to kind 5.
     */
    private int kind;
    public int x;
    public int y;
    /**
     * Parity picks the table and direction divided by two picks the turn: 0 and 1 are unrotated, 2
     * and 3 give 90 degrees, 4 and 5 give 180, and 6 and 7 give 270.
     */
    public int direction;
    public boolean placed;
    public int partCount;
    public int[][] shapeCells;
    /**
     * Rotation centre read by loadShape, holding half of what setOffset was given.
     */
    public int[] offset = new int[2];
    /**
     * Centre of the loaded shape, and also the vertical mirror axis for kind 5 in directions 4 to
     * 7.
     */
    public int[] pivot = new int[2];
    /**
     * Two probe points per part, rebuilt by each loadShape.
     */
    public int[][] collisionPoints;
    public boolean hidden;
    public int attempts = 0;
    public boolean active;

    /**
     * shapeCells and collisionPoints stay null until loadShape runs, while pivot and offset start
     * at {0,0}.
     */
    public Piece(int kind, int x, int y, int direction) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.direction = direction;
        placed = false;
        hidden = false;
        active = true;
        resetAttempts();
    }

    /**
     * Within this class only the constructor writes hidden back to false.
     */
    public final void hide() {
        hidden = true;
    }

    public final void setOffset(int x, int y) {
        // Integer division truncates toward zero, so setOffset(7, -3) stores {3, -1}.
        offset[0] = x / 2;
        offset[1] = y / 2;
    }

    /**
     * Kinds 0 and 1 share the large triangle size and kinds 2 and 4 the small one. Even directions
     * read index 0 and odd ones index 1, and a kind outside 0 to 6 returns 0. No loaded shape is
     * needed.
     */
    public final int size() {
        int value = 0;
        switch (kind) {
            case 0:
                if (direction % 2 == 0) {
                    value = LevelData.largeTriangleSize[0];
                } else {
                    value = LevelData.largeTriangleSize[1];
                }
                break;
            case 1:
                if (direction % 2 == 0) {
                    value = LevelData.largeTriangleSize[0];
                } else {
                    value = LevelData.largeTriangleSize[1];
                }
                break;
            case 2:
                if (direction % 2 == 0) {
                    value = LevelData.smallTriangleSize[0];
                } else {
                    value = LevelData.smallTriangleSize[1];
                }
                break;
            case 3:
                if (direction % 2 == 0) {
                    value = LevelData.squareSize[0];
                } else {
                    value = LevelData.squareSize[1];
                }
                break;
            case 4:
                if (direction % 2 == 0) {
                    value = LevelData.smallTriangleSize[0];
                } else {
                    value = LevelData.smallTriangleSize[1];
                }
                break;
            case 5:
                if (direction % 2 == 0) {
                    value = LevelData.parallelogramSize[0];
                } else {
                    value = LevelData.parallelogramSize[1];
                }
                break;
            case 6:
                if (direction % 2 == 0) {
                    value = LevelData.mediumTriangleSize[0];
                } else {
                    value = LevelData.mediumTriangleSize[1];
                }
                break;
        }
        return value;
    }

    public final void loadShape() {
        switch (kind) {
            case 0:
                if (direction % 2 == 0) {
                    shapeCells = LevelData.largeTriangleA;
                } else {
                    shapeCells = LevelData.largeTriangleA45;
                }
                break;
            case 1:
                if (direction % 2 == 0) {
                    shapeCells = LevelData.largeTriangleB;
                } else {
                    shapeCells = LevelData.largeTriangleB45;
                }
                break;
            case 2:
                if (direction % 2 == 0) {
                    shapeCells = LevelData.smallTriangleA;
                } else {
                    shapeCells = LevelData.smallTriangleA45;
                }
                break;
            case 3:
                if (direction % 2 == 0) {
                    shapeCells = LevelData.square;
                } else {
                    shapeCells = LevelData.square45;
                }
                break;
            case 4:
                if (direction % 2 == 0) {
                    shapeCells = LevelData.smallTriangleB;
                } else {
                    shapeCells = LevelData.smallTriangleB45;
                }
                break;
            case 5:
                if (direction % 2 == 0) {
                    shapeCells = LevelData.parallelogram;
                } else {
                    shapeCells = LevelData.parallelogram45;
                }
                break;
            case 6:
                if (direction % 2 == 0) {
                    shapeCells = LevelData.mediumTriangle;
                } else {
                    shapeCells = LevelData.mediumTriangle45;
                }
                break;
        }

        // partCount comes only from the table length: 3 cells give one triangle, 4 give two, and
        // any other length gives four. The four-part layout needs 7 cells, because getPart(4)
        // reads index 6.
        if (shapeCells.length == 3) {
            partCount = 1;
        } else if (shapeCells.length == 4) {
            partCount = 2;
        } else {
            partCount = 4;
        }

        // directions 0 and 1 use the base shape; the others rotate each triangle around the offset
        if ((direction != 0) && (direction != 1)) {
            // These start as the unrotated table and are replaced only when partCount reaches 2 or
            // 4, the same cases in which the rebuild below reads them.
            int[][] tmpPivot = shapeCells;
            int[][] tmpCenter = shapeCells;
            int[][] tmpEdge = shapeCells;
            int[][] seg = getPart(1);
            // The rotation centre is offset, which starts at {0,0} unless setOffset ran first.
            int[][] rotated = Geometry.rotateTriangle(rotationAngle(direction), offset[0], offset[1],
                                                      seg[0], seg[1], seg[2]);
            if (partCount > 1) {
                int[][] seg2 = getPart(2);
                tmpPivot = Geometry.rotateTriangle(rotationAngle(direction), offset[0], offset[1],
                                                  seg2[0], seg2[1], seg2[2]);
            }
            if (partCount > 2) {
                int[][] seg2 = getPart(3);
                tmpCenter = Geometry.rotateTriangle(rotationAngle(direction), offset[0], offset[1],
                                                   seg2[0], seg2[1], seg2[2]);
                seg2 = getPart(4);
                tmpEdge = Geometry.rotateTriangle(rotationAngle(direction), offset[0], offset[1],
                                                 seg2[0], seg2[1], seg2[2]);
            }
            if (partCount == 1) {
                shapeCells = rotated;
            } else if (partCount == 2) {
                // Parts overlap, so part 2 adds just its third point, which is cell 3 after
                // rotation.
                shapeCells = new int[][]{rotated[0],
                                         rotated[1],
                                         rotated[2],
                                         tmpPivot[2]};
            } else if (partCount == 4) {
                // Cells 0 to 2 come from part 1, cell 3 from part 2, cell 4 from part 3, and cells
                // 5 and 6 from part 4, so each of the seven cells is taken once.
                shapeCells = new int[][]{rotated[0],
                                         rotated[1],
                                         rotated[2],
                                         tmpPivot[2],
                                         tmpCenter[2],
                                         tmpEdge[1],
                                         tmpEdge[2]};
            }
        }

        // For kind 5 with an odd direction of 3, 5 or 7, this shifts the cells in place. When
        // direction is 0 or 1 there is no rotation, so shapeCells is still the shared LevelData
        // array and the change would land in that table. Keep this before computePivot, which
        // reads the shifted cells.
        adjustForRotation();
        computePivot();
        // The mirror uses pivot as its axis, so it has to run after computePivot.
        // mirrorCells returns a new array and leaves the source table alone.
        if (kind == 5) {
            // These directions are the 180 and 270 degree turns.
            if ((direction == 4) || (direction == 5) || (direction == 6) || (direction == 7)) {
                shapeCells = Piece.mirrorCells(shapeCells, pivot);
            }
        }
        buildCollisionPoints();
    }

    /**
     * Parts 1 to 3 are windows over cells 0 to 4 that overlap by two cells, and part 4 starts at
     * cell 4. The rows are the same arrays held in shapeCells, so writing to them changes the
     * shape. An index outside 1 to 4 returns three {0,0} points.
     */
    public final int[][] getPart(int index) {
        int[][] segment = new int[3][2];
        switch (index) {
            case 1:
                segment[0] = shapeCells[0];
                segment[1] = shapeCells[1];
                segment[2] = shapeCells[2];
                break;
            case 2:
                segment[0] = shapeCells[1];
                segment[1] = shapeCells[2];
                segment[2] = shapeCells[3];
                break;
            case 3:
                segment[0] = shapeCells[2];
                segment[1] = shapeCells[3];
                segment[2] = shapeCells[4];
                break;
            case 4:
                segment[0] = shapeCells[4];
                segment[1] = shapeCells[5];
                segment[2] = shapeCells[6];
                break;
        }
        return segment;
    }

    /**
     * Directions 0, 1, 8 and any other value give 0.
     */
    private static int rotationAngle(int value) {
        switch (value) {
            case 2:
                return 90;
            case 3:
                return 90;
            case 4:
                return 180;
            case 5:
                return 180;
            case 6:
                return 270;
            case 7:
                return 270;
            case 8:
                return 0;
            default:
                return 0;
        }
    }

    private void computePivot() {
        // Two-part shapes take a quad centre over all four cells, while one-part and four-part
        // shapes take a triangle centre. The result replaces the pivot array rather than filling
        // it.
        if ((partCount == 1) || (partCount == 4)) {
            pivot = Geometry.centerOfTriangle(corners());
        } else if (partCount == 2) {
            pivot = Geometry.centerOfQuad(corners());
        }
    }

    /**
     * For four parts, this returns only the corners at 0, 3 and 6, so computePivot centres on
     * the outer triangle. Any other partCount returns null.
     */
    public final int[][] corners() {
        int[][] result = null;
        if (partCount == 1) {
            result = new int[][]{shapeCells[0],
                                 shapeCells[1],
                                 shapeCells[2]};
        } else if (partCount == 2) {
            result = new int[][]{shapeCells[0],
                                 shapeCells[1],
                                 shapeCells[2],
                                 shapeCells[3]};
        } else if (partCount == 4) {
            result = new int[][]{shapeCells[0],
                                 shapeCells[3],
                                 shapeCells[6]};
        }
        return result;
    }

    private void buildCollisionPoints() {
        // The two points sit 3 left and 1 down, then 3 right and 1 up, from each part's centre. A
        // part centred at (20,10) gives (17,11) and (23,9).
        collisionPoints = new int[partCount * 2][2];
        int pointIndex = 0;
        for (int seg = 1; seg <= partCount; ++seg) {
            int[] center = Geometry.centerOfTriangle(getPart(seg));
            collisionPoints[pointIndex][0] = center[0] - 3;
            collisionPoints[pointIndex][1] = center[1] + 1;
            collisionPoints[pointIndex + 1][0] = center[0] + 3;
            collisionPoints[pointIndex + 1][1] = center[1] - 1;
            pointIndex += 2;
        }
    }

    public final int[] getPosition() {
        // A fresh array each call, so changing it does not move the piece.
        return new int[]{x, y};
    }

    public final void rotate() {
        // Wraps 7 back to 0. The cells, pivot and collisionPoints still describe the old direction
        // until loadShape runs.
        ++direction;
        if (direction == 8) {
            direction = 0;
        }
    }

    /**
     * Reflects only x about axis[0] and keeps y. With axis x 10, x 13 becomes 7, x 8 becomes 12,
     * and x 10 stays.
     */
    private static int[][] mirrorCells(int[][] cells, int[] axis) {
        int[][] mirrored = new int[cells.length][2];
        for (int i = 0; i < cells.length; ++i) {
            if (cells[i][0] > axis[0]) {
                mirrored[i][0] = axis[0] - (cells[i][0] - axis[0]);
            } else if (cells[i][0] < axis[0]) {
                mirrored[i][0] = axis[0] + (axis[0] - cells[i][0]);
            } else {
                mirrored[i][0] = cells[i][0];
            }
            mirrored[i][1] = cells[i][1];
        }
        return mirrored;
    }

    public final void resetAttempts() {
        attempts = 0;
    }

    public final void countAttempt() {
        ++attempts;
    }

    /**
     * Only kind 5 in direction 3, 5 or 7 moves. Direction 3 shifts x by -1, direction 5 shifts y
     * by -1, and direction 7 shifts x by +1 and y by -1. Direction 1 maps to angle 0 and is left
     * untouched.
     */
    private void adjustForRotation() {
        if (kind == 5) {
            if ((rotationAngle(direction) == 90) && (direction % 2 > 0)) {
                for (int i = 0; i < shapeCells.length; ++i) {
                    --shapeCells[i][0];
                }
            }
            if ((rotationAngle(direction) == 180) && (direction % 2 > 0)) {
                for (int i = 0; i < shapeCells.length; ++i) {
                    --shapeCells[i][1];
                }
            }
            if ((rotationAngle(direction) == 270) && (direction % 2 > 0)) {
                for (int i = 0; i < shapeCells.length; ++i) {
                    ++shapeCells[i][0];
                }
                for (int i = 0; i < shapeCells.length; ++i) {
                    --shapeCells[i][1];
                }
            }
        }
    }
}
