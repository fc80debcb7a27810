package net.dalrovia.santa.web;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The web application in an embedded Jetty at "/", as web.xml maps it, on the test class path. */
class SantaWebApp {
    static Server server;
    static String base;

    /**
     * Left positioned after the port line, so tests read each posted status from it.
     */
    static BufferedReader twitter;

    static synchronized String start() throws Exception {
        if (server == null) {
            Process standIn = new ProcessBuilder("java", "../../stubs/twitter/TwitterStandIn.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
            twitter = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
            // The first line names the port as its last word.
            String listening = twitter.readLine();
            System.setProperty("twitter4j.http.proxyHost", "localhost");
            System.setProperty("twitter4j.http.proxyPort", listening.substring(listening.lastIndexOf(' ') + 1));
            // Port 0 lets Jetty choose a free port, which is read back below.
            server = new Server(0);
            WebAppContext context = new WebAppContext("../src/main/webapp", "/");
            // Classes on the test class path, log4j included, are loaded from there, so loggers
            // set up by logged are the ones the webapp's classes write to.
            context.setParentLoaderPriority(true);
            server.setHandler(context);
            server.start();
            // Server(int) creates a single connector, the one whose bound port is read here.
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
        }
        return base;
    }

    static String get(String command, String... header) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + "santaControl/" + command).openConnection();
        // header is an optional name and value; only that first pair is sent.
        if (header.length > 0) {
            connection.setRequestProperty(header[0], header[1]);
        }
        // HttpURLConnection throws from getInputStream on an error status, so a failed command
        // fails the test.
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, "UTF-8");
        }
    }

    /** Messages logged from now on by the given class, down to debug level. */
    static List<String> logged(Class<?> source) {
        // Copy-on-write because the appender may add from a speaking thread while a test polls the
        // list.
        final List<String> messages = new CopyOnWriteArrayList<String>();
        Logger logger = Logger.getLogger(source);
        // Lowered to DEBUG so the logger does not filter out debug messages.
        logger.setLevel(Level.DEBUG);
        // The appender stays attached for the rest of the JVM; each call adds one more.
        logger.addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                messages.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        return messages;
    }

    /** An AppletStub or JNLP BasicService that answers getCodeBase with the server's root. */
    static <T> T codeBase(Class<T> type) throws Exception {
        final URL codeBase = new URL(start());
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Every method other than getCodeBase answers null.
                return method.getName().equals("getCodeBase") ? codeBase : null;
            }
        }));
    }
}
