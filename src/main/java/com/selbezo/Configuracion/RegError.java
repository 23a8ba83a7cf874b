package com.selbezo.Configuracion;

/**
* Error de una regla de validacion.
*/
public class RegError
{
	public String partida;
	public String mensaje;
	public int tipoRegla;

	/**
	 * Stores the three values as given, without checks.
	 */
	public RegError(String partida, String mensaje, int tipoRegla)
	{
		this.partida = partida;
		this.mensaje = mensaje;
		this.tipoRegla = tipoRegla;
	}
}
