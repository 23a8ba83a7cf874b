package com.selbezo.tipos;

/**
* Campo de un registro con su valor y estado.
*/
public class TipoDatosRegistro extends TipoDatosCampoValor
{
	/**
	 * Per-field state, kept alongside the value inherited from TipoDatosCampoValor.
	 */
	public int estado;

	public TipoDatosRegistro(String campo, Object valor, int estado)
	{
		super(campo, valor);
		this.estado = estado;
	}
}
