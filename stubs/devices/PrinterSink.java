/*
 * Stand-in for the network printers (receipt, kitchen and label printers): a raw TCP sink that listens on 127.0.0.1 on each
 * port given as argument and saves every job it receives to a file <port>-<n>.txt in the folder printer-jobs
 * (or the one set by -Dsink.dir=...).
 */
package devices;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class PrinterSink {

    public static void main(String[] args) throws Exception {
        File dir = new File(System.getProperty("sink.dir", "printer-jobs"));
        dir.mkdirs();
        AtomicInteger count = new AtomicInteger();
        for (String arg : args.length == 0 ? new String[]{"9100"} : args) {
            ServerSocket server = new ServerSocket(Integer.parseInt(arg), 50, InetAddress.getLoopbackAddress());
            System.out.println("Printer sink on 127.0.0.1:" + arg + ", jobs saved to " + dir.getAbsolutePath());
            new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                        File job = new File(dir, arg + "-" + count.incrementAndGet() + ".txt");
                        Files.write(job.toPath(), in.readAllBytes());
                        System.out.println("Job saved: " + job);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
