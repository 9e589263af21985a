package com.obmerex.framework.exception;

/**
 * Error en las transferencias por FTP.
 */
public class NetException extends BaseException {

    /**
     * The only constructor; a failed FTP login is expected to keep its cause.
     */
    public NetException(String msg, Exception e) {
        super(msg, e);
    }
}
