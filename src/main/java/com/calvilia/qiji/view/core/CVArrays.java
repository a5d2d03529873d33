package com.calvilia.qiji.view.core;

import java.util.Arrays;

/**
 * 数组工具。
 */
public class CVArrays {

    /**
     * 复制 original 的 [start, end) 部分，同 Arrays.copyOfRange。
     */
    public static <T> T[] copyOfRange(T[] original, int start, int end) {
        return Arrays.copyOfRange(original, start, end);
    }
}
