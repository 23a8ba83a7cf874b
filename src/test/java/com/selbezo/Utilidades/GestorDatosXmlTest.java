/*
 * Tests GestorDatosXml on ficheros documents holding named fichero tables of registro rows.
 * getRegistro matches a key against the leading columns, joining several with a backslash, and
 * returns the following column, or "" when nothing matches. getTabla returns rows as maps, and
 * getTablaFiltrada lists one column of the rows matching a key. A specific file loaded with
 * setFichero is used by getRegistro directly, but by getTablaFiltrada only when its last argument
 * is true.
 */
package com.selbezo.Utilidades;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GestorDatosXmlTest
{
	static ByteArrayInputStream xml(String ficheros)
	{
		return new ByteArrayInputStream(("<ficheros>" + ficheros + "</ficheros>").getBytes());
	}

	@Test
	void buscaRegistrosYFiltra()
	{
		GestorDatosXml gestor = new GestorDatosXml();
		assertTrue(gestor.setInputStream(xml("<fichero nombre=\"Provincias\"><registro><Codigo>28</Codigo><Nombre>Madrid</Nombre></registro>"
			+ "<registro><Codigo>08</Codigo><Nombre>Barcelona</Nombre></registro></fichero>"
			+ "<fichero nombre=\"Tipos\"><registro><Pais>ES</Pais><Clase>A</Clase><Tipo>21</Tipo></registro>"
			+ "<registro><Pais>ES</Pais><Clase>B</Clase><Tipo>10</Tipo></registro></fichero>")));

		// "28" matches Codigo and returns Nombre; "ES\B" matches Pais and Clase and returns Tipo
		// 10.
		assertEquals("Madrid", gestor.getRegistro("Provincias", "28"));
		assertEquals("10", gestor.getRegistro("Tipos", "ES\\B"));
		assertEquals("", gestor.getRegistro("Provincias", "99"));
		assertEquals(List.of(Map.of("Codigo", "28", "Nombre", "Madrid"), Map.of("Codigo", "08", "Nombre", "Barcelona")), gestor.getTabla("Provincias", false));
		// "ES" matches both rows by their first column, while "ES\B" narrows the result to one.
		assertEquals(List.of("21", "10"), gestor.getTablaFiltrada("Tipos", "ES", "Tipo", false));
		assertEquals(List.of("10"), gestor.getTablaFiltrada("Tipos", "ES\\B", "Tipo", false));
	}

	@Test
	void especificoSustituyeAlGeneralSoloConTomarEnCuenta(@TempDir Path dir) throws Exception
	{
		GestorDatosXml gestor = new GestorDatosXml();
		// The general data comes from the stream and the specific file is then added with
		// setFichero; a missing file makes setFichero return false.
		gestor.setInputStream(xml("<fichero nombre=\"Iva\"><registro><Tipo>G</Tipo><Valor>21</Valor></registro></fichero>"), true);
		Files.writeString(dir.resolve("esp.xml"), "<ficheros><fichero nombre=\"Iva\"><registro><Tipo>G</Tipo><Valor>7</Valor></registro></fichero></ficheros>");
		assertTrue(gestor.setFichero(dir.resolve("esp.xml").toString(), false));

		assertEquals(List.of("21"), gestor.getTablaFiltrada("Iva", "G", "Valor", false));
		assertEquals(List.of("7"), gestor.getTablaFiltrada("Iva", "G", "Valor", true));
		assertEquals("7", gestor.getRegistro("Iva", "G"));
		assertFalse(gestor.setFichero(dir.resolve("no.xml").toString()));
	}

	@Test
	void opcionesDeUnaPartida()
	{
		// The options reader takes the same format and returns each Regimen row as a map of Valor.
		GestorDatosXmldeOpciones opciones = new GestorDatosXmldeOpciones();
		opciones.setInputStream(xml("<fichero nombre=\"Regimen\"><registro><Valor>General</Valor></registro><registro><Valor>Simplificado</Valor></registro></fichero>"));
		assertEquals(List.of(Map.of("Valor", "General"), Map.of("Valor", "Simplificado")), opciones.getTabla("Regimen", true));
	}
}
