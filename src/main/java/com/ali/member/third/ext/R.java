package com.ali.member.third.ext;

public final class R {
    public R() {
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492870;
        public static final int AppTheme = 2131492871;

        public style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427415;

        public string() {
        }
    }
}
