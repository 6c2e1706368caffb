/*
 * The single callback AEvent.notifyListener calls with each event's id, flag and object.
 */
package com.selrobex.demo.utils;

public interface IEventListener {
    void dispatchEvent(String aEventID, boolean success, Object eventObj);
}
