/*
 * Tests GestorPrincipal reading a Properties XML that maps a name to a class, from a file path and
 * from a jar behind a class loader. createClass builds the named class and getClass returns the
 * instance. getRecurso resolves names beside the configuration: a path string for files, a
 * ByteArrayInputStream of the entry for jars, null when absent.
 */
package com.selbezo.motorreglas.Motor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GestorPrincipalTest
{
	/**
	 * The DTD line is what Properties XML loading expects; Lista names ArrayList so that
	 * createClass can build it with no arguments.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
		+ "<properties><entry key=\"Lista\">java.util.ArrayList</entry></properties>";

	@TempDir
	Path dir;

	@Test
	void leeXmlDeFicheroCreaClaseYResuelveRecursos() throws Exception
	{
		Files.writeString(dir.resolve("motor.xml"), XML);
		Files.writeString(dir.resolve("aux.xml"), "<ficheros/>");
		GestorPrincipal gp = new GestorPrincipal(dir.resolve("motor.xml").toString(), null);

		assertEquals("java.util.ArrayList", gp.getPropiedad("Lista"));
		assertTrue(gp.createClass("Lista", new Object[0]));
		assertTrue(gp.getClass("Lista") instanceof ArrayList);
		assertFalse(gp.existsClass("Otra"));
		assertEquals(dir.resolve("aux.xml").toString(), gp.getRecurso("aux.xml"));
		assertNull(gp.getRecurso("no.xml"));
	}

	@Test
	void leeXmlDeJarEnClassPath() throws Exception
	{
		File jar = dir.resolve("motor.jar").toFile();
		try(JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar)))
		{
			jos.putNextEntry(new JarEntry("conf/motor.xml"));
			jos.write(XML.getBytes("UTF-8"));
			jos.putNextEntry(new JarEntry("conf/aux.xml"));
			jos.write("<ficheros/>".getBytes("UTF-8"));
		}
		// With a null parent, the loader sees only the jar and the platform classes, so
		// conf/motor.xml can come only from the jar.
		try(URLClassLoader cl = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null))
		{
			GestorPrincipal gp = new GestorPrincipal("conf/motor.xml", cl);
			assertTrue(gp.existsClass("Lista"));
			assertEquals("<ficheros/>", new String(((ByteArrayInputStream)gp.getRecurso("aux.xml")).readAllBytes(), "UTF-8"));
			// One resource name yields one parameter, and the resource stays readable after
			// releaseLectorFicheroJar.
			List<?> parametros = gp.gestionaParametros(null, "aux.xml", null);
			assertEquals(1, parametros.size());
			gp.releaseLectorFicheroJar();
			assertNotNull(gp.getRecurso("aux.xml"));
		}
	}
}
