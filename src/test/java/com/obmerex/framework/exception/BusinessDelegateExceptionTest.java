/*
 * Checks that BusinessDelegateException swaps its message according to the cause: a cause without
 * text, or one built from a cause alone, gives a generic message, a cause whose text names a
 * database exception gives a database message, and other causes keep the given one. It also checks
 * that BusinessException keeps its parameters and exposes its cause through getException.
 */
package com.obmerex.framework.exception;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BusinessDelegateExceptionTest {

    @Test
    public void reemplazaElMensajeSegunLaCausa() {
        assertEquals("Error desconocido", new BusinessDelegateException("fallo", new Exception()).getMessage());
        assertEquals("Error en base de datos", new BusinessDelegateException("fallo",
                new Exception("oracle.toplink.exceptions.DatabaseException: ORA-00001")).getMessage());
        assertEquals("Error desconocido", new BusinessDelegateException(new Exception("an exception")).getMessage());
        assertEquals("fallo", new BusinessDelegateException("fallo", new Exception("Saldo insuficiente")).getMessage());

        BusinessException negocio = new BusinessException("Saldo insuficiente", new String[] {"cuenta 1"});
        BusinessDelegateException conParametros = new BusinessDelegateException("fallo", negocio);
        assertEquals("fallo", conParametros.getMessage());
        assertEquals(negocio, conParametros.getCause());
        assertArrayEquals(new String[] {"cuenta 1"}, negocio.getParams());
        Exception causa = new Exception("Saldo insuficiente");
        assertEquals(causa, new BusinessException("fallo", causa).getException());
    }
}
