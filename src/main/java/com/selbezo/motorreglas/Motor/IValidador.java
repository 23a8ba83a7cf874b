package com.selbezo.motorreglas.Motor;

/**
* Validador del llamador (clave Validador o ClaseValidador); recibe el motor ya creado.
*/
public interface IValidador
{
	/**
	 * Despite its name this is a plain method. It receives the engine after it is built.
	 */
	public void constructor(IMotor motor);
}
