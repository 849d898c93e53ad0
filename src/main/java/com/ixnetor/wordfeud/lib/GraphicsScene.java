/*
 * An empty class with no fields or methods.
 */
package com.ixnetor.wordfeud.lib;

public class GraphicsScene {
}
