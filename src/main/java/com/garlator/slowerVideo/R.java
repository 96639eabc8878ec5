package com.garlator.slowerVideo;

public final class R {
    public static final class array {
        public static final int sensVals=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int search=0x7f020001;
        public static final int snail_48=0x7f020002;
    }
    public static final class id {
        public static final int TextView01=0x7f070000;
        public static final int TextView02=0x7f070001;
        public static final int adView=0x7f070008;
        public static final int editText1=0x7f070011;
        public static final int exit=0x7f070018;
        public static final int frameLayout1=0x7f070005;
        public static final int fullScreen=0x7f070015;
        public static final int sens=0x7f070016;
        public static final int getPro=0x7f070017;
        public static final int group1=0x7f070014;
        public static final int linearLayout1=0x7f07000d;
        public static final int linearLayout2=0x7f070002;
        public static final int linearLayout3=0x7f07000b;
        public static final int mediaController1=0x7f07000a;
        public static final int path=0x7f070004;
        public static final int play=0x7f07000e;
        public static final int rec=0x7f070013;
        public static final int record=0x7f070010;
        public static final int relativeLayout1=0x7f070007;
        public static final int searchView1=0x7f070003;
        public static final int seekBar=0x7f07000c;
        public static final int seeky=0x7f070009;
        public static final int stop=0x7f07000f;
        public static final int surfaceView1=0x7f070012;
        public static final int videoView=0x7f070006;
    }
    public static final class layout {
        public static final int file_view=0x7f030000;
        public static final int main=0x7f030001;
        public static final int path=0x7f030002;
        public static final int recorder=0x7f030003;
    }
    public static final class menu {
        public static final int options_menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
