package com.cyverex.android.adapter.randroidadapterlib;

public final class R {

    public static final class drawable {
        public static final int ic_launcher=0x7f060091;
        private drawable() {
        } // inhibit instantiation
    }

    public static final class string {
        public static final int app_name=0x7f0b0029;
        private string() {
        } // inhibit instantiation
    }

    public static final class style {
        public static final int RayAppBaseTheme=0x7f0c00c0;
        private style() {
        } // inhibit instantiation
    }

    private R() {
    } // inhibit instantiation

}
