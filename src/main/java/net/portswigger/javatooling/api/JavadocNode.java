/*
 * Holds one Javadoc tree node; the one-argument constructor makes an untagged leaf of plain text.
 */
package net.portswigger.javatooling.api;

import java.util.List;
import java.util.Optional;

public record JavadocNode(String text, Optional<JavadocTag> tag, List<JavadocNode> children)
{
    public JavadocNode(String text)
    {
        this(text, Optional.empty(), List.of());
    }
}
