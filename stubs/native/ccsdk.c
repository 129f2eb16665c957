/*
 * Stand-in for the camera code SDK's native library libCCSDK.so, which can't be had. It keeps
 * the SDK's trial check in force: CCTrialAnalyzeInitialize always refuses, and a frame analysed
 * without an initialized analyzer yields no code (an empty result list, ended by -1) and the
 * error code 1 in error[0].
 */
#include <jni.h>

static int initialized = 0;

JNIEXPORT jboolean JNICALL
Java_com_selnenix_ccsdk_CCSDK_CCTrialAnalyzeInitialize(JNIEnv *env, jclass cls)
{
    (void) env;
    (void) cls;
    initialized = 0; /* the trial is refused on this machine */
    return JNI_FALSE;
}

JNIEXPORT jlongArray JNICALL
Java_com_selnenix_ccsdk_CCSDK_CCAnalyzeYuv(JNIEnv *env, jclass cls, jbyteArray image,
                                           jint width, jint height, jint mode, jint reserved,
                                           jintArray error)
{
    jlong end = -1;
    jint code = initialized ? 0 : 1;
    jlongArray result = (*env)->NewLongArray(env, 1);
    (void) cls;
    (void) image;
    (void) width;
    (void) height;
    (void) mode;
    (void) reserved;
    if (error != NULL && (*env)->GetArrayLength(env, error) > 0) {
        (*env)->SetIntArrayRegion(env, error, 0, 1, &code);
    }
    (*env)->SetLongArrayRegion(env, result, 0, 1, &end);
    return result;
}
