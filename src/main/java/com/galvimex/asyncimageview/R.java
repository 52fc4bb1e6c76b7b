package com.galvimex.asyncimageview;

public final class R {
    public static final class attr {
        public static final int defaultSrc = 2130771968;
        public static final int inDensity = 2130771971;
        public static final int layout = 2130771972;
        public static final int sample_size = 2130771970;
        public static final int url = 2130771969;
    }
    public static final class id {
        public static final int asyncimageprogress = 2131230786;
        public static final int asyncimageview = 2131230787;
        public static final int asyncimageview_switcher = 2131230785;
        public static final int hdpi = 2131230722;
        public static final int ldpi = 2131230720;
        public static final int mdpi = 2131230721;
        public static final int xhdpi = 2131230723;
    }
    public static final class layout {
        public static final int asyncimageviewwithloader = 2130903063;
    }
    public static final class styleable {
        public static final int AsyncImageView[] = { 2130771968, 2130771969, 2130771970, 2130771971 };
        public static final int AsyncImageViewWithLoader[] = { 2130771972 };
        public static final int AsyncImageView_defaultSrc = 0;
        public static final int AsyncImageView_inDensity = 3;
        public static final int AsyncImageView_sample_size = 2;
        public static final int AsyncImageView_url = 1;
        public static final int AsyncImageViewWithLoader_layout = 0;
    }
}
