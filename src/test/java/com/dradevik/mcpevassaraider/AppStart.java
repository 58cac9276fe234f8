package com.dradevik.mcpevassaraider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/**
 * The start: serves the stand-in content server (unless -Dserver=off), launches MainActivity under
 * Robolectric and performs the taps in -Dtaps (info install download retry back ok rate share),
 * printing what the screen shows after start-up and after each tap.
 * Not a test: run it with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        ContentServer server = "off".equals(System.getProperty("server")) ? null
                : new ContentServer(ContentServer.FILES, RuntimeEnvironment.getApplication().getString(R.string.app_server));
        try {
            AppHost host = new AppHost();
            host.settle();
            System.out.println("== start-up\n" + host.screen());
            for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
                if (!tap.isEmpty()) {
                    host.tap(tap);
                    host.settle();
                    System.out.println("== " + tap + "\n" + host.screen());
                }
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }
}
