package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.ticket.TicketInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the kitchen display, bound as "TestRMI" in its RMI registry.
 */
public interface AddOrderInterface extends Remote {

    void addOrderKitchen(TicketInfo ticket) throws RemoteException;
}
