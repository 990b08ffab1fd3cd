/*
 * Holds the state of one board page, namely its index, type, revision and drawing offsets,
 * together with its own OperationManager and CommandManager.
 */
package com.zalmevik.boardapi.paint;

import com.zalmevik.boardapi.command.CommandManager;
import com.zalmevik.boardapi.util.BoardLog;

/* 页面模型 */
public final class PageModel {

    /* 页面索引 */
    public int pageIndex;

    /* 对当前页面进行编辑指令管理的执行者 */
    public CommandManager commandManager;

    /* 页面类型 */
    public int pageType = 1;

    /* 当前页面全局修订号 */
    public int revision = 0;

    /* 操作管理 */
    public OperationManager operationManager;

    /* 位置偏移量:左 */
    public int offsetX;
    /* 位置偏移量:上 */
    public int offsetY;

    private volatile boolean isDirty = false;

    private volatile boolean isSynced = false;

    /* 实例化次数统计 */
    private static int instanceCount = 0;

    /* 是否正在显示 */
    public volatile boolean isVisible = false;

    /* 是否已经被选中 */
    public volatile boolean isSelected = false;

    public String name;

    public volatile int version;

    private volatile int saveCount;

    /**
     * 重置实例化次数统计，用于规范对象名称为连续的数字。
     */
    public static void resetInstanceCount() {
        instanceCount = 0;
    }

    {
        // Runs before the constructor body, so each page already has its managers, offsets of -40
        // and -30, and a name from the static counter when the constructor logs it. Example: after
        // resetInstanceCount, the next three pages are named "0", "1" and "2".
        offsetX = -40;
        offsetY = -30;
        operationManager = new OperationManager();
        commandManager = new CommandManager();
        name = String.valueOf(instanceCount++);
    }

    public volatile boolean isModified = false;

    public PageModel(int pageIndex, int pageType) {
        BoardLog.log("PageModelCache", "name=" + name);
        this.pageIndex = pageIndex;
        this.pageType = pageType;
        this.version = 0;
        this.saveCount = 0;
    }
}
