/*
 * Exception type with no behaviour of its own: each of its six constructors forwards message,
 * parameters, cause or originating class unchanged to the matching BaseException constructor.
 */
package com.obmerex.framework.exception;

public class HandledException extends BaseException{
    
    public HandledException(String msg, Exception e){
        super(msg,e);
    }

    public HandledException(String msg, String[] parameters, Exception e) {
        super(msg, parameters, e);
    }

    public HandledException(String msg, String[] parameters) {
        super(msg, parameters);
    }
    
    public HandledException(Exception e){
        super(e);
    }

    public HandledException(Class theClass, String message, Throwable cause) {
        super(theClass, message, cause);
    }

    public HandledException(String msg) {
        super(msg);
    }
    
}
