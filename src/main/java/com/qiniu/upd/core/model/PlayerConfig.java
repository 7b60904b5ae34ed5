/*
 * Serializable holder for two integer player strategy settings, each zero unless assigned.
 */
package com.qiniu.upd.core.model;

import java.io.Serializable;

public class PlayerConfig implements Serializable {

    public int tvBoxPlayerStrategy = 0;
    public int mobilePlayerStrategy = 0;

}
