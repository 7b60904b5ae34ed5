/*
 * Checks that NodeState.parse maps registered and repelled to their own states and the six
 * in-progress stage names to RUNNING, and that unknown, unrecognised or null input falls back to
 * IDLE.
 */
package com.qiniu.upd.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NodeStateTest {

    @Test
    public void parseMapsEveryStageAndUnknownToIdle() {
        assertEquals(NodeState.REGISTERED, NodeState.parse("registered"));
        for (String s : new String[]{"bound", "submitted", "uncensored", "censored", "inService", "offline"}) {
            assertEquals(s, NodeState.RUNNING, NodeState.parse(s));
        }
        assertEquals(NodeState.REPELLED, NodeState.parse("repelled"));
        assertEquals(NodeState.IDLE, NodeState.parse("unknown"));
        assertEquals(NodeState.IDLE, NodeState.parse("someNewStage"));
        assertEquals(NodeState.IDLE, NodeState.parse(null));
    }
}
