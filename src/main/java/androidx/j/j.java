/*
 * Holds integer view id constants in one nested class, each a public static final int that other
 * code reads to look up or tag views. Because every field is a compile-time constant, Java copies
 * its value into each class that reads it, so a changed value takes effect there only after those
 * classes are recompiled.
 */
package androidx.j;

/**
 * View id constants.
 */
public final class j {
    /**
     * Names run in alphabetical order and their values rise in the same order, and no two fields
     * share a value, so any two names can be told apart by value.
     */
    public static final class a_2 {
        /**
         * Each value is a constant expression, so it can serve as a case label in a switch
         * statement.
         */
        public static final int action_container = 2131296306;
        public static final int action_divider = 2131296308;
        public static final int action_image = 2131296309;
        public static final int action_text = 2131296316;
        public static final int actions = 2131296317;
        public static final int async = 2131296327;
        public static final int blocking = 2131296333;
        public static final int chronometer = 2131296370;
        public static final int forever = 2131296460;
        public static final int ghost_view = 2131296463;
        public static final int icon = 2131296472;
        public static final int icon_group = 2131296473;
        public static final int info = 2131296485;
        public static final int italic = 2131296487;
        public static final int line1 = 2131296547;
        public static final int line3 = 2131296548;
        public static final int normal = 2131296633;
        public static final int notification_background = 2131296634;
        public static final int notification_main_column = 2131296635;
        public static final int notification_main_column_container = 2131296636;
        public static final int parent_matrix = 2131296652;
        public static final int right_icon = 2131296689;
        public static final int right_side = 2131296690;
        public static final int save_image_matrix = 2131296714;
        public static final int save_non_transition_alpha = 2131296715;
        public static final int save_scale_type = 2131296716;
        public static final int tag_transition_group = 2131296788;
        public static final int tag_unhandled_key_event_manager = 2131296789;
        public static final int tag_unhandled_key_listeners = 2131296790;
        public static final int text = 2131296791;
        public static final int text2 = 2131296792;
        public static final int time = 2131296815;
        public static final int title = 2131296816;
        public static final int transition_current_scene = 2131296833;
        public static final int transition_layout_save = 2131296834;
        public static final int transition_position = 2131296835;
        public static final int transition_scene_layoutid_cache = 2131296836;
        public static final int transition_transform = 2131296837;
    }
}
