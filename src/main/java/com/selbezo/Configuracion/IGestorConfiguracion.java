package com.selbezo.Configuracion;

import java.util.List;

/**
* Gestor de la configuracion (definicion) del cuadro.
*/
public interface IGestorConfiguracion
{
	/**
	 * Each list element is one source; true only when all of them are read.
	 */
	public boolean abrirAlmacenamiento(List parametros);

	/**
	* @param partida Nombre completo (con puntos).
	*/
	public RegEntrada getEntrada(String partida);

	/**
	* @return Entradas de primer nivel, en orden del cuadro.
	*/
	public List<RegEntrada> getEntradas();
}
