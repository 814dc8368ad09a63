package com.telvozo.pos.forms;

/** Unchecked: getBean is called where no checked exception is declared (ClotureService, MainController). */
public class BeanFactoryException extends RuntimeException {

    public BeanFactoryException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
