/*
 * Holds a source span; per the tests, its end is inclusive, as in JDT.
 */
package net.portswigger.javatooling.api;

public record Range(int start, int end)
{
}
