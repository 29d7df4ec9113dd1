/*
 * Holds a compiler problem with its message, severity, 1-based line and source range.
 */
package net.portswigger.javatooling.api;

public record Problem(String message, Severity severity, int line, Range range)
{
}
