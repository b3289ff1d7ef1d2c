/*
 * Extends Robolectric's runner so the tests can reach the HTTPS server. The static process field
 * is the shared state: the first runner sees it null, starts the server as a child JVM, waits for
 * its port and registers its destruction. Every test's class loader takes org.apache.http from the
 * test classpath.
 */
package com.quateno.admin;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.net.Socket;

// Runs tests in Robolectric, the app's host here, against the store stand-in
// (stubs/StoreServer.java), which it starts once per test JVM.
public class StoreTestRunner extends RobolectricTestRunner {

    /**
     * Static, so runners for later test classes find it set and start no second server.
     */
    private static Process store;

    public StoreTestRunner(Class<?> testClass) throws Exception {
        super(testClass);
        if (store == null) {
            // The server's key store is the same file and password the test JVM trusts, so the
            // app's HTTPS requests accept its certificate.
            store = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-Djavax.net.ssl.keyStore=" + System.getProperty("javax.net.ssl.trustStore"),
                    "-Djavax.net.ssl.keyStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                    "stubs/StoreServer.java").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // The hook stops the server when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(store::destroy));
            // waits until it listens
            for (int i = 0; ; i++) {
                // A successful connect means the server is listening. There are up to 301 tries
                // 100 ms apart, about 30 seconds, before the last IOException is thrown.
                try (Socket socket = new Socket("127.0.0.1", 443)) {
                    break;
                } catch (IOException e) {
                    if (i == 300) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
        }
    }

    // android-all's stale copies of org.apache.http break DefaultHttpClient: take httpclient's
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}
