/*
 * Stand-in for the Nuwa card engine (com.vivo.nuwaengine), a renderer that cannot be had: told
 * when a card's content changes.
 */
package com.vivo.nuwaengine.update;

public interface OnCardContentChangeListener {
}
