package cn.net.solvono.sharetrace.uniplugin;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int sb_background = 2130903534;
        public static int sb_border_width = 2130903535;
        public static int sb_button_color = 2130903536;
        public static int sb_checked = 2130903537;
        public static int sb_checked_color = 2130903538;
        public static int sb_checkline_color = 2130903539;
        public static int sb_checkline_width = 2130903540;
        public static int sb_effect_duration = 2130903541;
        public static int sb_enable_effect = 2130903542;
        public static int sb_shadow_color = 2130903543;
        public static int sb_shadow_effect = 2130903544;
        public static int sb_shadow_offset = 2130903545;
        public static int sb_shadow_radius = 2130903546;
        public static int sb_show_indicator = 2130903547;
        public static int sb_uncheck_color = 2130903548;
        public static int sb_uncheckcircle_color = 2130903549;
        public static int sb_uncheckcircle_radius = 2130903550;
        public static int sb_uncheckcircle_width = 2130903551;

        private attr() {
        }
    }

    public static final class bool {
        public static int weex_is_right_to_left = 2130968579;

        private bool() {
        }
    }

    public static final class drawable {
        public static int weex_error = 2131165714;

        private drawable() {
        }
    }

    public static final class layout {
        public static int weex_recycler_layout = 2131493038;

        private layout() {
        }
    }

    public static final class string {
        public static int app_key_manifest_not_found = 2131755035;
        public static int app_key_not_found = 2131755036;
        public static int app_name = 2131755037;

        private string() {
        }
    }

    public static final class styleable {
        public static int[] SwitchButton = new int[]{2130903534, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551};
        public static int SwitchButton_sb_background = 0;
        public static int SwitchButton_sb_border_width = 1;
        public static int SwitchButton_sb_button_color = 2;
        public static int SwitchButton_sb_checked = 3;
        public static int SwitchButton_sb_checked_color = 4;
        public static int SwitchButton_sb_checkline_color = 5;
        public static int SwitchButton_sb_checkline_width = 6;
        public static int SwitchButton_sb_effect_duration = 7;
        public static int SwitchButton_sb_enable_effect = 8;
        public static int SwitchButton_sb_shadow_color = 9;
        public static int SwitchButton_sb_shadow_effect = 10;
        public static int SwitchButton_sb_shadow_offset = 11;
        public static int SwitchButton_sb_shadow_radius = 12;
        public static int SwitchButton_sb_show_indicator = 13;
        public static int SwitchButton_sb_uncheck_color = 14;
        public static int SwitchButton_sb_uncheckcircle_color = 15;
        public static int SwitchButton_sb_uncheckcircle_radius = 16;
        public static int SwitchButton_sb_uncheckcircle_width = 17;

        private styleable() {
        }
    }
}
