/*
 * Builds a ConnectorConfiguration that reads each selectable of an object through
 * DomainObject.getInfo, on the context of the given request.
 */
package com.dassault_systemes.catrgn.connector.configuration.interfaces;

import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.matrixone.apps.domain.DomainObject;

public final class ConnectorConfigurationFactory {
	// Reads the values on the request's context.
	public static ConnectorConfiguration newInstance(RequestNfo nfo) {
		return (objectId, select) -> new DomainObject(objectId).getInfo(nfo.context, select);
	}
}
