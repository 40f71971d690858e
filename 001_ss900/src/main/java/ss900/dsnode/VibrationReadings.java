/*
 * Unpacks one batch of seven Datum entries into per-axis speed and frequency values plus a duty
 * cycle, matched by description text. The constructor fills the fields and the getters return
 * them, with the speed getters adjusting negative readings.
 */
package ss900.dsnode;

import com.belronia.mine.BaseApplication.Datum;

import java.util.List;

public class VibrationReadings {


    private final List<Datum> readings ;
    private Double x_speed;
    private Double x_frequency;
    private Double y_speed;
    private Double y_frequency;
    private Double z_speed;
    private Double z_frequency;
    private Double duty_cycle;

    /**
     * Negative speeds are shifted up by 25.6, so -1.2 reads as 24.4 while 3.0 is returned as is. A
     * speed that no entry supplied is null, and unboxing it for the comparison throws
     * NullPointerException.
     */
    public Double getX_speed(){return (x_speed<0)?25.6+x_speed:x_speed;}
    public Double getX_frequency(){return x_frequency;}
    public Double getY_speed(){return (y_speed<0)?25.6+y_speed:y_speed;}
    public Double getY_frequency(){return y_frequency;}
    public Double getZ_speed(){return (z_speed<0)?25.6+z_speed:z_speed;}
    public Double getZ_frequency(){return z_frequency;}
    public Double getduty_cycle(){return duty_cycle;}
    /**
     * Requires a non-null list of exactly seven entries, or it throws NullPointerException or
     * ArrayIndexOutOfBoundsException. Descriptions must match exactly: an unknown one is skipped
     * and leaves its field null, and a repeated one overwrites the earlier value. Each Data must
     * be a Double, or the cast throws ClassCastException.
     */
    public VibrationReadings(List<Datum> readings) {
        this.readings=readings;
        if(this.readings!=null) {
            if(this.readings.size()==7){
                for (Datum d:readings){
                    switch (d.Description){
                        case "X-Axis Speed":
                        {
                            x_speed =(Double)d.Data;
                        }
                        break;
                        case"X-Axis Frequency":
                        {
                            x_frequency =(Double)d.Data;
                        }
                        break;
                        case"Y-Axis Speed":
                        {
                            y_speed =(Double)d.Data;
                        }
                        break;
                        case"Y-Axis Frequency":
                        {
                            y_frequency =(Double)d.Data;
                        }
                        break;
                        case"Z-Axis Speed":
                        {
                            z_speed =(Double)d.Data;
                        }
                        break;
                        case"Z-Axis Frequency":
                        {
                            z_frequency =(Double)d.Data;
                        }
                        break;
                        // Last case in the switch, so there is no break after it and none is
                        // needed.
                        case"Duty Cycle":
                        {
                            duty_cycle =(Double)d.Data;
                        }
                    }
                }
            } else {
                throw new ArrayIndexOutOfBoundsException();
            }
        } else {
            throw new NullPointerException();
        }
    }
}
