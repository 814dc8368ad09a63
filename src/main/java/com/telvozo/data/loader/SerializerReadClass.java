/*
 * Reads a row by reflection, so the target class needs a no-argument constructor and a public
 * readValues(DataRead) method.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/** Builds a new instance of a class that reads itself from a row through readValues(DataRead). */
public class SerializerReadClass implements SerializerRead {

    private final Class<?> clazz;

    public SerializerReadClass(Class<?> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object readValues(DataRead dr) throws BasicException {
        try {
            // A missing constructor or method, or a failed instantiation, surfaces as a
            // ReflectiveOperationException and is wrapped in a BasicException below.
            Object o = clazz.getDeclaredConstructor().newInstance();
            clazz.getMethod("readValues", DataRead.class).invoke(o, dr);
            return o;
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps what readValues threw, so a BasicException reaches the caller as itself and
            // any other cause is wrapped.
            throw e.getCause() instanceof BasicException ? (BasicException) e.getCause() : new BasicException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new BasicException(e);
        }
    }
}
