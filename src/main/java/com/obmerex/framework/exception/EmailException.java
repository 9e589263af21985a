package com.obmerex.framework.exception;

/**
 * Error en el envio de emails.
 */
public class EmailException extends BaseException {

    /**
     * The only constructor, so every email error carries a message and an exception.
     */
    public EmailException(String msg, Exception e) {
        super(msg, e);
    }
}
