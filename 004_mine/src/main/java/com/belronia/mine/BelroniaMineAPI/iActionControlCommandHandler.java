/*
 * Callback that receives the event arguments of an action control command.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BelroniaAPN.MNTEventArgs.ActionCtrlEventArgs;

public interface iActionControlCommandHandler
{
	void ProcessActionControlCommand(ActionCtrlEventArgs eventArgs);
}
