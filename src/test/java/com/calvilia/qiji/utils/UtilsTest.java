/*
 * Checks how TimeFormatter.formatTime turns seconds into a duration text and which string resource
 * DegreeUtils.getDirectionString picks for a heading.
 */
package com.calvilia.qiji.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calvilia.qiji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formatTimeRoundsUpToMinutesAndDropsZeroParts() {
        Context context = RuntimeEnvironment.getApplication();
        // 3661 s = 1 h 1 min 1 s. The leftover second rounds the minutes up to 2.
        assertEquals("1小时2分钟", TimeFormatter.formatTime(context, 3661));
        // 90000 s is exactly 1 day and 1 hour, so the zero minutes are dropped.
        assertEquals("1天1小时", TimeFormatter.formatTime(context, 90000));
        // Zero seconds still gives 1 minute.
        assertEquals("1分钟", TimeFormatter.formatTime(context, 0));
    }

    @Test
    public void directionOfDegreeWrapsAtNorth() {
        assertEquals(R.string.degree_03, DegreeUtils.getDirectionString(100));
        // 350 wraps to degree_01 while 315 gives degree_08, and 100 gives degree_03.
        assertEquals(R.string.degree_01, DegreeUtils.getDirectionString(350));
        assertEquals(R.string.degree_08, DegreeUtils.getDirectionString(315));
    }
}
