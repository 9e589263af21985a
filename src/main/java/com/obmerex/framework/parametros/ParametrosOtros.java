package com.obmerex.framework.parametros;

import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * <br>Descripcion: Conexion con archivos de extension .properties
 *
 */
public class ParametrosOtros {
    

    /**
     * Constructor de ParametrosOtros
     * @param archivo Archivo de tipo properties
     */
    public ParametrosOtros(String archivo){
        ParmGene = ResourceBundle.getBundle(archivo);
    }
    
    ResourceBundle ParmGene;
    public HashMap parametros = new HashMap();

    public  String get (String codigo) {
        Object valor = parametros.get(codigo);
        String resultado = null;
        
        // Only keys not yet cached are looked up; a missing key throws MissingResourceException.
        if (valor==null){
            valor = ParmGene.getString(codigo);
            parametros.put(codigo,valor);
        }
        if (valor!=null)
            resultado = valor.toString();
        
        return resultado;
    }
}
