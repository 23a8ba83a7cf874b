/*
 * Runs rules written as Java methods. The constructor creates the rule class if its key is
 * configured. ejecutaReglas flattens the configuration entries and picks those that belong to, or
 * read, the given item, filtered by the engine's rule types. It then calls each entry's method by
 * reflection, passing the engine. Each failure is recorded in the engine's error list and in a map
 * keyed by rule type, which partidaQueHizoSaltarRegla reads back.
 */
package com.selbezo.ProcesadorReglas.ReglasEnCodigo;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.Configuracion.RegError;
import com.selbezo.ProcesadorReglas.IProcesadorReglas;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GeneradorDinamicoClases;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.GestorPrincipal;
import com.selbezo.motorreglas.Motor.IMotor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Ejecuta las reglas en codigo: metodos publicos boolean regla(IMotor) de la clase ClaseCodigoReglas.
*/
public class ProcesamientoReglas implements IProcesadorReglas
{
	private final GestorPrincipal gestorPrincipal;
	/**
	 * Stores the entry name of the last failure for each tipoRegla; a later failure of the same
	 * type overwrites it.
	 */
	private final Map<Integer, String> partidasQueHicieronSaltarRegla = new HashMap<Integer, String>();

	public ProcesamientoReglas(GestorPrincipal gestorPrincipal)
	{
		this.gestorPrincipal = gestorPrincipal;

		// Without that key nothing is created, getClass returns null, and ejecutaReglas runs no
		// rule.
		if(gestorPrincipal.existsClass(FactoriaMotor.LITERAL_CLASECODIGOREGLAS))
			gestorPrincipal.createClass(FactoriaMotor.LITERAL_CLASECODIGOREGLAS, new Object[0]);
	}

	/**
	 * Depth-first, with each parent placed before its campos, so the list runs Lineas, then
	 * Lineas.Importe.
	 */
	private static void aplana(List<RegEntrada> entradas, List<RegEntrada> todas)
	{
		for(RegEntrada entrada : entradas)
		{
			todas.add(entrada);
			aplana(entrada.campos, todas);
		}
	}

	/**
	* Ejecuta en orden del cuadro las reglas de partida (o de los campos de la tabla partida) y, sin soloPropias, las de las entradas que la leen.
	* @return Cierto si se ejecuto alguna regla y ninguna fallo.
	*/
	public boolean ejecutaReglas(IMotor motor, String partida, boolean soloPropias)
	{
		Object reglas = gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASECODIGOREGLAS);
		List<RegEntrada> entradas = new ArrayList<RegEntrada>();
		List<Integer> tipos = motor.getListaTipoReglasBusqueda();
		boolean ejecutada = false;
		boolean fallida = false;

		aplana(((IGestorConfiguracion)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEGESTORCONFIGURACION)).getEntradas(), entradas);

		try
		{
			for(RegEntrada entrada : entradas)
			{
				// Matches the exact name or a dotted child: "Lineas" matches "Lineas.Importe" but
				// not "LineasX".
				boolean propia = entrada.nombre.equals(partida) || entrada.nombre.startsWith(partida + ".");
				// Each comma-separated part must equal partida exactly, with no trimming:
				// "Base,Iva" matches "Iva".
				boolean lectora = !soloPropias && entrada.partidas != null && Arrays.asList(entrada.partidas.split(",")).contains(partida);

				// An empty type list accepts every rule type.
				if(entrada.regla == null || reglas == null || !(propia || lectora) || !(tipos.isEmpty() || tipos.contains(entrada.tipoRegla)))
					continue;

				ejecutada = true;
				// The method must be public, take one IMotor, and return a Boolean.
				boolean correcta = (Boolean)GeneradorDinamicoClases.ejecutaMetodoDeClase(reglas, entrada.regla, new Class[] { IMotor.class }, new Object[] { motor });
				// The freezer is emptied after every rule, so cached objects last for one rule
				// only.
				motor.getFreezer().clear();

				if(!correcta)
				{
					fallida = true;
					motor.getListaErroresEnReglas().add(new RegError(entrada.nombre, entrada.mensaje, entrada.tipoRegla));
					partidasQueHicieronSaltarRegla.put(entrada.tipoRegla, entrada.nombre);

					// With the special error behaviour on, the loop stops at the first failing
					// rule.
					if(motor.getFuncionesErrorComportamientoEspecial())
						return false;
				}
			}

			// Also returns false when no rule matched.
			return ejecutada && !fallida;
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return false;
	}

	public String partidaQueHizoSaltarRegla(int tipoRegla)
	{
		return partidasQueHicieronSaltarRegla.get(tipoRegla);
	}
}
