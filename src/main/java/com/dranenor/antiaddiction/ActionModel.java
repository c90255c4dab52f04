/*
 * A plain holder for one action event's fields, filled by ActionEventManager.
 */
package com.dranenor.antiaddiction;

public class ActionModel {

    public String type;
    public String eventName;
    public String message;
    public String status;
    public String userType;
}
