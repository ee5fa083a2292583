/*
 * BlueToothData-lib: the key-config serializer behind com.galbemex.library.utils.GenerateConfigData.
 * initNativeArray sizes the key table, NativePutKbtn appends one key, getEmbeddedData serializes the
 * table for the pad, nativeRelease frees it.
 *
 * Layout returned by getEmbeddedData (all multi-byte values big-endian):
 *
 * Frame: [0] 0xA5, [1] n = frame length (all bytes, sum included), [2] type, [3] index of the frame
 *        within its part (0, 1, ...), [4 .. n-2] payload, [n-1] sum of bytes [0 .. n-2] mod 256.
 *
 * Bytes 0..39: the header, type 0xC0, zero padded to 40 bytes. Its payload is 16 bytes:
 *        [0] protocol (0 BLE, 1 USB/AOA)   [1] mode   [2..3] screen width   [4..5] screen height
 *        [6] rotation   [7..10] sign (dpd, the config's CRC32)   [11..12] key count
 *        [13..14] body payload length (key count * 11)   [15] body frame count
 *   BLE: two frames, at 0 (20 bytes: payload 0..14) and at 20 (6 bytes: payload 15), read by
 *        BleService.sendC0 as [0..19] and [20 .. 20+data[21]).
 *   AOA: one frame at 0 (21 bytes), read by AOAService.sendC0 as [0 .. data[1]).
 * Bytes 40..end: the body, type 0xC1: the key records cut into frames of at most S bytes (S = 20 for
 *        BLE, 64 for AOA; S - 5 payload bytes each). Every frame but the last is S bytes long; the last
 *        is always shorter (when the records fill the last frame exactly, or there are none, an empty
 *        5-byte frame ends the body), so the array ends exactly with it and the readers
 *        (start_writeConfig: (len - 40) / S full frames, then the last one by its [1]) find every frame.
 * Key record, 11 bytes, in NativePutKbtn order (a key, then its children):
 *        [0] keycode   [1] P   [2] M   [3..4] X   [5..6] Y   [7..8] R   [9..10] D   (low 16 bits each)
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define FRAME_HEAD 0xA5
#define TYPE_HEADER 0xC0
#define TYPE_BODY 0xC1
#define HEADER_AREA 40
#define HEADER_PAYLOAD 16
#define RECORD 11

static unsigned char *keys;
static int keyCapacity;
static int keyCount;

static void put16(unsigned char *p, int v) {
    p[0] = (unsigned char) (v >> 8);
    p[1] = (unsigned char) v;
}

/* Writes one frame at out and returns its length. */
static int frame(unsigned char *out, int type, int index, const unsigned char *payload, int len) {
    int n = len + 5, sum = 0, i;
    out[0] = FRAME_HEAD;
    out[1] = (unsigned char) n;
    out[2] = (unsigned char) type;
    out[3] = (unsigned char) index;
    if (len > 0) memcpy(out + 4, payload, len);
    for (i = 0; i < n - 1; i++) sum += out[i];
    out[n - 1] = (unsigned char) sum;
    return n;
}

JNIEXPORT void JNICALL
Java_com_galbemex_library_utils_GenerateConfigData_initNativeArray(JNIEnv *env, jobject thiz, jint size) {
    free(keys);
    keyCapacity = size > 0 ? size : 0;
    keys = keyCapacity > 0 ? calloc(keyCapacity, RECORD) : NULL;
    keyCount = 0;
}

JNIEXPORT void JNICALL
Java_com_galbemex_library_utils_GenerateConfigData_NativePutKbtn(JNIEnv *env, jobject thiz, jint keycode,
        jint p, jint m, jint x, jint y, jint r, jint d) {
    unsigned char *k;
    if (keyCount >= keyCapacity) return;
    k = keys + keyCount++ * RECORD;
    k[0] = (unsigned char) keycode;
    k[1] = (unsigned char) p;
    k[2] = (unsigned char) m;
    put16(k + 3, x);
    put16(k + 5, y);
    put16(k + 7, r);
    put16(k + 9, d);
}

JNIEXPORT jbyteArray JNICALL
Java_com_galbemex_library_utils_GenerateConfigData_getEmbeddedData(JNIEnv *env, jobject thiz, jint mod,
        jint screenWidth, jint screenHeight, jint rotate, jint dpd, jint protocol_version) {
    int size = protocol_version == 1 ? 64 : 20;
    int chunk = size - 5;
    int bodyLen = keyCount * RECORD;
    int frames = bodyLen / chunk + 1;
    int total = HEADER_AREA + bodyLen + frames * 5;
    unsigned char head[HEADER_PAYLOAD];
    unsigned char *out = calloc(total, 1);
    int at, i;
    jbyteArray result;

    head[0] = (unsigned char) protocol_version;
    head[1] = (unsigned char) mod;
    put16(head + 2, screenWidth);
    put16(head + 4, screenHeight);
    head[6] = (unsigned char) rotate;
    put16(head + 7, (int) ((unsigned int) dpd >> 16));
    put16(head + 9, dpd);
    put16(head + 11, keyCount);
    put16(head + 13, bodyLen);
    head[15] = (unsigned char) frames;
    if (protocol_version == 1) {
        frame(out, TYPE_HEADER, 0, head, HEADER_PAYLOAD);
    } else {
        frame(out, TYPE_HEADER, 0, head, chunk);
        frame(out + 20, TYPE_HEADER, 1, head + chunk, HEADER_PAYLOAD - chunk);
    }

    at = HEADER_AREA;
    for (i = 0; i < frames; i++) {
        int len = bodyLen - i * chunk < chunk ? bodyLen - i * chunk : chunk;
        at += frame(out + at, TYPE_BODY, i, keys + i * chunk, len);
    }

    result = (*env)->NewByteArray(env, total);
    (*env)->SetByteArrayRegion(env, result, 0, total, (const jbyte *) out);
    free(out);
    return result;
}

JNIEXPORT void JNICALL
Java_com_galbemex_library_utils_GenerateConfigData_nativeRelease(JNIEnv *env, jobject thiz) {
    free(keys);
    keys = NULL;
    keyCapacity = 0;
    keyCount = 0;
}
