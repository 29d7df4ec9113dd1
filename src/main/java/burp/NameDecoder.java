package burp;

final class NameDecoder
{
    /**
     * Gives the simple name of a type name that may be qualified.
     * @param name to decode, such as java.lang.Throwable
     * @return the text after the last '.', such as Throwable
     */
    static String decode(String name)
    {
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
