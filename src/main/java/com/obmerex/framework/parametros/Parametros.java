/*
 * Reads general settings from the "framework" resource bundle, loaded once when the class
 * initializes, and caches each value in a static map on first lookup.
 */
package com.obmerex.framework.parametros;

import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * <br>Descripcion: Conexion con el archivo de propiedades para leer los parametros generales
 *
 */
public class Parametros {

    static ResourceBundle ParmGene = ResourceBundle.getBundle("framework");
    public static HashMap parametros = new HashMap();

    public static synchronized String get(String codigo) {
        Object valor = parametros.get(codigo);
        String resultado = null;

        if (valor == null) {
            // A missing key makes getString throw MissingResourceException, so nothing is cached
            // and the caller must catch it, as LogBD does.
            valor = ParmGene.getString(codigo);
            parametros.put(codigo, valor);
        }
        if (valor != null) {
            resultado = valor.toString();
        }

        return resultado;
    }
}
