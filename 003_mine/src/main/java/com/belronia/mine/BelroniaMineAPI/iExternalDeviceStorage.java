/*
 * Lookup contract for gateways and sensors by ID, including which sensors a gateway has and which
 * gateways a sensor has; every method may throw.
 */
package com.belronia.mine.BelroniaMineAPI;

import java.util.List;

public interface iExternalDeviceStorage 
{
	public Gateway FindGateway(long gatewayID) throws Exception;
	public List<Gateway> FindGatewaysBySensor(long sensorID) throws Exception;
	public Sensor FindSensor(long sensorID) throws Exception;
	public List<Sensor> FindSensorsByGateway(long gatewayID) throws Exception;
}
