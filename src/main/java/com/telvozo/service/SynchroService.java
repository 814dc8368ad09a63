package com.telvozo.service;

/**
 * Copies the products of the master till into this till.
 */
public class SynchroService {

    public static void synchronize() throws Exception {
        throw new UnsupportedOperationException("issue G");
    }
}
