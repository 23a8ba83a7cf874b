package com.selbezo.Utilidades;

/**
* Excepcion propia del motor.
*/
public class ExceptionMotor extends Exception
{
	/**
	 * Thrown for engine failures such as creaClase finding no matching constructor.
	 */
	public ExceptionMotor(String mensaje)
	{
		super(mensaje);
	}
}
