/*
 * Records an error through a database procedure whose name is read from the framework settings
 * under PROCEDIMIENTO_LOG. The short overload turns the exception's printed stack trace into the
 * description, derives a module value from it and delegates to the full overload. The full
 * overload flattens the parameters into one text and calls Conexion.executeException with six
 * values. Any failure of that call is caught, printed and logged with log4j rather than raised.
 */
package com.obmerex.framework.util.commons;

import com.obmerex.framework.dat.Conexion;
import com.obmerex.framework.exception.DAOException;
import com.obmerex.framework.parametros.Parametros;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.MissingResourceException;

import org.apache.log4j.Logger;

/**
 * <br>Descripcion: Clase para guardar los errores en la base de datos, invocando al procedimiento de guardar logs
 *
 */
public class LogBD {

    public static void guardarLog(String procedimiento, String modulo, String tipoMensaje, String descripcion, String tipoError,
            Object parametros[], Exception ex) throws DAOException {

        String sp = null;
        try {
            // A missing key is swallowed and sp stays null; an error is logged below and the call
            // is still attempted with it.
            sp = Parametros.get("PROCEDIMIENTO_LOG");
        } catch (MissingResourceException e) {
            // sin la clave, sp queda en null
        }

        // Example: the array {"a", 5} becomes "Parametro[0]=a\nParametro[1]=5"; a null or empty
        // array leaves an empty string.
        String strParametros = "";
        if (parametros != null) {
            for (int i = 0; i < parametros.length; i++) {
                if (strParametros.equals("")) {
                    strParametros = new StringBuffer("Parametro[").append(i).append("]=").append(parametros[i]).toString();
                } else {
                    strParametros = new StringBuffer(strParametros).append("\n").append("Parametro[").append(i).append("]=").append(parametros[i]).toString();
                }
            }
        }

        // Positional order for the procedure: the module comes first, then procedimiento, which
        // differs from this method's own parameter order.
        Object paramsLog[] = {modulo, procedimiento, tipoMensaje, descripcion, tipoError, strParametros};

        if (sp == null) {
            Logger log = Logger.getLogger(LogBD.class);
            log.error("No se puede grabar en el Log por q no existe el procedimiento en el archivo framework.properties");
        }
        try{
            Conexion coneccion = new Conexion();
            coneccion.executeException(sp, paramsLog);
        }catch(Throwable th){
            th.printStackTrace();
            Logger log = Logger.getLogger(LogBD.class);
            log.error(ex.getMessage(),th);
            log.error(ex.getMessage(),ex);
        }

    }

    /**
     * sp here is only logged as the procedimiento value, while the procedure actually run comes
     * from PROCEDIMIENTO_LOG; mensaje becomes tipoMensaje.
     */
    public static void guardarLog(String sp, String mensaje, Exception e, String tipoError, Object parametros[]) throws DAOException {

        String descripcion = obtenerDescripcion(e);
        String modulo = obtenerModulo(descripcion);
        guardarLog(sp, modulo, mensaje, descripcion, tipoError, parametros, e);
    }

    private static String obtenerModulo(String descripcion) {
        if ("No tiene descripcion".equals(descripcion)) {
            return "No se puede determinar el modulo";
        } else {
            return null;
        }

    }

    /**
     * Obtener la pila de error complete en un String
     * @param exception
     * @return Stack
     */
    private static String obtenerDescripcion(Exception exception) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        if (sw == null) {
            return "No tiene descripcion";
        } else {
            return sw.toString();
        }

    }
}
