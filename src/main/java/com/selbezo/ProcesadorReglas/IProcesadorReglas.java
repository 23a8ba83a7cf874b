package com.selbezo.ProcesadorReglas;

import com.selbezo.motorreglas.Motor.IMotor;

/**
* Procesador de las reglas del cuadro.
*/
public interface IProcesadorReglas
{
	public boolean ejecutaReglas(IMotor motor, String partida, boolean soloPropias);

	/**
	 * Name of the entry whose rule of this type failed most recently.
	 */
	public String partidaQueHizoSaltarRegla(int tipoRegla);
}
