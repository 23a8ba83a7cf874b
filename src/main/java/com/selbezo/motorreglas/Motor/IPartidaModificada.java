package com.selbezo.motorreglas.Motor;

/**
* Evento de modificacion de una partida o tabla.
*/
public interface IPartidaModificada
{
	/**
	 * Receives the name of the changed partida or table together with its new value.
	 */
	public void partidaModificada(String partida, Object valor);
}
