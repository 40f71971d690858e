/*
 * Holds one key name and key value pair as two strings, filled by either constructor or by the
 * setters; nothing is checked, so both may stay null.
 */
package com.belronia.mine.BaseApplication.ExtensionMethods;

public class Parameter {

    public Parameter() {

    }

    public Parameter(String keyName, String keyValue) {
        KeyName = keyName;
        KeyValue = keyValue;
    }

    public void setKeyName(String KeyName) {
        this.KeyName = KeyName;
    }

    public void setKeyValue(String KeyValue) {
        this.KeyValue = KeyValue;
    }

    String KeyName;
    String KeyValue;

    public String getKeyName() {
        return KeyName;
    }

    public String getKeyValue() {
        return KeyValue;
    }
}
