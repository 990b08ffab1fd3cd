/*
 * Holds shared board constants: view ids, operation and eraser-status enums, paint-mode codes,
 * default pen and eraser settings, the saved image size, and size and distance thresholds for
 * erasing and gestures.
 */
package com.zalmevik.boardapi.util;

public class Constant {
	final static public int ID_MAIN = 0;
	final static public int ID_DRAWVIEW = 1;

	public static enum OpertationType {
		NONE, PATH, GERA, ERA, LERA, SEL, GERAAU, PATHAU
	}

	public enum EraserStatus {
		NONE, WAIT, STOP
	}

	public static final int DISTANCE = 20;
	public static final int MIN_POINTS_DISTANCE = 30;

	// Paint modes
	public static final int PAINT_MODE_PEN = 0;
	public static final int PAINT_MODE_SELECT = 1;
	public static final int PAINT_MODE_ERASER = 2;
	/**
	 * This mode value is 20, outside the 0 to 8 run used by the other modes, so code that switches
	 * on the mode cannot treat the modes as one contiguous range.
	 */
	public static final int PAINT_MODE_LOCALERASER = 20;
	public static final int PAINT_MODE_CLEAR = 3;
	public static final int PAINT_MODE_MOVE = 4;
	public static final int PAINT_MODE_ZOOMIN = 5;
	public static final int PAINT_MODE_ZOOMOUT = 6;
	public static final int PAINT_MODE_ZOOMRESET = 7;

	public static final int PAINT_MODE_SCREENCAP = 8;

	/**
	 * The value -1 matches none of the defined modes, so it can mark that no mode is set.
	 */
	public static final int PAINT_MODE_INVALID = -1;

	public static final int SAVE_IMG_WIDTH = 1920;
	public static final int SAVE_IMG_HIGHT = 1080;

	/**
	 * This is an ARGB value with full alpha and full red, which gives an opaque red pen.
	 */
	public static final int PEN_COLOR_DEFAULT = 0xFFFF0000;
	public static final int PEN_NIB_DEFAULT = 2;
	public static final int ERASER_SIZE_DEFAULT = 60;
	public final static float HIGHT_WIDTH_RATIO = 1.55F;
	public final static int BASE_PRODUCT_SIZE = 65;

	public final static int ERASER_SIZE_S = 30;
	public final static int ERASER_SIZE_M = 60;
	public final static int ERASER_SIZE_L = 160;

	public final static int ERASER_MAX_MAJOR = 160;

	public final static int MIN_ERASER_DISTANCE = 10;
	public final static int MAX_PATH_DISTANCE = 50;

	/**
	 * These are selector indices 0 to 2, separate from the ERASER_SIZE_* pixel values above, so
	 * they must not be passed where a size is expected.
	 */
	public final static int ERASER_S = 0;
	public final static int ERASER_M = 1;
	public final static int ERASER_L = 2;

	public final static String NOTE_FOLDER_NAME = "批注";

	public final static int GESTURE_MIN_MAJOR = 100;
	public final static int ERASER_BOARD_MIN = 41;
	public final static int ERASER_BOARD_ERAR_MIN = 1000;
	public final static int GESTURE_MAX_MAJOR = 300;
	public final static int GESTURE_NEAR_SIZE = 240;

}
