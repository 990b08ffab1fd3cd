package com.zalmevik.conference.board;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Implemented by WhiteBoardProxy. There, boardType must equal WhiteBoard or CommentBoard exactly;
 * any other value is ignored.
 */
public interface IWhiteBoard {

    /**
     * @param context 上下文
     * @param roomId 房间号
     * @param boardType WhiteBoard-白板，CommentBoard-评论板
     */
    void startBoard(Context context, String roomId, String boardType, boolean isPc);

    /**
     * @param context 上下文
     * @param roomId 房间号
     * @param boardType WhiteBoard-白板，CommentBoard-评论板
     */
    Fragment startBoardFragment(Context context, String roomId, String boardType);

    /**
     * 关闭白板页面
     */
    void closeBoard();
}
