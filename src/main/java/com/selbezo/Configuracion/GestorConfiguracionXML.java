/*
 * Reads one or more XML definitions into a tree of RegEntrada, in which each nested partida
 * element becomes an entry whose name is its parent's full name, a dot and its own nombre
 * attribute. Top-level entries are appended to entradas in document order, across every parameter
 * and every call. Entries at any depth are also indexed by full name in porNombre, so getEntrada
 * resolves "Lineas.Importe" directly. A full name that repeats replaces the earlier one in the
 * index but stays in the lists.
 */
package com.selbezo.Configuracion;

import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.motorreglas.Motor.IMotor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Gestor de configuracion sobre el XML del cuadro (elementos partida anidados).
*/
public class GestorConfiguracionXML implements IGestorConfiguracion
{
	private final List<RegEntrada> entradas = new ArrayList<RegEntrada>();
	/**
	 * Indexes every depth by full name, unlike entradas, which holds only the top level.
	 */
	private final Map<String, RegEntrada> porNombre = new LinkedHashMap<String, RegEntrada>();

	/**
	* Lee cada elemento de la lista, InputStream o ruta, como XML de cuadro.
	*/
	public boolean abrirAlmacenamiento(List parametros)
	{
		try
		{
			for(Object parametro : parametros)
			{
				DocumentBuilderFactory factoria = DocumentBuilderFactory.newInstance();
				// Any parameter that is not an InputStream is taken as a file path through
				// toString.
				Document documento = parametro instanceof InputStream ? factoria.newDocumentBuilder().parse((InputStream)parametro) : factoria.newDocumentBuilder().parse(new File(parametro.toString()));
				// The empty prefix keeps top-level names free of a leading dot.
				leePartidas(documento.getDocumentElement(), "", entradas);
			}

			return true;
		}
		catch(Exception ex)
		{
			// A parse error or a non-integer numeric attribute ends the loop here; entries already
			// read from earlier parameters are kept.
			FuncionesUtiles.muestraError(ex);
		}

		return false;
	}

	private void leePartidas(Element padre, String prefijo, List<RegEntrada> lista)
	{
		for(Node nodo = padre.getFirstChild(); nodo != null; nodo = nodo.getNextSibling())
		{
			// Only direct child elements named partida count; other elements and their descendants
			// are not searched.
			if(!(nodo instanceof Element) || !"partida".equals(nodo.getNodeName()))
				continue;

			Element elemento = (Element)nodo;
			RegEntrada entrada = new RegEntrada();
			entrada.nombre = prefijo + elemento.getAttribute("nombre");
			entrada.tipo = entero(elemento, "tipo", 0);
			entrada.valorPorDefecto = atributo(elemento, "valor");
			entrada.estado = entero(elemento, "estado", IMotor.HABILITADO);
			entrada.regla = atributo(elemento, "regla");
			entrada.tipoRegla = entero(elemento, "tipoRegla", 0);
			entrada.partidas = atributo(elemento, "partidas");
			entrada.mensaje = atributo(elemento, "mensaje");
			lista.add(entrada);
			porNombre.put(entrada.nombre, entrada);
			// Recursion fills the child list of the entry just added, with its full name as the
			// prefix.
			leePartidas(elemento, entrada.nombre + ".", entrada.campos);
		}
	}

	private static String atributo(Element elemento, String nombre)
	{
		// Gives null for a missing attribute, so callers can tell it apart from one that is
		// present but empty.
		return elemento.hasAttribute(nombre) ? elemento.getAttribute(nombre) : null;
	}

	private static int entero(Element elemento, String nombre, int porDefecto)
	{
		// A non-integer value throws NumberFormatException, which abrirAlmacenamiento catches.
		return elemento.hasAttribute(nombre) ? Integer.parseInt(elemento.getAttribute(nombre)) : porDefecto;
	}

	public RegEntrada getEntrada(String partida)
	{
		return porNombre.get(partida);
	}

	public List<RegEntrada> getEntradas()
	{
		return entradas;
	}
}
