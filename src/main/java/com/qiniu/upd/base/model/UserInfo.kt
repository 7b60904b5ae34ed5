package com.qiniu.upd.base.model

/**
 * The signed-in user, stored as JSON; the app reads none of its fields, only whether it exists.
 */
class UserInfo
