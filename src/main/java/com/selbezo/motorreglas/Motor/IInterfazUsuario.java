package com.selbezo.motorreglas.Motor;

/**
* Objeto de interfaz de usuario del llamador.
*/
public interface IInterfazUsuario
{
}
