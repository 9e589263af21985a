package com.obmerex.framework.exception;

/**
 * Error en la capa de datos; el mensaje es la clave del error.
 */
public class DAOException extends BaseException {

    /**
     * The message is the error key, such as errors.framework.database.sql.
     */
    public DAOException(String msg) {
        super(msg);
    }

    public DAOException(String msg, Exception e) {
        super(msg, e);
    }
}
