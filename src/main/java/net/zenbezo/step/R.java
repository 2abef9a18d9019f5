package net.zenbezo.step;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f0800e2;

        public static int ic_launcher_foreground = 0x7f0800e3;

        public static int step = 0x7f080182;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;

        public static int ic_launcher_foreground = 0x7f0f0001;

        public static int ic_launcher_round = 0x7f0f0002;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f12001c;

        public static int bgm_not_selected = 0x7f12001e;

        public static int bgm_selected_format = 0x7f12001f;

        public static int btn_clear_bgm = 0x7f120025;

        public static int btn_restart = 0x7f120026;

        public static int btn_select_bgm = 0x7f120027;

        public static int btn_start = 0x7f120028;

        public static int btn_stop = 0x7f120029;

        public static int label_bgm_setting = 0x7f120084;

        public static int label_progress = 0x7f120085;

        public static int label_rpm = 0x7f120086;

        public static int label_sets = 0x7f120087;

        public static int label_steps = 0x7f120088;

        public static int msg_restart = 0x7f1200b6;

        public static int msg_start_new = 0x7f1200b7;

        public static int msg_stop = 0x7f1200b8;

        public static int status_default = 0x7f120109;

        public static int status_format = 0x7f12010a;

        public static int title_main = 0x7f12010b;

        public static int vol = 0x7f12010c;

        private string() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f150000;

        public static int data_extraction_rules = 0x7f150001;

        private xml() {
        }
    }

    public static final class raw {
        public static int countdown = 0x7f110000;

        public static int down = 0x7f110001;

        public static int end = 0x7f110002;

        public static int left = 0x7f110003;

        public static int pi = 0x7f110004;

        public static int pi2 = 0x7f110005;

        public static int rest = 0x7f110006;

        public static int right = 0x7f110007;

        public static int start = 0x7f110008;

        public static int startleft = 0x7f110009;

        public static int startright = 0x7f11000a;

        private raw() {
        }
    }

    public static final class style {
        public static int Base_Theme_Step = 0x7f130077;

        public static int Theme_Step = 0x7f1302de;

        private style() {
        }
    }

    public static final class color {
        public static int black = 0x7f060021;

        public static int white = 0x7f0603ba;

        private color() {
        }
    }

    public static final class id {
        public static int BGM = 0x7f0a0001;

        public static int JpopButton = 0x7f0a0006;

        public static int appNameText = 0x7f0a0055;

        public static int btnBack = 0x7f0a006d;

        public static int btnBack2 = 0x7f0a006e;

        public static int btnDelete = 0x7f0a006f;

        public static int btnSelectFile = 0x7f0a0070;

        public static int editBpm = 0x7f0a00bb;

        public static int editInterval = 0x7f0a00bc;

        public static int editPhaseCount = 0x7f0a00bd;

        public static int editSets = 0x7f0a00be;

        public static int inputContainer = 0x7f0a012d;

        public static int music_list = 0x7f0a017c;

        public static int radioGroupBgm = 0x7f0a01bd;

        public static int radioLocal = 0x7f0a01be;

        public static int radioYoutube = 0x7f0a01bf;

        public static int recordContainer = 0x7f0a01c1;

        public static int seek_bar = 0x7f0a01e0;

        public static int show = 0x7f0a01e7;

        public static int startButton = 0x7f0a0202;

        public static int statusText = 0x7f0a0209;

        public static int stopButton = 0x7f0a020c;

        public static int textView = 0x7f0a0229;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0d001c;

        public static int activity_music = 0x7f0d001d;

        public static int layout_record = 0x7f0d003b;

        private layout() {
        }
    }
}
