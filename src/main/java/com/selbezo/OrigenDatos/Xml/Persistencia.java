/*
 * Converts a NodoArbol tree to an XML string and back again, with one nodo element per node and
 * the children nested recursively. escribe and lee use the same attribute names. Because valor is
 * written with toString, it comes back as a String. Either direction reports errors and returns
 * null.
 */
package com.selbezo.OrigenDatos.Xml;

import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.NodoArbol;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Escribe y lee el arbol de datos del motor como XML (un elemento nodo por NodoArbol).
*/
public class Persistencia
{
	/**
	* @return XML del arbol completo, null en caso de error.
	*/
	public String escribe(NodoArbol raiz)
	{
		try
		{
			Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			documento.appendChild(elemento(documento, raiz));
			StringWriter salida = new StringWriter();
			// A default Transformer serializes the DOM tree to text.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(salida));
			return salida.toString();
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return null;
	}

	/**
	 * Copies the scalar fields as attributes and recurses into hijos, keeping their order.
	 */
	private Element elemento(Document documento, NodoArbol nodo)
	{
		Element elemento = documento.createElement("nodo");
		elemento.setAttribute("nombre", nodo.nombre);
		elemento.setAttribute("estado", String.valueOf(nodo.estado));
		elemento.setAttribute("tabla", String.valueOf(nodo.tabla));
		elemento.setAttribute("clave", String.valueOf(nodo.clave));
		elemento.setAttribute("posicion", String.valueOf(nodo.posicion));

		// The attribute is left out when valor is null, so nodo can restore null through
		// hasAttribute.
		if(nodo.valor != null)
			elemento.setAttribute("valor", nodo.valor.toString());

		for(NodoArbol hijo : nodo.hijos)
			elemento.appendChild(elemento(documento, hijo));

		return elemento;
	}

	/**
	* @return Arbol leido del XML, null en caso de error.
	*/
	public NodoArbol lee(String xml)
	{
		try
		{
			// The string is parsed as UTF-8 bytes; its document element becomes the root node.
			return nodo(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return null;
	}

	/**
	 * A missing or non-numeric estado, clave or posicion makes parsing throw, and lee catches it.
	 * Boolean.parseBoolean gives false for anything except "true".
	 */
	private NodoArbol nodo(Element elemento)
	{
		NodoArbol nodo = new NodoArbol();
		nodo.nombre = elemento.getAttribute("nombre");
		nodo.estado = Integer.parseInt(elemento.getAttribute("estado"));
		nodo.tabla = Boolean.parseBoolean(elemento.getAttribute("tabla"));
		nodo.clave = Long.parseLong(elemento.getAttribute("clave"));
		nodo.posicion = Integer.parseInt(elemento.getAttribute("posicion"));
		nodo.valor = elemento.hasAttribute("valor") ? elemento.getAttribute("valor") : null;

		// Only Element children become nodes, so whitespace text between elements is skipped.
		for(Node hijo = elemento.getFirstChild(); hijo != null; hijo = hijo.getNextSibling())
			if(hijo instanceof Element)
				nodo.hijos.add(nodo((Element)hijo));

		return nodo;
	}
}
