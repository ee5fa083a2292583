/*
 * Plain holder of the UUIDs used to find BLE services and characteristics, OTA ones included;
 * every field starts null until a caller fills it.
 */
package com.galbemex.library.ble;

import java.util.UUID;

public class Options {
    public UUID[] uuid_services = null;
    public UUID[] uuid_write_chas = null;
    public UUID[] uuid_read_chas = null;
    public UUID uuid_notify = null;
    public UUID uuid_notify_desc = null;
    public UUID[] uuid_ota_services = null;
    public UUID[] uuid_ota_notify_chas = null;
    public UUID[] uuid_ota_write_chas = null;
}
