/*
 * Builds a string of size characters, each drawn uniformly from 62 letters and digits by
 * java.util.Random; a size of zero or less gives an empty string.
 */
package com.pelriren.moojiang.utils;

import java.util.Random;

public class RandomStr {
    public static String getRandomString(int size)
    {
        Random ran = new Random();
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < size; i++)
        {
            str.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(ran.nextInt(62)));
        }
        return str.toString();
    }
}
