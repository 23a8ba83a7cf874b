package com.selbezo.motorreglas.Motor;

import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GeneradorDinamicoClases;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
* Guarda el XML del motor (formato Properties XML) y los objetos creados a partir de el.
*/
public class GestorPrincipal
{
	private final Properties propiedades = new Properties();
	private final Map<String, Object> clases = new HashMap<String, Object>();
	private ClassLoader classLoader;
	private URL urlXml;
	private File directorioXml;
	/**
	 * Folder part of a class-path XML path, prepended when looking up sibling resources. It stays
	 * empty when the XML is a file.
	 */
	private String prefijoRecurso = "";
	private JarFile lectorFicheroJar;

	/**
	* Lee el XML del fichero rutaXml o, si no existe, del recurso del class path con ese nombre.
	*/
	public GestorPrincipal(String rutaXml, ClassLoader cl)
	{
		classLoader = cl;

		try
		{
			File fichero = new File(rutaXml);

			// A real file wins over a class-path resource with the same name.
			if(fichero.isFile())
			{
				urlXml = fichero.toURI().toURL();
				directorioXml = fichero.getAbsoluteFile().getParentFile();
			}
			else
			{
				urlXml = getClassLoader().getResource(rutaXml);
				// For example, "conf/motor.xml" gives the prefix "conf/", and a name without a
				// slash gives an empty prefix.
				prefijoRecurso = rutaXml.substring(0, rutaXml.lastIndexOf('/') + 1);

				// For an XML inside a jar, the jar is opened once so that getRecurso can read the
				// entries beside it. releaseLectorFicheroJar closes it.
				if(urlXml.openConnection() instanceof JarURLConnection conexion)
					lectorFicheroJar = new JarFile(new File(conexion.getJarFileURL().toURI()));
			}

			try(InputStream is = urlXml.openStream())
			{
				// Any failure is reported and leaves the properties empty, so later lookups return
				// null.
				propiedades.loadFromXML(is);
			}
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}
	}

	private ClassLoader getClassLoader()
	{
		// createClass passes the raw field instead, and creaClase applies its own fallback when it
		// is null.
		return classLoader != null ? classLoader : GestorPrincipal.class.getClassLoader();
	}

	public void setClassLoader(ClassLoader cl)
	{
		classLoader = cl;
	}

	public boolean existsClass(String clave)
	{
		return propiedades.containsKey(clave);
	}

	/**
	 * Registers or replaces the class name under clave. The object itself is built later by
	 * createClass.
	 */
	public void addClass(String clave, String nombreClase)
	{
		propiedades.setProperty(clave, nombreClase);
	}

	public String getPropiedad(String clave)
	{
		return propiedades.getProperty(clave);
	}

	/**
	* Crea la clase nombrada bajo la clave y la guarda.
	*/
	public boolean createClass(String clave, Object[] parametros)
	{
		try
		{
			// Replaces any object already stored under clave. On failure the previous object
			// stays.
			clases.put(clave, GeneradorDinamicoClases.creaClase(getPropiedad(clave), parametros, classLoader));
			return true;
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return false;
	}

	public Object getClass(String clave)
	{
		// Null until createClass has succeeded for clave.
		return clases.get(clave);
	}

	/**
	* Un fichero (tal cual o junto al XML) da su ruta; si no, el recurso junto al XML (en su jar) o en el class path da un ByteArrayInputStream.
	* @return Ruta, flujo o null si no se encuentra.
	*/
	public Object getRecurso(String nombre)
	{
		try
		{
			// Tried as given, then relative to the XML folder. With a resource XML, directorioXml
			// is null and the second file equals the first.
			for(File fichero : new File[] { new File(nombre), new File(directorioXml, nombre) })
				if(fichero.isFile())
					return fichero.getPath();

			JarEntry entrada = lectorFicheroJar == null ? null : lectorFicheroJar.getJarEntry(prefijoRecurso + nombre);
			// Lookup order is the jar entry beside the XML, then the class-path resource with the
			// prefix, then without it.
			InputStream is = entrada != null ? lectorFicheroJar.getInputStream(entrada) : getClassLoader().getResourceAsStream(prefijoRecurso + nombre);

			if(is == null)
				is = getClassLoader().getResourceAsStream(nombre);

			if(is != null)
				try(InputStream flujo = is)
				{
					// Read fully into memory so the jar or resource stream can be closed here.
					return new ByteArrayInputStream(flujo.readAllBytes());
				}
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return null;
	}

	/**
	* Lista con el flujo del recurso inputStream, el de la URL parametros (relativa al XML) o la ruta rutas; se usa el que no sea nulo.
	*/
	public List gestionaParametros(String inputStream, String parametros, String rutas)
	{
		List<Object> lista = new ArrayList<Object>();

		try
		{
			// Only the first non-null argument is used, and a resource that is not found adds
			// null. Streams are left open for the caller. rutas yields whatever getRecurso
			// returns, a path String or a stream.
			if(inputStream != null)
			{
				Object recurso = getRecurso(inputStream);
				lista.add(recurso instanceof String ? new FileInputStream((String)recurso) : recurso);
			}
			else if(parametros != null)
				lista.add(new URL(urlXml, parametros).openStream());
			else if(rutas != null)
				lista.add(getRecurso(rutas));
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		return lista;
	}

	/**
	* Cierra el lector del jar del XML, si lo hay.
	*/
	public void releaseLectorFicheroJar()
	{
		try
		{
			if(lectorFicheroJar != null)
				lectorFicheroJar.close();
		}
		catch(Exception ex)
		{
			FuncionesUtiles.muestraError(ex);
		}

		// Cleared even if close failed, so getRecurso then falls back to the class path.
		lectorFicheroJar = null;
	}
}
