/*
 * Keeps entry values in a NodoArbol tree built from the configuration's top-level entries and,
 * when the data source is open, filled from it. Dotted names are resolved one step at a time, and
 * a table met along the path is replaced by its record at the table's current position. Writes go
 * through establece, which records previous and initial values while a rule runs and notifies
 * listeners on the name and on each dotted prefix. Rule runs set enRegla, delegate to the
 * processor and then clear the previous values. Snapshots, pointers and reloads replace the tree
 * or move table positions.
 */
package com.selbezo.Motor;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.Configuracion.RegError;
import com.selbezo.GestionFicheros.Importacion.ODBC.IPreviousBBDDManager;
import com.selbezo.OrigenDatos.CloudScape.CloudScape;
import com.selbezo.OrigenDatos.Xml.Persistencia;
import com.selbezo.ProcesadorReglas.IProcesadorReglas;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FreezerMotor;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GestorDatosXml;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.GestorPrincipal;
import com.selbezo.motorreglas.Motor.IInterfazUsuario;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.motorreglas.Motor.IPartidaModificada;
import com.selbezo.motorreglas.Motor.IValidador;
import com.selbezo.tipos.TipoDatosCampoValor;
import com.selbezo.tipos.TipoDatosCriteriosOrdenacion;
import com.selbezo.tipos.TipoDatosRegistro;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* Motor de reglas sobre un arbol de datos construido desde el cuadro y cargado desde el origen de datos.
* Los nombres de partida son rutas con puntos; una tabla en medio de la ruta es su registro actual.
*/
public class Motor implements IMotor
{
	private final GestorPrincipal gestorPrincipal;
	private final IGestorConfiguracion configuracion;
	private final Persistencia persistencia;
	private final CloudScape origen;
	private final IPuenteOperacionesConDatos puente;
	private final GestorDatosXml auxiliares;
	private final GestorDatosXml opciones;
	private final IProcesadorReglas procesador;
	private final FreezerMotor freezer = new FreezerMotor();
	private final List<RegError> errores = new ArrayList<RegError>();
	private List<Integer> tiposRegla = new ArrayList<Integer>();
	/**
	 * Node to {value, state} as they were before their first change in the current rule run;
	 * emptied when the run ends.
	 */
	private final Map<NodoArbol, Object[]> anteriores = new HashMap<NodoArbol, Object[]>();
	/**
	 * Node to its value as last set from outside a rule; during a rule, only the first value
	 * before the change is added.
	 */
	private final Map<NodoArbol, Object> iniciales = new HashMap<NodoArbol, Object>();
	private final Map<String, List<IPartidaModificada>> escuchadores = new HashMap<String, List<IPartidaModificada>>();
	/**
	 * Pointer id to {idCuadro, map from top-level table name to its position}.
	 */
	private final Map<String, Object[]> punteros = new HashMap<String, Object[]>();
	private NodoArbol raiz;
	private boolean habilitado = true;
	/**
	 * Starts false, so no listener is called until enablePartidayTablasListeners(true).
	 */
	private boolean escuchadoresHabilitados;
	private boolean comportamientoEspecial = true;
	private boolean enRegla;
	private String discriminante;
	private String punteroActual;
	private Object estadoSalvado;
	private IInterfazUsuario interfazUsuario;

	public Motor(GestorPrincipal gestorPrincipal)
	{
		this.gestorPrincipal = gestorPrincipal;
		configuracion = (IGestorConfiguracion)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEGESTORCONFIGURACION);
		persistencia = (Persistencia)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEPERSISTENCIA);
		origen = (CloudScape)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEORIGENDATOS);
		puente = (IPuenteOperacionesConDatos)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEPUENTEOPERACIONESCONDATOS);
		auxiliares = (GestorDatosXml)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEGESTORDATOSAUXILIARES);
		opciones = (GestorDatosXml)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEGESTOROPCIONES);
		procesador = (IProcesadorReglas)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEPROCESADORREGLAS);
		// Needs configuracion and origen assigned above, since the tree is built and loaded from
		// them.
		construyeArbol();
	}

	// ---- Arbol de datos

	private static String corto(String nombre)
	{
		// "Lineas.Importe" gives "Importe"; a name without a dot is returned whole, because
		// lastIndexOf gives -1.
		return nombre.substring(nombre.lastIndexOf('.') + 1);
	}

	private static String texto(Object valor)
	{
		return valor == null ? "" : valor.toString();
	}

	/**
	 * Builds a single level only; a table node gets no records here, and records are added later
	 * by nuevoRegistro from the entry's campos.
	 */
	private static NodoArbol construye(List<RegEntrada> entradas, String nombre)
	{
		NodoArbol nodo = new NodoArbol();
		nodo.nombre = nombre;

		for(RegEntrada entrada : entradas)
		{
			NodoArbol hijo = new NodoArbol();
			hijo.nombre = corto(entrada.nombre);
			hijo.valor = entrada.valorPorDefecto;
			hijo.estado = entrada.estado;
			hijo.tabla = entrada.tipo == 5;
			nodo.hijos.add(hijo);
		}

		return nodo;
	}

	/**
	* Construye el arbol con los valores por defecto del cuadro y lo carga del origen si esta abierto.
	*/
	private void construyeArbol()
	{
		// With no configuration the tree is an empty root; clearing iniciales makes the freshly
		// loaded values count as initial.
		raiz = construye(configuracion == null ? new ArrayList<RegEntrada>() : configuracion.getEntradas(), "cuadro");
		iniciales.clear();

		if(origen == null || !origen.estaAbierta())
			return;

		Map<String, String> partidas = origen.leerPartidas();

		for(NodoArbol nodo : raiz.hijos)
		{
			// Scalar values absent from the source keep their configured default.
			if(!nodo.tabla && partidas.containsKey(nodo.nombre))
				nodo.valor = partidas.get(nodo.nombre);

			// Each source row becomes a new record with default fields, and only the columns whose
			// names match a field overwrite them.
			if(nodo.tabla)
				for(Map<String, String> fila : origen.leerTabla(nodo.nombre))
					for(NodoArbol campo : nuevoRegistro(nodo.nombre, nodo).hijos)
						if(fila.containsKey(campo.nombre))
							campo.valor = fila.get(campo.nombre);
		}
	}

	private NodoArbol nuevoRegistro(String tabla, NodoArbol nodoTabla)
	{
		// Looks up the table by full name, so record fields come from that entry's nested
		// definitions.
		RegEntrada entrada = configuracion.getEntrada(tabla);
		NodoArbol registro = construye(entrada == null ? new ArrayList<RegEntrada>() : entrada.campos, "registro");
		// Keys are assigned before the record is attached, so idUnico sees only the existing
		// records.
		registro.clave = idUnico(nodoTabla);
		nodoTabla.hijos.add(registro);
		return registro;
	}

	private static long idUnico(NodoArbol tabla)
	{
		// Keys 1, 2 and 5 give 6; an empty table gives 1; after deleting the highest key it is
		// handed out again.
		long clave = 0;

		for(NodoArbol registro : tabla.hijos)
			clave = Math.max(clave, registro.clave);

		return clave + 1;
	}

	private NodoArbol nodo(String partida)
	{
		NodoArbol actual = raiz;

		// For "Lineas.Importe", "Lineas" is found under the root; on the next step the table is
		// swapped for its current record, in which "Importe" is found. A path that ends at a table
		// returns the table node itself.
		for(String parte : partida.split("\\."))
		{
			// A position outside the records yields null, and every later step stays null.
			if(actual != null && actual.tabla)
				actual = registro(actual, actual.posicion);

			actual = actual == null ? null : actual.getHijo(parte);
		}

		return actual;
	}

	private NodoArbol tabla(String tabla)
	{
		NodoArbol nodo = nodo(tabla);
		return nodo != null && nodo.tabla ? nodo : null;
	}

	private NodoArbol registroActual(String tabla)
	{
		NodoArbol nodoTabla = tabla(tabla);
		return nodoTabla == null ? null : registro(nodoTabla, nodoTabla.posicion);
	}

	private static NodoArbol registro(NodoArbol tabla, long posicion)
	{
		// The range check turns an invalid position into null instead of an
		// IndexOutOfBoundsException.
		return posicion >= 0 && posicion < tabla.hijos.size() ? tabla.hijos.get((int)posicion) : null;
	}

	private void notifica(String partida, Object valor)
	{
		if(!escuchadoresHabilitados)
			return;

		// "Lineas.Importe" notifies listeners on "Lineas.Importe" and then on "Lineas", each
		// receiving the full name and the new value.
		for(String nombre = partida; nombre != null; nombre = nombre.indexOf('.') < 0 ? null : nombre.substring(0, nombre.lastIndexOf('.')))
			for(IPartidaModificada evento : new ArrayList<IPartidaModificada>(escuchadores.getOrDefault(nombre, new ArrayList<IPartidaModificada>())))
				evento.partidaModificada(partida, valor);
	}

	private void guardaAnterior(NodoArbol nodo)
	{
		if(enRegla)
		{
			// putIfAbsent keeps the value from before the first write of the run, so later writes
			// in the same run do not hide it.
			anteriores.putIfAbsent(nodo, new Object[] { nodo.valor, nodo.estado });
			iniciales.putIfAbsent(nodo, nodo.valor);
		}
	}

	private void establece(String partida, NodoArbol nodo, Object contenido)
	{
		guardaAnterior(nodo);

		// Outside rules every write becomes the initial value, so obtenerValorInicialPartida
		// reports what the caller last set before rules changed it.
		if(!enRegla)
			iniciales.put(nodo, contenido);

		Object anterior = nodo.valor;
		nodo.valor = contenido;

		// Notifies only on a real change under equals; replacing the String "80" with the Integer
		// 80 still counts as a change.
		if(!Objects.equals(anterior, contenido))
			notifica(partida, contenido);
	}

	// ---- Partidas

	public boolean establecerPartida(String partida, Object contenido)
	{
		NodoArbol nodo = nodo(partida);

		// Fails when disabled, when the name is unknown, or when it names a table with no current
		// record.
		if(!habilitado || nodo == null || (nodo.tabla && registro(nodo, nodo.posicion) == null))
			return false;

		if(!nodo.tabla)
			establece(partida, nodo, contenido);
		else
			for(NodoArbol campo : registro(nodo, nodo.posicion).hijos)
				establece(partida + "." + campo.nombre, campo, contenido);

		return true;
	}

	/**
	 * Unlike the 1-based value returned by anniadirRegistro, registroActual is a 0-based index:
	 * ("Lineas.Importe", "3", 1) writes into the second record.
	 */
	public boolean establecerPartida(String partida, Object contenido, Object registroActual)
	{
		NodoArbol nodoTabla = tabla(partida);

		if(nodoTabla == null && partida.indexOf('.') > 0)
			nodoTabla = tabla(partida.substring(0, partida.lastIndexOf('.')));

		// A non-number position, or a name with no table, falls back to the current record.
		if(nodoTabla == null || !(registroActual instanceof Number))
			return establecerPartida(partida, contenido);

		int posicion = nodoTabla.posicion;
		nodoTabla.posicion = ((Number)registroActual).intValue();

		try
		{
			return establecerPartida(partida, contenido);
		}
		finally
		{
			// The table position is restored even if the write throws.
			nodoTabla.posicion = posicion;
		}
	}

	public String obtenerPartidaString(String partida)
	{
		NodoArbol nodo = nodo(partida);
		// Gives null for an unknown name and "" for a node whose value is null.
		return nodo == null ? null : texto(nodo.valor);
	}

	public String obtenerPartidaAnteriorDuranteReglaString(String partida)
	{
		NodoArbol nodo = nodo(partida);
		// During a rule this is the value from before the run's first change; otherwise it is the
		// current value.
		return nodo == null ? null : texto(anteriores.containsKey(nodo) ? anteriores.get(nodo)[0] : nodo.valor);
	}

	public int obtenerEstadoPartida(String partida)
	{
		NodoArbol nodo = nodo(partida);
		return nodo == null ? 0 : nodo.estado;
	}

	public int obtenerEstadoPartidaAnteriorDuranteRegla(String partida)
	{
		NodoArbol nodo = nodo(partida);
		// Same rule as the previous value above, applied to the state, with 0 for an unknown name.
		return nodo == null ? 0 : anteriores.containsKey(nodo) ? (Integer)anteriores.get(nodo)[1] : nodo.estado;
	}

	public boolean establecerEstado(String partida, int contenido)
	{
		NodoArbol nodo = nodo(partida);

		if(!habilitado || nodo == null)
			return false;

		// State changes are also recorded for rule runs, but they notify no listener.
		guardaAnterior(nodo);
		nodo.estado = contenido;
		return true;
	}

	public boolean establecerEstado(String partida, boolean contenido)
	{
		return establecerEstado(partida, contenido ? HABILITADO : DESHABILITADO);
	}

	public Object obtenerValorInicialPartida(String partida) throws ExceptionMotor
	{
		NodoArbol nodo = nodo(partida);

		if(nodo == null)
			throw new ExceptionMotor("No existe la partida " + partida);

		// Nodes never written since the last build or load fall back to their current value.
		return iniciales.containsKey(nodo) ? iniciales.get(nodo) : nodo.valor;
	}

	public Object obtenerValorPorDefectoPartida(String partida)
	{
		// Looks up the configuration by full name, so "Lineas.Importe" works regardless of which
		// record is current.
		RegEntrada entrada = configuracion.getEntrada(partida);
		return entrada == null ? null : entrada.valorPorDefecto;
	}

	public RegEntrada obtenerCaracteristicasPartida(String partida)
	{
		return configuracion.getEntrada(partida);
	}

	public String obtenerTipoPartida(String partida)
	{
		NodoArbol nodo = nodo(partida);

		if(nodo == null)
			return null;

		// Only a top-level non-table node is "IPartida"; tables and any dotted name are
		// "IPartida.ICampo".
		return partida.indexOf('.') < 0 && !nodo.tabla ? "IPartida" : "IPartida.ICampo";
	}

	// ---- Tablas

	public long anniadirRegistro(String partida)
	{
		NodoArbol nodoTabla = tabla(partida);

		if(nodoTabla == null)
			return 0;

		// The record is appended and made current; listeners on the table receive the new count,
		// and the return is 1-based, so the first record gives 1.
		nuevoRegistro(partida, nodoTabla);
		nodoTabla.posicion = nodoTabla.hijos.size() - 1;
		notifica(partida, nodoTabla.hijos.size());
		return nodoTabla.posicion + 1;
	}

	private boolean borra(String partida, NodoArbol nodoTabla, long registro)
	{
		if(nodoTabla == null || registro(nodoTabla, registro) == null)
			return false;

		nodoTabla.hijos.remove((int)registro);

		// Deleting before the current record, or deleting the last one while it is current, moves
		// the position back one. With 3 records and current 2, deleting 2 leaves current 1;
		// deleting 0 also leaves 1, on the same record.
		if(registro < nodoTabla.posicion || nodoTabla.posicion >= nodoTabla.hijos.size())
			nodoTabla.posicion = Math.max(0, nodoTabla.posicion - 1);

		notifica(partida, nodoTabla.hijos.size());
		return true;
	}

	public long borrarRegistro(String partida)
	{
		NodoArbol nodoTabla = tabla(partida);

		// Gives 0 for an unknown table, no current record, or a table left empty; otherwise the
		// new current position, 1-based.
		if(nodoTabla == null || !borra(partida, nodoTabla, nodoTabla.posicion) || nodoTabla.hijos.isEmpty())
			return 0;

		return nodoTabla.posicion + 1;
	}

	public boolean borrarRegistro(String partida, long registro)
	{
		return borra(partida, tabla(partida), registro);
	}

	public boolean borrarRegistros(String partida)
	{
		NodoArbol nodoTabla = tabla(partida);

		if(nodoTabla == null)
			return false;

		nodoTabla.hijos.clear();
		// Reset to 0 even though no record exists at that position.
		nodoTabla.posicion = 0;
		notifica(partida, 0);
		return true;
	}

	public boolean borrarTodosLosRegistrosDeTabla(String tabla)
	{
		return borrarRegistros(tabla);
	}

	public boolean limpiarRegistro(String tabla)
	{
		NodoArbol registro = registroActual(tabla);

		if(registro == null)
			return false;

		for(NodoArbol campo : registro.hijos)
			establecerPartida(tabla + "." + campo.nombre, obtenerValorPorDefectoPartida(tabla + "." + campo.nombre));

		return true;
	}

	public long move(String partida, long registro)
	{
		NodoArbol nodoTabla = tabla(partida);

		if(nodoTabla == null)
			return 0;

		// A target outside the records is ignored, so moveNext on the last record or movePrevious
		// on the first one stays put; the result is 0-based.
		if(registro(nodoTabla, registro) != null)
			nodoTabla.posicion = (int)registro;

		return nodoTabla.posicion;
	}

	public long moveFirst(String partida)
	{
		return move(partida, 0);
	}

	public long moveLast(String partida)
	{
		return move(partida, recordCount(partida) - 1);
	}

	public long moveNext(String partida)
	{
		return move(partida, getPosicion(partida) + 1);
	}

	public long movePrevious(String partida)
	{
		return move(partida, getPosicion(partida) - 1);
	}

	public boolean hasNext(String partida)
	{
		return getPosicion(partida) < recordCount(partida) - 1;
	}

	public long recordCount(String partida)
	{
		NodoArbol nodoTabla = tabla(partida);
		return nodoTabla == null ? 0 : nodoTabla.hijos.size();
	}

	public long getPosicion(String partida)
	{
		NodoArbol nodoTabla = tabla(partida);
		return nodoTabla == null ? 0 : nodoTabla.posicion;
	}

	public boolean estaVacioRegistroDatosTabla(String partida)
	{
		return recordCount(partida) == 0;
	}

	public long obtenerClaveActiva(String partida)
	{
		NodoArbol registro = registroActual(partida);
		return registro == null ? 0 : registro.clave;
	}

	public long obtenerClaveSuperior(String partida)
	{
		// "Lineas.Importe" gives the key of the current Lineas record; a name without a dot gives
		// 0.
		return partida.indexOf('.') < 0 ? 0 : obtenerClaveActiva(partida.substring(0, partida.lastIndexOf('.')));
	}

	public long obtenerIdUnicoTabla(String tabla)
	{
		NodoArbol nodoTabla = tabla(tabla);
		return nodoTabla == null ? 0 : idUnico(nodoTabla);
	}

	public List<TipoDatosRegistro> obtenerRegistroTabla(String nombreTabla)
	{
		return obtenerRegistroTabla(nombreTabla, getPosicion(nombreTabla));
	}

	public List<TipoDatosRegistro> obtenerRegistroTabla(String nombreTabla, long posicion)
	{
		List<TipoDatosRegistro> campos = new ArrayList<TipoDatosRegistro>();
		NodoArbol nodoTabla = tabla(nombreTabla);
		NodoArbol registro = nodoTabla == null ? null : registro(nodoTabla, posicion);

		if(registro != null)
			for(NodoArbol campo : registro.hijos)
				campos.add(new TipoDatosRegistro(campo.nombre, campo.valor, campo.estado));

		return campos;
	}

	public List<List<TipoDatosRegistro>> obtenerTabla(String tabla)
	{
		List<List<TipoDatosRegistro>> registros = new ArrayList<List<TipoDatosRegistro>>();

		// recordCount is recomputed on each pass through the table lookup.
		for(long i = 0; i < recordCount(tabla); i++)
			registros.add(obtenerRegistroTabla(tabla, i));

		return registros;
	}

	/**
	* Columnas de los registros [desde, hasta): nombre de campo a valores por posicion.
	*/
	private Map<String, TablaMotorEntrada> columnas(String tabla, long desde, long hasta)
	{
		Map<String, TablaMotorEntrada> columnas = new LinkedHashMap<String, TablaMotorEntrada>();

		for(long i = desde; i < hasta; i++)
			for(TipoDatosRegistro campo : obtenerRegistroTabla(tabla, i))
			{
				// One entry per field name, in first-seen order, keyed by record position: Importe
				// in the example gives {0: "80", 1: "-5"}.
				TablaMotorEntrada columna = columnas.computeIfAbsent(campo.campo, nombre -> new TablaMotorEntrada());
				columna.nombre = campo.campo;
				columna.put(i, campo.valor);
			}

		return columnas;
	}

	public Map<String, TablaMotorEntrada> obtenerRegistroDatosTabla(String tabla)
	{
		return columnas(tabla, 0, recordCount(tabla));
	}

	public List<TablaMotorEntrada> obtenerRegistroDatosTablaArrayList(String tabla)
	{
		return new ArrayList<TablaMotorEntrada>(obtenerRegistroDatosTabla(tabla).values());
	}

	public List<Map<String, TablaMotorEntrada>> obtenerTablaEx(String tabla)
	{
		List<Map<String, TablaMotorEntrada>> registros = new ArrayList<Map<String, TablaMotorEntrada>>();

		for(long i = 0; i < recordCount(tabla); i++)
			registros.add(columnas(tabla, i, i + 1));

		return registros;
	}

	private static int compara(Object a, Object b)
	{
		try
		{
			// "10" against "9" compares as numbers, so 10 is greater; if either value does not
			// parse, including null, which becomes "", the texts are compared instead.
			return Double.compare(Double.parseDouble(texto(a)), Double.parseDouble(texto(b)));
		}
		catch(NumberFormatException ex)
		{
			return texto(a).compareTo(texto(b));
		}
	}

	/**
	* Ordena ahora los registros de la tabla de las partidas Tabla.Campo; el registro actual se mantiene.
	*/
	public boolean establecerCriterioOrdenacion(List<TipoDatosCriteriosOrdenacion> criteriosOrdenacion)
	{
		// The table comes from the first criterion alone; a name without a dot, an unknown table,
		// or an empty list returns false.
		String partida = criteriosOrdenacion.isEmpty() ? "" : criteriosOrdenacion.get(0).partida;
		NodoArbol nodoTabla = partida.indexOf('.') < 0 ? null : tabla(partida.substring(0, partida.lastIndexOf('.')));

		if(nodoTabla == null)
			return false;

		NodoArbol actual = registro(nodoTabla, nodoTabla.posicion);
		// The neutral comparator gives thenComparing a starting point, so the criteria apply in
		// list order.
		Comparator<NodoArbol> orden = (a, b) -> 0;

		for(TipoDatosCriteriosOrdenacion criterio : criteriosOrdenacion)
		{
			String campo = corto(criterio.partida);
			// Each record's field is found by its short name.
			Comparator<NodoArbol> porCampo = (a, b) -> compara(a.getHijo(campo).valor, b.getHijo(campo).valor);
			orden = orden.thenComparing(criterio.ascendente ? porCampo : porCampo.reversed());
		}

		// List.sort is stable, so records that tie on every criterion keep their previous order.
		nodoTabla.hijos.sort(orden);
		// The record that was current is found again after sorting; with no current record indexOf
		// gives -1 and the position becomes 0.
		nodoTabla.posicion = Math.max(0, nodoTabla.hijos.indexOf(actual));
		return true;
	}

	// ---- Reglas

	private boolean ejecuta(String partida, boolean soloPropias)
	{
		if(!habilitado)
			return false;

		// While set, every write records previous and initial values through guardaAnterior.
		enRegla = true;

		try
		{
			return procesador.ejecutaReglas(this, partida, soloPropias);
		}
		finally
		{
			// Runs even if the processor throws, so previous values never leak into the next run;
			// iniciales are kept.
			enRegla = false;
			anteriores.clear();
		}
	}

	public boolean ejecutaReglasDePartida(String partida)
	{
		NodoArbol nodoTabla = tabla(partida);

		if(nodoTabla == null)
			return ejecuta(partida, false);

		int posicion = nodoTabla.posicion;
		// An empty table returns false without running any rule.
		boolean resultado = !nodoTabla.hijos.isEmpty();

		for(nodoTabla.posicion = 0; nodoTabla.posicion < nodoTabla.hijos.size(); nodoTabla.posicion++)
			resultado &= ejecuta(partida, false);

		// The caller's current record is restored after the loop.
		nodoTabla.posicion = posicion;
		return resultado;
	}

	public boolean chequear(String partida)
	{
		return ejecuta(partida, true);
	}

	public List<RegError> getListaErroresEnReglas()
	{
		return errores;
	}

	public void setTipoReglaBusqueda(int numero)
	{
		tiposRegla.clear();

		// -1 empties the list, and getTipoReglaBusqueda reports -1 whenever there are zero or
		// several types.
		if(numero != -1)
			tiposRegla.add(numero);
	}

	public int getTipoReglaBusqueda()
	{
		return tiposRegla.size() == 1 ? tiposRegla.get(0) : -1;
	}

	public List<Integer> getListaTipoReglasBusqueda()
	{
		return tiposRegla;
	}

	public void setListaTipoReglasBusqueda(List<Integer> lista)
	{
		// The list is kept as given, so a later setTipoReglaBusqueda clears that same list object.
		tiposRegla = lista;
	}

	public boolean funcionesErrorComportamientoEspecial(boolean estado)
	{
		comportamientoEspecial = estado;
		return true;
	}

	public boolean getFuncionesErrorComportamientoEspecial()
	{
		return comportamientoEspecial;
	}

	public String partidaQueHizoSaltarRegla(int tipoRegla)
	{
		return procesador.partidaQueHizoSaltarRegla(tipoRegla);
	}

	public FreezerMotor getFreezer()
	{
		return freezer;
	}

	public IProcesadorReglas getProcesadorReglas()
	{
		return procesador;
	}

	public IValidador getInterfazParaEjecutarFunciones()
	{
		return (IValidador)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEVALIDADOR);
	}

	// ---- Eventos

	public void enablePartidayTablasListeners(boolean habilitado)
	{
		escuchadoresHabilitados = habilitado;
	}

	public boolean addPartidaModificadaListener(IPartidaModificada evento, String partida)
	{
		// An unknown name adds a bare top-level node whose name is the given string.
		if(nodo(partida) == null)
		{
			NodoArbol nodo = new NodoArbol();
			nodo.nombre = partida;
			raiz.hijos.add(nodo);
		}

		return escuchadores.computeIfAbsent(partida, nombre -> new ArrayList<IPartidaModificada>()).add(evento);
	}

	public boolean addTablaModificadaListener(IPartidaModificada evento, String partida)
	{
		// Listener registration is limited to existing tables.
		return tabla(partida) != null && addPartidaModificadaListener(evento, partida);
	}

	public boolean removePartidaModificadaListener(IPartidaModificada evento, String partida)
	{
		return escuchadores.containsKey(partida) && escuchadores.get(partida).remove(evento);
	}

	public boolean removeTablaModificadaListener(IPartidaModificada evento, String partida)
	{
		return removePartidaModificadaListener(evento, partida);
	}

	public void refrescarPartidaModificadaListeners()
	{
		// Re-sends the current value, or a table's record count, for every registered name; this
		// still requires escuchadoresHabilitados.
		for(String partida : new ArrayList<String>(escuchadores.keySet()))
			partidaModificada(partida, null);
	}

	public boolean partidaModificada(String partida, Object campo)
	{
		String nombre = campo == null ? partida : partida + "." + campo;
		NodoArbol nodo = nodo(nombre);

		if(nodo == null)
			return false;

		// Tables report their record count, other nodes their value.
		notifica(nombre, nodo.tabla ? (Object)nodo.hijos.size() : nodo.valor);
		return true;
	}

	// ---- Ficheros auxiliares y opciones

	private boolean cargaFicheros(String valor, boolean general)
	{
		boolean correcto = true;

		// Names are separated by "|". A resource that is an InputStream is loaded directly,
		// another resource is used as a path, and a null resource counts as a failure.
		for(String nombre : valor.split("\\|"))
		{
			Object recurso = gestorPrincipal.getRecurso(nombre);
			// &= keeps loading the remaining names after a failure.
			correcto &= recurso instanceof InputStream ? auxiliares.setInputStream((InputStream)recurso, general) : recurso != null && auxiliares.setFichero(recurso.toString(), general);
		}

		return correcto;
	}

	public boolean setFicherosAuxiliares(String valor)
	{
		return cargaFicheros(valor, true);
	}

	public boolean setFicherosAuxiliaresEspecifico(String valor)
	{
		// Non-greedy, so "a[[X]]b[[Y]]" gives two separate placeholders.
		Matcher expresion = Pattern.compile("\\[\\[(.+?)\\]\\]").matcher(valor);
		// With Provincia holding "28", "prov_[[Provincia]].xml" becomes "prov_28.xml"; an unknown
		// name inserts "null", and quoteReplacement keeps $ and \ in values literal.
		return cargaFicheros(expresion.replaceAll(r -> Matcher.quoteReplacement(String.valueOf(obtenerPartidaString(r.group(1))))), false);
	}

	public String getRegistroFicherosAuxiliares(String fichero, String expresion)
	{
		return auxiliares.getRegistro(fichero, expresion);
	}

	public List<?> getTablaFicherosAuxiliares(String nombreFichero)
	{
		return getTablaFicherosAuxiliares(nombreFichero, true);
	}

	public List<?> getTablaFicherosAuxiliares(String nombreFichero, boolean tomarEnCuenta)
	{
		return auxiliares.getTabla(nombreFichero, tomarEnCuenta);
	}

	public List<?> getTablaFiltradaFicherosAuxiliares(String nombreFichero, String clave, String filtro)
	{
		return getTablaFiltradaFicherosAuxiliares(nombreFichero, clave, filtro, true);
	}

	public List<?> getTablaFiltradaFicherosAuxiliares(String nombreFichero, String clave, String filtro, boolean tomarEnCuenta)
	{
		return auxiliares.getTablaFiltrada(nombreFichero, clave, filtro, tomarEnCuenta);
	}

	public List<?> obtenerOpcion(String partida)
	{
		return opciones.getTabla(partida, true);
	}

	// ---- Origen de datos y estado

	public boolean cerrarConexionOrigenDatos()
	{
		return puente.cerrarConexion();
	}

	public boolean abrirConexionOrigenDatos()
	{
		return puente.abrirConexion();
	}

	public boolean abrirConexionOrigenDatos(Connection conexion)
	{
		return puente.inicializaPuenteOperacionesConDatos(conexion);
	}

	public boolean establecerDatosExportacionPartida(String campoExportar, Object valor, boolean actualizarBBDDInmediato)
	{
		return origen.exportar(campoExportar, valor, actualizarBBDDInmediato);
	}

	public boolean batchAnniadirRegistro(String nombreTabla, List<TipoDatosCampoValor> registro)
	{
		return origen.batchAnniadir(nombreTabla, registro);
	}

	public boolean batchCommit()
	{
		return origen.batchCommit();
	}

	/**
	* Un fichero contiene texto de getDatos; una URL JDBC se abre por el puente; vacio o nulo vuelve a construir y cargar el arbol.
	*/
	public boolean recargaDatosdelOrigendeDatos(String origen)
	{
		try
		{
			// An existing file is read as getDatos text and replaces the tree without rebuilding
			// it from the configuration.
			if(origen != null && new File(origen).isFile())
				return setDatos(Files.readString(Path.of(origen)));

			// Any other non-empty text opens through the bridge; if that fails, the current tree
			// is left as it is.
			if(origen != null && !origen.isEmpty() && !puente.inicializaPuenteOperacionesConDatos(origen))
				return false;

			// A rebuild drops every record, position and initial value, then reloads from the
			// source.
			construyeArbol();
			return true;
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return false;
	}

	public boolean recargaDatosdelOrigendeDatos()
	{
		return recargaDatosdelOrigendeDatos(null);
	}

	public Object getDatos()
	{
		return persistencia.escribe(raiz);
	}

	public Object getPunteroADatos()
	{
		return raiz;
	}

	/**
	* @param datos Texto de getDatos o NodoArbol.
	*/
	public boolean setDatos(Object datos)
	{
		// Anything other than a NodoArbol or a String leaves the tree unchanged and returns false.
		NodoArbol nodo = datos instanceof NodoArbol ? (NodoArbol)datos : datos instanceof String ? persistencia.lee((String)datos) : null;

		if(nodo == null)
			return false;

		raiz = nodo;
		// Only the initial values are reset; listeners, pointers and the saved state are kept.
		iniciales.clear();
		return true;
	}

	public Object clona()
	{
		return getDatos();
	}

	public boolean restauraDocumento(Object clon)
	{
		return setDatos(clon);
	}

	public boolean saveMotorStatus()
	{
		// Only one saved state at a time; a second save fails until loadMotorStatus consumes the
		// first.
		if(estadoSalvado != null)
			return false;

		estadoSalvado = clona();
		return true;
	}

	public boolean loadMotorStatus()
	{
		if(estadoSalvado == null || !restauraDocumento(estadoSalvado))
			return false;

		// Cleared after a successful restore, so each save can be restored once.
		estadoSalvado = null;
		return true;
	}

	// ---- Punteros

	public boolean createPtr(String idPuntero, String idCuadro)
	{
		// Records the positions of top-level tables only; a repeated id overwrites its earlier
		// entry.
		Map<String, Integer> posiciones = new HashMap<String, Integer>();

		for(NodoArbol nodo : raiz.hijos)
			if(nodo.tabla)
				posiciones.put(nodo.nombre, nodo.posicion);

		punteros.put(idPuntero, new Object[] { idCuadro, posiciones });
		punteroActual = idPuntero;
		return true;
	}

	public boolean removePtr(String idPuntero)
	{
		if(idPuntero.equals(punteroActual))
			punteroActual = null;

		return punteros.remove(idPuntero) != null;
	}

	public boolean setCurrentPtr(String idPuntero)
	{
		// Positions are reapplied through move, which ignores tables that no longer exist and
		// positions now out of range.
		if(!punteros.containsKey(idPuntero))
			return false;

		((Map<String, Integer>)punteros.get(idPuntero)[1]).forEach((tabla, posicion) -> move(tabla, posicion));
		punteroActual = idPuntero;
		return true;
	}

	public boolean existsPtr(String idPuntero)
	{
		return punteros.containsKey(idPuntero);
	}

	public String getCurrentPtr()
	{
		return punteroActual;
	}

	// ---- Resto

	public NodoArbol getArbolDatos()
	{
		return raiz;
	}

	public Object getPuenteDatos()
	{
		return puente;
	}

	public boolean setClassLoader(ClassLoader classLoader)
	{
		gestorPrincipal.setClassLoader(classLoader);
		return true;
	}

	public void setDiscriminante(String nombre)
	{
		discriminante = nombre;
	}

	public String getDiscriminante()
	{
		return discriminante;
	}

	public IGestorConfiguracion getGestorConfiguracion()
	{
		return configuracion;
	}

	public IPreviousBBDDManager getGestorBBDDAnioAnterior()
	{
		return (IPreviousBBDDManager)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEGESTORANNIOANTERIOR);
	}

	public GestorPrincipal getGestorPrincipal()
	{
		return gestorPrincipal;
	}

	public void setInterfazUsuario(IInterfazUsuario interfazUsuario)
	{
		this.interfazUsuario = interfazUsuario;
	}

	public IInterfazUsuario getInterfazUsuario()
	{
		return interfazUsuario;
	}

	public void setEnabled(boolean enabled)
	{
		// Gates establecerPartida, establecerEstado and rule runs; reads, navigation and adding or
		// deleting records are not affected.
		habilitado = enabled;
	}

	public boolean isEnabled()
	{
		return habilitado;
	}

	public void liberaMemoria()
	{
		// Empties the bookkeeping and registrations but keeps the tree and the collaborators.
		freezer.clear();
		errores.clear();
		anteriores.clear();
		iniciales.clear();
		escuchadores.clear();
		punteros.clear();
		estadoSalvado = null;
	}

	@Deprecated
	public void borrarMotor()
	{
		liberaMemoria();
		// With the tree gone, name lookups return null, so writes fail and reads return null.
		raiz = null;
	}
}
