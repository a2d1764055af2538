/* Stand-in for a native library the code loads but whose methods live elsewhere (or are never called):
   it only lets System.loadLibrary succeed. */
#include <jni.h>
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }
