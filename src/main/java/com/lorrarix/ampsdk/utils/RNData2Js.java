/*
 * Declares one method through which an object supplies its JavaScript-side value.
 */
package com.lorrarix.ampsdk.utils;

/**
 * JS和Java数据转换接口
 */
public interface RNData2Js {
    Object Java2Js();
}
