package com.telvozo.pos.util;

/** A fiscal record that carries a signature. */
public abstract class Signed {

    public abstract String getSignature();

    public abstract String getIdAndTable();
}
