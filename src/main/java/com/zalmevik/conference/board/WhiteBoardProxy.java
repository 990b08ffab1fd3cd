/*
 * Opens a note board either as an activity (startBoard) or as a fragment (startBoardFragment), and
 * closes that activity through AppExitManager. The board activity and fragment classes are looked
 * up by name at runtime, so when they are absent each method logs or prints the error and then
 * does nothing or returns null. Both start paths accept only the two board-type tokens and a
 * non-empty room id. Both fill the same bundle with the type, the room topic, the server address
 * and port, and the device's active MAC address.
 */
package com.zalmevik.conference.board;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.NetworkUtil;

import java.lang.reflect.Constructor;

public class WhiteBoardProxy implements IWhiteBoard {

    private static final String TAG = "WhiteBoardProxy";

    public static final String WHITE_BOARD_TOKEN = "WhiteBoard";
    public static final String COMMENT_BOARD_TOKEN = "CommentBoard";

    /**
     * System properties naming the board's MQTT broker; unset, the board server's address is used.
     */
    public static final String SERVER_IP_SETTING = "board.serverIp";
    public static final String SERVER_PORT_SETTING = "board.serverPort";

    @Override
    public void startBoard(Context context, String roomId, String boardType, boolean isPc) {
        LogUtil.i(TAG, "****** startBoard Param_Print————>", roomId, boardType);
        // Any other board type is ignored without a log entry.
        if(WHITE_BOARD_TOKEN.equals(boardType) || COMMENT_BOARD_TOKEN.equals(boardType)){
            Class clazz = getBoardClass();
            if (clazz == null) {
                LogUtil.e(TAG, "****** startBoard Param_Print————> NoteViewManager not found");
                return;
            }
            // An empty or null room id skips the launch silently, after the class lookup above has
            // already run.
            if (!TextUtils.isEmpty(roomId)) {
                String mac = NetworkUtil.getActiveMacAddress(context);
                Intent intent = new Intent(context, clazz);
                Bundle bundle = new Bundle();
                bundle.putString("NotepadType", boardType);
                // The room id is sent as a topic name, e.g. "1234" becomes "topic_1234".
                bundle.putString("roomId", "topic_" + roomId);
                // The system properties are read again on each call, so values set before a start
                // apply to that start; when they are unset, the literal defaults are used.
                bundle.putString("serverIp", System.getProperty(SERVER_IP_SETTING, "board-server.example"));
                bundle.putString("serverPort", System.getProperty(SERVER_PORT_SETTING, "16104"));
                bundle.putString("macAddress", mac);
                // The board activity receives the settings nested under "bundleValue", plus the
                // isPc flag under "tvOrPhone".
                intent.putExtra("bundleValue", bundle);
                intent.putExtra("tvOrPhone", isPc);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public Fragment startBoardFragment(Context context, String roomId, String boardType) {
        LogUtil.i(TAG, "****** startBoard Param_Print————>", roomId, boardType);
        if((WHITE_BOARD_TOKEN.equals(boardType) || COMMENT_BOARD_TOKEN.equals(boardType)) && !(TextUtils.isEmpty(roomId))){
            String mac = NetworkUtil.getActiveMacAddress(context);
            Bundle bundle = new Bundle();
            bundle.putString("NotepadType", boardType);
            bundle.putString("roomId", "topic_" + roomId);
            bundle.putString("serverIp", System.getProperty(SERVER_IP_SETTING, "board-server.example"));
            bundle.putString("serverPort", System.getProperty(SERVER_PORT_SETTING, "16104"));
            bundle.putString("macAddress", mac);
            // The fragment gets the bundle directly through its constructor, not through an
            // intent.
            return getBoardFragmentClass(bundle);
        }
        return null;
    }

    /**
     * Builds the fragment through its public one-argument Bundle constructor. A missing class, a
     * missing constructor or a failing constructor prints the stack trace and yields null.
     */
    public static Fragment getBoardFragmentClass(Bundle bundle) {
        try {
            Class clazz=  Class.forName("com.zalmevik.hisenseboardapidemo.note.NoteViewFragment");
            Constructor<?> constructor = clazz.getConstructor(Bundle.class);
            return (Fragment) constructor.newInstance(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void closeBoard() {
        Class clazz = getBoardClass();
        if (clazz == null) {
            LogUtil.e(TAG, "****** closeBoard Param_Print————> NoteViewManager not found");
            return;
        }
        // Finishes the board activity by its class through the shared exit manager.
        AppExitManager.getInstance().finishActivity(clazz);
    }

    public static Class getBoardClass(){
        try {
            return Class.forName("com.zalmevik.hisenseboardapidemo.note.NoteViewManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
