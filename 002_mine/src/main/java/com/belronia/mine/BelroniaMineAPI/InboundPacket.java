/*
 * Holds one received packet: its header fields, the raw message bytes and the time it arrived,
 * each behind a getter and setter. The constructor gives every field a known starting value.
 * getPayload derives the body by dropping the first 16 bytes of the message and caches the result
 * in the public Payload field. toString renders the receive time in UTC together with the gateway
 * ID and message count.
 */
package com.belronia.mine.BelroniaMineAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

class InboundPacket {

    private long _Security;

    public long getSecurity() {
        return _Security;
    }

    public void setSecurity(long security) {
        this._Security = security;
    }

    private long _GatewayID;

    public long getGatewayID() {
        return _GatewayID;
    }

    public void setGatewayID(long gatewayID) {
        this._GatewayID = gatewayID;
    }

    private int _Version;

    public int getVersion() {
        return _Version;
    }

    public void setVersion(int version) {
        this._Version = version;
    }

    private int _Power;

    public int getPower() {
        return _Power;
    }

    public void setPower(int power) {
        this._Power = power;
    }

    private int _Response;

    public int getResponse() {
        return _Response;
    }

    public void setResponse(int _Response) {
        this._Response = _Response;
    }

    private int _MessageCount;

    public int getMessageCount() {
        return _MessageCount;
    }

    public void setMessageCount(int _MessageCount) {
        this._MessageCount = _MessageCount;
    }

    private byte[] _Message;

    public byte[] getMessage() {
        return _Message;
    }

    public void setMessage(byte[] _Message) {
        this._Message = _Message;
    }

    private Calendar _ReceivedDate;

    public Calendar getReceivedDate() {
        return _ReceivedDate;
    }

    public void setReceivedDate(Calendar _ReceivedDate) {
        this._ReceivedDate = _ReceivedDate;
    }

    /**
     * Boxed Boolean, so setMore can store null even though the constructor starts it at false.
     */
    private Boolean _More;

    public Boolean getMore() {
        return _More;
    }

    public void setMore(Boolean more) {
        this._More = more;
    }

    private int _Sequence;

    public int getSequence() {
        return _Sequence;
    }

    public void setSequence(int _Sequence) {
        this._Sequence = _Sequence;
    }

    /**
     * Public and set only to false by this class; anything else that marks a packet as a duplicate
     * must write it directly.
     */
    public boolean isDuplicate;

    InboundPacket() {
        this._Security = 0L;
        this._GatewayID = 0L;
        // These four start at Integer.MIN_VALUE rather than 0, so a field that was never set reads
        // differently from one set to 0.
        this._Version = Integer.MIN_VALUE;
        this._Power = Integer.MIN_VALUE;
        this._Response = Integer.MIN_VALUE;
        this._MessageCount = Integer.MIN_VALUE;
        this._Message = null;
        this._ReceivedDate = null;
        this._More = false;
        this._Sequence = 0;
        this.isDuplicate = false;
    }

    @Override
    public String toString() {
        // Needs setReceivedDate to have been called first: ReceivedDate is null after
        // construction, and getTime on it would throw NullPointerException. hh with a gives
        // 12-hour time plus an AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd yyyy hh:mm:ss a");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(getReceivedDate().getTime()) + " GatewayID: " + this._GatewayID + " MessageCount: " + this._MessageCount;
    }


    public byte[] Payload;
    public byte[] getPayload() {
            // Computed once and then cached, so a later setMessage does not change the payload
            // returned. Message must be non-null and at least 16 bytes, or the array allocation
            // throws. For example, a 20-byte message yields a 4-byte payload holding bytes 16 to
            // 19.
            if (Payload == null) {

                // The payload is the message without its 16-byte header
                byte[] payload = new byte[this.getMessage().length - 16];
                System.arraycopy(this.getMessage(), 16, payload, 0, payload.length);
                Payload = payload;
                return payload;
            }
            else
            {
                return Payload;
            }
        }

    /**
     * Replaces the cache outright, so getPayload returns this array and skips the message slice
     * entirely.
     */
    public void setPayload(byte[] payload)
    {
        this.Payload = payload;
    }

}
