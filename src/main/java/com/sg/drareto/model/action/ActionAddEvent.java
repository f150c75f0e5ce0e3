/*
 * A class with no fields or methods, so an instance carries nothing beyond its type.
 */
package com.sg.drareto.model.action;

public class ActionAddEvent {
}
