/*
 * Three transport choices, both TCP and UDP or either alone, with no codes attached.
 */
package com.belronia.mine.BelroniaMineAPI.enums;

public enum eMineListenerProtocol
{
	TCPAndUDP, 
	TCP,
	UDP	
}
