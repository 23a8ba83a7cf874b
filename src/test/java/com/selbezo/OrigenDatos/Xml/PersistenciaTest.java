/*
 * Round-trip test for Persistencia: builds a NodoArbol tree with a plain value, a state code, a
 * table flag, a cursor position and a record key, writes it to XML, reads it back, and checks that
 * each of these survives and that rewriting yields identical text; malformed XML reads as null.
 */
package com.selbezo.OrigenDatos.Xml;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Utilidades.NodoArbol;

import org.junit.jupiter.api.Test;

class PersistenciaTest
{
	static NodoArbol nodo(String nombre, Object valor, NodoArbol... hijos)
	{
		NodoArbol nodo = new NodoArbol();
		nodo.nombre = nombre;
		nodo.valor = valor;
		nodo.hijos.addAll(java.util.List.of(hijos));
		return nodo;
	}

	@Test
	void escribeYLeeElArbol()
	{
		NodoArbol registro = nodo("registro", null, nodo("Importe", "12.5"));
		registro.clave = 7;
		NodoArbol tabla = nodo("Lineas", null, nodo("registro", null, nodo("Importe", "1")), registro);
		tabla.tabla = true;
		tabla.posicion = 1;
		NodoArbol base = nodo("Base", "100");
		base.estado = 254;
		Persistencia persistencia = new Persistencia();

		String xml = persistencia.escribe(nodo("cuadro", null, base, tabla));
		NodoArbol leido = persistencia.lee(xml);

		assertEquals(xml, persistencia.escribe(leido));
		assertEquals("100", leido.getHijo("Base").valor);
		assertEquals(254, leido.getHijo("Base").estado);
		assertNull(leido.valor);
		NodoArbol lineas = leido.getHijo("Lineas");
		assertTrue(lineas.tabla);
		assertEquals(1, lineas.posicion);
		assertEquals(7, lineas.hijos.get(1).clave);
		assertEquals("12.5", lineas.hijos.get(1).getHijo("Importe").valor);
		assertNull(persistencia.lee("<roto"));
	}
}
