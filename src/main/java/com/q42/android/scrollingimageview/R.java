package com.q42.android.scrollingimageview;

public final class R {
    public static final class attr {
        public static final int speed = 0x7f0100bc;
        public static final int src = 0x7f0100bd;
        public static final int sceneLength = 0x7f0100be;
        public static final int randomness = 0x7f0100bf;
    }

    public static final class styleable {
        public static final int[] ParallaxView = {
                0x7f0100bc, 0x7f0100bd, 0x7f0100be, 0x7f0100bf
        };
        public static final int ParallaxView_speed = 0;
        public static final int ParallaxView_src = 1;
        public static final int ParallaxView_sceneLength = 2;
        public static final int ParallaxView_randomness = 3;
    }
}
