/*
 * Wraps a native library through static methods that pack and unpack byte arrays or strings with a
 * caller-supplied key, and map an int type to a string. The library is loaded once when the class
 * initializes; init passes a Context to native code. Each public method calls one native method
 * and, if the native link is missing, logs the error and returns null or simply returns. A null
 * result therefore can mean the library was not available, and callers should check for it.
 */
package com.cydalin.core.sta.jni;

import android.content.Context;

import com.cydalin.common.log.Logs;

/**
 * 提供给外层的加密算法接口。
 */
public class StaV1 {


    static {
        // A load failure is only logged, so the class still initializes and each later native call
        // throws UnsatisfiedLinkError, which the wrappers catch.
        try {
            System.loadLibrary("staV1");
        } catch (UnsatisfiedLinkError e) {
            Logs.error("Sta", "load library sta err!");
        }
    }

    private static native void nativeInit(Context context);

    private static native byte[] nativePack(byte[] data, byte[] key);

    private static native byte[] nativePackCharacters(String data, byte[] key);

    private static native byte[] nativeUnpack(byte[] data, byte[] key);

    private static native String nativeUnpackType(int nativeType);

    private static native String nativeUnpackToCharacters(byte[] data, byte[] key);

    /**
     * 初始化
     *
     * @param context 上下文对象
     */
    public static void init(Context context) {
        // A null context skips native initialization without any log.
        if (null == context) {
            return;
        }

        try {
            nativeInit(context);
        } catch (UnsatisfiedLinkError e) {
            Logs.error("Sta", "init sta err!");
        }
    }

    /**
     * 转成加密字节, 输入为字节
     *
     * @param data   要加密的数据
     * @param addKey 加密key
     * @return 加密后的数据
     */
    public static byte[] pack(byte[] data, byte[] addKey) {
        try {
            // The native result is returned as is; null is added by this wrapper only when the
            // native method cannot be linked.
            return nativePack(data, addKey);
        } catch (UnsatisfiedLinkError E) {
            Logs.error("Sta", "pack sta err!");
        }
        return null;
    }

    /**
     * 转成加密字节, 输入为字符串
     *
     * @param data   要加密的数据
     * @param addKey 加密key
     * @return 加密后的数据
     */
    public static byte[] packCharacters(String data, byte[] addKey) {
        try {
            return nativePackCharacters(data, addKey);
        } catch (UnsatisfiedLinkError e) {
            Logs.error("Sta", "pack characters sta err!");
        }
        return null;
    }

    /**
     * 解密，输出为字节
     *
     * @param data   要解密的数据
     * @param addKey 解密key
     * @return 解密后的数据
     */
    public static byte[] unpack(byte[] data, byte[] addKey) {
        try {
            return nativeUnpack(data, addKey);
        } catch (UnsatisfiedLinkError e) {
            Logs.error("Sta", "unpack sta err!");
        }
        return null;
    }

    /**
     * 解密，输出为字符串
     *
     * @param data   要解密的数据
     * @param addKey 解密key
     * @return 解密后的数据
     */
    public static String unpackToCharacters(byte[] data, byte[] addKey) {
        try {
            return nativeUnpackToCharacters(data, addKey);
        } catch (UnsatisfiedLinkError e) {
            Logs.error("Sta", "unpack characters sta err!");
        }
        return null;
    }

    /**
     * 根据int类型 返回 字符串对象
     *
     * @param data 要处理的数据
     * @return 类型对应的字符串
     */
    public static String unpackType( int data) {
        try {
            // The int is handed straight to native code; no range is checked here.
            return nativeUnpackType(data);
        } catch (UnsatisfiedLinkError e) {
            Logs.error("Sta", "unpack type err!");
        }
        return null;
    }

}
