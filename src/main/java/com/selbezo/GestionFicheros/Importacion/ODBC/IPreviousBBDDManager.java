package com.selbezo.GestionFicheros.Importacion.ODBC;

/**
* Gestor de la BBDD del año anterior, clase del llamador (clave ClaseGestorAnnioAnterior).
*/
public interface IPreviousBBDDManager
{
}
