/*
 * Callback through which BatteryController passes each new battery percentage, such as "57".
 */
package com.lansalix.battery;

public interface IBattery {
    void BatteryLifeChange(String leftBattery);
}
