package com.telvozo;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.forms.StartPOS;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javafx.application.Platform;
import javax.swing.SwingUtilities;

/** A new in-memory database with the shipped schema, the program's settings, FX thread helpers and a printer sink. */
public class TestSupport {

    private static final AtomicInteger DBS = new AtomicInteger();

    public static AppConfig config(String... keyValues) {
        AppConfig config = new AppConfig(new String[]{System.getProperty("user.home") + "/test-" + DBS.incrementAndGet() + ".properties"});
        config.setProperty("db.URL", "jdbc:derby:memory:test" + DBS.get() + ";create=true");
        for (int i = 0; i < keyValues.length; i += 2) {
            config.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return config;
    }

    public static Session session(String... keyValues) throws Exception {
        return StartPOS.openSession(config(keyValues));
    }

    /** The till's root panel as the start builds it (the JFXPanel starts the FX toolkit). */
    public static JRootApp app(String... keyValues) throws Exception {
        AppConfig config = config(keyValues);
        Session session = StartPOS.openSession(config);
        CompletableFuture<JRootApp> app = new CompletableFuture<>();
        SwingUtilities.invokeAndWait(() -> app.complete(new JRootApp(config, session)));
        return app.get();
    }

    /** The day at offset from today, at that hour. */
    public static Date day(int offset, int hour) {
        return new Date(DataLogicSales.bounds("j", new Date())[0].getTime() + offset * 86400000L + hour * 3600000L);
    }

    /** Runs on the FX thread after what is queued there, and waits for the result. */
    public static <T> T fx(Supplier<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    public static void on(Runnable task) throws Exception {
        fx(() -> {
            task.run();
            return null;
        });
    }

    /** A printer stand-in: each connection to the server is one job. */
    public static BlockingQueue<String> sink(ServerSocket server) {
        BlockingQueue<String> jobs = new LinkedBlockingQueue<>();
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket c = server.accept()) {
                    jobs.add(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return jobs;
    }
}
