package com.qiniu.upd.bzcomp_updater;

public final class R {
    public static final class drawable {
        public static final int bar_color = 2131165305;

        public static final int bg_btn_ff6844_ff4444_6radius = 2131165308;

        public static final int bg_cancel = 2131165309;

        public static final int bg_ok = 2131165310;

        public static final int btn_click_updata_exit = 2131165315;

        public static final int btn_updata_up = 2131165320;

        public static final int ic_niuniu = 2131165351;

        public static final int progress_bar_background = 2131165425;

        public static final int shape_ff4b4b4_18 = 2131165445;

        public static final int shape_ffffff_15 = 2131165447;

        public static final int shape_progressbar_progress = 2131165449;

        public static final int update_bg_box = 2131165481;

        public static final int updated_pop_btn_close = 2131165482;

        public static final int updated_pop_pm_img = 2131165483;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btnBg = 2131230820;

        public static final int btnOk = 2131230828;

        public static final int cardView = 2131230843;

        public static final int ivClose = 2131230965;

        public static final int pbUpdateProgress = 2131231081;

        public static final int tvProcess = 2131231258;

        public static final int tvUpDataContent = 2131231264;

        public static final int tvUpdaterCount = 2131231265;

        public static final int tvVersion = 2131231266;

        private id() {
        }
    }

    public static final class string {
        public static final int background_updating = 2131755072;

        public static final int float_window_permission_tips = 2131755151;

        public static final int go_apply_permission = 2131755152;

        public static final int has_got_permission = 2131755153;

        public static final int update_notification_tips = 2131755420;

        public static final int update_notification_title = 2131755421;

        public static final int updating = 2131755422;

        private string() {
        }
    }

    public static final class layout {
        public static final int dialog_updata_progress = 2131427388;

        public static final int dialogfrag_updata = 2131427389;

        private layout() {
        }
    }

    private R() {
    }
}
