/*
 * Stand-in for the kitchen display screen: an RMI registry on 127.0.0.1 (port given as argument, 1099 by default) binding
 * "TestRMI" to an AddOrderInterface that prints each order it receives. A PRINTERS row of TYPE 'display' points at it
 * with IP "127.0.0.1:<port>".
 */
package devices;

import com.telvozo.controllers.displayKitchen.AddOrderInterface;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

public class KitchenDisplay implements AddOrderInterface {

    private static final KitchenDisplay DISPLAY = new KitchenDisplay();
    private static Registry registry;

    @Override
    public void addOrderKitchen(TicketInfo ticket) {
        StringBuilder text = new StringBuilder("Commande N° " + ticket.getNumero_order() + " (" + ticket.getType() + ")");
        for (TicketLineInfo line : ticket.getLines()) {
            text.append("\n  ").append(line.isNext() ? "--- suite ---" : line.getMultiply() + " x " + line.getNameProduct() + " " + line.getIngredientsInclus());
        }
        System.out.println(text);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        RMIServerSocketFactory local = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
        registry = LocateRegistry.createRegistry(port, null, local);
        registry.rebind("TestRMI", UnicastRemoteObject.exportObject(DISPLAY, 0, null, local));
        System.out.println("Kitchen display bound as TestRMI on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
