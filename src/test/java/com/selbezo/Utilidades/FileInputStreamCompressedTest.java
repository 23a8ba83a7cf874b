package com.selbezo.Utilidades;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileInputStreamCompressedTest
{
	@Test
	void leeFicheroComprimidoConGzip(@TempDir Path dir) throws Exception
	{
		String texto = "Partida;Valor\n".repeat(300);
		Path fichero = dir.resolve("datos.txt");
		Files.writeString(fichero, texto);
		assertEquals(0, new ProcessBuilder("gzip", fichero.toString()).start().waitFor());

		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		try(FileInputStreamCompressed is = new FileInputStreamCompressed(fichero + ".gz"))
		{
			byte[] b = new byte[1000];
			for(int n; (n = is.read(b, 0, b.length)) != -1; )
				salida.write(b, 0, n);
		}
		assertEquals(texto, salida.toString("ISO-8859-1"));
	}
}
