package com.selbezo.Utilidades;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Input stream over a compressed file. On the first read the whole file is read into memory,
 * decompressed, and then served from that buffer.
 */
public class FileInputStreamCompressed extends java.io.InputStream 
{
	private java.io.FileInputStream fi = null;
	private java.nio.charset.Charset codificacion = java.nio.charset.Charset.forName("ISO-8859-1");
	private byte[] buffer = null;
	private int punteroActual = 0;
	
	public FileInputStreamCompressed(String nombreFichero) throws FileNotFoundException
	{
		super();
		fi = new java.io.FileInputStream(nombreFichero);
	}

	public FileInputStreamCompressed(java.io.File fichero) throws FileNotFoundException
	{
		super();
		fi = new java.io.FileInputStream(fichero);
	}
	
	public FileInputStreamCompressed(java.io.FileDescriptor fdObj)
	{
		super();
		fi = new java.io.FileInputStream(fdObj);		
	}
	
	public void close() throws java.io.IOException
	{
		fi.close();
	}
	
	/**
	 * Builds the buffer once and caches it. The raw bytes are turned into text with the current
	 * charset, decompressed, and turned back into bytes with the same charset. A charset change
	 * after this point has no effect.
	 */
	private byte[] getBuffer() throws java.io.IOException
	{
		if(buffer == null)
		{
			buffer = readFile(fi);
			if(buffer == null)
				throw new java.io.IOException("Imposible leer el fichero comprimido");
			// The same charset is used for decoding and re-encoding. With ISO-8859-1, every byte
			// value maps to one character and back, so the raw bytes survive the text conversion
			// unchanged.
			buffer = FuncionesUtiles.desComprimeCadena(new String(buffer,0,buffer.length,getCodificacion()),getCodificacion()).getBytes(getCodificacion()); 
		}
		
		return buffer;
	}
	
	public final java.io.FileDescriptor getFD() throws java.io.IOException
	{
		return fi.getFD();
	}

	public java.nio.channels.FileChannel getChannel()
	{
		return fi.getChannel();
	}
	
	public int read(byte[] b) throws java.io.IOException
	{
		return read(b, 0, b.length);
	}

	/**
	 * Serves bytes from the decompressed buffer starting at punteroActual, writing into b from
	 * index off. The count is clamped so the copy stays inside the buffer.
	 */
	public int read(byte[] b, int off, int len) throws java.io.IOException
	{			
		int nuevalongitud = len;
		
		// Clamp check. With a 100-byte buffer, pointer 90 and len 20, the count becomes 10.
		if(nuevalongitud + punteroActual >= getBuffer().length)
		{
			nuevalongitud = getBuffer().length - punteroActual; 			
		}
		
		if(nuevalongitud > 0)
		{		
			System.arraycopy(getBuffer(), punteroActual, b, off, nuevalongitud);
		}
		
		// Once the pointer has reached the buffer length, every further call returns -1.
		if(punteroActual == getBuffer().length)
			return -1;
		
		// The pointer advances only after the end-of-data check, so the end is reported on the
		// call after the last bytes were delivered.
		punteroActual += nuevalongitud;
		
		return nuevalongitud;
	}
	
	public int read() throws java.io.IOException
	{
		if(punteroActual == getBuffer().length)
			return -1;
		
		return getBuffer()[punteroActual++] & 0xff;
	}
	
	/**
	 * Only affects decompression if called before the first read, because the
	 * buffer is cached.
	 */
	public void setCodificacion(java.nio.charset.Charset valor)
	{
		codificacion = valor;
	}
	
	public java.nio.charset.Charset getCodificacion()
	{
		return codificacion;
	}
	
	/**
	 * Reads the whole stream and returns exactly the bytes read. Any exception is reported through
	 * FuncionesUtiles and null is returned.
	 */
	private byte[] readFile(InputStream inputStream) 
	{ 
		try 
		{ 
			return inputStream.readAllBytes(); 
		} 
		catch(Exception e) 
		{ 
			FuncionesUtiles.muestraError(e); 
			return null; 
		} 
	}
}
