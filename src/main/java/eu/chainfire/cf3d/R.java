package eu.chainfire.cf3d;

public final class R {
    /**
     * Resources for attributes
     */
    public static final class attr {
    }

    /**
     * Resources for drawables
     */
    public static final class drawable {
		public static final int icon=2130837504;
		public static final int icon_sleep=2130837505;
		public static final int notification_sleep=2130837506;
    }

    /**
     * Resources for ids
     */
    public static final class id {
        public static final int admob_preference_layout = 2131034112;
        public static final int button_ok = 2131034117;
        public static final int button_test = 2131034116;
        public static final int slider_blue = 2131034115;
        public static final int slider_green = 2131034114;
        public static final int slider_red = 2131034113;
    }

    /**
     * Resources for layouts
     */
    public static final class layout {
        public static final int admob_preference = 2130903040;
        public static final int colordialog = 2130903041;
    }

    /**
     * Resources for strings
     */
    public static final class string {
        public static final int app_name = 2130968576;
        public static final int app_shortcut = 2130968577;
    }
}
