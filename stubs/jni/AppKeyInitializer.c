/* Stand-in for the native library AppKeyInitializer, whose real build is not part of this project.
 * It answers the five key getters of the Kotlin object com.qiniu.upd.base.conf.AppKeyInitializer
 * (private external funs, so instance methods of the object) without any key text: empty strings. */
#include <jni.h>

#define EMPTY_KEY(name) \
    JNIEXPORT jstring JNICALL Java_com_qiniu_upd_base_conf_AppKeyInitializer_##name( \
            JNIEnv *env, jobject self, jboolean debug) { \
        return (*env)->NewStringUTF(env, ""); \
    }

EMPTY_KEY(getAppKey)
EMPTY_KEY(getAppSalt)
EMPTY_KEY(getApiSignKey)
EMPTY_KEY(getKodoAppKey)
EMPTY_KEY(getKodoSalt)
