package androidx.browser;

public final class R {
    public static final class dimen {
        public static final int browser_actions_context_menu_max_width = 2131034187;
        public static final int browser_actions_context_menu_min_padding = 2131034188;
    }
}
