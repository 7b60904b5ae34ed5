/*
 * Checks ShellCommand's parsing once init has skipped the given number of leading arguments. An
 * option can carry attached data such as -nvalue, which the next getNextArgRequired returns, and
 * -- ends the options. Asking for another option while attached data is unread, or requiring an
 * argument that is not there, throws IllegalArgumentException.
 */
package com.termux.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ShellCommandTest {

    @Test
    public void parsesOptionsAttachedDataAndArguments() {
        ShellCommand command = new ShellCommand();
        // Start index 1 skips am, and -nvalue splits into option -n and attached data value.
        command.init(new String[]{"am", "-a", "-nvalue", "--user", "0", "--", "-x", "y"}, 1);
        assertEquals("-a", command.getNextOption());
        assertEquals("-n", command.getNextOption());
        assertEquals("value", command.getNextArgRequired());
        assertEquals("--user", command.getNextOption());
        assertEquals("0", command.getNextArg());
        assertNull(command.getNextOption()); // "--" ends the options
        assertEquals("-x", command.peekNextArg());
        assertEquals("-x", command.getNextArg());
        assertEquals("y", command.getNextArg());
        assertNull(command.getNextArg());
    }

    @Test
    public void rejectsUnreadAttachedDataAndMissingArgument() {
        ShellCommand command = new ShellCommand();
        command.init(new String[]{"-ovalue"}, 0);
        command.getNextOption();
        assertThrows(IllegalArgumentException.class, command::getNextOption);
        command.init(new String[]{"-o"}, 0);
        command.getNextOption();
        assertThrows(IllegalArgumentException.class, command::getNextArgRequired);
    }
}
