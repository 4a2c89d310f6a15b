/*
 * Holds one print order as plain public fields for Jackson; unknown JSON properties are ignored
 * when reading.
 */
package com.alroza.traceartist.util;

import com.shaded.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintOrder {
    public String id,userID,trackingNumber;
    public Calendar postTime = Calendar.getInstance();
    public String firstName,lastName,street, city,zip,state,country,imageOnCloudID;
    public String localFilePath;
    public String status = "Order placed";
    public boolean userNotifiedOfShipment = false;
    /**
     * Jackson uses this no-argument constructor; a new order starts with the creation time, "Order
     * placed" and no shipment notice.
     */
    public PrintOrder(){}
    public Object transactionDetails;
}
