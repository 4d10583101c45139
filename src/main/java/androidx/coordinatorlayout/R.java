package androidx.coordinatorlayout;

public final class R {
    public static final class styleable {
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130837543};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout = {2130837662, 2130837730};
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130837665, 2130837666, 2130837667, 2130837668, 2130837669, 2130837670};
        public static final int[] FontFamily = {2130837636, 2130837637, 2130837638, 2130837639, 2130837640, 2130837641};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837634, 2130837642, 2130837643, 2130837644, 2130837781};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};
    }

    public static final class style {
        public static final int Widget_Support_CoordinatorLayout = 2131427682;
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130837613;
    }
}
