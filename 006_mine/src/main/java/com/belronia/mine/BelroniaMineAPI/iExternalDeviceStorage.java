/*
 * Lookup contract for sensors and gateways by id, and for the links between the two in both
 * directions. Every method may throw any Exception.
 */
package com.belronia.mine.BelroniaMineAPI;

import java.util.List;

public interface iExternalDeviceStorage
{
	public Sensor FindSensor(int sensorID) throws Exception;
	public Gateway FindGateway(int gatewayID) throws Exception;
	
	public List<Sensor> FindSensorsByGateway(int gatewayID) throws Exception;
	public List<Gateway> FindGatewaysBySensor(int sensorID) throws Exception;
}
