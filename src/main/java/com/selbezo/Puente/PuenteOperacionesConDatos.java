package com.selbezo.Puente;

import com.selbezo.OrigenDatos.CloudScape.CloudScape;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.GestorPrincipal;

import java.sql.Connection;
import java.sql.DriverManager;

/**
* Puente que abre la conexion JDBC y la entrega al origen de datos (clave ClaseOrigenDatos).
*/
public class PuenteOperacionesConDatos implements IPuenteOperacionesConDatos
{
	private final CloudScape origen;
	private Connection conexion;
	private String url;
	private String usuario;
	private String clave;

	public PuenteOperacionesConDatos(GestorPrincipal gestorPrincipal)
	{
		// The data source must already be created under ClaseOrigenDatos. It is read only once,
		// here.
		origen = (CloudScape)gestorPrincipal.getClass(FactoriaMotor.LITERAL_CLASEORIGENDATOS);
	}

	/**
	* Abre la conexion con DriverManager y la entrega al origen.
	*/
	public PuenteOperacionesConDatos(GestorPrincipal gestorPrincipal, String url, String usuario, String clave)
	{
		this(gestorPrincipal);
		this.url = url;
		this.usuario = usuario;
		this.clave = clave;

		// With a null url nothing is opened until inicializaPuenteOperacionesConDatos.
		if(url != null)
			abrirConexion();
	}

	/**
	* Una Connection se entrega al origen, una cadena es una URL JDBC a abrir, null deja el motor sin base de datos.
	*/
	public boolean inicializaPuenteOperacionesConDatos(Object datos)
	{
		if(datos == null)
			return true;

		if(datos instanceof Connection)
		{
			// url is cleared so that a later abrirConexion reuses this connection instead of
			// reopening a URL.
			url = null;
			conexion = (Connection)datos;
			return origen.abrir(conexion);
		}

		if(datos instanceof String)
		{
			url = (String)datos;
			// Credentials from the constructor are dropped, and a URL given here opens with null
			// user and password.
			usuario = null;
			clave = null;
			return abrirConexion();
		}

		return false;
	}

	/**
	* Vuelve a abrir lo ultimo abierto.
	*/
	public boolean abrirConexion()
	{
		try
		{
			if(url != null)
				conexion = DriverManager.getConnection(url, usuario, clave);

			return conexion != null && origen.abrir(conexion);
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return false;
	}

	public boolean cerrarConexion()
	{
		// Closes through the origin, which holds the connection once abrir has run.
		return origen.cerrar();
	}
}
