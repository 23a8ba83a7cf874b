package com.selbezo.Utilidades;

import java.lang.reflect.Constructor;

/**
* Crea objetos y ejecuta metodos a partir de su nombre.
*/
public final class GeneradorDinamicoClases
{
	private GeneradorDinamicoClases()
	{}

	/**
	* Carga la clase con el ClassLoader dado (o el propio) y llama al constructor publico que acepta los parametros.
	*/
	public static Object creaClase(String nombreClase, Object[] parametros, ClassLoader cl) throws Exception
	{
		Class<?> clase = Class.forName(nombreClase, true, cl != null ? cl : GeneradorDinamicoClases.class.getClassLoader());

		for(Constructor<?> constructor : clase.getConstructors())
		{
			Class<?>[] tipos = constructor.getParameterTypes();
			// The first public constructor with the same parameter count and compatible types
			// wins. A null argument matches any parameter type, and getConstructors gives no fixed
			// order.
			boolean valido = tipos.length == parametros.length;

			for(int i = 0; valido && i < tipos.length; i++)
				valido = parametros[i] == null || tipos[i].isInstance(parametros[i]);

			if(valido)
				return constructor.newInstance(parametros);
		}

		throw new ExceptionMotor("No existe constructor para la clase " + nombreClase);
	}

	public static Object ejecutaMetodoDeClase(Object objeto, String metodo, Class[] tipos, Object[] parametros) throws Exception
	{
		// Only public methods with exactly these parameter types are found. Exceptions from the
		// method arrive wrapped in InvocationTargetException.
		return objeto.getClass().getMethod(metodo, tipos).invoke(objeto, parametros);
	}
}
