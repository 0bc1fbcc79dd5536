/**
 * Static tables of offsets, sprite frames and animation sequences.
 */
public interface LevelData {

	/**
	 * A piece's place in the tray: x from the tray's left edge, y from its top, and the frame shown.
	 */
	int largeTriangleASlot[] = { 3, 0, 0 };

	/**
	 * Seven x, y pairs in steps of 18, paired by index with largeTriangleA45, which has the
	 * same length.
	 */
	int largeTriangleA[][] = {
		{36, 0}, {36, 18}, {18, 18}, {36, 36}, {18, 36}, {18, 18}, {0, 36}
	};

	/**
	 * All values are multiples of 13. Indexes 2 and 5 hold the same pair, just as they do in
	 * largeTriangleA.
	 */
	int largeTriangleA45[][] = {
		{0, 13}, {13, 26}, {26, 13}, {26, 39}, {39, 26}, {26, 13}, {52, 13}
	};

	/**
	 * Placed at x 102, y 0 in the tray, showing frame 4.
	 */
	int largeTriangleBSlot[] = { 102, 0, 4 };

	/**
	 * Same seven-entry shape as largeTriangleA, paired with largeTriangleB45.
	 */
	int largeTriangleB[][] = { {0, 0}, {18, 0}, {18, 18}, {36, 0}, {36, 18}, {18, 18}, {36, 36} };

	/**
	 * As in the A pair, indexes 2 and 5 repeat here: {18, 18} in largeTriangleB and {13, 26} in
	 * this table.
	 */
	int largeTriangleB45[][] = { {13, 0}, {26, 13}, {13, 26}, {39, 26}, {26, 39}, {13, 26}, {13, 52} };

	/**
	 * Shares frame 0 with largeTriangleASlot, and sits 14 down from the tray's top.
	 */
	int smallTriangleASlot[] = { 47, 14, 0 };

	/**
	 * Three pairs, matching the length of smallTriangleA45.
	 */
	int smallTriangleA[][] = { {0, 0}, {18, 18}, {0, 18} };

	/**
	 * The y values are multiples of 13. The x values are 6 more than a multiple of 13.
	 */
	int smallTriangleA45[][] = { {19, 0}, {19, 26}, {6, 13} };

	/**
	 * The only slot here that shows frame 1.
	 */
	int squareSlot[] = { 59, 3, 1 };

	/**
	 * Four corners of a two by two grid spaced 18 apart; square45 gives the matching
	 * points.
	 */
	int square[][] = { {0, 0}, {18, 0}, {0, 18}, {18, 18} };

	/**
	 * All values are multiples of 13, like the large triangle tables.
	 */
	int square45[][] = { {13, 0}, {26, 13}, {0, 13}, {13, 26} };

	/**
	 * Shares frame 4 with largeTriangleBSlot and the y of 14 with smallTriangleASlot.
	 */
	int smallTriangleBSlot[] = { 78, 14, 4 };

	/**
	 * Three pairs, the same length as smallTriangleA and smallTriangleB45.
	 */
	int smallTriangleB[][] = { {0, 0}, {18, 0}, {0, 18} };

	/**
	 * Here the x values are multiples of 13 and the y values are 6 more than one, the reverse of
	 * smallTriangleA45.
	 */
	int smallTriangleB45[][] = { {13, 6}, {26, 19}, {0, 19} };

	/**
	 * The rightmost x of all the slots, 119, with frame 0.
	 */
	int parallelogramSlot[] = { 119, 0, 0 };

	/**
	 * Here the columns sit 9 in from the left edge, unlike the square and small triangle
	 * tables, which start at x 0.
	 */
	int parallelogram[][] = { {9, 0}, {27, 18}, {9, 18}, {27, 36} };

	/**
	 * Four pairs, matching parallelogram by index.
	 */
	int parallelogram45[][] = { {26, 0}, {26, 26}, {13, 13}, {13, 39} };

	/**
	 * The only slot at x 0, and the only one that uses frame 5.
	 */
	int mediumTriangleSlot[] = { 0, 3, 5 };

	/**
	 * The first three pairs are the same as in parallelogram. Only the last differs: {9, 36} here
	 * against {27, 36}.
	 */
	int mediumTriangle[][] = { {9, 0}, {27, 18}, {9, 18}, {9, 36} };

	/**
	 * The first three pairs also match parallelogram45. The last is {0, 26} where parallelogram45
	 * has {13, 39}.
	 */
	int mediumTriangle45[][] = { {26, 0}, {26, 26}, {13, 13}, {0, 26} };

	/**
	 * Two values per piece.
	 */
	int largeTriangleSize[] = { 37, 53 };

	int smallTriangleSize[] = { 19, 27 };

	/**
	 * Same pair as smallTriangleSize.
	 */
	int squareSize[] = { 19, 27 };

	/**
	 * Shares its first value, 37, with largeTriangleSize and mediumTriangleSize.
	 */
	int parallelogramSize[] = { 37, 40 };

	int mediumTriangleSize[] = { 37, 27 };

	/* Rows of five values whose first value is the row's own id. */
	int levelStartTable[] = { 0, 5, 5, 13, 14 };

	/**
	 * Ids run from 0 to 11 across these rows, in the same order as levelTable, so each row's id
	 * equals its index there.
	 */
	int levelScoreTable[] = { 1, 32, 9, 8, 7 };

	int levelTimerTable[] = { 2, 51, 2, 16, 18 };

	int levelBonusTable[] = { 3, 77, 6, 14, 14 };

	int levelLivesTable[] = { 4, 100, 1, 19, 23 };

	int levelSpeedTable[] = { 5, 122, 3, 19, 19 };

	int levelGoalTable[] = { 6, 145, 2, 20, 19 };

	int levelRowTable[] = { 7, 170, 3, 20, 19 };

	int levelColumnTable[] = { 8, 199, 3, 12, 19 };

	/**
	 * The second value rises from row to row from levelScoreTable onward, from 32 up to 268 in
	 * levelExitTable.
	 */
	int levelPointsTable[] = { 9, 219, 4, 17, 16 };

	int levelSpawnTable[] = { 10, 249, 6, 10, 13 };

	int levelExitTable[] = { 11, 268, 4, 13, 15 };

	/** Groups the id-prefixed rows above. */
	int levelTable[][] = { levelStartTable, levelScoreTable, levelTimerTable, levelBonusTable, levelLivesTable, levelSpeedTable, levelGoalTable, levelRowTable, levelColumnTable, levelPointsTable, levelSpawnTable, levelExitTable };

	/* First row holds the table's id; each further row references a row id with three values. */
	int squareBounceTable[][] = { { 0 }, { levelSpawnTable[0], 5, 15, 0 } };

	/**
	 * Each reference is written as the row's [0] entry, so it always carries the row's current id.
	 */
	int horizontalFlipfTable[][] = { { 1 }, { levelStartTable[0], 0, 11, 0 }, { levelTimerTable[0], 11, 3, 0 } };

	/**
	 * Three references, the most of any table in stageTable apart from horizontalFlipbTable's
	 * three.
	 */
	int newObjectTable[][] = { { 2 }, { levelSpawnTable[0], 0, 8, 0 }, { levelScoreTable[0], 15, 0, 0 }, { levelBonusTable[0], 22, 11, 0 } };

	int launchTable[][] = { { 3 }, { levelSpawnTable[0], 20, 5, 0 }, { levelColumnTable[0], 20, 15, 0 } };

	int queueColorTable[][] = { { 4 }, { levelScoreTable[0], 8, 28, 0 }, { levelTimerTable[0], 17, 12, 0 } };

	/**
	 * levelStartTable appears here with 42 as its first value, the largest such value in these
	 * tables.
	 */
	int horizontalFlipbTable[][] = { { 5 }, { levelBonusTable[0], 5, 23, 0 }, { levelLivesTable[0], 12, 7, 0 }, { levelStartTable[0], 42, 2, 0 } };

	int upDownTable[][] = { { 6 }, { levelSpeedTable[0], 4, 20, 0 }, { levelGoalTable[0], 12, 7, 0 } };

	int launchSlamTable[][] = { { 7 }, { levelRowTable[0], 6, 22, 0 }, { levelSpawnTable[0], 18, 13, 0 } };

	/**
	 * Table ids 0 to 7 equal each table's index in this array.
	 */
	int stageTable[][][] = { squareBounceTable, horizontalFlipfTable, newObjectTable, launchTable, queueColorTable, horizontalFlipbTable, upDownTable, launchSlamTable };

	/* First row holds the sequence id and a flag; each further row references a table id with three values. */
	int newObjectBonusTable[][] = { { 0, 0 }, { squareBounceTable[0][0], 0, 0, 50 }, { horizontalFlipfTable[0][0], 0, 0, 100 }, { newObjectTable[0][0], 0, 0, 100 }, { launchTable[0][0], 0, 0, 50 } };

	/**
	 * Mirrors newObjectBonusTable: the last column reads 50, 100, 100, 50 in both. This one points
	 * at stage tables 4 to 7 instead of 0 to 3.
	 */
	int queueColorBonusTable[][] = { { 1, 0 }, { queueColorTable[0][0], 0, 0, 50 }, { horizontalFlipbTable[0][0], 0, 0, 100 }, { upDownTable[0][0], 0, 0, 100 }, { launchSlamTable[0][0], 0, 0, 50 } };

	/**
	 * Each sequence's id equals its index here.
	 */
	int bonusTables[][][] = { newObjectBonusTable, queueColorBonusTable };

	/**
	 * Palette rows use ids 0 to 3, and all four end in 22.
	 */
	int specialPaletteTable[] = { 0, 20, 0, 18, 22 };

	int invertedPaletteTable[] = { 1, 0, 0, 20, 22 };

	int dissolvePaletteTable[] = { 2, 38, 0, 18, 22 };

	int trailsPaletteTable[] = { 3, 57, 0, 20, 22 };

	/**
	 * Index equals each row's id.
	 */
	int menuTables[][] = { specialPaletteTable, invertedPaletteTable, dissolvePaletteTable, trailsPaletteTable };

	/**
	 * Each of these four tables points at the palette row with its own id, with zero offsets.
	 */
	int squareTableMenu0[][] = { { 0 }, { specialPaletteTable[0], 0, 0, 0 } };

	int squareTableMenu1[][] = { { 1 }, { invertedPaletteTable[0], 0, 0, 0 } };

	int squareTableMenu2[][] = { { 2 }, { dissolvePaletteTable[0], 0, 0, 0 } };

	int squareTableMenu3[][] = { { 3 }, { trailsPaletteTable[0], 0, 0, 0 } };

	/**
	 * Index equals each table's id.
	 */
	int squareTablesMenu[][][] = { squareTableMenu0, squareTableMenu1, squareTableMenu2, squareTableMenu3 };

	/**
	 * Flag 1 with a single step, whose last value is 50.
	 */
	int enlightenCloudsMenu0[][] = { { 0, 1 }, { squareTableMenu0[0][0], 0, 0, 50 } };

	/**
	 * Flag 0 and four steps that alternate between menu table 0 and menu table 3, with last values
	 * 50, 500, 200 and 500.
	 */
	int enlightenCloudsMenu1[][] = { { 1, 0 }, { squareTableMenu0[0][0], 0, 0, 50 }, { squareTableMenu3[0][0], 0, 0, 500 }, { squareTableMenu0[0][0], 0, 0, 200 }, { squareTableMenu3[0][0], 0, 0, 500 } };

	/**
	 * Flag 1 and eight steps. The middle values here are small shifts between -2 and 2, and the
	 * last step holds for 200 where the others hold for 50.
	 */
	int enlightenCloudsMenu2[][] = { { 2, 1 }, { squareTableMenu1[0][0], -2, -1, 50 }, { squareTableMenu0[0][0], 0, -2, 50 }, { squareTableMenu2[0][0], 2, -1, 50 }, { squareTableMenu3[0][0], 0, 0, 50 }, { squareTableMenu1[0][0], -2, -2, 50 }, { squareTableMenu0[0][0], 0, 0, 50 }, { squareTableMenu2[0][0], 2, -2, 50 }, { squareTableMenu0[0][0], 0, 0, 200 } };

	/**
	 * Sequence ids 0 to 2 equal each sequence's index.
	 */
	int enlightenCloudsMenus[][][] = { enlightenCloudsMenu0, enlightenCloudsMenu1, enlightenCloudsMenu2 };

	/* Sprite frame rows: id followed by four values. */
	int newObjectSprite2[] = { 0, 155, 28, 34, 41 };

	/**
	 * Sprite frame ids run from 0 to 24 in order through these rows.
	 */
	int ball3Sprite2[] = { 1, 126, 53, 23, 15 };

	int smallSquare5Sprite2[] = { 2, 3, 8, 13, 10 };

	int object6Sprite2[] = { 3, 18, 5, 14, 14 };

	int object7Sprite2[] = { 4, 34, 3, 15, 19 };

	int object8Sprite[] = { 5, 54, 6, 5, 9 };

	int object9Sprite[] = { 6, 65, 6, 15, 5 };

	int object10Sprite[] = { 7, 106, 7, 17, 11 };

	int object11Sprite[] = { 8, 86, 6, 18, 12 };

	int object12Sprite[] = { 9, 126, 5, 17, 13 };

	int object13Sprite[] = { 10, 145, 8, 18, 10 };

	int text14Sprite[] = { 11, 0, 94, 61, 11 };

	int text15Sprite[] = { 12, 62, 83, 61, 23 };

	int text16Sprite[] = { 13, 137, 75, 22, 35 };

	int text17Sprite[] = { 14, 168, 77, 25, 25 };

	int text18Sprite[] = { 15, 45, 24, 17, 17 };

	int text19Sprite[] = { 16, 44, 46, 17, 17 };

	int text20Sprite[] = { 17, 99, 24, 20, 17 };

	int text21Sprite[] = { 18, 120, 24, 18, 23 };

	int text22Sprite[] = { 19, 139, 24, 14, 23 };

	int text23Sprite[] = { 20, 166, 4, 15, 23 };

	int text24Sprite[] = { 21, 5, 25, 16, 16 };

	int text25Sprite[] = { 22, 67, 47, 16, 16 };

	int text26Sprite[] = { 23, 27, 23, 16, 17 };

	/**
	 * Its last two values, 26 and 31, are the largest pair among the text rows.
	 */
	int text27Sprite[] = { 24, 3, 48, 26, 31 };

	/**
	 * Index equals each frame's id, so the ids used by the composed frames below match positions
	 * in this array.
	 */
	int spriteFrames[][] = { newObjectSprite2, ball3Sprite2, smallSquare5Sprite2, object6Sprite2, object7Sprite2, object8Sprite, object9Sprite, object10Sprite, object11Sprite, object12Sprite, object13Sprite, text14Sprite, text15Sprite, text16Sprite, text17Sprite, text18Sprite, text19Sprite, text20Sprite, text21Sprite, text22Sprite, text23Sprite, text24Sprite, text25Sprite, text26Sprite, text27Sprite };

	/* Composed frames: first row holds the frame id; each further row places a sprite frame at an offset. */
	int newObjectPickup[][] = { { 0 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object10Sprite[0], 22, 9, 0 }, { smallSquare5Sprite2[0], 25, 20, 0 }, { text18Sprite[0], 0, 40, 0 }, { text19Sprite[0], 41, 41, 0 }, { text14Sprite[0], 2, 60, 0 } };

	/**
	 * Like most composed frames, this one opens with sprite frames 0 and 1 at offsets (13, 0) and
	 * (18, 37), and ends with frame 11 at (2, 60).
	 */
	int ball3Pickup[][] = { { 1 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object11Sprite[0], 22, 8, 0 }, { object8Sprite[0], 29, 23, 0 }, { text18Sprite[0], 2, 39, 0 }, { text19Sprite[0], 39, 39, 0 }, { text14Sprite[0], 2, 60, 0 } };

	int object6Pickup[][] = { { 2 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object10Sprite[0], 22, 9, 0 }, { text24Sprite[0], 12, 40, 0 }, { text20Sprite[0], 23, 27, 0 }, { text14Sprite[0], 2, 60, 0 } };

	int object7Pickup[][] = { { 3 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object11Sprite[0], 22, 8, 0 }, { text18Sprite[0], 2, 39, 0 }, { text20Sprite[0], 24, 25, 0 }, { text14Sprite[0], 2, 60, 0 } };

	int object8Pickup[][] = { { 4 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object10Sprite[0], 22, 9, 0 }, { object6Sprite2[0], 25, 18, 0 }, { text21Sprite[0], 0, 26, 0 }, { text25Sprite[0], 35, 41, 0 }, { text14Sprite[0], 2, 60, 0 } };

	int object9Pickup[][] = { { 5 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object12Sprite[0], 22, 7, 0 }, { object6Sprite2[0], 25, 18, 0 }, { text21Sprite[0], 0, 27, 0 }, { text25Sprite[0], 35, 41, 0 }, { text14Sprite[0], 2, 60, 0 } };

	int object10Pickup[][] = { { 6 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object12Sprite[0], 22, 7, 0 }, { object6Sprite2[0], 25, 18, 0 }, { text21Sprite[0], 2, 29, 0 }, { text25Sprite[0], 35, 41, 0 }, { text14Sprite[0], 2, 60, 0 } };

	int object11Pickup[][] = { { 7 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object12Sprite[0], 22, 6, 0 }, { object8Sprite[0], 28, 23, 0 }, { text18Sprite[0], 2, 39, 0 }, { text19Sprite[0], 39, 39, 0 }, { text14Sprite[0], 2, 60, 0 } };

	int object12Pickup[][] = { { 8 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object10Sprite[0], 22, 8, 0 }, { object9Sprite[0], 25, 22, 0 }, { text18Sprite[0], 0, 37, 0 }, { text19Sprite[0], 40, 37, 0 }, { text14Sprite[0], 2, 60, 0 } };

	/**
	 * Ends with frame 12 at (2, 55), in place of frame 11 at (2, 60).
	 */
	int object13Pickup[][] = { { 9 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object13Sprite[0], 22, 9, 0 }, { object9Sprite[0], 25, 23, 0 }, { text18Sprite[0], 0, 35, 0 }, { text19Sprite[0], 40, 35, 0 }, { text15Sprite[0], 2, 55, 0 } };

	int text14Pickup[][] = { { 10 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object11Sprite[0], 22, 8, 0 }, { object8Sprite[0], 28, 22, 0 }, { text22Sprite[0], 4, 23, 0 }, { text25Sprite[0], 35, 41, 0 }, { text14Sprite[0], 2, 60, 0 } };

	int text15Pickup[][] = { { 11 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object11Sprite[0], 22, 8, 0 }, { object8Sprite[0], 28, 23, 0 }, { text23Sprite[0], 4, 23, 0 }, { text25Sprite[0], 35, 41, 0 }, { text14Sprite[0], 2, 60, 0 } };

	/**
	 * The first two placements move to (13, 3) and (17, 40), down from the usual (13, 0) and (18,
	 * 37).
	 */
	int text16Pickup[][] = { { 12 }, { newObjectSprite2[0], 13, 3, 0 }, { ball3Sprite2[0], 17, 40, 0 }, { object13Sprite[0], 22, 12, 0 }, { smallSquare5Sprite2[0], 25, 25, 0 }, { text18Sprite[0], 0, 35, 0 }, { text26Sprite[0], 36, 35, 0 }, { text14Sprite[0], 2, 60, 0 } };

	int text17Pickup[][] = { { 13 }, { newObjectSprite2[0], 13, 1, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object13Sprite[0], 22, 9, 0 }, { smallSquare5Sprite2[0], 25, 23, 0 }, { text18Sprite[0], 0, 36, 0 }, { text26Sprite[0], 39, 31, 0 }, { text14Sprite[0], 2, 60, 0 } };

	int text18Pickup[][] = { { 14 }, { newObjectSprite2[0], 13, 1, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object12Sprite[0], 22, 8, 0 }, { object6Sprite2[0], 25, 23, 0 }, { text18Sprite[0], 2, 39, 0 }, { text26Sprite[0], 40, 26, 0 }, { text14Sprite[0], 2, 63, 0 } };

	/**
	 * Ends with frame 14, where most composed frames end with frame 11.
	 */
	int text19Pickup[][] = { { 15 }, { newObjectSprite2[0], 13, 1, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object12Sprite[0], 22, 8, 0 }, { object6Sprite2[0], 25, 23, 0 }, { text18Sprite[0], 5, 41, 0 }, { text26Sprite[0], 40, 19, 0 }, { text17Sprite[0], 19, 57, 0 } };

	/**
	 * Ends with frame 13, and frame 23 sits at y 15, higher than in the frames before it.
	 */
	int text20Pickup[][] = { { 16 }, { newObjectSprite2[0], 13, 1, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object12Sprite[0], 22, 8, 0 }, { object6Sprite2[0], 25, 23, 0 }, { text18Sprite[0], 5, 41, 0 }, { text26Sprite[0], 40, 15, 0 }, { text16Sprite[0], 21, 55, 0 } };

	/**
	 * Frame 18 sits at x -2, left of the origin.
	 */
	int text21Pickup[][] = { { 17 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object13Sprite[0], 22, 9, 0 }, { object6Sprite2[0], 25, 20, 0 }, { text21Sprite[0], -2, 26, 0 }, { text25Sprite[0], 36, 40, 0 }, { text14Sprite[0], 2, 60, 0 } };

	/**
	 * Frame 24 sits at (-6, 17), the furthest left of any placement.
	 */
	int text22Pickup[][] = { { 18 }, { newObjectSprite2[0], 13, 0, 0 }, { ball3Sprite2[0], 18, 37, 0 }, { object12Sprite[0], 22, 7, 0 }, { object6Sprite2[0], 25, 20, 0 }, { text27Sprite[0], -6, 17, 0 }, { text25Sprite[0], 38, 39, 0 }, { text14Sprite[0], 2, 60, 0 } };

	/**
	 * Composed frame ids 0 to 18 equal each table's index. The fourth value of every placement row
	 * above is 0.
	 */
	int animTables[][][] = { newObjectPickup, ball3Pickup, object6Pickup, object7Pickup, object8Pickup, object9Pickup, object10Pickup, object11Pickup, object12Pickup, object13Pickup, text14Pickup, text15Pickup, text16Pickup, text17Pickup, text18Pickup, text19Pickup, text20Pickup, text21Pickup, text22Pickup };

	/* Sequences: first row holds the sequence id and a flag; each further row references a composed frame id with three values. */
	int newObjectScore[][] = { { 0, 1 }, { newObjectPickup[0][0], 0, 0, 10000 }, { ball3Pickup[0][0], 0, 0, 1000 } };

	/**
	 * Flag 1, with two steps of 8000 and 1000.
	 */
	int ball3Score[][] = { { 1, 1 }, { object6Pickup[0][0], 0, 0, 8000 }, { object7Pickup[0][0], 0, 0, 1000 } };

	/**
	 * Flag 0. It cycles through composed frames 6, 4, 5, 4, 5, 6, with each step at 100.
	 */
	int object6Score[][] = { { 2, 0 }, { object10Pickup[0][0], 0, 0, 100 }, { object8Pickup[0][0], 0, 0, 100 }, { object9Pickup[0][0], 0, 0, 100 }, { object8Pickup[0][0], 0, 0, 100 }, { object9Pickup[0][0], 0, 0, 100 }, { object10Pickup[0][0], 0, 0, 100 } };

	int object7Score[][] = { { 3, 1 }, { object11Pickup[0][0], 0, 0, 5000 }, { object12Pickup[0][0], 0, 0, 2000 }, { object11Pickup[0][0], 0, 0, 3000 }, { object12Pickup[0][0], 0, 0, 1000 } };

	/**
	 * Composed frame 9 repeats with offsets (0, 0), (1, 4), (2, 6), (3, 4). Frames 7 and 8 then
	 * follow at x 3.
	 */
	int object8Score[][] = { { 4, 0 }, { object13Pickup[0][0], 0, 0, 50 }, { object13Pickup[0][0], 1, 4, 100 }, { object13Pickup[0][0], 2, 6, 200 }, { object13Pickup[0][0], 3, 4, 100 }, { object11Pickup[0][0], 3, 0, 3000 }, { object12Pickup[0][0], 3, 0, 1000 } };

	int object9Score[][] = { { 5, 0 }, { text14Pickup[0][0], 0, 0, 200 }, { text15Pickup[0][0], 0, 0, 200 }, { text14Pickup[0][0], 0, 0, 100 }, { text15Pickup[0][0], 0, 0, 200 }, { text14Pickup[0][0], 0, 0, 200 }, { text15Pickup[0][0], 0, 0, 100 } };

	/**
	 * The y offset climbs 0, 4, 8, 13, 15 and then falls back through 13, 8, 4, 0, retracing
	 * frames 14 to 16 in reverse.
	 */
	int object10Score[][] = { { 6, 0 }, { text16Pickup[0][0], 0, 0, 100 }, { text17Pickup[0][0], 0, 0, 100 }, { text18Pickup[0][0], 0, 4, 50 }, { text19Pickup[0][0], 0, 8, 50 }, { text20Pickup[0][0], 0, 13, 50 }, { text20Pickup[0][0], 0, 15, 50 }, { text20Pickup[0][0], 0, 13, 50 }, { text19Pickup[0][0], 0, 8, 50 }, { text18Pickup[0][0], 0, 4, 50 }, { text17Pickup[0][0], 0, 0, 50 }, { text16Pickup[0][0], 0, 0, 100 } };

	/**
	 * Step four holds for 10000, as long as the first step of newObjectScore.
	 */
	int object11Score[][] = { { 7, 1 }, { object10Pickup[0][0], 0, 0, 100 }, { object8Pickup[0][0], 0, 0, 50 }, { text21Pickup[0][0], 0, 0, 50 }, { text22Pickup[0][0], 0, 0, 10000 }, { object8Pickup[0][0], 0, 0, 100 } };

	/**
	 * Sequence ids 0 to 7 equal each sequence's index.
	 */
	int scoreRules[][][] = { newObjectScore, ball3Score, object6Score, object7Score, object8Score, object9Score, object10Score, object11Score };

}
