package com.selbezo.Puente;

import java.util.TreeMap;

/**
* Valores de un campo de tabla indexados por la posicion del registro.
*/
public class TablaMotorEntrada extends TreeMap<Long, Object>
{
	/**
	 * As a TreeMap, the entries always iterate in ascending record position.
	 */
	public String nombre;
}
