package com.galvimex.quicktext;

public final class R {
    public static final class anim {
        public static final int gd_grow_from_bottom=0x7f040000;
        public static final int gd_grow_from_bottomleft_to_topright=0x7f040001;
        public static final int gd_grow_from_bottomright_to_topleft=0x7f040002;
        public static final int gd_grow_from_top=0x7f040003;
        public static final int gd_grow_from_topleft_to_bottomright=0x7f040004;
        public static final int gd_grow_from_topright_to_bottomleft=0x7f040005;
        public static final int gd_rack=0x7f040006;
        public static final int gd_shrink_from_bottom=0x7f040007;
        public static final int gd_shrink_from_bottomleft_to_topright=0x7f040008;
        public static final int gd_shrink_from_bottomright_to_topleft=0x7f040009;
        public static final int gd_shrink_from_top=0x7f04000a;
        public static final int gd_shrink_from_topleft_to_bottomright=0x7f04000b;
        public static final int gd_shrink_from_topright_to_bottomleft=0x7f04000c;
    }
    public static final class dimen {
        public static final int gd_arrow_offset=0x7f050000;
    }
    public static final class drawable {
        public static final int gd_quick_action_arrow_up=0x7f020081;
        public static final int gd_quick_action_bar_arrow_down=0x7f020082;
        public static final int gd_quick_action_bar_background=0x7f020083;
        public static final int gd_quick_action_bar_bottom_frame=0x7f020084;
        public static final int gd_quick_action_bar_grip_left=0x7f020085;
        public static final int gd_quick_action_bar_grip_right=0x7f020086;
        public static final int gd_quick_action_bar_item=0x7f020087;
        public static final int gd_quick_action_bar_item_normal=0x7f020088;
        public static final int gd_quick_action_bar_item_pressed=0x7f020089;
        public static final int gd_quick_action_bar_item_selected=0x7f02008a;
        public static final int gd_quick_action_text_bg=0x7f02008b;
        public static final int gd_quick_action_top_frame=0x7f02008c;
    }
    public static final class id {
        public static final int gdi_arrow_down=0x7f08001d;
        public static final int gdi_arrow_up=0x7f08006a;
        public static final int gdi_quick_text=0x7f08006b;
    }
    public static final class layout {
        public static final int gd_quick_action_bar=0x7f030022;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
    public static final class style {
        public static final int QuickActionText=0x7f070006;
        public static final int QuickTextAnimationPopDownCenter=0x7f070005;
        public static final int QuickTextAnimationPopDownLeft=0x7f070003;
        public static final int QuickTextAnimationPopDownRight=0x7f070004;
        public static final int QuickTextAnimationPopUpCenter=0x7f070002;
        public static final int QuickTextAnimationPopUpLeft=0x7f070000;
        public static final int QuickTextAnimationPopUpRight=0x7f070001;
    }
}
