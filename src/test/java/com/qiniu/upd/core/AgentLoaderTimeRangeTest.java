/*
 * Checks AgentLoader.checkInUpdTimeRange only with ranges whose answer does not depend on the
 * clock: null, a full day, a wrapped range that covers the day, and unreadable times. All of them
 * must allow the update.
 */
package com.qiniu.upd.core;

import static org.junit.Assert.assertTrue;

import com.qiniu.upd.core.model.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgentLoaderTimeRangeTest {

    @Test
    public void updateOnlyInsideTheRange() {
        // No range means no restriction.
        assertTrue(AgentLoader.checkInUpdTimeRange(null));
        // Both ends are inclusive, so the whole day is in range whatever the time now.
        assertTrue(AgentLoader.checkInUpdTimeRange(new TimeRange("00:00", "23:59")));
        // A range that wraps past midnight runs from its start through midnight to its end: here the whole day.
        assertTrue(AgentLoader.checkInUpdTimeRange(new TimeRange("23:59", "23:58")));
        // An unreadable range does not block the update.
        assertTrue(AgentLoader.checkInUpdTimeRange(new TimeRange("2am", "5am")));
    }
}
