package com.qiniu.upd.core;

public final class R {

    public static final class raw {
        public static final int kl = 2131689472;

        private raw() {
        }
    }

    private R() {
    }
}
