package com.selbezo.Utilidades;

import com.selbezo.motorreglas.Motor.IMotor;

import java.util.ArrayList;
import java.util.List;

/**
* Nodo del arbol de datos del motor: partida, tabla (hijos son registros) o registro (hijos son campos).
*/
public class NodoArbol
{
	public String nombre;
	public Object valor;
	public int estado = IMotor.HABILITADO;
	public boolean tabla;
	public long clave;
	public int posicion;
	public List<NodoArbol> hijos = new ArrayList<NodoArbol>();

	/**
	 * Returns the first child in hijos order with this name, or null if none.
	 */
	public NodoArbol getHijo(String nombre)
	{
		for(NodoArbol hijo : hijos)
			if(hijo.nombre.equals(nombre))
				return hijo;

		return null;
	}
}
