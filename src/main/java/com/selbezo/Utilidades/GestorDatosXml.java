package com.selbezo.Utilidades;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Ficheros auxiliares en XML (elementos fichero con registros), en un conjunto general y otro especifico.
*/
public class GestorDatosXml extends GestorDatosBase
{
	private final Map<String, List<Map<String, String>>> generales = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, List<Map<String, String>>> especificos = new HashMap<String, List<Map<String, String>>>();

	/**
	* Anade los ficheros del XML al conjunto general o especifico, reemplazando los del mismo nombre.
	*/
	public boolean setInputStream(InputStream is, boolean general)
	{
		try
		{
			// Finds fichero elements at any depth, in document order.
			NodeList ficheros = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getElementsByTagName("fichero");

			for(int i = 0; i < ficheros.getLength(); i++)
			{
				Element fichero = (Element)ficheros.item(i);
				List<Map<String, String>> filas = new ArrayList<Map<String, String>>();
				// Also searches at any depth, so registro elements nested deeper inside a fichero
				// count too.
				NodeList registros = fichero.getElementsByTagName("registro");

				for(int j = 0; j < registros.getLength(); j++)
				{
					Map<String, String> fila = new LinkedHashMap<String, String>();
					// Only direct element children become columns, in document order. A repeated
					// tag keeps its first position but the last text.
					for(Node campo = registros.item(j).getFirstChild(); campo != null; campo = campo.getNextSibling())
						if(campo instanceof Element)
							fila.put(campo.getNodeName(), campo.getTextContent());
					filas.add(fila);
				}

				(general ? generales : especificos).put(fichero.getAttribute("nombre"), filas);
			}

			return true;
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return false;
	}

	/**
	* Filas del fichero en orden; con tomarEnCuenta el especifico sustituye al general del mismo nombre.
	*/
	public List<Map<String, String>> getTabla(String fichero, boolean tomarEnCuenta)
	{
		// Specific data replaces the general file wholesale, not row by row.
		if(tomarEnCuenta && especificos.containsKey(fichero))
			return especificos.get(fichero);

		// An unknown fichero gives a new empty list. Otherwise the stored list itself is returned.
		return generales.getOrDefault(fichero, new ArrayList<Map<String, String>>());
	}

	/**
	* Valores de la etiqueta filtro en las filas cuyos primeros campos igualan las partes de clave (separadas por \).
	*/
	public List<String> getTablaFiltrada(String fichero, String clave, String filtro, boolean tomarEnCuenta)
	{
		List<String> valores = new ArrayList<String>();

		// A row without the filtro tag contributes null.
		for(Map<String, String> fila : filas(fichero, clave, tomarEnCuenta))
			valores.add(fila.get(filtro));

		return valores;
	}

	/**
	* Campo siguiente a los de la clave en la primera fila que la cumple; vacio si no hay ninguna.
	*/
	public String getRegistro(String fichero, String expresion)
	{
		// For example, expresion "A\B" has 2 parts, so a matching row with values A, B, C returns
		// C.
		int partes = expresion.split("\\\\").length;

		// Always looks in the specific data first.
		for(Map<String, String> fila : filas(fichero, expresion, true))
			if(fila.size() > partes)
				return new ArrayList<String>(fila.values()).get(partes);

		return "";
	}

	private List<Map<String, String>> filas(String fichero, String clave, boolean tomarEnCuenta)
	{
		// Key parts are compared in position, by exact equality, with the first values of each
		// row. Trailing empty parts are dropped, so "A\" splits into just "A".
		String[] partes = clave.split("\\\\");
		List<Map<String, String>> resultado = new ArrayList<Map<String, String>>();

		for(Map<String, String> fila : getTabla(fichero, tomarEnCuenta))
		{
			List<String> campos = new ArrayList<String>(fila.values());
			// Rows with fewer values than key parts never match.
			boolean cumple = campos.size() >= partes.length;

			for(int i = 0; cumple && i < partes.length; i++)
				cumple = partes[i].equals(campos.get(i));

			if(cumple)
				resultado.add(fila);
		}

		return resultado;
	}
}
