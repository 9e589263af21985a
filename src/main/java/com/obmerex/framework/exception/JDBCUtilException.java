/*
 * Exception for JDBC utility failures, with an optional underlying exception.
 */
package com.obmerex.framework.exception;

public class JDBCUtilException extends BaseException {

    public JDBCUtilException(String msg){
        super(msg);
    }

    public JDBCUtilException(String msg, Exception e){
        super(msg, e);        
    }
}
