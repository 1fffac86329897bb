#include <jni.h>

/*
 * AndroidLauncher.checksum(path, size, assets): the first size bytes of the asset at path (all of it when shorter),
 * or null when it can't be opened. The asset is read through the AssetManager it is handed (open, via JNI).
 */
JNIEXPORT jbyteArray JNICALL
Java_zaltavan_cotuong_chess_online_xiangqi_AndroidLauncher_checksum(JNIEnv *env, jobject thiz, jstring path,
                                                                     jint size, jobject assets) {
    jclass managerClass = (*env)->GetObjectClass(env, assets);
    jmethodID open = (*env)->GetMethodID(env, managerClass, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, assets, open, path);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass streamClass = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, streamClass, "read", "([BII)I");
    jmethodID close = (*env)->GetMethodID(env, streamClass, "close", "()V");
    jbyteArray buffer = (*env)->NewByteArray(env, size > 0 ? size : 0);
    jint total = 0;
    while (total < size) {
        jint n = (*env)->CallIntMethod(env, in, read, buffer, total, size - total);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            (*env)->CallVoidMethod(env, in, close);
            (*env)->ExceptionClear(env);
            return NULL;
        }
        if (n < 0) {
            break;
        }
        total += n;
    }
    (*env)->CallVoidMethod(env, in, close);
    (*env)->ExceptionClear(env);
    if (total == size) {
        return buffer;
    }
    jbyteArray result = (*env)->NewByteArray(env, total);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    (*env)->SetByteArrayRegion(env, result, 0, total, bytes);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return result;
}
