package com.cylevex.livetv;

public final class R {

    private R() {}

    public static final class drawable {
        public static int app_logo = 0x7f050001;

        public static int header_logo = 0x7f05006a;

        public static int category_nav_icon = 0x7f050002;

        public static int ic_launcher_foreground = 0x7f050071;

        public static int default_avatar = 0x7f050016;

        private drawable() {}
    }

    public static final class string {
        public static int app_name = 0x7f0c0003;

        private string() {}
    }

    public static final class style {
        public static int Theme_ClickSubLiveTv = 0x7f0d002f;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f0f0001;

        private xml() {}
    }
}
