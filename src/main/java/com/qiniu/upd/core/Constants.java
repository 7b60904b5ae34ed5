/*
 * Holds the service domain and a test switch as constants.
 */
package com.qiniu.upd.core;

class Constants {
    public static final String API_DOMAIN = "https://service.example/";
    public static final boolean TEST = false;
}
