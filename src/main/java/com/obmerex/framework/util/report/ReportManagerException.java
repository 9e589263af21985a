package com.obmerex.framework.util.report;

/**
 * Clase de Error en Reportes
 */
@SuppressWarnings("serial")
public class ReportManagerException extends Exception {

	/**
	 * Carries no message or cause, so only the type reports the failure.
	 */
	public ReportManagerException() {
	}
}
