/*
 * Turns a heading in degrees into one of eight direction string resources, each covering a
 * 45-degree sector centered on its bound.
 */
package com.calvilia.qiji.utils;

import com.calvilia.qiji.R;

/**
 * 地图上显示的方向的信息
 *
 * 根据角度, 转化成对应的文字
 *
 */
public class DegreeUtils {

    private static int[] RES = new int[]{
            R.string.degree_01, R.string.degree_02, R.string.degree_03, R.string.degree_04,
            R.string.degree_05, R.string.degree_06, R.string.degree_07, R.string.degree_08
    };

    private static int[] BOUNDS = new int[]{0, 45, 90, 135, 180, 225, 270, 315, 360};

    public static int getDirectionString(float degree) {
        // E.g. 50 becomes 72, which falls in 45..90, so RES[1]; shifted values in 0..45 or below
        // zero fall through the loop, which starts at 45, to RES[0].
        int shiftedDegree = (int) (degree + 22.5) % 360;
        for (int i = 2; i < BOUNDS.length; i ++) {
            if (BOUNDS[i - 1] <= shiftedDegree && shiftedDegree < BOUNDS[i]) {
                return RES[i - 1];
            }
        }
        return RES[0];
    }

}
