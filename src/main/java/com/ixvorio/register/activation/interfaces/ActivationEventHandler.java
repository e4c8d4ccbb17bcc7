/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.ixvorio.register.activation.interfaces;

public class ActivationEventHandler {
}
