package com.selbezo.Utilidades;

import com.selbezo.motorreglas.Motor.IEventosMensajes;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
* Funciones comunes: aviso de mensajes y descompresion.
*/
public final class FuncionesUtiles
{
	/**
	 * Every accessor is static synchronized, so the class lock guards this list.
	 */
	private static final List<IEventosMensajes> receptores = new ArrayList<IEventosMensajes>();

	private FuncionesUtiles()
	{}

	/**
	* Entrega el error a los receptores registrados, o lo escribe en System.err si no hay ninguno.
	*/
	public static synchronized void muestraError(Exception ex)
	{
		// Registered receivers replace the default output. While any receiver is registered,
		// nothing goes to System.err.
		if(receptores.isEmpty())
			ex.printStackTrace();

		for(IEventosMensajes receptor : receptores)
			receptor.muestraError(ex);
	}

	/**
	* Entrega el aviso a los receptores registrados, o lo escribe en System.err si no hay ninguno.
	*/
	public static synchronized void muestraAviso(Exception ex)
	{
		if(receptores.isEmpty())
			System.err.println(ex);

		for(IEventosMensajes receptor : receptores)
			receptor.muestraAviso(ex);
	}

	public static synchronized boolean addEventosMensajes(IEventosMensajes eventoMensajes)
	{
		// Null and duplicate receivers are refused, so each receiver gets every message only once.
		if(eventoMensajes == null || receptores.contains(eventoMensajes))
			return false;

		return receptores.add(eventoMensajes);
	}

	/**
	* Elimina el ultimo receptor agregado; falso si no queda ninguno.
	*/
	public static synchronized boolean removeEventosMensajes()
	{
		if(receptores.isEmpty())
			return false;

		receptores.remove(receptores.size() - 1);
		return true;
	}

	/**
	* Descomprime (GZIP) los bytes de la cadena en la codificacion dada.
	* @return Texto descomprimido en la misma codificacion, null en caso de error.
	*/
	public static String desComprimeCadena(String cadena, Charset c)
	{
		// The compressed bytes are recovered by encoding the string with c. This works only if
		// that charset gives back the original bytes.
		try(GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(cadena.getBytes(c))))
		{
			return new String(gz.readAllBytes(), c);
		}
		catch(Exception ex)
		{
			muestraError(ex);
		}

		return null;
	}
}
