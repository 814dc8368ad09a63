package com.telvozo.pos.customers;

import java.io.Serializable;

/**
 * Adresse de livraison d'un client.
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
