/*
 * Holds one command's state identifier, type, subtype and frame bytes. Each int field starts at
 * Integer.MIN_VALUE to mark it unset, and each getter turns an unset field into 0 (frames into a
 * one-byte array) and stores that, so later reads agree.
 */
package com.belronia.mine.BaseApplication;

public class Command {

    /**
     * Integer.MIN_VALUE itself cannot be kept as a value: setting it makes the getter report 0.
     */
    int _StateIdentifier = Integer.MIN_VALUE;
    int _CommandType = Integer.MIN_VALUE;
    int _CommandSubType = Integer.MIN_VALUE;
    byte[] _Frames = null;

    public void setStateIdentifier(int Value) {
        _StateIdentifier = Value;
    }

    public int getStateIdentifier() {
        if (_StateIdentifier == Integer.MIN_VALUE)
            _StateIdentifier = 0;

        return _StateIdentifier;
    }

    public void setCommandType(int Value) {
        _CommandType = Value;
    }

    public int getCommandType() {
        if (_CommandType == Integer.MIN_VALUE)
            _CommandType = 0;

        return _CommandType;
    }

    public void setCommandSubType(int Value) {
        _CommandSubType = Value;
    }

    public int getCommandSubType() {
        if (_CommandSubType == Integer.MIN_VALUE)
            _CommandSubType = 0;

        return _CommandSubType;
    }

    public byte[] getFrames() {
        if (_Frames == null)
            _Frames = new byte[1];

        return _Frames;
    }

    public void setFrames(byte[] frame) {
        _Frames = frame;
    }

}
