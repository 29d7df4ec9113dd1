/*
 * Holds a type name and parameters; per the tests, parameters are null for type and variable
 * proposals.
 */
package net.portswigger.javatooling.api;

import java.util.List;

public record Signature(String type, List<Parameter> parameters)
{
}
