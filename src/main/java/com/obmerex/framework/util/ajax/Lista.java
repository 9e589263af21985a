package com.obmerex.framework.util.ajax;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * <br>Descripcion: Listas guardadas en la sesion para las peticiones AJAX
 */
public class Lista {

    /**
     * Ordena por una columna la lista que esta en la sesion.
     * @param request la peticion
     * @param nombreLista nombre de la lista en la sesion
     * @param columna propiedad de los DTOs por la que se ordena
     * @return la lista ordenada
     */
    public static Collection ordenarLista(HttpServletRequest request, String nombreLista, final String columna) throws Exception {
        Collection lista = (Collection) request.getSession().getAttribute(nombreLista);
        // Works on a copy, so the collection in the session keeps its order. A missing session
        // attribute makes this throw NullPointerException.
        List ordenada = new ArrayList(lista);
        Collections.sort(ordenada, new Comparator() {
            public int compare(Object o1, Object o2) {
                try {
                    Comparable valor1 = (Comparable) PropertyUtils.getProperty(o1, columna);
                    Comparable valor2 = (Comparable) PropertyUtils.getProperty(o2, columna);
                    if (valor1 == null || valor2 == null) {
                        // Nulls sort first: null against a value gives -1, and two nulls are
                        // equal.
                        return valor1 == null ? (valor2 == null ? 0 : -1) : 1;
                    }
                    // Values of different types in the column throw ClassCastException and stop
                    // the sort.
                    return valor1.compareTo(valor2);
                } catch (Exception e) {
                    // A Comparator cannot throw checked exceptions, so a failed property read is
                    // wrapped and aborts the sort.
                    throw new IllegalArgumentException(e);
                }
            }
        });
        return ordenada;
    }
}
