package com.zalnovio.locker.widgets;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f030000;
        public static final int fade_out=0x7f030001;
    }
    public static final class id {
        public static final int ampmText=0x7f040001;
        public static final int callerTextView=0x7f040005;
        public static final int dateText=0x7f040002;
        public static final int descriptionTextView=0x7f040006;
        public static final int iconImageView=0x7f04000b;
        public static final int image_slider_wrap=0x7f04000a;
        public static final int missed_call_slideTextView=0x7f040009;
        public static final int missed_call_swapper=0x7f040004;
        public static final int missed_calls_item_container=0x7f040003;
        public static final int slide=0x7f040008;
        public static final int timeTextView=0x7f040007;
        public static final int timeText=0x7f040000;
    }
    public static final class layout {
        public static final int clock_widget=0x7f020000;
        public static final int missed_calls_widget_item_layout=0x7f020001;
    }
    public static final class attr {
    }
}
