package com.obmerex.framework.util.commons;

/**
 * <br>Descripcion: Funciones de utilidad generales
 */
public class Utilities {

    /**
     * True only for null.
     */
    public static boolean isNull(Object objeto) {
        return objeto == null;
    }
}
