package com.quavevia.dragonmaster1.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int app_icon = 2131165269;
        public static final int ic_stat_name = 2131165338;
    }

    public static final class string {
        private string() {
        }

        public static final int channel_default = 2131558441;
    }

    public static final class color {
        private color() {
        }

        public static final int darkblue = 2131034186;
        public static final int indigo = 2131034198;
    }
}
