/*
 * Serializable name and value pair of public strings, left null until assigned.
 */
package com.qiniu.upd.core.model;

import java.io.Serializable;

public class RemoteConfig implements Serializable {

    public String name;
    public String value;

}
