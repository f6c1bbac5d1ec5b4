package com.xw.repo;

public final class R {

    public static final class drawable {
        public static final int x_et_svg_ic_clear_24dp = 2131165545;
        public static final int x_et_svg_ic_hide_password_24dp = 2131165546;
        public static final int x_et_svg_ic_show_password_24dp = 2131165547;

        private drawable() {
        }
    }

    private R() {
    }

    public static final class styleable {
        public static final int XEditText_x_clearDrawable = 0;
        public static final int XEditText_x_disableClear = 1;
        public static final int XEditText_x_disableEmoji = 2;
        public static final int XEditText_x_hidePwdDrawable = 3;
        public static final int XEditText_x_pattern = 4;
        public static final int XEditText_x_separator = 5;
        public static final int XEditText_x_showPwdDrawable = 6;
        public static final int XEditText_x_togglePwdDrawableEnable = 7;
        public static final int[] XEditText = {2130903980, 2130903981, 2130903982, 2130903983, 2130903984, 2130903985, 2130903986, 2130903987};

        private styleable() {
        }
    }

    public static final class attr {
        public static final int x_clearDrawable = 2130903980;
        public static final int x_disableClear = 2130903981;
        public static final int x_disableEmoji = 2130903982;
        public static final int x_hidePwdDrawable = 2130903983;
        public static final int x_pattern = 2130903984;
        public static final int x_separator = 2130903985;
        public static final int x_showPwdDrawable = 2130903986;
        public static final int x_togglePwdDrawableEnable = 2130903987;

        private attr() {
        }
    }
}
