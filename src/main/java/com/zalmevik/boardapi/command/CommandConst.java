/*
 * Shared constants: group id, zoom directions, minimum move, rotate and zoom thresholds, and the
 * starting image rectangle.
 */
package com.zalmevik.boardapi.command;

public interface CommandConst {
    int UNDO_COUNT = -1;
    /**
     * This equals UNDO_COUNT; CommandGroup passes it as every group's id.
     */
    int COMMAND_GROUP = -1;
    int ZOOM_OUT = 0;
    int ZOOM_IN = 1;
    int COMMAND_SELECT = 3;
    float ROTATE_MIN = 0.0f;
    float MOVE_MIN = 10.0f; //最小可以移动的距离
    float ZOOM_MIN = 0.0f;
    float IMAGE_LEFT = 320;//设置图片坐标初始位置
    float IMAGE_TOP = 180;
    float IMAGE_RIGHT = 1600;
    float IMAGE_BOTTOM = 900;
}
