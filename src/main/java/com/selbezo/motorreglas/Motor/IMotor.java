package com.selbezo.motorreglas.Motor;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.Configuracion.RegError;
import com.selbezo.GestionFicheros.Importacion.ODBC.IPreviousBBDDManager;
import com.selbezo.ProcesadorReglas.IProcesadorReglas;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FreezerMotor;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.tipos.TipoDatosCampoValor;
import com.selbezo.tipos.TipoDatosCriteriosOrdenacion;
import com.selbezo.tipos.TipoDatosRegistro;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
* Interfaz con las funciones principales que se podran utilizar en los motores.
*
*/
public interface IMotor
{
	/**
	 * State codes for a partida or table: enabled, disabled and invisible. These are the values
	 * used with the state methods.
	 */
	final int HABILITADO = 255;
    final int DESHABILITADO = 254;
    final int INVISIBLE   = 253;
	
    /**
     * String forms used when a state or boolean value is stored as text.
     */
    final String CADENA_CERO = "0";
    final String CADENA_FALSE = "false";
    final String CADENA_TRUE = "true";	
	
	/**
	 * Obtiene el freezer de la regla. El freezer se utiliza para guardar objetos que puedan ser reutilizados dentro del ambito de una regla.
	 * @return Freezer del motor.
	 */
	public FreezerMotor getFreezer();
	
	/**
    * Anhade un registro (regla tipo 5) en la estructura de datos.
    * @param partida Nombre del registro en la estructura de datos donde se aniadira el siguiente registro.
    * @return Valor del siguiente elemento (en caso de fallo o ausencia de elemento, 0).
    */
	public long anniadirRegistro(String partida);
	
	/**
    * Borra todos los registros de una partida.
    * @param partida Nombre del registro en la estructura de datos donde se borraran los elementos.
    * @return Cierto en caso de ejecucion correcta, falso si hay algun error (p.e. la tabla no existe).
    */
	public boolean borrarRegistros(String partida);
	
	/**
    * Borra un registro (no tiene porque ser regla tipo 5).
    * @param partida Nombre del registro en la estructura de datos a borrar.
    * @return Valor del siguiente elemento (en caso de fallo o ausencia de elemento, 0).
    */
	public long borrarRegistro(String partida);
	
	/**
    * Borra un registro (regla tipo 5) en la estructura de datos.
    * @param partida Nombre del registro en la estructura de datos donde se borrara el registro.
    * @param registro Posicion (0 es el primero, 1 el segundo, etc...) que ocupa el registro dentro del contenedor partida de registros.
    * @return Cierto en caso de haber realizado el borrado con exito, en caso contrario devuelve falso.
    */
	public boolean borrarRegistro(String partida, long registro);
	
	/**
    * Mueve dentro del contenedor de datos un registro (usado tipicamente sobre las partidas de datos).
    * @param partida Nombre del registro en la estructura de datos donde se movera el registro.
    * @param registro Posicion (0 es el primero, 1 el segundo, etc...) que ocupa el registro dentro del contenedor partida de registros.
    * @return Posicion (0 es el primero, 1 es el segundo, etc...) donde ha quedado situado el registro tras realizar el movimiento.
    */
	public long move(String partida, long registro);
	
	/**
    * A partir de la partida (considerada de tipo 5), devuelve el numero de registros.
    * @param partida Nombre del registro en la estructura de datos donde se consultara el numero de registros.
    * @return Numero de registros en el elemento consultado.
    */
	public long recordCount(String partida);
	
	/**
    * Sobre el elemento Partida, mueve el registro (regla tipo 5) que actua como puntero a la primera posicion de dicho elemento.
    * @param partida Nombre del registro en la estructura de datos donde se movera el registro.
    * @return Posicion (0 es el primero, 1 el segundo, etc...) donde ha quedado situado el registro tras realizar el movimiento.
    */
	public long moveFirst(String partida);
	
	/**
    * Indica la partida que sea una regla tipo 5 existe un siguiente registro.
    * @param partida Nombre del registro en la estructura de datos.
    * @return Cierto si hay un siguiente registro en el registro tipo 5, en caso contrario devuelve falso.
    */
	public boolean hasNext(String partida);
	
	/**
    * Dentro del elemento Partida, mueve el registro (regla tipo 5) que actua como puntero un registro hacia delante.
    * @param partida Nombre del registro en la estructura de datos donde se movera dentro de la misma.
    * @return Posicion (0 es el primero, 1 el segundo, etc...) donde ha quedado situado tras realizar el movimiento.
    */					
	public long moveNext(String partida);
	
	/**
    * En el funcionamiento de reglas tipo 5, mueve al ultimo registro.
    * @param partida Nombre del registro en la estructura de datos donde se movera al ultimo registro.
    * @return Posicion (0 es el primero, 1 el segundo, etc...) donde ha quedado situado el registro tras realizar el movimiento.
    */
	public long moveLast(String partida);
	
	/**
    * Dentro del elemento Partida, mueve el registro (regla tipo 5) que actua como puntero un registro hacia atras.
    * @param partida Nombre del registro en la estructura de datos donde se movera dentro de la partida.
    * @return Posicion (0 es el primero, 1 el segundo, etc...) donde ha quedado situado el registro tras realizar el movimiento
    */
	public long movePrevious(String partida);
	
	/**
    * Obtiene el valor de una partida (su contenido), o en caso de no poder transformarse en String, el objeto contenido en dicha partida.
    * Permitidas expresiones RUN.
    * @param partida Nombre del registro en la estructura de datos.
    * @return Valor contenido en la partida.
    * @exception java.lang.ClassCastException
    * @exception java.lang.ArrayIndexOutOfBoundsException
    */
	public String obtenerPartidaString(String partida);

	/**
    * Obtiene el valor de una partida (su contenido), o en caso de no poder transformarse en String, el objeto contenido en dicha partida.
    * Permitidas expresiones RUN. En plena ejecucion de una regla, si esta ha modificado una partida (con establecerPartida()) devuelve su valor inicial 
    * @param partida Nombre del registro en la estructura de datos.
    * @return Valor contenido en la partida.
    * @exception java.lang.ClassCastException
    * @exception java.lang.ArrayIndexOutOfBoundsException
    */
	public String obtenerPartidaAnteriorDuranteReglaString(String partida);
	
	/**
	 * Obtiene la clave activa del registro, campos tipo I. Cambia de valor durante la ejecucion de los cuadros.
	 * @param partida Tabla a consultar.
	 * @return Clave activa del registro.
	 */	
	public long obtenerClaveActiva(String partida);
	
	/**
	 * Obtiene la clave superior del registro, campos tipo I. Cambia de valor durante la ejecucion de los cuadros.
	 * @param partida Tabla a consultar.
	 * @return Clave superior del registro.
	 */	
	public long obtenerClaveSuperior(String partida);

	/**
    * Obtiene el estado de un elemento partida/tabla (SI, NO, INVISIBLE).
    * Permitidas expresiones RUN.
    * @param partida Nombre del registro en la estructura de datos.
    * @return Estado (0 habilitado, otro valor deshabilitado).
    */
	public int obtenerEstadoPartida(String partida);

	/**
    * Obtiene el estado de un elemento partida/tabla (SI, NO, INVISIBLE).
    * Permitidas expresiones RUN. En plena ejecucion de una regla, si esta ha modificado una partida (con establecerPartida()) devuelve su valor inicial 
    * @param partida Nombre del registro en la estructura de datos.
    * @return Estado (0 habilitado, otro valor deshabilitado).
    */
	public int obtenerEstadoPartidaAnteriorDuranteRegla(String partida);
	
	/**
    * Indica si la tabla/partida (elemento tipo 5) esta vacio.
    * Permitidas expresiones RUN.
    * @param partida Nombre del registro en la estructura de datos.
    * @return A cierto si el elemento en cuestion esta vacio, en caso contrario (tiene algun registro) devuelve falso.
    */
	public boolean estaVacioRegistroDatosTabla(String partida);
	
	/**
    * Cierra la comunicacion con el origen de datos (p.e. base de datos). Sirve para que otra aplicacion exterior acceda al origen de datos.
    * @return Cierto en caso de que la ejecucion haya sido correcta, falso si hay algun error.
    */
	public boolean cerrarConexionOrigenDatos();
	
	/**
    * Abre la comunicacion con el origen de datos (p.e. base de datos). Sirve para que otra aplicacion exterior haya cerrado el acceso al origen de datos y se requiera volver a abrir.
    * @return Cierto si se abre correctamente, en caso de fallo devuelve falso.
    */
	public boolean abrirConexionOrigenDatos();
	
	/**
	* Abre la conexion al origen de datos desde la conexion a bbdd dada (no utiliza el metodo establecido en parametros de configuracion)
	* @param conexion Conexion a bbdd 
	* @return Cierto si se abre correctamente, en caso de fallo devuelve falso.
	*/
	public boolean abrirConexionOrigenDatos(Connection conexion);
	
	/**
    * Hace que una partida/tabla modifique su valor como si se hubiera modificado en la tabla/partida.
    * @param partida Nombre del registro en la estructura de datos.
    * @param campo Nombre del campo modificado dentro de la partida (nulo, si se ha modificado la propia partida).
    * @return Cierto si se actualiza y notifica el cambio, en caso de fallo devuelve falso.
    */
	public boolean partidaModificada(String partida, Object campo);
	
	
	/**
     * Ejecuta las reglas que contengan dicha partida en su condicion o cuerpo.
     * El contenido de la partida debe estar establecido (p.e. con establecerPartida).
     * Si la partida es un nivel 5, ejecuta las reglas para cada registro (no cambia la fila actual al final).
     * @param partida Nombre del registro en la estructura de datos.
     * @return Cierto si hay almenos una operacion realizada, falso en caso de error.
     */
	public boolean ejecutaReglasDePartida(String partida);
	
	/**
    * Calcula el contenido de un registro mediante las reglas aplicables.
    * @param partida Nombre del registro en la estructura de datos.
    * @return Cierto si hay al menos una operacion realizada, en caso contrario devuelve falso.    
    */
	public boolean chequear(String partida);

	/**
    * Devuelve la lista de errores de las reglas de validacion. Para borrar el contenido posterior de la lista, llamar a este metodo con cualquier valor o realizar un clear de la propiedad devuelta.
    * @return Lista de tipo RegError con los errores.
    */
	public List<RegError> getListaErroresEnReglas();
	
	/**
    * Establece el tipo de reglas que sera utilizado mientras se realiza la busqueda si no tiene definida una propia o un campo omision para una partida.
    * @param numero Numero de tipo de regla que se quiere utilizar, -1 para utilizar domas los tipos.
    */
	public void setTipoReglaBusqueda(int numero);
	
	/**
    * Obtiene la lista de tipos de reglas que sera utilizado mientras se realiza la busqueda si no tiene definida una propia.
    * @return Lista de numeros de tipos de regla que se utilizaran.
    */
	public List<Integer> getListaTipoReglasBusqueda();
	
	/**
    * Establece la lista de tipos de reglas que sera utilizado mientras se realiza la busqueda si no tiene definida una propia.
    * @param lista Lista de numeros de tipo de regla que se quiere utilizar.
    */	
	public void setListaTipoReglasBusqueda(List<Integer> lista);

	/**
    * Obtiene el numero de tipo de reglas que sera utilizado mientras se realiza la busqueda si no tiene definida una propia o un campo omision para una partida.
    * @return Numero de tipo de regla, -1 si esta utilizando varios.
    */	
	public int getTipoReglaBusqueda();
	
	/**
    * Devuelve el arbol con los datos del origen de datos.
    * @return Nodo principal del los datos de entrada.
    */
	public NodoArbol getArbolDatos();
	
	/**
    * Devuelve el objeto de comunicacion con origen de datos.
    * @return Objeto, PuenteOperacionesConDatos, de comunicacion con origen de datos.
    */
	public Object getPuenteDatos();
	
	/**
    * Obtiene la posicion actual del registro en la estructura de datos (util para tablas tipo 5).
    * @param partida Nombre del registro en la estructura de datos.
    * @return Posicion actual del registro.
    */
	public long getPosicion(String partida);
		
	/**
    * Obtiene el valor de cerca de un fichero auxiliar (en el caso de que este funcionando en modo XML o ODBC asociado).
    * @param fichero Nombre del registro en la estructura de datos de los registros contenidos.
    * @param expresion Clave de busqueda dentro del fichero auxiliar. En caso de varios campos, cada indice debe estar separado por la barra (\).
    * @return Cadena con el valor devuelto por el fichero auxiliar o vacio en caso de fallo.
    */
	public String getRegistroFicherosAuxiliares(String fichero, String expresion);
	
	/**
    * Obtiene el tipo de contenido de un elemento partida (o elemento de una tabla).
    * @param partida Nombre de la partida (IPartida).
    * @return Cadena con el valor de IPartida, y IPartida.ICampo para formula y para tablas, respectivamente.
    */
	public String obtenerTipoPartida(String partida);
	
	/**
    * Obtiene el indice de una tabla valido y unico.
    * @param tabla Nombre de la tabla, tipo 5.
    * @return Valor del indice.
    */
	public long obtenerIdUnicoTabla(String tabla);
	
	/**
    * Establece el ClassLoader desde el cual se cargaran todas las clases que no tengan indicado, dentro del xml, un ClassLoader especifico.
    * @param classLoader ClassLoader utilizado.
    * @return Valor booleano indicando si se ha realizado (true) la operacion de cambio de ClassLoader.
    */
	public boolean setClassLoader(ClassLoader classLoader);
	
	/**
    * Establece un numero determinado de ficheros auxiliares desde GestorDatosXML.
    * @param valor Cadena con los nombres de los ficheros auxiliares separados con una barra.
    * @return Valor booleano indicando si se ha realizado la operacion de carga de los ficheros auxiliares.
    */
	public boolean setFicherosAuxiliares(String valor);
	
	/**
    * Establece un numero determinado de ficheros auxiliares desde GestorDatosXML, con reemplazamiento mediante expresiones tipo [[expresion]].
    * @param valor Cadena con los nombres de los ficheros auxiliares separados con una barra.
    * @return Valor booleano indicando si se ha realizado la operacion de carga de los ficheros auxiliares.
    */
	public boolean setFicherosAuxiliaresEspecifico(String valor);
		
	/**
    * Establece en el campoExportar el valor que se guardara como texto en el BBDD.
    * @param campoExportar Nombre del registro en la estructura de datos (parcial o simple).
    * @param valor Valor a exportar.
    * @param actualizarBBDDInmediato Indica si se debe actualizar el BBDD de forma inmediata.
    * @return Cierto si se ha realizado la operacion correctamente.
    */
	public boolean establecerDatosExportacionPartida(String campoExportar, Object valor, boolean actualizarBBDDInmediato);
	
	/**
    * Obtiene las opciones asociadas a una partida.
    * @param partida Nombre del registro en la estructura de datos.
    * @return Lista con las opciones de la partida.
    */	
	public List<?> obtenerOpcion(String partida);
	
	/**
    * Establece un valor para la cadena discriminante.
    * @param nombre Valor de la cadena discriminante. 
    */	
	public void setDiscriminante(String nombre);
	
	/**
    * Obtiene el valor de la cadena discriminante.
    * @return String.
    */
	public String getDiscriminante();
	
	/**
    * Obtiene la clase GestorConfiguracion del motor (contiene la conexion a las bbdds o a los diferentes formatos).
    * @return IGestorConfiguracion.
    */
	public IGestorConfiguracion getGestorConfiguracion();	
	
	/**
    * Obtiene la clase GestorBBDDAnioAnterior (campo tipo 35).
    * @return IPreviousBBDDManager.
    */
	public IPreviousBBDDManager getGestorBBDDAnioAnterior();	
		
	/**
    * Obtiene el valor por defecto en la partida/tabla (obligatorio en caso de tabla).
    * @param partida Nombre del registro en la estructura de datos.
    * @return Object.
    */
	public Object obtenerValorPorDefectoPartida(String partida);
	
	/**
    * Obtiene la clase GestorPrincipal del motor.
    * @return GestorPrincipal del motor.
    */
	public GestorPrincipal getGestorPrincipal();

	/**
    * Obtiene los datos del motor (contenido del XML interno).
    * @return Object con el contenido interno del motor.
    */	
	public Object getDatos();
	
	/**
    * Obtiene el puntero a los datos del motor (contenido del XML interno). Se utiliza para hacer copias de seguridad de todo el NodoArbol principal.
    * @return Object con el puntero NodoArbol (Nodo principal) del motor.
    */		
	public Object getPunteroADatos();
	
	/**
    * Establece los datos del motor (XML). Se utiliza para poder recuperar las copias de seguridad de todo el NodoArbol principal.
    * @param datos Contenido del motor a establecer como datos seguros del mismo.
    * @return Booleano indicando si se ha realizado la operacion correctamente.
    */		
	public boolean setDatos(Object datos);
	
	/**
    * Obtiene el interfaz de comunicacion con el validador (funciones).
    * @return Clase con la definicion del interfaz para utilizar las funciones de ese validador.
    */
	public IValidador getInterfazParaEjecutarFunciones();
	
	
	/**
	 * Obtiene el contenido completo de un fichero, simulando que el fichero es una tabla de base de datos.
	 * @param nombreFichero Nombre del fichero a leer (si esta configurado como XML o ODBC)
	 * @return Contenido completo del fichero auxiliar
	 */
	public List<?> getTablaFicherosAuxiliares(String nombreFichero);
	
	/**
	 * Overload of getTablaFicherosAuxiliares with an extra boolean passed through to the
	 * implementation.
	 */
	public List<?> getTablaFicherosAuxiliares(String nombreFichero, boolean tomarEnCuenta);
	
	/**
	 * Obtiene el contenido del fichero auxiliar aplicando el filtro de busqueda indicado. 
	 * @param nombreFichero Nombre del fichero a leer.
	 * @param clave Clave de busqueda en el fichero (funciona como un indice simple/compuesto).
	 * @param filtro Ruta de acceso del valor, con el nombre de la etiqueta tambiem.
	 * @return Contenido filtrado del fichero auxiliar.
	 */
	public List<?> getTablaFiltradaFicherosAuxiliares(String nombreFichero, String clave, String filtro);
	
	/**
	 * Overload of getTablaFiltradaFicherosAuxiliares with the same extra boolean as
	 * getTablaFicherosAuxiliares.
	 */
	public List<?> getTablaFiltradaFicherosAuxiliares(String nombreFichero, String clave, String filtro, boolean tomarEnCuenta);		
	
	/**
    * Establece un criterio de ordenacion (cuadros tipo 75 desde el momento actual) o (campos tipo 15, I5 con 16 x 16384 registros maximos desde el momento de definicion del criterio).
    * @param criteriosOrdenacion Lista con el criterio de ordenacion.
    * @return Cierto si se ha realizado correctamente.
    */
	public boolean establecerCriterioOrdenacion(List<TipoDatosCriteriosOrdenacion> criteriosOrdenacion);
	
	/**
    * Devuelve el objeto de comunicacion con el gestor de reglas.
    * @return Objeto, ProcesamientoReglas, que procesa las reglas dentro del gestor.
    */	
	public IProcesadorReglas getProcesadorReglas();
	
	/**
    * Establece el contenido, cadena o tabla de la partida o tabla. Usando el nombre de tabla, introduce en todos los elementos del registro actual el valor.
    * Permitidas expresiones RUN.
    * @param partida Nombre del registro en la estructura de datos.
    * @param contenido Datos de la partida.
    * @return True si se ha realizado el establecer correctamente.
    */	
	public boolean establecerPartida(String partida, Object contenido);
	
	/**
    * Si partida es una tabla, establece y notifica el contenido al lado del registroActual. Util para utilizar elementos string y numeros a la vez en las celdas.
    * Permitidas expresiones RUN.
    * @param partida Nombre del registro en la estructura de datos.
    * @param contenido Datos de la partida.
    * @param registroActual Registro dentro del rango de partida.
    * @return True si se ha realizado el establecer correctamente.
    */	
	public boolean establecerPartida(String partida, Object contenido, Object registroActual);
	
	/**
	 * Recrea el origen de datos, a partir del origen. Si no se introduce nada, vuelve a leerlo del principio.
	 * @param origen a utilizar. P.e. nombre del fichero, conexion jdbc...
	 */
	public boolean recargaDatosdelOrigendeDatos(String origen);
	
	/**
	 * Recrea el origen de datos, a partir del origen. Si no se introduce nada, vuelve a leerlo del principio.
	 */	
	public boolean recargaDatosdelOrigendeDatos();
	

	/**
	 * Añade un registro al array temporal de una tabla indicada.
	 * @param nombreTabla Tabla donde sera insertado el registro en el origen de datos (puede ser un indice en cuadro).
	 * @param registro Registro con los valores de los elementos.
	 * @return Cierto en caso de ejecucion correcta, en caso contrario falso.
	 */
	public boolean batchAnniadirRegistro(String nombreTabla, List<TipoDatosCampoValor> registro);
	
	/**
	 * Introduce en el origen de datos (p.e. BBDD) todos los registros indicados por batchAnniadir.
	 * @return Cierto en caso de ejecucion correcta, en caso contrario falso.
	 */
	public boolean batchCommit();
	
	/**
	 * Obtiene los valores iniciales de una partida.
	 * @param partida Nombre del campo o tabla hoja que se necesitan las caracteristicas.
	 * @return RegEntrada con el contenido de todas las propiedades del campo.
	 */
	public RegEntrada obtenerCaracteristicasPartida(String partida);
	
	/**
	 * Limpia el registro actual de una tabla, poniendo a cero sus datos.
	 * @param tabla Nombre de la tabla con el registro a limpiar.
	 * @return Cierto en caso de ejecucion correcta, en caso contrario falso.
	 */
	public boolean limpiarRegistro(String tabla);
	
	/**
	* Borra todos los registros de la tabla (que posea).
	* @param tabla Tabla a borrar.
	*/
	public boolean borrarTodosLosRegistrosDeTabla(String tabla);
	
	/**
	 * Salva el estado actual del motor en forma de objeto.
	 * @return Cierto en caso de ejecucion correcta, en caso contrario (si ya hay un estado salvado anteriormente).
	 */
	public boolean saveMotorStatus();
	
	/**
	 * Cargar el estado del motor desde el punto escapado con saveMotorStatus.
	 * Tener en cuenta que del ultimo contenido del motor se pierde toda la informacion, y es cargada desde la anterior ejecucion de saveMotorStatus.
	 * @return Cierto en caso de ejecucion correcta, en caso contrario falso.
	 */
	public boolean loadMotorStatus();
	
	/**
	 * Establece el estado de una partida o tabla en el cuadro.
	 * @param partida Nombre de la partida o tabla.
	 * @param contenido Valor a dar al estado.
	 * @return Cierto en caso de ejecucion correcta.
	 */
	public boolean establecerEstado(String partida, int contenido);
	
	/**
	 * Establece el estado de una partida o tabla en el cuadro.
	 * @param partida Nombre de la partida o tabla.
	 * @param contenido Valor a dar al estado.
	 * @return Cierto en caso de ejecucion correcta.
	 */
	public boolean establecerEstado(String partida, boolean contenido);
	
	/**
	 * Obtiene el contenido de la tabla, nombre de tabla tipo 5.
	 * @param tabla Nombre de la tabla a examinar (Partida).
	 * @return Map con todos los registros indexados (primer Map) por el nombre del campo (segundo Map para indexar valores).
	 */
	public Map<String, TablaMotorEntrada> obtenerRegistroDatosTabla(String tabla);
	
	/**
	 * Obtiene el contenido de la tabla, nombre de tabla tipo 5.
	 * @param tabla Nombre de la tabla a examinar (Partida).
	 * @return ArrayList con todos los registros indicados (filas y columnas).
	 */	
	public List<TablaMotorEntrada> obtenerRegistroDatosTablaArrayList(String tabla);
	
	/**
	 * Obtiene el contenido del registro actual de la tabla, indicada.
	 * @param nombreTabla Nombre de la tabla a examinar (Partida).
	 * @return ArrayList con todos los registros indicados (ciertas columnas).
	 */	
	public List<TipoDatosRegistro> obtenerRegistroTabla(String nombreTabla);
	
	/**
	 * Obtiene el contenido del registro de la tabla indicada en la posicion dada.
	 * @param nombreTabla Nombre de la tabla a examinar (Partida).
	 * @param posicion Posicion del registro dentro de la tabla.
	 * @return ArrayList con todos los registros indicados (ciertas columnas).
	 */	
	public List<TipoDatosRegistro> obtenerRegistroTabla(String nombreTabla, long posicion);
	
	/**
	 * Obtiene el contenido de la tabla, nombre de tabla tipo 5.
	 * @param tabla Nombre de la tabla a examinar (Partida).
	 * @return ArrayList de restriccionTabla con todos los registros indicados.
	 */
	public List<List<TipoDatosRegistro>> obtenerTabla(String tabla);
	
	/**
	 * Obtiene el contenido de la tabla, nombre de tabla tipo 5.
	 * @param tabla Nombre de la tabla a examinar (Partida).
	 * @return ArrayList de restriccionTabla con todos los registros indicados.
	 */
	public List<Map<String, TablaMotorEntrada>> obtenerTablaEx(String tabla);
	
	/**
	 * Habilita la comprobacion de valores con el fin de realizar el addPartidaModificadaListener o addTablaModificadaListener.
	 * @param habilitado Cierto para habilitar la comprobacion.
	 */
	public void enablePartidayTablasListeners(boolean habilitado);
	
	/**
	 * Adiciona evento de modificacion para la partida indicada, si esta no existe crea una obtenerPartida para esta (annadiendolo como variable externa).
	 * Si existe, se adiciona como evento de modificacion a la partida indicada.
	 * @param evento, Evento a ejecutar si la partida es establecida por partidas agregadas con addPartidaModificadaListener o cuadros (partidas modificadas).
	 * @param partida Nombre de la variable a conocer.
	 * @return Cierto en caso de adicion correcta del campo en forma de variable externa, en caso contrario falso.
	 */	
	public boolean addPartidaModificadaListener(IPartidaModificada evento, String partida);
	
	/**
	 * Adiciona evento de modificacion para la partida indicada, si esta no existe crea una obtenerPartida para esta (annadiendolo como variable externa).
	 * Si existe, se adiciona como evento de modificacion a la partida indicada.
	 * @param evento, Evento (tipo IRegistrosModificados) a ejecutar si la tabla es establecida por addTablaModificadaListener o cuadros (tablas modificadas).
	 * @param partida Nombre de la tabla a conocer.
	 * @return Cierto en caso de adicion correcta del campo en forma de variable externa, en caso contrario falso.
	 */	
	public boolean addTablaModificadaListener(IPartidaModificada evento, String partida);
	
	/**
	 * Notifica a todos los partidaModificadaListener o tablaModificadaListener desde un cuadro, recien cargado, notificando las partida o tablas de la lista.
	 */	
	public void refrescarPartidaModificadaListeners();	
	
	
	/**
    * Establece un interfaz de usuario para el motor.
    * @param interfazUsuario Objeto de interactuacion con el usuario.
    */		
	public void setInterfazUsuario(IInterfazUsuario interfazUsuario);
	
	/**
    * Devuelve el interfaz de usuario para el motor.
    * @return InterfazUsuario en uso por el motor.
    */	
	public IInterfazUsuario getInterfazUsuario();
		
	
	/**
	 * Elimina evento de modificacion para la partida indicada.
	 * El campo en si mismo no puede ser eliminado, pero si los eventos asociados (los propios del campo no pueden ser eliminados, al ser estos embebidos dentro del bb inicial).
	 * @param evento, Evento a eliminar.
	 * @param partida Nombre de la tabla a conocer.
	 * @return Cierto en caso de eliminar correctamente el evento, en caso contrario falso (por no encontrarlo p.e.).
	 */
	public boolean removeTablaModificadaListener(IPartidaModificada evento, String partida);
	
	/**
	 * Elimina evento de modificacion para la partida indicada.
	 * No puede eliminarse el campo (o tabla) en si mismo, pero si los eventos asociados (los propios del campo no pueden ser eliminados, al ser estos embebidos dentro del bb inicial.
	 * @param evento, Evento a eliminar.
	 * @param partida Nombre de la tabla a conocer.
	 * @return Cierto en caso de eliminar correctamente el evento, en caso contrario falso (p.e. porque no exista).
	 */
	public boolean removePartidaModificadaListener(IPartidaModificada evento, String partida);
	
	/**
	 * En caso de HAYA un CAMPO "MARCADO" (campo que realizo el fallo de las reglas) con un ERROR superior SALDRA el cuadro.
	 * @param estado Nuevo estado para el comportamiento por defecto (por defecto true).
	 * @return Cierto en caso de ejecucion correcta.
	 */
	public boolean funcionesErrorComportamientoEspecial(boolean estado);

	/**
	 * Obtiene el estado del comportamiento especial.
	 * @return Estado del comportamiento especial, funcionesErrorComportamientoEspecial.
	 */
	public boolean getFuncionesErrorComportamientoEspecial();

	/**
	 * Obtiene el ultimo campo que hizo saltar una regla
	 * @param tipoRegla Tipo de regla 0, 1 ...
	 * @return Partida que salto la regla, null en caso contrario
	 */
	public String partidaQueHizoSaltarRegla(int tipoRegla);
	
	/**
	 * Obtiene el ultimo valor del campo (valor obtenido al inicio del cuadro para el campo o valor introducido por el usuario).
	 * @param partida Partida a obtener su valor inicial.
	 * @return Object con el valor de la partida. 
	 */
	public Object obtenerValorInicialPartida(String partida) throws ExceptionMotor;
	
	/**
	 * Libera los objetos del motor de forma recursiva.
	 */
	public void liberaMemoria();	

	/**
	 * Borra del motor todos los objetos (nulo a todas las enumeraciones), escapando el XML y contenidos. Utilizarlo a partir de ahora solo en bloques finally.
	 */
	@Deprecated
	public void borrarMotor();
	

    /**
	* Obtiene un clon (del estado del motor en ese momento) completo del byte buffer del motor.
	*/
    public Object clona();
	
    /**
	* A partir de un clon (obtenido con el metodo clona) asigna su contenido al byte buffer de la regla.
	* El objeto utilizado para el clonado (obtenido con el metodo clona) contiene el estado del motor en el momento de haberlo obtenido (solo se reemplaza el buffer, las estructuras y demas objetos siguen siendo los mismos, solo que a traves del buffer restaurado). 
	*/
    public boolean restauraDocumento(Object clon);

    /**
	* Deshabilita o habilita el motor.
	*/	
	public void setEnabled(boolean enabled);
	
    /**
	* Devuelve cierto si el motor esta habilitado.
	*/	
	public boolean isEnabled();

	/**
	* Crear un puntero a datos, recordando el cuadro y la posicion donde fue creado (si el puntero no existe, sino lo machaca).
	* Se utiliza para crear punteros y recuperar en cuadros la posicion de datos donde se encontraba anteriormente.
	* @param idPuntero Id del puntero a recordar en la clave.
	* @param idCuadro Id del cuadro donde fue registrado el puntero a datos. 
	* @return Cierto en caso de ejecucion correcta.
	*/
	public boolean createPtr(String idPuntero, String idCuadro);
		
	/**
	* Borra un puntero a datos.
	* @param idPuntero Id del puntero. 
	* @return Cierto en caso de ejecucion correcta, en caso contrario falso.
	*/
	public boolean removePtr(String idPuntero);
	
	
	/**
	* Ponerse al puntero de datos indicado.
	* @param idPuntero Id del puntero. 
	* @return Cierto en caso de ejecucion correcta.
	*/
	public boolean setCurrentPtr(String idPuntero);

	/**
	* Comprueba si existe el puntero de datos indicado.
	* @param idPuntero Id del puntero.
	* @return Cierto si existe el puntero indicado.
	*/

	public boolean existsPtr(String idPuntero);

	/**
	* Obtener puntero actual.
	*/
	public String getCurrentPtr();

}
