package androidx.coordinatorlayout;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int coordinatorLayoutStyle = 0x7f040155;
        public static final int keylines = 0x7f0402a2;
        public static final int layout_anchor = 0x7f0402b1;
        public static final int layout_anchorGravity = 0x7f0402b2;
        public static final int layout_behavior = 0x7f0402b3;
        public static final int layout_dodgeInsetEdges = 0x7f0402e0;
        public static final int layout_insetEdge = 0x7f0402e9;
        public static final int layout_keyline = 0x7f0402ea;
        public static final int statusBarBackground = 0x7f04044d;
    }

    public static final class id {
        private id() {
        }

        public static final int bottom = 0x7f0900c3;
        public static final int end = 0x7f090422;
        public static final int left = 0x7f0905e6;
        public static final int none = 0x7f090770;
        public static final int right = 0x7f090889;
        public static final int start = 0x7f0909d9;
        public static final int top = 0x7f090af0;
    }

    public static final class style {
        private style() {
        }

        public static final int Widget_Support_CoordinatorLayout = 0x7f13045b;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CoordinatorLayout = {0x7f0402a2, 0x7f04044d};
        public static final int[] CoordinatorLayout_Layout = {0x010100b3, 0x7f0402b1, 0x7f0402b2, 0x7f0402b3, 0x7f0402e0, 0x7f0402e9, 0x7f0402ea};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
    }
}
