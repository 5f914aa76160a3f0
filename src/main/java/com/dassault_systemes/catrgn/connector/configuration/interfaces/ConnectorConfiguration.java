package com.dassault_systemes.catrgn.connector.configuration.interfaces;

import matrix.util.MatrixException;

// How the engine reads the values of objects.
public interface ConnectorConfiguration {
	String getInfo(String objectId, String select) throws MatrixException;
}
