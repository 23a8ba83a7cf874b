package com.selbezo.motorreglas.Motor;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GeneradorDinamicoClases;
import com.selbezo.Utilidades.GestorDatosBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
* Permite cargar el motor.
*
*/
public final class FactoriaMotor
{
	/**
	* Clave para el nombre de la interfaz de comunicacion con el origen de datos externo cuando el motor lo utilice (puede no utilizarse en motores sin origen de datos, o donde se creen objetos dinamicamente).
	*
	*/	
	public static final String LITERAL_CLASEPUENTEOPERACIONESCONDATOS = "ClasePuenteOperacionesConDatos";

	/**
	* Entrada por defecto para la clase de comunicacion con el origen de datos.
	*
	*/	
	public static final String CLASEPUENTEOPERACIONESCONDATOS_POR_DEFECTO = "com.selbezo.Puente.PuenteOperacionesConDatos";

	/**
	* Clave para el nombre de la clase a ejecutar (puede ser el motor, como el validador o el constructor).
	*
	*/	
	public static final String LITERAL_CLASEMOTOR = "ClaseMotor";

	/**
	* Entrada por defecto para la clase de ejecucion de las reglas (motor).
	*
	*/	
	public static final String CLASEMOTOR_POR_DEFECTO = "com.selbezo.Motor.Motor";

	/**
	* Clave para el nombre de la interfaz de comunicacion con el gestor de configuracion.
	*
	*/	
	public static final String LITERAL_CLASEGESTORCONFIGURACION = "ClaseGestorConfiguracion";

	/**
	* Entrada por defecto para la clase de gestion de la configuracion del cuadro (formato XML).
	*
	*/	
	public static final String CLASEGESTORCONFIGURACION_POR_DEFECTO = "com.selbezo.Configuracion.GestorConfiguracionXML";

	/**
	* Clave para indicar parametros de acceso al gestor de configuracion (directamente InputStream).
	*
	*/	
	public static final String LITERAL_PARAMETROSINPUTSTREAMGESTORCONFIGURACION = "ParametrosInputStreamGestorConfiguracion";

	/**
	* Clave para indicar parametros de acceso al gestor de configuracion (InputStream es de tipo URL, o se utiliza como parametros del gestor de configuracion).
	*
	*/	
	public static final String LITERAL_PARAMETROSGESTORCONFIGURACION = "ParametrosGestorConfiguracion";

	/**
	* Clave para indicar parametros de acceso al gestor de configuracion (almacenamiento directamente en ruta texto como parametro).
	*
	*/	
	public static final String LITERAL_PARAMETROSRUTASGESTORCONFIGURACION = "ParametrosRutasGestorConfiguracion";

	/**
	* Clave para el nombre de la clase donde se almacenara el tuberia de datos xml para guardar crear un xml con valores (p.e. para reglas tipo 5).
	*
	*/
	public static final String LITERAL_CLASEPERSISTENCIA = "ClasePersistencia";

	/**
	* Entrada por defecto para la clase de gestion de la interfaz con el motor para reglas tipo 5 (formato XML).
	*
	*/
	public static final String CLASEPERSISTENCIA_POR_DEFECTO = "com.selbezo.OrigenDatos.Xml.Persistencia";

	/**
	* Clave para el nombre de la interfaz de comunicacion con el origen de datos (si se utiliza).
	*
	*/	
	public static final String LITERAL_CLASEORIGENDATOS = "ClaseOrigenDatos";

	/**
	* Entrada por defecto para la clase de comunicacion con el origen de datos.
	*
	*/	
	public static final String CLASEORIGENDATOS_POR_DEFECTO = "com.selbezo.OrigenDatos.CloudScape.CloudScape";

	/**
	* Clave para el nombre de la interfaz de comunicacion con el gestor de datos auxiliares (puede ser en formato XML, o en formato ODBC).
	*
	*/	
	public static final String LITERAL_CLASEGESTORDATOSAUXILIARES = "ClaseGestorDatosAuxiliares";

	/**
	* Entrada por defecto para la clase de gestion datos auxiliares.
	*
	*/	
	public static final String CLASEGESTORDATOSAUXILIARES_POR_DEFECTO = "com.selbezo.Utilidades.GestorDatosXml";

	/**
	* Clave para el nombre de la interfaz de comunicacion con el gestor de opciones (puede ser en formato txt, o en formato ODBC).
	*
	*/	
	public static final String LITERAL_CLASEGESTOROPCIONES = "ClaseGestorOpciones";

	/**
	* Entrada por defecto para la clase de gestion de opciones (formato XML).
	*
	*/	
	public static final String CLASEGESTOROPCIONES_POR_DEFECTO = "com.selbezo.Utilidades.GestorDatosXmldeOpciones";

	/**
	* Clave para el nombre de la interfaz de comunicacion con el gestor del año anterior.
	*
	*/	
	public static final String LITERAL_CLASEGESTORANNIOANTERIOR = "ClaseGestorAnnioAnterior";

	/**
	* Clave para el nombre de la interfaz de comunicacion con el gestor de reglas (puede ser un gestor de reglas en XML, code...).
	*
	*/	
	public static final String LITERAL_CLASEPROCESADORREGLAS = "ClaseProcesadorReglas";

	/**
	* Entrada por defecto para la clase de gestion de reglas de negocio en codigo.
	*
	*/	
	public static final String CLASEPROCESADORREGLAS_POR_DEFECTO = "com.selbezo.ProcesadorReglas.ReglasEnCodigo.ProcesamientoReglas";

	/**
	* Clave para indicar clase de validacion (en caso de existir).
	*
	*/	
	public static final String LITERAL_CLASEVALIDADOR = "ClaseValidador";

	/**
	* Clave para indicar posible fichero de reglas en codigo (en caso de existir).
	*
	*/	
	public static final String LITERAL_CLASECODIGOREGLAS = "ClaseCodigoReglas";
	
	/**
	 * Prefix for the error message thrown when an auxiliary or options file cannot be opened. The
	 * key name is appended to it.
	 */
	public static final String LITERAL_IMPOSIBLE_ABRIR_FICHERO = "Imposible abrir fichero ";
	
	/**
	 * Only static factory methods, so no instances are created.
	 */
	private FactoriaMotor()
	{}
	

	/**
	* Crea un motor de reglas con acceso propio al origen datos (p.e. ficheros auxiliares).
	* @param rutaXml Ruta de acceso al fichero XML necesario para crear el motor. A traves de este se podra acceder a ficheros necesarios para el funcionamiento del motor o plataforma.
	* @param clasePuenteDatos Clase que sera utilizada como puente para el intercambio de informacion con un origen de datos externo.
	* @return Objeto de tipo IMotor. En caso de no existir, se creara una clase por defecto.
	*/
	public static IMotor crearMotor(String rutaXml, Object clasePuenteDatos)
	{
		return crearMotor(rutaXml, clasePuenteDatos, null);
	}
	
	/**
	* Crea un motor de reglas con acceso propio al origen datos (p.e. ficheros auxiliares).
	* @param rutaXml Ruta de acceso al fichero XML necesario para crear el motor. A traves de este se podra acceder a ficheros necesarios para el funcionamiento del motor o plataforma.
	* @param clasePuenteDatos Clase que sera utilizada como puente para el intercambio de informacion con un origen de datos externo.
	* @param classLoader classLoader (si no se encuentra una enumeracion en JAR en el CLASSPATH donde este el xml).
	* @return Objeto de tipo IMotor. En caso de no existir, se creara una clase por defecto.
	*/
	public static IMotor crearMotor(String rutaXml, Object clasePuenteDatos, ClassLoader classLoader)
	{
		// Same build sequence as the other overloads. Phase 0 prepares configuration, persistence
		// and data origin. Then the bridge is created and initialised with the caller's object,
		// and phase 1 builds the rule processor and the engine.
		GestorPrincipal gestorPrincipal = null;
		
		try
		{
			gestorPrincipal = new GestorPrincipal(rutaXml, classLoader);
            
            // Phase 0 must succeed before the bridge is built, because the bridge receives
            // gestorPrincipal once configuration and data origin are registered.
            if(!comunCrearMotor(gestorPrincipal, rutaXml, 0))
                return null;
			
			// Defaults are registered only when the key is missing, so a class named in the XML
			// always takes precedence over the built-in default.
			if(!gestorPrincipal.existsClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS))
				gestorPrincipal.addClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS, CLASEPUENTEOPERACIONESCONDATOS_POR_DEFECTO);
			
			if(!gestorPrincipal.createClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS, new Object[] { gestorPrincipal }))
			{
				FuncionesUtiles.muestraError(new ExceptionMotor("Imposible crear clase PuenteOperacionesConDatos"));
				return null;
			}
			
			// A bridge that fails to initialise with the supplied object stops creation, and null
			// is returned.
			if(!((IPuenteOperacionesConDatos)gestorPrincipal.getClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS)).inicializaPuenteOperacionesConDatos(clasePuenteDatos))
			{
				FuncionesUtiles.muestraError(new ExceptionMotor("Imposible abrir origen de datos desde PuenteOperacionesConDatos"));
				return null;
			}
			
            // Phase 1 runs only after the bridge exists, so the rule processor and engine are
            // created with a fully prepared gestorPrincipal.
            if(!comunCrearMotor(gestorPrincipal, rutaXml, 1))
                return null;
			
			// The returned engine is the instance created in phase 1 under the ClaseMotor key.
			return (IMotor)gestorPrincipal.getClass(LITERAL_CLASEMOTOR);
		}
		catch(Exception ex) 
        {
            FuncionesUtiles.muestraError(ex); 
        }
		finally
		{
			if(gestorPrincipal != null)
				gestorPrincipal.releaseLectorFicheroJar();
		}
        
        return null;
	}
	
	/**
	 * Runs one phase of engine creation. proceso 0 sets up configuration, persistence and data
	 * origin. proceso 1 sets up auxiliary data, options, the previous-year manager, rule
	 * processor, engine and validator. Any other value does nothing and returns true. Every
	 * exception is reported and turned into false.
	 */
	protected static boolean comunCrearMotor(GestorPrincipal gestorPrincipal, String ruta, int proceso)
	{
		List parametrosGestorConfiguracion = null;
		Object objeto = null;
		String nombreClase = "";
		
		try
		{
			switch(proceso)
			{
				case 0:
					if(!gestorPrincipal.existsClass(LITERAL_CLASEGESTORCONFIGURACION))
						gestorPrincipal.addClass(LITERAL_CLASEGESTORCONFIGURACION, CLASEGESTORCONFIGURACION_POR_DEFECTO);
					
					if(gestorPrincipal.existsClass(LITERAL_CLASEGESTORCONFIGURACION))
					{
						if(!gestorPrincipal.createClass(LITERAL_CLASEGESTORCONFIGURACION, new Object[0]))
							throw new ExceptionMotor("Imposible crear clase GestorConfiguracion");
								
						// Parameter sources are tried in a fixed order: InputStream key, then the
						// general key, then the routes key. Only the first one present is used.
						if(gestorPrincipal.existsClass(LITERAL_PARAMETROSINPUTSTREAMGESTORCONFIGURACION))
							parametrosGestorConfiguracion = gestorPrincipal.gestionaParametros(gestorPrincipal.getPropiedad(LITERAL_PARAMETROSINPUTSTREAMGESTORCONFIGURACION).toString(), null, null);
						else if(gestorPrincipal.existsClass(LITERAL_PARAMETROSGESTORCONFIGURACION))
							parametrosGestorConfiguracion = gestorPrincipal.gestionaParametros(null, gestorPrincipal.getPropiedad(LITERAL_PARAMETROSGESTORCONFIGURACION).toString(), null);
						else if(gestorPrincipal.existsClass(LITERAL_PARAMETROSRUTASGESTORCONFIGURACION))
							parametrosGestorConfiguracion = gestorPrincipal.gestionaParametros(null, null, gestorPrincipal.getPropiedad(LITERAL_PARAMETROSRUTASGESTORCONFIGURACION).toString());
						else
							FuncionesUtiles.muestraAviso(new ExceptionMotor("No encuentro parámetros para gestor de configuracion"));

						// When no parameter key is present only a warning is shown, and the
						// configuration storage is left unopened.
						if(parametrosGestorConfiguracion != null)
							((IGestorConfiguracion)gestorPrincipal.getClass(LITERAL_CLASEGESTORCONFIGURACION)).abrirAlmacenamiento(parametrosGestorConfiguracion);
          
						if(!gestorPrincipal.existsClass(LITERAL_CLASEPERSISTENCIA))
							gestorPrincipal.addClass(LITERAL_CLASEPERSISTENCIA, CLASEPERSISTENCIA_POR_DEFECTO);

						if(!gestorPrincipal.createClass(LITERAL_CLASEPERSISTENCIA, new Object[0]))
							throw new ExceptionMotor("Imposible crear clase "+LITERAL_CLASEPERSISTENCIA);


						if(!gestorPrincipal.existsClass(LITERAL_CLASEORIGENDATOS))
							gestorPrincipal.addClass(LITERAL_CLASEORIGENDATOS, CLASEORIGENDATOS_POR_DEFECTO);

						if(!gestorPrincipal.createClass(LITERAL_CLASEORIGENDATOS, new Object[] { gestorPrincipal }))
							throw new ExceptionMotor("Imposible crear clase OrigenDatos");

					}
					else
						throw new ExceptionMotor("No existe GestorConfiguracion, imposible seguir");
				break;
				
				case 1:
					nombreClase = LITERAL_CLASEGESTORDATOSAUXILIARES;
					if(!gestorPrincipal.existsClass(nombreClase))
						gestorPrincipal.addClass(nombreClase, CLASEGESTORDATOSAUXILIARES_POR_DEFECTO);

					if(gestorPrincipal.existsClass(nombreClase))
					{
						if(!gestorPrincipal.createClass(nombreClase, new Object[0]))
							throw new ExceptionMotor("Imposible crear clase "+nombreClase);
					
						// Two passes over the same manager. Pass 0 loads "FicherosAuxiliares" and
						// pass 1 loads "FicherosAuxiliaresEspecifico". The boolean argument is
						// true only for the first pass.
						for(int i=0; i < 2;i++)
						{
							switch(i)
							{
								case 0:
									nombreClase = "FicherosAuxiliares";
								break;
								
								case 1:
									nombreClase = "FicherosAuxiliaresEspecifico";
								break;
							}
							
							if(gestorPrincipal.existsClass(nombreClase))
							{
								objeto = gestorPrincipal.getRecurso(gestorPrincipal.getPropiedad(nombreClase));
								
								// The resource type is compared by exact class. A stream of any
								// InputStream subclass other than ByteArrayInputStream matches
								// neither branch and is ignored. A null resource throws, which
								// makes the phase return false.
								if(objeto.getClass().equals(InputStream.class) || objeto.getClass().equals(ByteArrayInputStream.class))
								{
									if(!((GestorDatosBase)gestorPrincipal.getClass(LITERAL_CLASEGESTORDATOSAUXILIARES)).setInputStream((InputStream)objeto, i == 0))
										throw new ExceptionMotor(LITERAL_IMPOSIBLE_ABRIR_FICHERO+nombreClase);
								}
								else if(objeto.getClass().equals(String.class))
								{
									if(!((GestorDatosBase)gestorPrincipal.getClass(LITERAL_CLASEGESTORDATOSAUXILIARES)).setFichero(objeto.toString(), i == 0))
										throw new ExceptionMotor(LITERAL_IMPOSIBLE_ABRIR_FICHERO+nombreClase);
								}
							}
						}
					}


					nombreClase = LITERAL_CLASEGESTOROPCIONES;
					if(!gestorPrincipal.existsClass(nombreClase))
						gestorPrincipal.addClass(nombreClase, CLASEGESTOROPCIONES_POR_DEFECTO);

					if(gestorPrincipal.existsClass(nombreClase))
					{
						if(!gestorPrincipal.createClass(nombreClase, new Object[0]))
							throw new ExceptionMotor("Imposible crear clase "+nombreClase);
					
						String nombreOpciones = "Opciones";
					    
						if(gestorPrincipal.existsClass(nombreOpciones))
						{				
							objeto = gestorPrincipal.getRecurso(gestorPrincipal.getPropiedad(nombreOpciones));

							// Same exact-class test as for the auxiliary files, applied to the
							// "Opciones" resource.
							if(objeto.getClass().equals(InputStream.class) || objeto.getClass().equals(ByteArrayInputStream.class))
							{
								if(!((GestorDatosBase)gestorPrincipal.getClass(LITERAL_CLASEGESTOROPCIONES)).setInputStream((InputStream)objeto))
									throw new ExceptionMotor(LITERAL_IMPOSIBLE_ABRIR_FICHERO+nombreOpciones);
							}
							else if(objeto.getClass().equals(String.class))
							{
								if(!((GestorDatosBase)gestorPrincipal.getClass(LITERAL_CLASEGESTOROPCIONES)).setFichero(objeto.toString()))
									throw new ExceptionMotor(LITERAL_IMPOSIBLE_ABRIR_FICHERO+nombreOpciones);
							}
						}
					}

					
					// The previous-year manager is optional and has no default. It is created only
					// when its key is configured.
					if(gestorPrincipal.existsClass(LITERAL_CLASEGESTORANNIOANTERIOR))
						if(!gestorPrincipal.createClass(LITERAL_CLASEGESTORANNIOANTERIOR, new Object[0]))
							throw new ExceptionMotor("Imposible crear clase Gestor BBDD Año anterior");




					if(!gestorPrincipal.existsClass(LITERAL_CLASEPROCESADORREGLAS))
						gestorPrincipal.addClass(LITERAL_CLASEPROCESADORREGLAS, CLASEPROCESADORREGLAS_POR_DEFECTO);

					// The rule processor must be created before the engine, which is created right
					// after it with the same gestorPrincipal.
					if(!gestorPrincipal.createClass(LITERAL_CLASEPROCESADORREGLAS, new Object[] { gestorPrincipal }))
						throw new ExceptionMotor("Imposible crear clase ProcesadorReglas");


					if(!gestorPrincipal.existsClass(LITERAL_CLASEMOTOR))
						gestorPrincipal.addClass(LITERAL_CLASEMOTOR, CLASEMOTOR_POR_DEFECTO);

					if(!gestorPrincipal.createClass(LITERAL_CLASEMOTOR, new Object[] { gestorPrincipal }))
						throw new ExceptionMotor("Imposible crear clase Motor");

					// A plain "Validador" entry is copied into the ClaseValidador key, so either
					// name in the XML enables the validator.
					if(gestorPrincipal.existsClass("Validador"))
						gestorPrincipal.addClass(LITERAL_CLASEVALIDADOR, gestorPrincipal.getPropiedad("Validador"));

					if(gestorPrincipal.existsClass(LITERAL_CLASEVALIDADOR))
					{
						if(!gestorPrincipal.createClass(LITERAL_CLASEVALIDADOR, new Object[0]))
							throw new ExceptionMotor("Imposible crear clase Validador");

						// The validator receives the already-created engine through its
						// "constructor" method. For this reason the engine must exist before this
						// step.
						GeneradorDinamicoClases.ejecutaMetodoDeClase(gestorPrincipal.getClass(LITERAL_CLASEVALIDADOR), "constructor", new Class[] { IMotor.class }, new Object[] {  gestorPrincipal.getClass(LITERAL_CLASEMOTOR)  });
					}
				break;
			}
		}
		catch(Exception ex) 
        {
            FuncionesUtiles.muestraError(ex); 
			return false;
        }
        
        return true;
	}
	
	/**
	* Crea un motor de reglas con acceso a un fichero XML auxiliar o externo.
	* @param rutaXml Ruta de acceso al fichero XML necesario para crear el motor. A traves de este se podra acceder a ficheros necesarios para el funcionamiento del motor o plataforma.
	* @param informacion01 Primer dato de conexion que se pasa al puente de operaciones con datos.
	* @param informacion02 Segundo dato de conexion que se pasa al puente de operaciones con datos.
	* @param informacion03 Tercer dato de conexion que se pasa al puente de operaciones con datos.
	* @return Objeto de tipo IMotor. En caso de no existir, se creara una clase por defecto.
	*/	
	public static IMotor crearMotor(String rutaXml, String informacion01, String informacion02, String informacion03)
	{
		return crearMotor(rutaXml, informacion01, informacion02, informacion03, null);
	}	
	
	/**
	* Crea un motor de reglas con acceso a un fichero XML auxiliar o externo.
	* @param rutaXml Ruta de acceso al fichero XML necesario para crear el motor. A traves de este se podra acceder a ficheros necesarios para el funcionamiento del motor o plataforma.
	* @param informacion01 Primer dato de conexion que se pasa al puente de operaciones con datos.
	* @param informacion02 Segundo dato de conexion que se pasa al puente de operaciones con datos.
	* @param informacion03 Tercer dato de conexion que se pasa al puente de operaciones con datos.
	* @param classLoader classLoader (si no se encuentra una enumeracion en JAR en el CLASSPATH donde este el xml).
	* @return Objeto de tipo IMotor. En caso de no existir, se creara una clase por defecto.
	*/	
	public static IMotor crearMotor(String rutaXml, String informacion01, String informacion02, String informacion03, ClassLoader classLoader)
	{
		// This overload passes the three connection values straight to the bridge constructor and
		// does not call inicializaPuenteOperacionesConDatos.
		GestorPrincipal gestorPrincipal = new GestorPrincipal(rutaXml, classLoader);
		
		try
		{
			if(!comunCrearMotor(gestorPrincipal, rutaXml, 0))
				return null;
			
			if(!gestorPrincipal.existsClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS))
				gestorPrincipal.addClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS, CLASEPUENTEOPERACIONESCONDATOS_POR_DEFECTO);
			
			if(!gestorPrincipal.createClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS, new Object[] { gestorPrincipal, informacion01, informacion02, informacion03 }))
			{
				FuncionesUtiles.muestraError(new ExceptionMotor("Imposible crear clase PuenteOperacionesConDatos"));
				return null;
			}
			
			if(!comunCrearMotor(gestorPrincipal, rutaXml, 1))
				return null;
			
			return (IMotor)gestorPrincipal.getClass(LITERAL_CLASEMOTOR);
		}
		catch(Exception ex) 
        {
            FuncionesUtiles.muestraError(ex); 
        }
		finally
		{
			// Releases the JAR reader on every exit path, whether creation succeeded or failed.
			gestorPrincipal.releaseLectorFicheroJar();
		}
        
        return null;
	}	
	
	/**
	* Crea un motor de reglas con acceso a un fichero XML auxiliar o externo.
	* @param rutaXml Ruta de acceso al fichero XML necesario para crear el motor. A traves de este se podra acceder a ficheros necesarios para el funcionamiento del motor o plataforma.
	* @param conexion Objeto de tipo Connection objeto conteniendo la conexion a BBDD creada (p.e. con DriverManger).
	* @return Objeto de tipo IMotor. En caso de no existir, se creara una clase por defecto.
	*/	
	public static IMotor crearMotor(String rutaXml, java.sql.Connection conexion)
	{
		return crearMotor(rutaXml, conexion,null);
	}
	
	/**
	* Crea un motor de reglas con acceso a un fichero XML auxiliar o externo.
	* @param rutaXml Ruta de acceso al fichero XML necesario para crear el motor. A traves de este se podra acceder a ficheros necesarios para el funcionamiento del motor o plataforma.
	* @param conexion Objeto de tipo Connection objeto conteniendo la conexion a BBDD creada (p.e. con DriverManger).
	* @param classLoader classLoader (si no se encuentra una enumeracion en JAR en el CLASSPATH donde este el xml).
	* @return Objeto de tipo IMotor. En caso de no existir, se creara una clase por defecto.
	*/	
	public static IMotor crearMotor(String rutaXml, java.sql.Connection conexion, ClassLoader classLoader)
	{
		// The JDBC connection is handed to the bridge after it is created, and before phase 1
		// runs.
		GestorPrincipal gestorPrincipal = new GestorPrincipal(rutaXml, classLoader);
		
		try
		{
			if(!comunCrearMotor(gestorPrincipal, rutaXml, 0))
				return null;
			
			if(!gestorPrincipal.existsClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS))
				gestorPrincipal.addClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS, CLASEPUENTEOPERACIONESCONDATOS_POR_DEFECTO);
			
			if(!gestorPrincipal.createClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS, new Object[] { gestorPrincipal }))
			{
				FuncionesUtiles.muestraError(new ExceptionMotor("Imposible crear clase PuenteOperacionesConDatos"));
				return null;
			}
			
			if(!((IPuenteOperacionesConDatos)gestorPrincipal.getClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS)).inicializaPuenteOperacionesConDatos(conexion))
			{
				FuncionesUtiles.muestraError(new ExceptionMotor("Imposible abrir origen de datos desde PuenteOperacionesConDatos"));
				return null;
			}
			
			if(!comunCrearMotor(gestorPrincipal, rutaXml, 1))
				return null;
			
			return (IMotor)gestorPrincipal.getClass(LITERAL_CLASEMOTOR);
		}
		catch(Exception ex) 
        {
            FuncionesUtiles.muestraError(ex); 
        }
		finally
		{
			gestorPrincipal.releaseLectorFicheroJar();
		}
        
        return null;
	}	

	/**
	 * Reads a key from Version.properties on the classpath. Returns "" if the resource cannot be
	 * read, and null if the key is absent from the file.
	 */
	protected static String getPropiedadMotor(String valor)
    {
        String resultado = "";
		InputStream is = null;
        
        try
		{
            is = FactoriaMotor.class.getResource("/com/selbezo/Motor/Version.properties").openStream();
            
            Properties prop = new Properties();

            prop.load(is);

            resultado = prop.getProperty(valor);
            
            prop = null;
            is.close();
            is = null;
        }
        catch(Exception ex)
        {
			
        }
		
        return resultado;
    }
	
	/**
	* Obtiene la version del motor.
	* @return Cadena con el nombre y version del motor.
	*/	
	public static String getVersionMotor()
	{
		return getPropiedadMotor("Version");
	}
	
	protected static String getPropiedadProyectoMotor(String valor)
	{
		return getPropiedadMotor(valor);
	}

	/**
	* Adiciona un eventoMensajes.
	* @param eventoMensajes Receptor de mensajes a registrar. 
	* @return valor con el evento agregado.
	*/	
	public static boolean addEventosMensajes( IEventosMensajes eventoMensajes )
	{
		// Registration goes to the shared FuncionesUtiles receiver list, not to a particular
		// engine.
		return FuncionesUtiles.addEventosMensajes(eventoMensajes);
	}
	
	/**
	* Elimina un eventoMensajes.
	* @return valor con el evento eliminado.
	*/	
	public static boolean removeEventosMensajes()
	{
		return FuncionesUtiles.removeEventosMensajes();
	}
}
