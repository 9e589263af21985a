/*
 * Checks that Parametros reads keys from its fixed properties file and that each ParametrosOtros
 * instance reads the file named in its constructor without one instance affecting another.
 */
package com.obmerex.framework.parametros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.MissingResourceException;

import org.junit.Test;

public class ParametrosTest {

    @Test
    public void leenSuArchivoProperties() {
        assertEquals("java:comp/env/jdbc/framework", Parametros.get("DATASOURCE"));
        ParametrosOtros framework = new ParametrosOtros("framework");
        assertEquals("framework_log_ins", framework.get("PROCEDIMIENTO_LOG"));
        // otro archivo no cambia el de la primera instancia
        new ParametrosOtros("jndi").get("java.naming.factory.initial");
        assertEquals("NORMAL", framework.get("MODO"));
        try {
            // Missing keys are not defaulted: MissingResourceException reports the key that was
            // asked for.
            Parametros.get("NO_EXISTE");
            fail();
        } catch (MissingResourceException e) {
            assertEquals("NO_EXISTE", e.getKey());
        }
    }
}
