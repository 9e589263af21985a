/*
 * Exception for the web tier that adds nothing to BaseException. Each of its six constructors
 * passes its message, parameters, cause or class straight to the matching superclass constructor,
 * so every form behaves exactly as it does there.
 */
package com.obmerex.framework.exception;

import org.apache.log4j.Logger;

/**
 * Only delegates to BaseException; the logger is never used.
 */
public class WebTierException extends BaseException {

    private static Logger logger = Logger.getLogger(WebTierException.class.getName());

    public WebTierException(String msg, Exception e) {
        super(msg, e);
    }

    public WebTierException(String msg, String[] parameters, Exception e) {
        super(msg, parameters, e);
    }

    public WebTierException(String msg, String[] parameters) {
        super(msg, parameters);
    }

    public WebTierException(Exception e) {
        super(e);
    }

    /**
     * theClass is handed to BaseException together with the message and the cause.
     */
    public WebTierException(Class theClass, String message, Throwable cause) {
        super(theClass, message, cause);
    }

    public WebTierException(String msg) {
        super(msg);
    }
}
