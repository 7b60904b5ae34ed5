package com.qiniu.upd.host;

import java.io.File;

import standin.StandInServer;

/** The stand-in server of the run, started once on the data files of stubs/standin/data. */
public final class StandIn {
    private static StandInServer server;

    public static synchronized StandInServer get() throws Exception {
        if (server == null) {
            server = StandInServer.start(new File("stubs/standin/data"));
        }
        return server;
    }

    /** How many requests reached the host under the path prefix so far. */
    public static int count(String host, String pathPrefix) throws Exception {
        return get().received(host, pathPrefix).size();
    }
}
