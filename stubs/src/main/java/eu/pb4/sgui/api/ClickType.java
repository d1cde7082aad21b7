// Stand-in for sgui's ClickType
package eu.pb4.sgui.api;

public enum ClickType { MOUSE_LEFT, MOUSE_RIGHT, MOUSE_LEFT_SHIFT, MOUSE_RIGHT_SHIFT }
