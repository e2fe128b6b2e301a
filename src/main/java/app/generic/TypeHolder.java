/*
 * Empty final generic class; its only content is the type parameter T.
 */
package app.generic;

public final class TypeHolder<T>  {

}
