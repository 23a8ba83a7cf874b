package com.selbezo.tipos;

/**
* Criterio de ordenacion de una tabla: partida Tabla.Campo y sentido.
*/
public class TipoDatosCriteriosOrdenacion
{
	/**
	 * Names the column as Tabla.Campo, for example "Lineas.Importe". ascendente false sorts
	 * descending.
	 */
	public String partida;
	public boolean ascendente;

	public TipoDatosCriteriosOrdenacion(String partida, boolean ascendente)
	{
		this.partida = partida;
		this.ascendente = ascendente;
	}
}
