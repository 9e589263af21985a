package com.obmerex.framework.parametros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.MissingResourceException;

import org.junit.Test;

public class ParametrosTest {

    @Test
    public void leenSuArchivoProperties() {
        assertEquals("java:comp/env/jdbc/framework", Parametros.get("DATASOURCE"));
        assertEquals("framework_log_ins", new ParametrosOtros("framework").get("PROCEDIMIENTO_LOG"));
        try {
            Parametros.get("NO_EXISTE");
            fail();
        } catch (MissingResourceException e) {
            assertEquals("NO_EXISTE", e.getKey());
        }
    }
}
