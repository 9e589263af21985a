/*
 * Exception for format errors, carrying only a message to BaseException.
 */
package com.obmerex.framework.exception;

public class FormatException extends BaseException {

    public FormatException (String msg){
        super(msg);
    }
}
