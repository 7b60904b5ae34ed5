/* Stand-in for the native library jarvisCoreServer, whose real build is not part of this project.
 * It answers AgentLoader's one native call without any key text: an empty password. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_qiniu_upd_core_AgentLoader_getZipEncryptionAESPwd(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
