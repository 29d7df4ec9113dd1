/*
 * Holds one method parameter: its type name, its name and whether it is varargs.
 */
package net.portswigger.javatooling.api;

public record Parameter(String type, String name, boolean varargs)
{
}
