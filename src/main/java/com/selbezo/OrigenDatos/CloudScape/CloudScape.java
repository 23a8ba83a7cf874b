/*
 * Stores engine values in a JDBC database. A PARTIDAS table holds name/value pairs, and there is
 * one table per configuration entry of type 5, with every column VARCHAR. abrir must run first,
 * because it keeps the connection that every other method uses and creates any missing tables.
 * exportar either writes a value at once, trying UPDATE and then INSERT, or queues it.
 * batchAnniadir queues row inserts into the same pendientes list, which batchCommit replays in
 * order and then empties. Failures are passed to FuncionesUtiles.muestraError and become false or
 * empty results.
 */
package com.selbezo.OrigenDatos.CloudScape;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.GestorPrincipal;
import com.selbezo.tipos.TipoDatosCampoValor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
* Origen de datos por JDBC: tabla PARTIDAS para las partidas de primer nivel y una tabla por cada tabla del cuadro.
*/
public class CloudScape
{
	/**
	 * Gives access to the configuration object, which supplies the tables to create.
	 */
	private final GestorPrincipal gestorPrincipal;
	private Connection conexion;
	/**
	 * Holds two kinds of entry: {null, partida, valor} for a deferred export and {tabla, registro}
	 * for a row insert; a null first slot marks an export.
	 */
	private final List<Object[]> pendientes = new ArrayList<Object[]>();

	public CloudScape(GestorPrincipal gestorPrincipal)
	{
		this.gestorPrincipal = gestorPrincipal;
	}

	/**
	 * Keeps only the entries from getEntradas whose tipo is 5; the list is empty when no
	 * configuration object is registered.
	 */
	private List<RegEntrada> tablas()
	{
		List<RegEntrada> tablas = new ArrayList<RegEntrada>();
		IGestorConfiguracion configuracion = (IGestorConfiguracion)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEGESTORCONFIGURACION);

		if(configuracion != null)
			for(RegEntrada entrada : configuracion.getEntradas())
				if(entrada.tipo == 5)
					tablas.add(entrada);

		return tablas;
	}

	/**
	 * Keeps the text after the last dot and double-quotes it, so "Lineas.Importe" gives
	 * "\"Importe\"". A name with no dot is kept whole, because lastIndexOf returns -1.
	 */
	private static String columna(String campo)
	{
		return "\"" + campo.substring(campo.lastIndexOf('.') + 1) + "\"";
	}

	/**
	* Guarda la conexion y crea las tablas que falten.
	*/
	public boolean abrir(Connection c)
	{
		try(Statement st = c.createStatement())
		{
			// The connection is stored before existeTabla runs, because that method reads this
			// field.
			conexion = c;

			if(!existeTabla("PARTIDAS"))
				st.executeUpdate("CREATE TABLE PARTIDAS (NOMBRE VARCHAR(250) PRIMARY KEY, VALOR VARCHAR(4000))");

			for(RegEntrada tabla : tablas())
			{
				if(existeTabla(tabla.nombre))
					continue;

				StringBuilder sql = new StringBuilder();
				// Builds a column list such as "\"Importe\" VARCHAR(4000), \"Fecha\"
				// VARCHAR(4000)".
				for(RegEntrada campo : tabla.campos)
					sql.append(sql.length() == 0 ? "" : ", ").append(columna(campo.nombre)).append(" VARCHAR(4000)");

				st.executeUpdate("CREATE TABLE \"" + tabla.nombre + "\" (" + sql + ")");
			}

			return true;
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return false;
	}

	private boolean existeTabla(String nombre) throws Exception
	{
		// Returns true when the metadata lists at least one table matching the name.
		try(ResultSet rs = conexion.getMetaData().getTables(null, null, nombre, null))
		{
			return rs.next();
		}
	}

	public boolean cerrar()
	{
		try
		{
			// If close throws, conexion stays set and estaAbierta still reports true.
			if(conexion != null)
				conexion.close();

			conexion = null;
			return true;
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return false;
	}

	public boolean estaAbierta()
	{
		return conexion != null;
	}

	/**
	* @return NOMBRE a VALOR de la tabla PARTIDAS.
	*/
	public Map<String, String> leerPartidas()
	{
		Map<String, String> partidas = new LinkedHashMap<String, String>();

		// The LinkedHashMap keeps the order in which the rows arrive; on an error, the rows read
		// so far are returned.
		try(Statement st = conexion.createStatement(); ResultSet rs = st.executeQuery("SELECT NOMBRE, VALOR FROM PARTIDAS"))
		{
			while(rs.next())
				partidas.put(rs.getString(1), rs.getString(2));
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return partidas;
	}

	/**
	* @return Una fila por registro, indexada por los nombres de campo del cuadro.
	*/
	public List<Map<String, String>> leerTabla(String tabla)
	{
		List<Map<String, String>> filas = new ArrayList<Map<String, String>>();

		try(Statement st = conexion.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM \"" + tabla + "\""))
		{
			ResultSetMetaData columnas = rs.getMetaData();

			while(rs.next())
			{
				Map<String, String> fila = new LinkedHashMap<String, String>();
				// Keys are the column names reported by the metadata, so each is the last segment
				// of the field name, as written by columna.
				for(int i = 1; i <= columnas.getColumnCount(); i++)
					fila.put(columnas.getColumnName(i), rs.getString(i));
				filas.add(fila);
			}
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return filas;
	}

	/**
	* Escribe el VALOR de la partida ahora o en el siguiente batchCommit.
	*/
	public boolean exportar(String partida, Object valor, boolean inmediato)
	{
		// Deferred export: the value is only queued until batchCommit runs.
		if(!inmediato)
			return pendientes.add(new Object[] { null, partida, valor });

		try
		{
			// UPDATE runs first, and INSERT only if no row changed. Both statements take VALOR
			// then NOMBRE, so the same two bindings serve either one. A null valor is stored as
			// SQL NULL.
			for(String sql : new String[] { "UPDATE PARTIDAS SET VALOR = ? WHERE NOMBRE = ?", "INSERT INTO PARTIDAS (VALOR, NOMBRE) VALUES (?, ?)" })
				try(PreparedStatement st = conexion.prepareStatement(sql))
				{
					st.setString(1, Objects.toString(valor, null));
					st.setString(2, partida);

					// Stops at the first statement that affects a row; the method returns false if
					// neither does.
					if(st.executeUpdate() > 0)
						return true;
				}
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return false;
	}

	/**
	* Deja pendiente la insercion del registro en la tabla hasta batchCommit.
	*/
	public boolean batchAnniadir(String tabla, List<TipoDatosCampoValor> registro)
	{
		return pendientes.add(new Object[] { tabla, registro });
	}

	/**
	* Ejecuta las exportaciones e inserciones pendientes.
	*/
	public boolean batchCommit()
	{
		// The &= and the catch below make a single failure turn the result false, while the
		// remaining queued items still run.
		boolean correcto = true;

		for(Object[] pendiente : pendientes)
		{
			if(pendiente[0] == null)
			{
				correcto &= exportar((String)pendiente[1], pendiente[2], true);
				continue;
			}

			List<TipoDatosCampoValor> registro = (List<TipoDatosCampoValor>)pendiente[1];
			StringBuilder columnas = new StringBuilder();
			StringBuilder valores = new StringBuilder();

			for(TipoDatosCampoValor campo : registro)
			{
				columnas.append(columnas.length() == 0 ? "" : ", ").append(columna(campo.campo));
				valores.append(valores.length() == 0 ? "?" : ", ?");
			}

			// One INSERT per queued record: fields A.x and A.y give INSERT INTO "A" ("x", "y")
			// VALUES (?, ?).
			try(PreparedStatement insert = conexion.prepareStatement("INSERT INTO \"" + pendiente[0] + "\" (" + columnas + ") VALUES (" + valores + ")"))
			{
				for(int i = 0; i < registro.size(); i++)
					insert.setString(i + 1, Objects.toString(registro.get(i).valor, null));
				insert.executeUpdate();
			}
			catch(Exception ex)
			{
				FuncionesUtiles.muestraError(ex);
				correcto = false;
			}
		}

		// The queue is cleared even after failures, so failed items are not run again.
		pendientes.clear();
		return correcto;
	}
}
