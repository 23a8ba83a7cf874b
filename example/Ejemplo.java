/*
 * Builds a rule engine from a table definition and an in-memory Derby database, fills one scalar
 * entry and two table records, and runs rules on them. It prints the results, the rule errors,
 * auxiliary and option data. It then writes the total and every record to the data source, clears
 * them in memory and reloads, so the last line shows what came back from the database. Reglas
 * holds rule methods that read and write entries through IMotor and return a boolean result.
 */
import com.selbezo.Configuracion.RegError;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.tipos.TipoDatosCampoValor;
import com.selbezo.tipos.TipoDatosRegistro;

import java.util.ArrayList;
import java.util.List;

/**
* Ejemplo: crea un motor sobre Derby en memoria, establece partidas y lineas, ejecuta las reglas y guarda en la base de datos.
*/
public class Ejemplo
{
	public static void main(String[] args)
	{
		IMotor motor = FactoriaMotor.crearMotor("example/motor.xml", "jdbc:derby:memory:ejemplo;create=true", Ejemplo.class.getClassLoader());

		motor.establecerPartida("Base", "100");
		motor.ejecutaReglasDePartida("Base");
		System.out.println("Total: " + motor.obtenerPartidaString("Total"));

		// anniadirRegistro makes the new record current, so the two following writes to Lineas.*
		// land in the first record.
		motor.anniadirRegistro("Lineas");
		motor.establecerPartida("Lineas.Concepto", "Mesa");
		motor.establecerPartida("Lineas.Importe", "80");
		// The second record gets only Importe, -5; Concepto keeps its configured default.
		motor.anniadirRegistro("Lineas");
		motor.establecerPartida("Lineas.Importe", "-5");
		motor.funcionesErrorComportamientoEspecial(false);
		// For a table name, the rules run once per record with that record made current, so
		// compruebaImporte sees 80 and then -5.
		motor.ejecutaReglasDePartida("Lineas");

		for(RegError error : motor.getListaErroresEnReglas())
			System.out.println("Error en " + error.partida + ": " + error.mensaje);

		System.out.println("Provincia " + motor.obtenerPartidaString("Provincia") + ": " + motor.getRegistroFicherosAuxiliares("Provincias", motor.obtenerPartidaString("Provincia")));
		System.out.println("Opciones de Regimen: " + motor.obtenerOpcion("Regimen"));

		motor.establecerDatosExportacionPartida("Total", motor.obtenerPartidaString("Total"), false);
		for(List<TipoDatosRegistro> registro : motor.obtenerTabla("Lineas"))
			motor.batchAnniadirRegistro("Lineas", new ArrayList<TipoDatosCampoValor>(registro));
		motor.batchCommit();

		// Total and the records are cleared in memory first so the printed values can only come
		// from the reload.
		motor.establecerPartida("Total", "0");
		motor.borrarRegistros("Lineas");
		// With no argument the tree is rebuilt from the configured defaults and filled from the
		// data source, if it is open.
		motor.recargaDatosdelOrigendeDatos();
		System.out.println("Leido de la base de datos: Total " + motor.obtenerPartidaString("Total") + ", importes " + motor.obtenerRegistroDatosTabla("Lineas").get("Importe").values());
	}

	/**
	* Reglas del cuadro en codigo.
	*/
	public static class Reglas
	{
		public boolean calculaTotal(IMotor motor)
		{
			double base = Double.parseDouble(motor.obtenerPartidaString("Base"));
			// With Base 100 and Iva 21 this stores "121.0", since String.valueOf of a double keeps
			// the decimal part.
			return motor.establecerPartida("Total", String.valueOf(base * (1 + Double.parseDouble(motor.obtenerPartidaString("Iva")) / 100)));
		}

		public boolean compruebaConcepto(IMotor motor)
		{
			return !motor.obtenerPartidaString("Lineas.Concepto").isEmpty();
		}

		public boolean compruebaImporte(IMotor motor)
		{
			// An empty Importe becomes "" here, and parseDouble throws NumberFormatException
			// instead of returning false.
			return Double.parseDouble(motor.obtenerPartidaString("Lineas.Importe")) >= 0;
		}
	}
}
