package com.qiniu.qtermux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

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
        QTermux.close();
    }

    /** A root whose prefix is already installed: usr/bin/sh is this machine's sh. */
    private String installedRoot() throws Exception {
        File root = tmp.newFolder();
        Files.createDirectories(root.toPath().resolve("usr/bin"));
        Files.createSymbolicLink(root.toPath().resolve("usr/bin/sh"), Paths.get("/bin/sh"));
        return root.getPath();
    }

    @Test
    public void executeCMDBeforeOpenAnswersShellNull() {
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
        CommandResult failed = QTermux.executeCMD("ls /no-such-dir", null, null);
        assertNotEquals(0, failed.code);
        assertTrue(failed.resultDataStderr.contains("/no-such-dir"));
        String dir = tmp.newFolder().getPath();
        CommandResult withEnv = QTermux.executeCMD("echo $GREETING; pwd", new String[]{"GREETING=hi"}, dir);
        assertEquals("hi\n" + dir + "\n", withEnv.resultDataStdout);
    }

    @Test
    public void openDownloadsAndUnpacksTheBootstrap() throws Exception {
        List<String> paths = new ArrayList<>();
        withCdn(bootstrapZip(), paths, () -> QTermux.open(tmp.newFolder().getPath()));
        assertTrue(paths.get(0).startsWith("/android/termux/" + RuntimeEnvironment.getApplication().getPackageName() + "/bootstrap-"));
        assertEquals("hello from the prefix\n", QTermux.executeCMD("greet", null, null).resultDataStdout);
    }

    @Test
    public void openReportsAFailedDownload() throws Exception {
        String root = tmp.newFolder().getPath();
        TermuxException e = assertThrows(TermuxException.class,
                () -> withCdn(null, new ArrayList<>(), () -> QTermux.open(root)));
        assertEquals("bootstrap download failed", e.getMessage());
        assertTrue(!QTermux.isOpen());
    }

    @Test
    public void terminalSessionRunsWrittenCommands() throws Exception {
        QTermux.open(installedRoot());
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

        TerminalCMDResult echo = session.syncWriteCMD("echo hello");
        assertEquals(0, echo.code);
        assertEquals("hello", echo.outPut.trim());
        assertTrue(session.readOutputText(2).contains("$ echo hello\nhello\n"));
        assertTrue(String.join("", appended).contains("hello"));
        TerminalCMDResult failed = session.syncWriteCMD("ls /no-such-dir");
        assertEquals(2, failed.code);
        assertTrue(failed.outPut.contains("/no-such-dir"));

        session.exit();
        assertTrue(finished[0]);
        assertTrue(!session.isRunning());
        assertNull(QTermux.findClientTerminalSessionByName("main"));
        assertEquals(Errno.ERRNO_FAILED.getCode(), session.syncWriteCMD("echo late").code);
    }

    interface Action {
        void run() throws Exception;
    }

    /** Serves zip (or a 404 when null) as https://cdn.example/... through a local HTTPS tunnel proxy. */
    private static void withCdn(byte[] zip, List<String> paths, Action action) throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("cdn.example").build();
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        HandshakeCertificates client = new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build();
        SSLSocketFactory savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        try (MockWebServer cdn = new MockWebServer()) {
            cdn.useHttps(server.sslSocketFactory(), true);
            cdn.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders());
            cdn.enqueue(zip == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(zip)));
            cdn.start();
            System.setProperty("https.proxyHost", cdn.getHostName());
            System.setProperty("https.proxyPort", String.valueOf(cdn.getPort()));
            HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
            action.run();
            cdn.takeRequest();
            paths.add(cdn.takeRequest().getPath());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        }
    }

    /** A bootstrap in Termux's layout: files, and SYMLINKS.txt linking bin/sh to this machine's sh. */
    private static byte[] bootstrapZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("bin/greet"));
            zip.write("#!/bin/sh\necho hello from the prefix\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("SYMLINKS.txt"));
            zip.write("/bin/sh←./bin/sh\n".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
