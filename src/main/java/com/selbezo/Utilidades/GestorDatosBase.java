/*
 * Reads a data set from a stream that subclasses parse. The file and one-argument overloads all
 * lead into the abstract setInputStream, and general defaults to true.
 */
package com.selbezo.Utilidades;

import java.io.FileInputStream;
import java.io.InputStream;

/**
* Base de los gestores de ficheros de datos (conjunto general o especifico).
*/
public abstract class GestorDatosBase
{
	public abstract boolean setInputStream(InputStream is, boolean general);

	public boolean setInputStream(InputStream is)
	{
		return setInputStream(is, true);
	}

	public boolean setFichero(String ruta, boolean general)
	{
		// The stream is closed once the subclass has read it; a missing file is reported and gives
		// false.
		try(InputStream is = new FileInputStream(ruta))
		{
			return setInputStream(is, general);
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return false;
	}

	public boolean setFichero(String ruta)
	{
		return setFichero(ruta, true);
	}
}
