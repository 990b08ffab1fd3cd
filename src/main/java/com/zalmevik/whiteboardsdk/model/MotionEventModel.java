/*
 * Immutable, serializable record of one whiteboard drawing event: pen point, command, coordinates,
 * stroke width, mode, color, timestamp and index. The COMMAND_ constants give numeric command
 * codes, although the command field itself is kept as a String. Equality and hashing cover all ten
 * fields, and toString renders the event as a concatenated digit string for transmission.
 */
package com.zalmevik.whiteboardsdk.model;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

public class MotionEventModel implements Serializable {
    /**
     * Fixed at 1, so serialized instances stay compatible only while the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public static final int  COMMAND_ERASER  = 0;//橡皮
    public static final int  COMMAND_DOWN = 1;
    public static final int  COMMAND_MOVE  = 2;
    public static final int  COMMAND_UP  = 3;
    public static final int  COMMAND_CLEARSCREEN  = 16;//清屏
    public static final int  COMMAND_UNDO  = 12;//后退
    public static final int  COMMAND_REDO  = 13;//前进
    public static final int  COMMAND_PREPAGE  = 35;//上一页
    public static final int  COMMAND_NEXTPAGE  = 34;//下一页

    private final String pointId;
    private final String command;
    private final String id;
    private final int x;
    private final int y;
    private final String width;
    private final int settingMode;
    private final String color;
    private final String timestamp;
    private final String index;

    public MotionEventModel(String pointId, String command, String id, int x, int y, String width, int settingMode, String
            color, String timestamp, String index) {
        this.pointId = pointId;
        this.command = command;
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.settingMode = settingMode;
        this.color = color;
        this.timestamp = timestamp;
        this.index = index;
    }
    public String getColor() {
        return color;
    }
    public String getCommand() {
        return command;
    }
    public String getId(){
        return id;
    }
    public String getPointId() {
        return pointId;
    }
    public int getSettingMode() {
        return settingMode;
    }
    public String getWidth() {
        return width;
    }
    public int getX() {
        return x;
    }
    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (o == null || getClass() != o.getClass()){
            return false;
        }
        MotionEventModel pw = (MotionEventModel)o;
        // Two events are equal only when every field matches. Null strings compare equal to each
        // other via Objects.equals.
        if(this.x == pw.x && this.y == pw.y && Objects.equals(this.width, pw.width)
                && Objects.equals(this.pointId, pw.pointId) && Objects.equals(this.command, pw.command)
                && Objects.equals(this.id, pw.id) && this.settingMode == pw.settingMode && Objects.equals(this.color, pw.color)
                && Objects.equals(this.timestamp, pw.timestamp) && Objects.equals(this.index, pw.index)){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same ten fields as equals, so equal events hash alike.
        return Objects.hash(this.pointId, this.command, this.id, this.x, this.y, this.width, this.settingMode, this.color, this.timestamp, this.index);
    }

    // Fixed-width, zero-padded wire format of the event
    @Override
    public String toString() {
        // Example: x=5, y=120, width "3", settingMode 7 gives
        // "0"+"0005"+"0000"+"0120"+"0000"+"03"+"0300"+"007". Timestamp is left-padded to 12 and
        // index to 6 with zeros. pointId, command, id and color are inserted unpadded. Values
        // longer than their width are not truncated, and a negative x prints as "-005", so the
        // fixed layout holds only when every field fits.
        return pointId + command + id + "0" + String.format(Locale.ROOT, "%04d", x) + "0000" + String.format(Locale.ROOT, "%04d", y) + "0000" + String.format("%2s", width).replace(' ', '0') +
                "0300" + String.format(Locale.ROOT, "%03d", settingMode) + color + String.format("%12s", timestamp).replace(' ', '0') + String.format("%6s", index).replace(' ', '0');
    }
}
