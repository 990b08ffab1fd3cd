/*
 * Shared constants: two lowercase device-model strings and the Role values 1–3, which IntDef
 * restricts for annotated ints.
 */
package com.zalmevik.videoconference.model;

import androidx.annotation.IntDef;

/**
 * @descep 常量池
 */

public class Const {

    public static final String MODEL_HUAWEI = "huawei";
    public static final String MODEL_OPPO_R11T = "oppo r11t";

    @IntDef({Role.HOST, Role.MANAGER, Role.COMMON})
    public @interface Role {
        // 主持人
        int HOST = 1;
        // 管理员
        int MANAGER = 2;
        // 普通与会者
        int COMMON = 3;
    }
}
