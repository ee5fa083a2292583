/*
 * Builds two lookup tables keyed by handle key code: one maps to an icon resource, the other to a
 * display name. Each call creates a new TreeMap, so callers may change the result freely, and
 * iteration runs in ascending code order.
 */
package com.pelriren.moojiang.utils;

import com.pelriren.moojiang.R;

import java.util.TreeMap;

public class MappingKeyIcon {
    /**
     * Holds 14 codes, the same set as the name map. A code that is not listed returns null from
     * get, so callers need a fallback icon.
     */
    public static TreeMap<Integer,Integer> getHandleKeyIconMap(){
        TreeMap<Integer,Integer> HandleKeyIconMap= new TreeMap<>();
        HandleKeyIconMap.put(253, R.mipmap.lrocker);

        HandleKeyIconMap.put(1, R.mipmap.confedit_icon_a);
        HandleKeyIconMap.put(2, R.mipmap.confedit_icon_b);
        HandleKeyIconMap.put(23, R.mipmap.confedit_icon_m1);
        HandleKeyIconMap.put(14, R.mipmap.confedit_icon_l3);

        HandleKeyIconMap.put(9, R.mipmap.confedit_icon_lt);
        HandleKeyIconMap.put(7, R.mipmap.lb1);
        HandleKeyIconMap.put(8, R.mipmap.lb2);

        HandleKeyIconMap.put(65, R.mipmap.confedit_icon_lta);
        HandleKeyIconMap.put(66, R.mipmap.confedit_icon_ltb);
        HandleKeyIconMap.put(33, R.mipmap.confedit_icon_lb1a);
        HandleKeyIconMap.put(34, R.mipmap.confedit_icon_lb1b);
        HandleKeyIconMap.put(97, R.mipmap.confedit_icon_lb2a);
        HandleKeyIconMap.put(98, R.mipmap.confedit_icon_lb2b);


        return HandleKeyIconMap;
    }
    /**
     * Same 14 codes as the icon map. Combined presses are named with "+", for example 65 maps to
     * "LT+A".
     */
    public static TreeMap<Integer,String> getHandleKeyNameMap(){
        TreeMap<Integer,String> HandleKeyNameMap= new TreeMap<>();

        HandleKeyNameMap.put(1, "A");
        HandleKeyNameMap.put(2, "B");
        HandleKeyNameMap.put(23, "M1");
        HandleKeyNameMap.put(14, "L3");
        HandleKeyNameMap.put(9, "LT");
        HandleKeyNameMap.put(7, "LB1");
        HandleKeyNameMap.put(8, "LB2");
        HandleKeyNameMap.put(253,"LRocker");

        HandleKeyNameMap.put(65, "LT+A");
        HandleKeyNameMap.put(66, "LT+B");
        HandleKeyNameMap.put(33, "LB1+A");
        HandleKeyNameMap.put(34, "LB1+B");
        HandleKeyNameMap.put(97, "LB2+A");
        HandleKeyNameMap.put(98, "LB2+B");

        return HandleKeyNameMap;
    }
}
