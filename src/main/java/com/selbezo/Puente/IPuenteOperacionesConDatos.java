package com.selbezo.Puente;

/**
* Puente entre el motor y el origen de datos.
*/
public interface IPuenteOperacionesConDatos
{
	/**
	 * Takes the data source as Object, so each implementation picks the kinds it accepts.
	 */
	public boolean inicializaPuenteOperacionesConDatos(Object datos);

	public boolean abrirConexion();

	public boolean cerrarConexion();
}
