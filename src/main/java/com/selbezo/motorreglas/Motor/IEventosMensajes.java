package com.selbezo.motorreglas.Motor;

/**
* Receptor de los errores y avisos del motor.
*/
public interface IEventosMensajes
{
	public void muestraError(Exception ex);

	/**
	 * Once a receiver is registered, warnings arrive here instead of going to System.err.
	 */
	public void muestraAviso(Exception ex);
}
