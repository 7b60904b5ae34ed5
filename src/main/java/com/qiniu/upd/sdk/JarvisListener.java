package com.qiniu.upd.sdk;

 /**
  * onNodeAliasChange runs on the notifying thread. The other callbacks are posted to the holder's
  * looper.
  */
 public interface JarvisListener {

     /**
      * 添加一个备注
      * @param nodeAlias 节点备注
      */
     void onNodeAliasChange(String nodeAlias);

    void onError(int code, String message);

    /**
     * @param cmd  消息CMD
     * @param msg  消息内容
     */
    void onExtraMsg(String cmd, String msg);

    void onJarvisStateChange(JarvisState state);

    void onNodeStateChange(NodeState state);
}
