package com.selbezo.Configuracion;

import java.util.ArrayList;
import java.util.List;

/**
* Definicion de una partida o tabla del cuadro (tipo 0 partida, 5 tabla).
*/
public class RegEntrada
{
	public String nombre;
	public int tipo;
	public String valorPorDefecto;
	public int estado;
	public String regla;
	public int tipoRegla;
	public String partidas;
	public String mensaje;
	/**
	 * Nested entries, each named by its full dotted path; empty when nothing is nested.
	 */
	public List<RegEntrada> campos = new ArrayList<RegEntrada>();
}
