/*
 * Tests QTermux's one-shot commands and named terminal sessions under Robolectric. Each test calls
 * init with the application first and close afterwards. executeCMD answers with a CommandResult
 * holding the code, stdout and stderr. A QClientTerminalSession is created by name and written to
 * with syncWriteCMD. Opening needs a prefix root. installedRoot makes one that already counts as
 * installed by linking usr/bin/sh to the machine's /bin/sh. An empty folder makes open fetch the
 * bootstrap from cdn.example, which StandIn counts. The callback form of open is used to check
 * what a second open does while the first is still running.
 */
package com.qiniu.qtermux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.qiniu.upd.host.StandIn;
import com.termux.shared.errors.Errno;
import com.termux.shared.shell.command.result.CommandResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class QTermuxTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        QTermux.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Pairs with init so that every test's open starts from a closed QTermux.
        QTermux.close();
    }

    /** A root whose prefix is already installed: usr/bin/sh is this machine's sh. */
    private String installedRoot() throws Exception {
        File root = tmp.newFolder();
        Files.createDirectories(root.toPath().resolve("usr/bin"));
        // The prefix's sh is this machine's /bin/sh, so these tests need a POSIX shell at that
        // path.
        Files.createSymbolicLink(root.toPath().resolve("usr/bin/sh"), Paths.get("/bin/sh"));
        return root.getPath();
    }

    @Test
    public void executeCMDBeforeOpenAnswersShellNull() {
        // With no open shell, executeCMD returns ERRNO_FAILED's code and a message instead of
        // throwing.
        CommandResult result = QTermux.executeCMD("echo hi", null, null);
        assertEquals(Errno.ERRNO_FAILED.getCode(), result.code);
        assertEquals("shell == null", result.resultDataErrorMsg);
    }

    @Test
    public void executeCMDReturnsCodeStdoutAndStderr() throws Exception {
        QTermux.open(installedRoot());
        CommandResult ok = QTermux.executeCMD("echo hello", null, null);
        assertEquals(0, ok.code);
        assertEquals("hello\n", ok.resultDataStdout);
        // A failing command gives a nonzero code, and its error text lands in stderr, apart from
        // stdout.
        CommandResult failed = QTermux.executeCMD("ls /no-such-dir", null, null);
        assertNotEquals(0, failed.code);
        assertTrue(failed.resultDataStderr.contains("/no-such-dir"));
        String dir = tmp.newFolder().getPath();
        // Each env entry is a KEY=value string, and the third argument is the working directory,
        // so the output is hi followed by the folder's path.
        CommandResult withEnv = QTermux.executeCMD("echo $GREETING; pwd", new String[]{"GREETING=hi"}, dir);
        assertEquals("hi\n" + dir + "\n", withEnv.resultDataStdout);
    }

    @Test
    public void openDownloadsAndUnpacksTheBootstrap() throws Exception {
        // The path prefix the bootstrap is requested under, built from the app's package name.
        String bootstrap = "/android/termux/" + RuntimeEnvironment.getApplication().getPackageName() + "/bootstrap-";
        // StandIn's count may include earlier requests, so the test compares it with the count
        // taken just before open.
        int before = StandIn.count("cdn.example", bootstrap);
        QTermux.open(tmp.newFolder().getPath());
        assertEquals(before + 1, StandIn.count("cdn.example", bootstrap));
        // The greet command and its text come from the unpacked bootstrap, so this shows that
        // commands run with the prefix in place.
        assertEquals("hello from the prefix\n", QTermux.executeCMD("greet", null, null).resultDataStdout);
    }

    /**
     * Appends ok on success or the error message on failure, so a test can compare exactly what
     * each open reported.
     */
    private static Callback record(List<String> calls) {
        return new Callback() {
            @Override
            public void onSuccess() {
                calls.add("ok");
            }

            @Override
            public void onError(String message) {
                calls.add(message);
            }
        };
    }

    @Test
    public void openWhileOpeningFailsOnceAndStartsNoSecondOpen() throws Exception {
        StandIn.get();
        String root = tmp.newFolder().getPath(); // the first open downloads the bootstrap, so it is still under way
        // The callbacks may run on another thread while the test reads the lists, so thread-safe
        // lists are used.
        List<String> first = new CopyOnWriteArrayList<>(), second = new CopyOnWriteArrayList<>();
        QTermux.open(root, record(first));
        QTermux.open(root, record(second));
        // Polls up to 500 times at 20 ms, about 10 s, for the first open to report, then waits 300
        // ms more so a late report from the second open would show up.
        for (int i = 0; i < 500 && first.isEmpty(); i++) Thread.sleep(20);
        Thread.sleep(300);
        assertEquals(List.of("ok"), first);
        // The second open fails once with shell.isOpen and starts nothing of its own, while the
        // first succeeds.
        assertEquals(List.of("shell.isOpen"), second);
    }

    @Test
    public void openReportsTheError() throws Exception {
        StandIn.get();
        // newFile, not newFolder: a regular file at the root makes unpacking fail.
        String root = tmp.newFile().getPath(); // a file: the bootstrap can't be unpacked below it
        // The one-argument open throws a TermuxException whose message names the root, and QTermux
        // stays closed.
        TermuxException e = assertThrows(TermuxException.class, () -> QTermux.open(root));
        assertTrue(e.getMessage().contains(root));
        assertTrue(!QTermux.isOpen());
    }

    @Test
    public void terminalSessionRunsWrittenCommands() throws Exception {
        QTermux.open(installedRoot());
        // Sessions are registered by name, so findClientTerminalSessionByName and
        // getRunningClientSession see this one until it exits.
        QClientTerminalSession session = QTermux.createTerminalSession("main");
        List<String> appended = new ArrayList<>();
        boolean[] finished = {false};
        session.addListener(new TerminalSessionListener() {
            @Override
            public void onSessionFinished() {
                finished[0] = true;
            }

            @Override
            public void onTextAppend(String text) {
                appended.add(text);
            }
        });
        assertSame(session, QTermux.findClientTerminalSessionByName("main"));
        assertEquals(1, QTermux.getRunningClientSession().size());

        // syncWriteCMD waits for the command to end and returns its exit code and its output,
        // without the echoed command line.
        TerminalCMDResult echo = session.syncWriteCMD("echo hello");
        assertEquals(0, echo.code);
        assertEquals("hello", echo.outPut.trim());
        // The screen text still shows the typed command after a $ prompt, followed by its output.
        assertTrue(session.readOutputText(2).contains("$ echo hello\nhello\n"));
        assertTrue(String.join("", appended).contains("hello"));
        // Output lines that reach the screen before the prompt does stay lines.
        assertEquals("one\ntwo", session.syncWriteCMD("printf 'one\\ntwo\\n'; sleep 0.2").outPut.trim());
        TerminalCMDResult failed = session.syncWriteCMD("ls /no-such-dir");
        // The code is the command's own exit status, here ls's 2, and its error text is part of
        // outPut.
        assertEquals(2, failed.code);
        assertTrue(failed.outPut.contains("/no-such-dir"));

        // Exiting calls onSessionFinished on the listeners and removes the session from the
        // registry; later writes get ERRNO_FAILED's code.
        session.exit();
        assertTrue(finished[0]);
        assertTrue(!session.isRunning());
        assertNull(QTermux.findClientTerminalSessionByName("main"));
        assertEquals(Errno.ERRNO_FAILED.getCode(), session.syncWriteCMD("echo late").code);
    }
}
