/*
 * Stand-in for libreliableUdp, the native half of the outside reliable-UDP library (com.epoll.*)
 * that no registry serves. GalbemexApplication loads it in its static block; the stand-in
 * com.epoll classes in stubs/lib/java do the UDP work in plain Java and declare no natives, so
 * this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
