package com.obmerex.framework.util.files;

import java.io.File;

/**
 * <br>Descripcion: Funciones de utilidad para archivos y directorios
 */
public class FileUtil {

    public static boolean isDirectory(String ruta) {
        return new File(ruta).isDirectory();
    }

    /**
     * Lista los archivos del directorio.
     * @param ruta directorio
     * @param rutaCompleta <code>true</code> devuelve la ruta de cada archivo, si no solo su nombre
     * @return los archivos del directorio
     */
    public static String[] listActualDirectory(String ruta, boolean rutaCompleta) {
        File[] archivos = new File(ruta).listFiles();
        // listFiles gives null when the path is not a directory or cannot be read; callers get an
        // empty array instead.
        if (archivos == null) {
            return new String[0];
        }
        String[] nombres = new String[archivos.length];
        for (int i = 0; i < archivos.length; i++) {
            // The order is whatever listFiles returns, which is not sorted.
            nombres[i] = rutaCompleta ? archivos[i].getPath() : archivos[i].getName();
        }
        return nombres;
    }

    public static boolean deleteFile(String ruta) {
        // Reports failure as false instead of throwing, including for a non-empty directory.
        return new File(ruta).delete();
    }
}
