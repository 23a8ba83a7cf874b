/*
 * Holds one field name with its value, both set by the constructor.
 */
package com.selbezo.tipos;

/**
* Par campo y valor.
*/
public class TipoDatosCampoValor
{
	public String campo;
	public Object valor;

	public TipoDatosCampoValor(String campo, Object valor)
	{
		this.campo = campo;
		this.valor = valor;
	}
}
