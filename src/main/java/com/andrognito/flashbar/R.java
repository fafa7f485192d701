package com.andrognito.flashbar;

public final class R {
    public static final class attr {
        public static final int fbp_barColor = 2130969129;
        public static final int fbp_barSpinCycleTime = 2130969130;
        public static final int fbp_barWidth = 2130969131;
        public static final int fbp_circleRadius = 2130969132;
        public static final int fbp_fillRadius = 2130969133;
        public static final int fbp_linearProgress = 2130969134;
        public static final int fbp_progressIndeterminate = 2130969135;
        public static final int fbp_rimColor = 2130969136;
        public static final int fbp_rimWidth = 2130969137;
        public static final int fbp_spinSpeed = 2130969138;

        private attr() {
        }
    }

    public static final class color {
        public static final int modal = 2131100432;
        public static final int shadow_color = 2131100519;
        public static final int slate_black = 2131100520;
        public static final int translucent_black = 2131100530;
        public static final int warm_grey = 2131100541;
        public static final int white = 2131100542;
        public static final int yellow = 2131100551;

        private color() {
        }
    }

    public static final class dimen {
        public static final int fb_bottom_compensation_margin;
        public static final int fb_button_text_size = 2131165384;
        public static final int fb_content_padding_all = 2131165385;
        public static final int fb_icon_size = 2131165386;
        public static final int fb_margin_progress = 2131165387;
        public static final int fb_margin_right_icon = 2131165388;
        public static final int fb_margin_secondary_action = 2131165389;
        public static final int fb_margin_secondary_action_container = 2131165390;
        public static final int fb_message_text_size = 2131165391;
        public static final int fb_progress_size = 2131165392;
        public static final int fb_title_message_margin = 2131165393;
        public static final int fb_title_text_size = 2131165394;
        public static final int fb_top_compensation_margin;

        static {
            fb_bottom_compensation_margin = 2131165383;
            fb_top_compensation_margin = 2131165395;
        }

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int fb_button_background_selector = 2131231246;
        public static final int ic_info = 2131231327;
        public static final int shadow_bottom;
        public static final int shadow_top;

        static {
            shadow_bottom = 2131231552;
            shadow_top = 2131231553;
        }

        private drawable() {
        }
    }

    public static final class id {
        public static final int fbContent = 2131296863;
        public static final int fbIcon = 2131296864;
        public static final int fbLeftProgress = 2131296865;
        public static final int fbMessage = 2131296866;
        public static final int fbNegativeAction = 2131296867;
        public static final int fbPositiveAction = 2131296868;
        public static final int fbPrimaryAction = 2131296869;
        public static final int fbRightProgress = 2131296870;
        public static final int fbRoot = 2131296871;
        public static final int fbSecondaryActionContainer = 2131296872;
        public static final int fbTitle = 2131296873;

        private id() {
        }
    }

    public static final class integer {
        public static final int default_animation_duration;

        static {
            default_animation_duration = 2131361802;
        }

        private integer() {
        }
    }

    public static final class layout {
        public static final int flash_bar_view = 2131492955;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886114;

        private string() {
        }
    }

    public static final class style {
        public static final int FbButtonStyle;
        public static final int FbButtonTextStyle = 2131951915;
        public static final int FbCircularIndeterminateProgressStyle = 2131951916;
        public static final int FbMessageStyle = 2131951917;
        public static final int FbTitleTextStyle = 2131951918;

        static {
            FbButtonStyle = 2131951914;
        }

        private style() {
        }
    }

    public static final class styleable {
        public static final int FbProgress_fbp_barColor = 0;
        public static final int FbProgress_fbp_barSpinCycleTime = 1;
        public static final int FbProgress_fbp_barWidth = 2;
        public static final int FbProgress_fbp_circleRadius = 3;
        public static final int FbProgress_fbp_fillRadius = 4;
        public static final int FbProgress_fbp_linearProgress = 5;
        public static final int FbProgress_fbp_progressIndeterminate = 6;
        public static final int FbProgress_fbp_rimColor = 7;
        public static final int FbProgress_fbp_rimWidth = 8;
        public static final int FbProgress_fbp_spinSpeed = 9;
        public static final int[] FbProgress = {2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138};

        private styleable() {
        }
    }

    private R() {
    }
}
