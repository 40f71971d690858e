/*
 * The callback Event.dispatch calls for each message, with the source and the message.
 */
package com.belronia.mine.EventHandling;

public interface EventListener<E>
{
	void onNotify(Object source, E message);
}
