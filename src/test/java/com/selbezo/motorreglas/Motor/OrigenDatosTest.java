/*
 * Tests the CloudScape data source and PuenteOperacionesConDatos over in-memory Derby. gestorFase0
 * runs the factory's common setup with 0, then the configured data source is fetched from
 * GestorPrincipal and driven directly. Exports marked immediate are readable at once, while the
 * others and batch rows appear only after batchCommit. The bridge opens from a Connection, from a
 * URL of an existing database, or from a URL with user and password, and refuses other types.
 */
package com.selbezo.motorreglas.Motor;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.OrigenDatos.CloudScape.CloudScape;
import com.selbezo.Puente.PuenteOperacionesConDatos;
import com.selbezo.tipos.TipoDatosCampoValor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OrigenDatosTest
{
	static GestorPrincipal gestorFase0()
	{
		GestorPrincipal gp = new GestorPrincipal("motor-prueba.xml", null);
		assertTrue(FactoriaMotor.comunCrearMotor(gp, "motor-prueba.xml", 0));
		return gp;
	}

	@Test
	void cloudScapeCreaTablasExportaYAnnadeEnLote() throws Exception
	{
		GestorPrincipal gp = gestorFase0();
		CloudScape origen = (CloudScape)gp.getClass(FactoriaMotor.LITERAL_CLASEORIGENDATOS);
		Connection c = DriverManager.getConnection("jdbc:derby:memory:origen;create=true");
		assertTrue(origen.abrir(c));
		assertTrue(origen.estaAbierta());
		assertEquals(Map.of(), origen.leerPartidas());
		assertEquals(List.of(), origen.leerTabla("Lineas"));

		// The second immediate export replaces the first, and the number reads back as the text
		// "200".
		assertTrue(origen.exportar("Base", 100, true));
		assertTrue(origen.exportar("Base", 200, true));
		assertTrue(origen.exportar("Iva", "10", false));
		// Fields given as "Lineas.Concepto" and "Importe" both read back under the bare column
		// name, with 5 as "5".
		assertTrue(origen.batchAnniadir("Lineas", List.of(new TipoDatosCampoValor("Lineas.Concepto", "Mesa"), new TipoDatosCampoValor("Importe", 5))));
		assertEquals(Map.of("Base", "200"), origen.leerPartidas());
		assertEquals(List.of(), origen.leerTabla("Lineas"));

		assertTrue(origen.batchCommit());
		assertEquals(Map.of("Base", "200", "Iva", "10"), origen.leerPartidas());
		assertEquals(List.of(Map.of("Concepto", "Mesa", "Importe", "5")), origen.leerTabla("Lineas"));
		// Reopening on the same connection keeps the committed row.
		assertTrue(origen.abrir(c));
		assertEquals(1, origen.leerTabla("Lineas").size());
		assertTrue(origen.cerrar());
		assertFalse(origen.estaAbierta());
	}

	@Test
	void puenteAbreDeConexionUrlYTresValores() throws Exception
	{
		GestorPrincipal gp = gestorFase0();
		CloudScape origen = (CloudScape)gp.getClass(FactoriaMotor.LITERAL_CLASEORIGENDATOS);
		PuenteOperacionesConDatos puente = new PuenteOperacionesConDatos(gp);

		// null returns true without opening anything; an Integer such as 42 is refused.
		assertTrue(puente.inicializaPuenteOperacionesConDatos(null));
		assertFalse(origen.estaAbierta());
		assertFalse(puente.inicializaPuenteOperacionesConDatos(42));
		assertTrue(puente.inicializaPuenteOperacionesConDatos(DriverManager.getConnection("jdbc:derby:memory:puente;create=true")));
		assertTrue(origen.estaAbierta());
		assertTrue(puente.cerrarConexion());
		assertFalse(origen.estaAbierta());

		assertTrue(puente.inicializaPuenteOperacionesConDatos("jdbc:derby:memory:puente"));
		origen.exportar("Base", "1", true);
		assertTrue(puente.cerrarConexion());
		assertTrue(puente.abrirConexion());
		assertEquals(Map.of("Base", "1"), origen.leerPartidas());
		// Without create=true, Derby will not create the missing database, so opening fails.
		assertFalse(puente.inicializaPuenteOperacionesConDatos("jdbc:derby:memory:noexiste"));

		origen.cerrar();
		// The four-argument constructor opens the source by itself, so the earlier Base 1 is
		// readable again.
		new PuenteOperacionesConDatos(gp, "jdbc:derby:memory:puente", "", "");
		assertEquals(Map.of("Base", "1"), origen.leerPartidas());
	}
}
