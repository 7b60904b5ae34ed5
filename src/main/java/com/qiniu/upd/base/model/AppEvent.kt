package com.qiniu.upd.base.model

/**
 * Lowercase names are kept as written, so renaming a constant also changes the string its name()
 * returns.
 */
enum class AppEvent {
    /** 应用启动事件 */
    app_start,

    /** 应用进入后台事件 */
    app_enters_background,

    /** 绑定页面打开事件 */
    binding_push,

    /** 绑定页面退出事件 */
    binding_pop,

    /** upnp页面打开事件 */
    upnp_push,

    /** upnp页面退出事件 */
    upnp_pop,

    /** upnp按钮点击事件 */
    upnp_btn_click,

    /** 设置页面打开事件 */
    setting_push,

    /** 设置页面退出事件 */
    setting_pop,

    /** 设置页面文字按钮点击事件 */
    setting_text_btn_click,

    /** 设置页面课程按钮点击事件 */
    setting_course_btn_click,

    /** 设置页面toset按钮点击事件 */
    setting_toset_btn_click,

    /** 增收引导按钮点击事件 */
    revenue_enhancement_guide_btn_click,

    /** 状态更新事件 */
    state_update,

    /** android id为空事件 */
    android_id_empty,

    ;
}
