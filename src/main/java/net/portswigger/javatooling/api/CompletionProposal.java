/*
 * Holds a completion proposal as plain values, which the converter's test builds from a JDT
 * proposal.
 */
package net.portswigger.javatooling.api;

import java.util.EnumSet;

public record CompletionProposal(
        Kind kind,
        String completion,
        int relevance,
        String name,
        String declarationSignature,
        Signature signature,
        Range range,
        EnumSet<Flag> flags)
{
}
