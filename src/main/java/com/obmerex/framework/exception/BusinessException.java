/*
 * Exception for business-rule errors that keeps the wrapped exception for getException. Only the
 * two constructors taking an Exception set it. BusinessDelegateException logs this type's
 * getParams values when it wraps one.
 */
package com.obmerex.framework.exception;

import org.apache.log4j.Logger;

/**
 * <br>Decription: Exception for errors of the business logic.
 */
public class BusinessException extends BaseException {

    private static Logger logger = Logger.getLogger(BusinessException.class.getName());

    private Exception exception;

    public BusinessException(String msg, Exception ex) {
        super(msg, ex);
        this.exception = ex;
    }

    public BusinessException(String msg, String[] parameters) {
        super(msg, parameters);
    }

    public BusinessException(Exception ex) {
        super(ex);
        this.exception = ex;
    }

    public BusinessException(String msg) {
        super(msg);
    }

    public Exception getException() {
        return exception;
    }


}
