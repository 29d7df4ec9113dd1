/*
 * Problem severities; the tests expect JDT errors to map to ERROR and warnings to WARNING.
 */
package net.portswigger.javatooling.api;

public enum Severity
{
    ERROR, WARNING, INFO, NONE
}
