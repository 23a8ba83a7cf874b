package com.selbezo.Utilidades;

/**
* Opciones de las partidas, un fichero por partida, en el formato de GestorDatosXml.
*/
public class GestorDatosXmldeOpciones extends GestorDatosXml
{
}
