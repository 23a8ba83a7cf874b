/*
 * Checks that FileInputStreamCompressed yields the original bytes of a file compressed by the
 * external gzip command: first repeated text read in 1000-byte blocks, then 1.2 million random
 * bytes read through the single-byte, whole-array and offset forms of read. gzip must be on the
 * PATH.
 */
package com.selbezo.Utilidades;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileInputStreamCompressedTest
{
	@Test
	void leeFicheroComprimidoConGzip(@TempDir Path dir) throws Exception
	{
		String texto = "Partida;Valor\n".repeat(300);
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		try(FileInputStreamCompressed is = new FileInputStreamCompressed(comprimeConGzip(dir, texto.getBytes("ISO-8859-1"))))
		{
			byte[] b = new byte[1000];
			for(int n; (n = is.read(b, 0, b.length)) != -1; )
				salida.write(b, 0, n);
		}
		assertEquals(texto, salida.toString("ISO-8859-1"));
	}

	@Test
	void leeConCadaFormaDeReadUnFicheroComprimidoDeMasDeUnMiB(@TempDir Path dir) throws Exception
	{
		byte[] datos = new byte[1_200_000];
		// The fixed seed 7 makes the data repeatable, and 1,200,000 bytes is more than one MiB
		// (1,048,576).
		new Random(7).nextBytes(datos);
		// One spare byte keeps the requested length above zero once all data is in, so the loop
		// ends on -1; a zero length would return 0 and loop forever.
		byte[] leidos = new byte[datos.length + 1];
		byte[] dos = new byte[2];
		int pos = 3;
		try(FileInputStreamCompressed is = new FileInputStreamCompressed(comprimeConGzip(dir, datos)))
		{
			leidos[0] = (byte)is.read();
			assertEquals(2, is.read(dos));
			System.arraycopy(dos, 0, leidos, 1, 2);
			for(int n; (n = is.read(leidos, pos, Math.min(4096, leidos.length - pos))) != -1; )
				pos += n;
		}
		assertArrayEquals(datos, Arrays.copyOf(leidos, pos));
	}

	/** Writes datos to a file in dir, compresses it with the gzip command and returns the .gz path. */
	private static String comprimeConGzip(Path dir, byte[] datos) throws Exception
	{
		Path fichero = Files.write(dir.resolve("datos"), datos);
		// gzip replaces the file with fichero.gz and exits with 0 on success.
		assertEquals(0, new ProcessBuilder("gzip", fichero.toString()).start().waitFor());
		return fichero + ".gz";
	}
}
