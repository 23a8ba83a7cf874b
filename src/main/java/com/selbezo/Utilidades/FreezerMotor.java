package com.selbezo.Utilidades;

import java.util.HashMap;

/**
* Objetos reutilizables dentro del ambito de una regla; se vacia tras cada regla.
*/
public class FreezerMotor extends HashMap<String, Object>
{
}
