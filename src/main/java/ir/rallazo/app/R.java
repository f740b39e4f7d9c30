package ir.rallazo.app;

public final class R {
    private R() {
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0002;
        public static int ic_launcher_foreground = 0x7f0a0001;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int slide_savanna = 0x7f05001d;
        public static int slide_wild = 0x7f05001e;
        public static int slide_class = 0x7f05001b;
        public static int slide_pets = 0x7f05001c;
        public static int slide_brand = 0x7f05001a;
        public static int logo_mark = 0x7f05000b;
        public static int logo_full = 0x7f05000a;
        public static int seal = 0x7f050019;
        public static int hero_blobs = 0x7f050002;
        public static int bg_geo = 0x7f050001;
        public static int ic_stat_paw = 0x7f050009;
        public static int ic_close = 0x7f05001f;
    }

    public static final class color {
        private color() {
        }

        public static int brand_orange = 0x7f030004;
        public static int brand_night = 0x7f030003;
        public static int brand_cream = 0x7f030002;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0b0001;
    }

    public static final class font {
        private font() {
        }

        public static int vazirmatn_regular = 0x7f060003;

        public static int vazirmatn_medium = 0x7f060002;

        public static int vazirmatn_bold = 0x7f060001;

        public static int vazir_black = 0x7f060000;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Rallazo = 0x7f0c000a;
    }

    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 0x7f0e0000;
    }
}
