/*
 * Integer resource identifiers grouped into nested classes by resource type: drawables, the
 * launcher mipmap, strings, styles and one XML config. The fields are static but not final, and
 * the outer class and each nested class have private constructors, so none of them is
 * instantiated.
 */
package com.obmemex.app;

public final class AppResources {

    public static final class drawable {
        public static int ic_notification = 2131165357;
        public static int ic_vpn_tile = 2131165359;
        public static int launch_background = 2131165360;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {}
    }

    public static final class string {
        /**
         * These are identifiers for string resources, including the app name and service
         * configuration keys; they are numbers looked up at runtime, not the strings themselves.
         */
        public static int app_name = 2131689500;
        public static int default_web_client_id = 2131689539;
        public static int gcm_defaultSenderId = 2131689549;
        public static int google_api_key = 2131689550;
        public static int google_app_id = 2131689551;
        public static int google_crash_reporting_api_key = 2131689552;
        public static int google_storage_bucket = 2131689553;
        public static int project_id = 2131689663;

        private string() {}
    }

    public static final class style {
        public static int LaunchTheme = 2131755293;
        public static int NormalTheme = 2131755314;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2131886082;

        private xml() {}
    }

    private AppResources() {}
}
