/*
 * Wraps an error raised below the delegate layer and writes it to the log4j error log as soon as
 * it is constructed. Each constructor passes its arguments to BaseException and then calls the
 * matching guardarLogErrores overload. Messages are logged as they are, parameter arrays under a
 * header, and exceptions inside banners that tell business errors apart from uncontrolled ones.
 * When an exception is given, its message also chooses a generic replacement text that is passed
 * to setMessage.
 */
package com.obmerex.framework.exception;

import org.apache.log4j.Logger;

/**
 * <br>Decription: This is a subclass of BaseException. It logs the error, and its parameters,
 * when it is created.
 */
public class BusinessDelegateException extends BaseException {

    private static Logger logger = Logger.getLogger(BusinessDelegateException.class.getName());

    /**
     * Set only by the constructors that take an Exception, so the message and parameter forms
     * leave it null for getException.
     */
    private Exception exception;

    public BusinessDelegateException(String msg, Exception ex) {
        super(msg, ex);
        this.exception = ex;

        this.guardarLogErrores(msg, ex);
    }

    public BusinessDelegateException(String msg, String[] parameters) {
        super(msg, parameters);

        this.guardarLogErrores(msg);
        guardarLogErrores(parameters);
    }

    public BusinessDelegateException(Exception ex) {
        super(ex);
        this.exception = ex;

        this.guardarLogErrores(ex);
    }

    public BusinessDelegateException(String msg) {
        super(msg);

        this.guardarLogErrores(msg);
    }

    public Exception getException() {
        return exception;
    }

    private void guardarLogErrores(String msg, Exception e) {

        this.guardarLogErrores(msg);
        guardarLogErrores(e);
    }

    private void guardarLogErrores(String msg) {

        logger.error(msg);
    }

    private void guardarLogErrores(String[] parameters) {

        if (parameters != null) {
            logger.error("PARAMETROS:");

            for (int i = 0; i < parameters.length; i++) {
                logger.error(parameters[i]);
            }
        }
    }

    private void guardarLogErrores(Exception e) {

        //Hemos tratado de controlar
        if (e instanceof BusinessException) {
            BusinessException ejbBusinessException = (BusinessException) e;
            logger.error("************ INICIO - ERROR POR LOGICA DE NEGOCIOS   *************************");
            this.guardarLogErrores(ejbBusinessException.getParams());
            logger.error("ERROR POR LOGICA DE NEGOCIOS", ejbBusinessException);
            logger.error("************ INICIO - ERROR POR LOGICA DE NEGOCIOS   *************************");
        } else {
            logger.error("************ INICIO - ERROR NO CONTROLADO   **********************************");
            logger.error("ERROR NO CONTROLADO", e);
            logger.error("************ FIN    - ERROR NO CONTROLADO   **********************************");
        }

        //Control Especial para errores obtenidos de las capas inferiores
        if (e.getMessage() == null) {
            setMessage("Error desconocido");
        } else if (e.getMessage().indexOf("oracle.toplink.exceptions.DatabaseException") > -1) {
            setMessage("Error en base de datos");
        } else if (e.getMessage().indexOf("exception") > -1) {
            setMessage("Error desconocido");
        }
    }
}
