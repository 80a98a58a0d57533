/*
 * Holds integer identifiers for app resources, grouped by kind into four nested classes:
 * animations, drawables, layouts and view ids. Each constant is a static final int with a literal
 * value, so Java treats it as a compile-time constant and copies the number into every class that
 * reads it. Nothing here is computed or loaded at run time, and code only reads these fields.
 * Because the values are copied in this way, a changed number reaches other classes only after
 * they are recompiled.
 */
package com.ralveren.basic;

/**
 * Declares no fields or methods of its own; its nested classes carry all the constants.
 */
public final class ResourceIds {

    /**
     * Two animation ids with consecutive values; within this class and each sibling class, values
     * rise in declaration order, and no value appears in more than one class.
     */
    public static final class AnimIds {
        public static final int bs_slide_to_bottom = 2130771978;
        public static final int bs_slide_to_top = 2130771979;
    }

    /**
     * Drawable ids sorted by value but with gaps between some entries, so a number is not a
     * position in this list and one id cannot be computed from another.
     */
    public static final class DrawableIds {
        public static final int bs_icon_close = 2131099743;
        public static final int common_full_open_on_phone = 2131099749;
        public static final int common_google_signin_btn_icon_dark = 2131099750;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099751;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099752;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131099753;
        public static final int common_google_signin_btn_icon_disabled = 2131099754;
        public static final int common_google_signin_btn_icon_light = 2131099755;
        public static final int common_google_signin_btn_icon_light_focused = 2131099756;
        public static final int common_google_signin_btn_icon_light_normal = 2131099757;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131099758;
        public static final int common_google_signin_btn_text_dark = 2131099759;
        public static final int common_google_signin_btn_text_dark_focused = 2131099760;
        public static final int common_google_signin_btn_text_dark_normal = 2131099761;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131099762;
        public static final int common_google_signin_btn_text_disabled = 2131099763;
        public static final int common_google_signin_btn_text_light = 2131099764;
        public static final int common_google_signin_btn_text_light_focused = 2131099765;
        public static final int common_google_signin_btn_text_light_normal = 2131099766;
        public static final int common_google_signin_btn_text_light_normal_background = 2131099767;
        public static final int googleg_disabled_color_18 = 2131099775;
        public static final int googleg_standard_color_18 = 2131099776;
        public static final int ic_hand_click = 2131099780;
        public static final int ic_small_icon = 2131099782;
        public static final int selector_thumb = 2131099820;
        public static final int selector_track = 2131099821;
        public static final int shape_float_top_background = 2131099822;
        public static final int shape_notification_smallicon = 2131099823;
        public static final int shape_tip_background = 2131099824;
    }

    /**
     * Layout ids, four consecutive values; any code that needs one must name the constant rather
     * than add an offset to a neighbour.
     */
    public static final class LayoutIds {
        public static final int bs_float_top_layout = 2131296290;
        public static final int bs_protocol_layout = 2131296291;
        public static final int bs_tiplayout = 2131296292;
        public static final int bs_web_activity = 2131296293;
    }

    /**
     * View ids, again sorted with gaps; the four groups use value ranges that do not overlap, so a
     * given number belongs to exactly one group here.
     */
    public static final class ViewIds {
        public static final int adjust_height = 2131165205;
        public static final int adjust_width = 2131165206;
        public static final int auto = 2131165220;
        public static final int bs_agree_to = 2131165225;
        public static final int bs_close = 2131165226;
        public static final int bs_desc = 2131165227;
        public static final int bs_icon = 2131165228;
        public static final int bs_protocol_checkbox = 2131165229;
        public static final int bs_protocol_start = 2131165230;
        public static final int bs_protocol_text = 2131165231;
        public static final int bs_space = 2131165232;
        public static final int bs_title = 2131165233;
        public static final int center = 2131165241;
        public static final int crash_reporting_present = 2131165253;
        public static final int dark = 2131165256;
        public static final int hand_click = 2131165280;
        public static final int icon_only = 2131165286;
        public static final int light = 2131165293;
        public static final int none = 2131165325;
        public static final int normal = 2131165326;
        public static final int progressbar = 2131165336;
        public static final int radio = 2131165337;
        public static final int rootview = 2131165345;
        public static final int standard = 2131165375;
        public static final int text = 2131165382;
        public static final int text2 = 2131165383;
        public static final int webview = 2131165402;
        public static final int wide = 2131165403;
        public static final int wrap_content = 2131165405;
    }
}
