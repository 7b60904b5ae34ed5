package com.qiniu.upd.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class raw {
        public static final int kl = 0x7f0f0000;

        private raw() {}
    }
}
