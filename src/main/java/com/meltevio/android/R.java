package com.meltevio.android;

public final class R {
    public static final class attr {
        public static final int action=0x7f010008;
        public static final int adTextColor=0x7f010005;
        public static final int adbgcolor=0x7f010004;
        public static final int adtype=0x7f01000a;
        public static final int age=0x7f01000c;
        public static final int allowcall=0x7f010010;
        public static final int appcode=0x7f010009;
        public static final int backgroundColor=0x7f010000;
        public static final int effect=0x7f01000f;
        public static final int gender=0x7f01000b;
        public static final int gps=0x7f01000e;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010007;
        public static final int reloadInterval=0x7f01000d;
        public static final int secondaryTextColor=0x7f010002;
        public static final int subTextColor=0x7f010006;
    }
    public static final class drawable {
        public static final int backbutton=0x7f020000;
        public static final int icmpmove=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int pinstripes=0x7f020003;
        public static final int pushpin=0x7f020004;
        public static final int startup=0x7f020005;
        public static final int startup_ko=0x7f020006;
        public static final int stat_sample=0x7f020007;
        public static final int toolbar=0x7f020008;
        public static final int toolbutton=0x7f020009;
    }
    public static final class id {
        public static final int ImageView01=0x7f060001;
        public static final int TextView01=0x7f060000;
        public static final int ad=0x7f06000e;
        public static final int adview=0x7f06000d;
        public static final int cancel=0x7f060002;
        public static final int logo=0x7f060008;
        public static final int main=0x7f060006;
        public static final int ok=0x7f060004;
        public static final int progcircle=0x7f060009;
        public static final int progcircle2=0x7f06000b;
        public static final int startup=0x7f060005;
        public static final int title=0x7f060003;
        public static final int webkit=0x7f06000c;
        public static final int webpper=0x7f06000a;
        public static final int wrapper=0x7f060007;
    }
    public static final class layout {
        public static final int dragitem=0x7f030000;
        public static final int dragndroplistview=0x7f030001;
        public static final int logo=0x7f030002;
        public static final int main=0x7f030003;
        public static final int main_adam=0x7f030004;
        public static final int main_admob=0x7f030005;
        public static final int main_cauly=0x7f030006;
        public static final int main_en=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int cancel=0x7f040004;
        public static final int change_order=0x7f040002;
        public static final int out_of_mem=0x7f040001;
        public static final int save=0x7f040003;
    }
    public static final class style {
        public static final int Theme=0x7f050000;
        public static final int Theme_Dialog=0x7f050001;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        public static final int[] com_cauly_android_ad_AdView = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 
            0x7f010010
        };
        public static final int com_cauly_android_ad_AdView_action = 0;
        public static final int com_cauly_android_ad_AdView_adtype = 2;
        public static final int com_cauly_android_ad_AdView_age = 4;
        public static final int com_cauly_android_ad_AdView_allowcall = 8;
        public static final int com_cauly_android_ad_AdView_appcode = 1;
        public static final int com_cauly_android_ad_AdView_effect = 7;
        public static final int com_cauly_android_ad_AdView_gender = 3;
        public static final int com_cauly_android_ad_AdView_gps = 6;
        public static final int com_cauly_android_ad_AdView_reloadInterval = 5;
        public static final int[] net_daum_mobilead_MobileAdView = {
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int net_daum_mobilead_MobileAdView_adbgcolor = 0;
        public static final int net_daum_mobilead_MobileAdView_adTextColor = 1;
        public static final int net_daum_mobilead_MobileAdView_refreshInterval = 3;
        public static final int net_daum_mobilead_MobileAdView_subTextColor = 2;
    };
}
