package com.belronia.mine.BaseApplication;

/**
 * Pairs a display label with an untyped value, so readers must cast Data themselves.
 */
public class Datum {

    /**
     * Creates an empty Datum object.
     */
    public Datum() {

    }

    /**
     * Creates a Datum object with the specified values.
     *
     * @param desc String description of the Datum value.
     * @param data Data object.
     */
    public Datum(String desc, Object data) {
        Description = desc;
        Data = data;
    }

    public String Description;
    public Object Data;
}
