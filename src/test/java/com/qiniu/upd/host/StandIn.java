/*
 * Starts one StandInServer per JVM on a temporary copy of stubs/standin/data, and counts the
 * requests it has received. Because the server works on a copy, tests can add files without
 * changing the checked-in data.
 */
package com.qiniu.upd.host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import standin.StandInServer;

/** The stand-in server of the run, started once on a copy of the data files of stubs/standin/data (tests may add their own). */
public final class StandIn {
    private static StandInServer server;

    public static synchronized StandInServer get() throws Exception {
        if (server == null) {
            // The relative path is resolved against the working directory, so tests must run from
            // the module root.
            Path from = new File("stubs/standin/data").toPath(), to = Files.createTempDirectory("standin-data");
            try (Stream<Path> files = Files.walk(from)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    // Files.walk lists a directory before its contents, so each folder is created
                    // before the files copied into it.
                    Files.copy(f, to.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            server = StandInServer.start(to.toFile());
        }
        return server;
    }

    /** How many requests reached the host under the path prefix so far. */
    public static int count(String host, String pathPrefix) throws Exception {
        // Also starts the server if this is the first use.
        return get().received(host, pathPrefix).size();
    }
}
