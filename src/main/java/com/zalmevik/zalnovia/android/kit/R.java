package com.zalmevik.zalnovia.android.kit;

public final class R {
    private R() {}

    public static final class attr {
        public static final int bkColor = 2130968657;

        private attr() {}
    }

    public static final class string {
        public static final int app_name = 2131689528;
        public static final int rights_insufficient = 2131689953;
        private string() {}
    }

    public static final class styleable {
        public static final int[] HiCloudTextureView = { 2130968657 };
        public static final int HiCloudTextureView_bkColor = 0;
        private styleable() {}
    }
}
