/*
 * Serializable flag plus a list of node id strings, defaulting to false and an empty, non-null
 * list.
 */
package com.qiniu.upd.module_worker.appclone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SupportMulti implements Serializable {
    public boolean supportMulti = false;
    public List<String> cloneNodeIds = new ArrayList<>();

}
