/*
 * JUnit tests that drive the rules engine that FactoriaMotor builds from motor-prueba.xml over
 * in-memory Derby databases. They cover single items (partidas), table rows and cursor moves, rule
 * runs and their error lists, auxiliary XML lookups, export, reload and saved state, change
 * listeners and named pointers. Each test passes its own database name to motor(), so rows written
 * by one test never appear in another. The engine calls the nested Reglas methods as rules and
 * hands itself to Validador, which is what several assertions depend on.
 */
package com.selbezo.Motor;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Configuracion.RegError;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.motorreglas.Motor.IPartidaModificada;
import com.selbezo.motorreglas.Motor.IValidador;
import com.selbezo.tipos.TipoDatosCampoValor;
import com.selbezo.tipos.TipoDatosCriteriosOrdenacion;
import com.selbezo.tipos.TipoDatosRegistro;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MotorTest
{
	static final String XML = "motor-prueba.xml";

	/**
	 * Rule methods that the engine calls by name; each receives the engine and returns whether the
	 * rule passes, and a false return is what the error-list checks count.
	 */
	public static class Reglas
	{
		/**
		 * Static, so it keeps the value from the most recent calculaTotal run; partidas() reads it
		 * to see what the engine reports as Total's previous value while the rule runs.
		 */
		static String totalAnterior;

		public boolean calculaTotal(IMotor motor)
		{
			// With Base 200 and Iva 21, Total = 200 * (1 + 21/100) = 242.0, which String.valueOf
			// writes as "242.0".
			double base = Double.parseDouble(motor.obtenerPartidaString("Base"));
			motor.establecerPartida("Total", String.valueOf(base * (1 + Double.parseDouble(motor.obtenerPartidaString("Iva")) / 100)));
			// Read after Total was just set; partidas() expects "0" here, so during a rule this
			// returns the value from before the rule changed it.
			totalAnterior = motor.obtenerPartidaAnteriorDuranteReglaString("Total");
			return true;
		}

		public boolean compruebaConcepto(IMotor motor)
		{
			// An empty Concepto fails the rule; a null one would throw NullPointerException from
			// isEmpty.
			return !motor.obtenerPartidaString("Lineas.Concepto").isEmpty();
		}

		public boolean compruebaImporte(IMotor motor)
		{
			// Zero passes; a non-numeric Importe makes parseDouble throw instead of returning
			// false.
			return Double.parseDouble(motor.obtenerPartidaString("Lineas.Importe")) >= 0;
		}
	}

	/**
	 * The engine passes itself to constructor; creaElMotorDeTresFormas checks that the stored
	 * reference is that same engine.
	 */
	public static class Validador implements IValidador
	{
		IMotor motor;

		public void constructor(IMotor motor)
		{
			this.motor = motor;
		}
	}

	static IMotor motor(String bd)
	{
		// create=true makes Derby create the in-memory database on first use; the cast to Object
		// selects the overload that takes a single source object.
		return FactoriaMotor.crearMotor(XML, (Object)("jdbc:derby:memory:" + bd + ";create=true"));
	}

	static void linea(IMotor motor, String concepto, String importe)
	{
		// The row is added first so that the two writes land in the new current row; three calls
		// give rows Silla, Mesa, Banco in that order in tablas().
		motor.anniadirRegistro("Lineas");
		motor.establecerPartida("Lineas.Concepto", concepto);
		motor.establecerPartida("Lineas.Importe", importe);
	}

	@Test
	void creaElMotorDeTresFormas(@TempDir Path dir) throws Exception
	{
		// One database reached three ways: the URL as Object, the URL with empty user and
		// password, and an open Connection; an Object of any other type makes crearMotor return
		// null.
		String url = "jdbc:derby:memory:formas;create=true";
		assertNotNull(FactoriaMotor.crearMotor(XML, (Object)url));
		assertNotNull(FactoriaMotor.crearMotor(XML, url, "", ""));
		IMotor motor = FactoriaMotor.crearMotor(XML, DriverManager.getConnection(url));
		assertSame(motor, ((Validador)motor.getInterfazParaEjecutarFunciones()).motor);
		assertNull(FactoriaMotor.crearMotor(XML, new Object()));

		// A configuration whose ClaseMotor names a class that does not exist makes crearMotor
		// return null rather than throw.
		Files.writeString(dir.resolve("malo.xml"), "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\"><properties><entry key=\"ParametrosRutasGestorConfiguracion\">example/cuadro.xml</entry>"
			+ "<entry key=\"ClaseMotor\">com.selbezo.Motor.NoExiste</entry></properties>");
		assertNull(FactoriaMotor.crearMotor(dir.resolve("malo.xml").toString(), (Object)null));
	}

	@Test
	void partidas() throws Exception
	{
		IMotor motor = motor("partidas");
		// Iva starts at 21 from the configuration, and an unknown item name reads as null.
		assertEquals("21", motor.obtenerPartidaString("Iva"));
		assertNull(motor.obtenerPartidaString("NoExiste"));
		assertTrue(motor.establecerPartida("Base", "200"));
		// A value set from outside becomes the initial value, while the default stays 0; Total,
		// changed only by its rule below, keeps initial value 0.
		assertEquals("200", motor.obtenerValorInicialPartida("Base"));
		assertEquals("0", motor.obtenerValorPorDefectoPartida("Base"));
		assertEquals("calculaTotal", motor.obtenerCaracteristicasPartida("Total").regla);
		assertEquals("IPartida", motor.obtenerTipoPartida("Base"));
		assertEquals("IPartida.ICampo", motor.obtenerTipoPartida("Lineas"));

		// Running Base's rules fires calculaTotal, giving 242.0; once the rule has finished, the
		// previous-value query simply returns the current 242.0.
		assertTrue(motor.ejecutaReglasDePartida("Base"));
		assertEquals("242.0", motor.obtenerPartidaString("Total"));
		assertEquals("0", Reglas.totalAnterior);
		assertEquals("0", motor.obtenerValorInicialPartida("Total"));
		assertEquals("242.0", motor.obtenerPartidaAnteriorDuranteReglaString("Total"));
		// Asking for the initial value of an unknown item throws, unlike obtenerPartidaString,
		// which returns null.
		assertThrows(Exception.class, () -> motor.obtenerValorInicialPartida("NoExiste"));

		assertTrue(motor.establecerEstado("Base", false));
		assertEquals(IMotor.DESHABILITADO, motor.obtenerEstadoPartida("Base"));
		// With the whole engine disabled, writes and rule runs return false and Base keeps 200.
		motor.setEnabled(false);
		assertFalse(motor.establecerPartida("Base", "1"));
		assertFalse(motor.ejecutaReglasDePartida("Base"));
		assertEquals("200", motor.obtenerPartidaString("Base"));
	}

	@Test
	void tablas()
	{
		IMotor motor = motor("tablas");
		assertTrue(motor.estaVacioRegistroDatosTabla("Lineas"));
		linea(motor, "Silla", "30");
		linea(motor, "Mesa", "80");
		linea(motor, "Banco", "30");
		// Cursor positions are 0-based (first 0, last 2), while the active key is 3 and the next
		// unique id is 4.
		assertEquals(3, motor.recordCount("Lineas"));
		assertEquals(3, motor.obtenerClaveActiva("Lineas"));
		assertEquals(4, motor.obtenerIdUnicoTabla("Lineas"));
		assertEquals(0, motor.moveFirst("Lineas"));
		assertEquals("Silla", motor.obtenerPartidaString("Lineas.Concepto"));
		assertEquals(1, motor.moveNext("Lineas"));
		assertTrue(motor.hasNext("Lineas"));
		assertEquals(2, motor.moveLast("Lineas"));
		assertFalse(motor.hasNext("Lineas"));
		assertEquals(1, motor.movePrevious("Lineas"));
		// Moving to 9, past the last row, returns 1, the position already held.
		assertEquals(1, motor.move("Lineas", 9));

		// Importe descending (false) and then Concepto ascending: Mesa 80 comes first, then the
		// two 30 rows by name, Banco before Silla; the cursor goes back to row 0.
		assertTrue(motor.establecerCriterioOrdenacion(List.of(new TipoDatosCriteriosOrdenacion("Lineas.Importe", false), new TipoDatosCriteriosOrdenacion("Lineas.Concepto", true))));
		assertEquals("Mesa", motor.obtenerPartidaString("Lineas.Concepto"));
		assertEquals(0, motor.getPosicion("Lineas"));
		// Every view follows the sorted order: by field name, by field index (1 is Importe), and
		// as nested row and field lookups.
		Map<String, TablaMotorEntrada> columnas = motor.obtenerRegistroDatosTabla("Lineas");
		assertEquals(List.of("Mesa", "Banco", "Silla"), new ArrayList<Object>(columnas.get("Concepto").values()));
		assertEquals(List.of("80", "30", "30"), new ArrayList<Object>(motor.obtenerRegistroDatosTablaArrayList("Lineas").get(1).values()));
		assertEquals("Banco", motor.obtenerTablaEx("Lineas").get(1).get("Concepto").get(1L));
		List<TipoDatosRegistro> registro = motor.obtenerTabla("Lineas").get(2);
		assertEquals("Silla", registro.get(0).valor);
		assertEquals("Importe", motor.obtenerRegistroTabla("Lineas").get(1).campo);

		// The third argument writes into row 2 without moving the cursor; limpiarRegistro then
		// resets the current row, so Importe reads its default 0.
		assertTrue(motor.establecerPartida("Lineas.Importe", "5", 2));
		assertEquals("5", motor.obtenerRegistroTabla("Lineas", 2).get(1).valor);
		assertTrue(motor.limpiarRegistro("Lineas"));
		assertEquals("0", motor.obtenerPartidaString("Lineas.Importe"));
		// With an index, borrarRegistro returns a boolean and leaves 2 rows at position 0; without
		// one it returns the rows left (1, then 0 on an empty table); borrarRegistros refuses the
		// plain item Base.
		assertEquals(2, motor.borrarRegistro("Lineas", 0) ? motor.recordCount("Lineas") : -1);
		assertEquals(0, motor.getPosicion("Lineas"));
		assertEquals(1, motor.borrarRegistro("Lineas"));
		assertTrue(motor.borrarRegistros("Lineas"));
		assertEquals(0, motor.borrarRegistro("Lineas"));
		assertFalse(motor.borrarRegistros("Base"));
	}

	@Test
	void reglasYErrores()
	{
		IMotor motor = motor("reglas");
		linea(motor, "Mesa", "80");
		linea(motor, "", "-5");
		// Row 1 has both an empty concept and a negative import, but only one error is recorded,
		// on Lineas.Concepto, and the cursor is left on the failing row 1.
		assertFalse(motor.ejecutaReglasDePartida("Lineas"));
		assertEquals(1, motor.getListaErroresEnReglas().size());
		assertEquals("Lineas.Concepto", motor.partidaQueHizoSaltarRegla(1));
		assertEquals(1, motor.getPosicion("Lineas"));

		motor.getListaErroresEnReglas().clear();
		// With the special error behaviour off, chequear records both failures of row 1 in rule
		// order, and the reported item becomes Lineas.Importe.
		motor.funcionesErrorComportamientoEspecial(false);
		assertFalse(motor.chequear("Lineas"));
		List<RegError> errores = motor.getListaErroresEnReglas();
		assertEquals(List.of("Concepto vacio", "Importe negativo"), List.of(errores.get(0).mensaje, errores.get(1).mensaje));
		assertEquals("Lineas.Importe", motor.partidaQueHizoSaltarRegla(1));

		// With search type 0, Lineas still fails and Iva's rules pass, yet chequear on Iva fails;
		// setting -1 leaves the search-type list empty.
		motor.setTipoReglaBusqueda(0);
		assertFalse(motor.ejecutaReglasDePartida("Lineas"));
		assertTrue(motor.ejecutaReglasDePartida("Iva"));
		assertFalse(motor.chequear("Iva"));
		motor.setTipoReglaBusqueda(-1);
		assertTrue(motor.getListaTipoReglasBusqueda().isEmpty());
	}

	@Test
	void ficherosAuxiliaresYOpciones(@TempDir Path dir) throws Exception
	{
		IMotor motor = motor("auxiliares");
		// Code 28 resolves through the general auxiliary files, and Regimen options come back as
		// one map per row.
		assertEquals("Madrid", motor.getRegistroFicherosAuxiliares("Provincias", "28"));
		assertEquals(List.of("Madrid"), motor.getTablaFiltradaFicherosAuxiliares("Provincias", "28", "Nombre"));
		assertEquals(List.of(Map.of("Valor", "General"), Map.of("Valor", "Simplificado")), motor.obtenerOpcion("Regimen"));

		Files.writeString(dir.resolve("prov-28.xml"), "<ficheros><fichero nombre=\"Provincias\"><registro><Codigo>28</Codigo><Nombre>Comunidad de Madrid</Nombre></registro></fichero></ficheros>");
		// For the file prov-28.xml to be read, the engine must turn [[Provincia]] into 28; after
		// that, Provincias lookups return the specific name, and the unflagged table counts 2
		// rows.
		assertTrue(motor.setFicherosAuxiliaresEspecifico(dir.resolve("prov-[[Provincia]].xml").toString()));
		assertEquals("Comunidad de Madrid", motor.getRegistroFicherosAuxiliares("Provincias", "28"));
		assertEquals(2, motor.getTablaFicherosAuxiliares("Provincias", false).size());
		// A |-separated list loads several files, and a missing file makes the call return false.
		assertTrue(motor.setFicherosAuxiliares("example/opciones.xml|" + dir.resolve("prov-28.xml")));
		assertEquals(2, motor.getTablaFicherosAuxiliares("Regimen").size());
		assertFalse(motor.setFicherosAuxiliares("noexiste.xml"));
	}

	@Test
	void datos(@TempDir Path dir) throws Exception
	{
		IMotor motor = motor("datos");
		linea(motor, "Mesa", "80");
		// Base is exported immediately (true); Iva (false) and the batch row are held until
		// batchCommit, which is why the reload below still shows Iva 21 and no rows.
		assertTrue(motor.establecerDatosExportacionPartida("Base", "50", true));
		assertTrue(motor.establecerDatosExportacionPartida("Iva", "10", false));
		assertTrue(motor.batchAnniadirRegistro("Lineas", new ArrayList<TipoDatosCampoValor>(motor.obtenerRegistroTabla("Lineas"))));
		// clona returns the state as XML text; a second save without a load in between returns
		// false.
		String clon = (String)motor.clona();
		assertTrue(motor.saveMotorStatus());
		assertFalse(motor.saveMotorStatus());

		assertTrue(motor.recargaDatosdelOrigendeDatos());
		assertEquals("50", motor.obtenerPartidaString("Base"));
		assertEquals("21", motor.obtenerPartidaString("Iva"));
		assertEquals(0, motor.recordCount("Lineas"));
		assertTrue(motor.batchCommit());
		assertTrue(motor.cerrarConexionOrigenDatos());
		assertTrue(motor.abrirConexionOrigenDatos());
		// An empty string reloads from the open source, now showing the committed Iva 10 and the
		// Mesa row.
		assertTrue(motor.recargaDatosdelOrigendeDatos(""));
		assertEquals("10", motor.obtenerPartidaString("Iva"));
		assertEquals("Mesa", motor.obtenerPartidaString("Lineas.Concepto"));

		// The saved state dates from before the reload, so Base returns to 0, and a second load
		// returns false; restauraDocumento likewise undoes the later 7.
		assertTrue(motor.loadMotorStatus());
		assertFalse(motor.loadMotorStatus());
		assertEquals("0", motor.obtenerPartidaString("Base"));
		motor.establecerPartida("Base", "7");
		assertTrue(motor.restauraDocumento(clon));
		assertEquals("0", motor.obtenerPartidaString("Base"));

		// The clone holds values as valor attributes, so rewriting them gives Base 9 when reloaded
		// from that file; a new empty database gives default 0, and reopening "datos" gives 50
		// again.
		Files.writeString(dir.resolve("datos.xml"), clon.replace("valor=\"0\"", "valor=\"9\""));
		assertTrue(motor.recargaDatosdelOrigendeDatos(dir.resolve("datos.xml").toString()));
		assertEquals("9", motor.obtenerPartidaString("Base"));
		assertTrue(motor.recargaDatosdelOrigendeDatos("jdbc:derby:memory:otra;create=true"));
		assertEquals("0", motor.obtenerPartidaString("Base"));
		assertTrue(motor.abrirConexionOrigenDatos(DriverManager.getConnection("jdbc:derby:memory:datos")));
		assertTrue(motor.recargaDatosdelOrigendeDatos());
		assertEquals("50", motor.obtenerPartidaString("Base"));
	}

	@Test
	void escuchadoresYPunteros()
	{
		IMotor motor = motor("eventos");
		List<String> oidos = new ArrayList<String>();
		IPartidaModificada evento = (partida, valor) -> oidos.add(partida + "=" + valor);
		// Table listeners are refused on the plain item Base; a listener on the unknown name
		// Externa is accepted and makes it read "" instead of null.
		assertTrue(motor.addPartidaModificadaListener(evento, "Base"));
		assertTrue(motor.addTablaModificadaListener(evento, "Lineas"));
		assertFalse(motor.addTablaModificadaListener(evento, "Base"));
		assertTrue(motor.addPartidaModificadaListener(evento, "Externa"));
		assertEquals("", motor.obtenerPartidaString("Externa"));

		// Events fire only once listeners are enabled, and only on a change: the second 1 is
		// silent and 2 is heard; the new row gives Lineas=1, and Importe "0" equals its default,
		// so it gives no event.
		motor.establecerPartida("Base", "1");
		motor.enablePartidayTablasListeners(true);
		motor.establecerPartida("Base", "1");
		motor.establecerPartida("Base", "2");
		linea(motor, "Mesa", "0");
		assertEquals(List.of("Base=2", "Lineas=1", "Lineas.Concepto=Mesa"), oidos);
		assertTrue(motor.removePartidaModificadaListener(evento, "Base"));
		// A second removal returns false, and the later write of 3 adds no entry.
		assertFalse(motor.removePartidaModificadaListener(evento, "Base"));
		motor.establecerPartida("Base", "3");
		assertEquals(3, oidos.size());

		linea(motor, "Silla", "0");
		// The pointer records the cursor on Silla at position 1; after moveFirst, setCurrentPtr
		// brings it back to 1.
		assertTrue(motor.createPtr("p", "cuadro"));
		motor.moveFirst("Lineas");
		assertTrue(motor.setCurrentPtr("p"));
		assertEquals(1, motor.getPosicion("Lineas"));
		assertEquals("p", motor.getCurrentPtr());
		assertTrue(motor.removePtr("p"));
		assertFalse(motor.existsPtr("p"));
		assertFalse(motor.setCurrentPtr("p"));
	}
}
