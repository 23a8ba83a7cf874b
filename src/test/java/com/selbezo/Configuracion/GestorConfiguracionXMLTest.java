/*
 * Checks that GestorConfiguracionXML loads the same configuration from a file path and from a
 * stream, and that a missing file fails.
 */
package com.selbezo.Configuracion;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GestorConfiguracionXMLTest
{
	/**
	 * Three top-level entries, one of them a type-5 table with a single nested field that carries
	 * a rule.
	 */
	static final String CUADRO = "<cuadro><partida nombre=\"Base\" valor=\"0\"/>"
		+ "<partida nombre=\"Total\" regla=\"calculaTotal\" tipoRegla=\"0\" partidas=\"Base,Iva\"/>"
		+ "<partida nombre=\"Lineas\" tipo=\"5\"><partida nombre=\"Importe\" valor=\"0\" estado=\"254\" regla=\"compruebaImporte\" tipoRegla=\"1\" mensaje=\"Importe negativo\"/></partida></cuadro>";

	@Test
	void leeCuadroDeRutaYDeFlujo(@TempDir Path dir) throws Exception
	{
		Files.writeString(dir.resolve("cuadro.xml"), CUADRO);
		GestorConfiguracionXML deRuta = new GestorConfiguracionXML();
		GestorConfiguracionXML deFlujo = new GestorConfiguracionXML();
		assertTrue(deRuta.abrirAlmacenamiento(List.of(dir.resolve("cuadro.xml").toString())));
		assertTrue(deFlujo.abrirAlmacenamiento(List.of(new ByteArrayInputStream(CUADRO.getBytes()))));

		for(GestorConfiguracionXML gestor : List.of(deRuta, deFlujo))
		{
			// Importe is nested under Lineas, so it is not among the three top-level entries.
			assertEquals(3, gestor.getEntradas().size());
			RegEntrada total = gestor.getEntrada("Total");
			assertEquals("calculaTotal", total.regla);
			assertEquals("Base,Iva", total.partidas);
			// Total sets no estado, so 255 is the value the loader is expected to give by default.
			assertEquals(255, total.estado);
			assertEquals(5, gestor.getEntrada("Lineas").tipo);
			RegEntrada importe = gestor.getEntrada("Lineas").campos.get(0);
			// A nested field must be reachable by its dotted name as the same object.
			assertSame(importe, gestor.getEntrada("Lineas.Importe"));
			assertEquals("0", importe.valorPorDefecto);
			assertEquals(254, importe.estado);
			assertEquals(1, importe.tipoRegla);
			assertEquals("Importe negativo", importe.mensaje);
		}
		assertFalse(new GestorConfiguracionXML().abrirAlmacenamiento(List.of(dir.resolve("no.xml").toString())));
	}
}
