package com.example.udppushtest2;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int app_icon = 2130837504;
        public static final int ic_launcher = 2130837505;
        public static final int push_icon = 2130837506;
        public static final int push_icon2 = 2130837507;
    }

    public static final class id {
        public static final int demo_start_button = 2131165185;
        public static final int container = 2131165184;
    }

    public static final class layout {
        public static final int activity_main = 2130968576;
    }

    public static final class mipmap {
        public static final int app_icon = 2130903040;
        public static final int push_icon = 2130903041;
        public static final int push_icon2 = 2130903042;
    }

    public static final class string {
        public static final int app_name = 2131034112;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;

        public static final int AppTheme = 2131099649;
    }
}
