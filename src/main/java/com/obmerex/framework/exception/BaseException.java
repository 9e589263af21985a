/*
 * Checked base exception for the framework that keeps its own copy of the message, which
 * getMessage returns and setMessage replaces, plus an optional array of string parameters.
 * Constructors chain so each fills the message field; params stays null unless a constructor
 * taking parameters is used.
 */
package com.obmerex.framework.exception;

/**
 * <br>Decription: Superclase de las excepciones del framework. Guarda el mensaje, que puede
 * cambiarse con setMessage, y los parametros del error.
 */
public class BaseException extends Exception {

    private String message;

    private String[] params;

    public BaseException(String msg) {
        super(msg);
        this.message = msg;
    }

    public BaseException(String msg, Exception e) {
        super(msg, e);
        this.message = msg;
    }

    public BaseException(String msg, String[] parameters) {
        this(msg);
        this.params = parameters;
    }

    public BaseException(Exception e) {
        super(e);
        // super.getMessage() is Throwable's, which for a cause-only construction is the cause's
        // toString(); calling the overridden getMessage here would return the still-null field.
        this.message = super.getMessage();
    }

    public BaseException(String msg, String[] parameters, Exception e) {
        this(msg, e);
        this.params = parameters;
    }

    public BaseException(Class theClass, String message, Throwable cause) {
        super(message, cause);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public String[] getParams() {
        return params;
    }
}
