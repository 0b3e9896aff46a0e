/*
 * Event carrying the index of the bottom tab that MainActivity should select.
 */
package com.torronex.gthkt.activity.main;

public class ChooseTabEvent {

  public int tabIndex;

}
