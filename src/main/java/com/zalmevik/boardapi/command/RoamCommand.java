/*
 * Marker interface with no members, implemented by the screen-wide translate, zoom and rotate
 * groups.
 */
package com.zalmevik.boardapi.command;

public interface RoamCommand {

}
