/*
 * Checks FactoriaMotor's version text and its single message receiver: it registers once, gets
 * FuncionesUtiles errors and warnings as E: and A: entries, stops getting them after removal, and
 * a second removal returns false.
 */
package com.selbezo.motorreglas.Motor;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Utilidades.FuncionesUtiles;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FactoriaMotorTest
{
	@Test
	void versionDelMotor()
	{
		assertEquals("Motor de reglas 1.0.0", FactoriaMotor.getVersionMotor());
	}

	@Test
	void receptorDeMensajes()
	{
		List<String> recibidos = new ArrayList<String>();
		IEventosMensajes receptor = new IEventosMensajes()
		{
			public void muestraError(Exception ex) { recibidos.add("E:" + ex.getMessage()); }
			public void muestraAviso(Exception ex) { recibidos.add("A:" + ex.getMessage()); }
		};

		assertTrue(FactoriaMotor.addEventosMensajes(receptor));
		// A second registration is refused while one receiver is set.
		assertFalse(FactoriaMotor.addEventosMensajes(receptor));
		FuncionesUtiles.muestraError(new Exception("uno"));
		FuncionesUtiles.muestraAviso(new Exception("dos"));
		assertTrue(FactoriaMotor.removeEventosMensajes());
		FuncionesUtiles.muestraError(new Exception("tres"));
		assertEquals(List.of("E:uno", "A:dos"), recibidos);
		assertFalse(FactoriaMotor.removeEventosMensajes());
	}
}
