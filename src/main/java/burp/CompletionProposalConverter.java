package burp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.portswigger.javatooling.api.Flag;
import net.portswigger.javatooling.api.JavadocNode;
import net.portswigger.javatooling.api.JavadocTag;
import net.portswigger.javatooling.api.Kind;
import net.portswigger.javatooling.api.Parameter;
import net.portswigger.javatooling.api.Problem;
import net.portswigger.javatooling.api.Range;
import net.portswigger.javatooling.api.Severity;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.TagElement;

class CompletionProposalConverter
{

    /**
     * Converts a JDT CompletionProposal to the public CompletionProposal type.
     * @param proposal to convert
     * @return CompletionProposal
     */
    static net.portswigger.javatooling.api.CompletionProposal convertProposal(final CompletionProposal proposal)
    {
        Kind kind = toKind(proposal.getKind(), proposal.getCompletion());
        return new net.portswigger.javatooling.api.CompletionProposal(
                kind,
                charsToString(proposal.getCompletion()),
                proposal.getRelevance(),
                charsToNullableString(proposal.getName()),
                toDeclarationSignature(kind, proposal),
                toSignature(kind, proposal),
                toRange(proposal.getReplaceStart(), proposal.getReplaceEnd()),
                toFlags(kind, proposal.getFlags()));
    }

    static JavadocNode toJavadocNode(Javadoc javadoc)
    {
        return new JavadocNode(
                javadoc.toString(), Optional.empty(), toJavadocNodes(javadoc.tags()));
    }

    private static List<JavadocNode> toJavadocNodes(List<?> nodes)
    {
        return nodes.stream().map(CompletionProposalConverter::toJavadocNodeElement).toList();
    }

    private static JavadocNode toJavadocNodeElement(Object o)
    {
        if (o instanceof TagElement tag)
        {
            return new JavadocNode(
                    o.toString(), Optional.ofNullable(toJavadocTag(tag.getTagName())), toJavadocNodes(tag.fragments()));
        }
        else if (o != null)
        {
            return new JavadocNode(o.toString());
        }

        return null;
    }

    static Set<Problem> toProblems(CategorizedProblem[] problems)
    {
        if (problems == null)
        {
            return Collections.emptySet();
        }

        return Arrays.stream(problems).map(CompletionProposalConverter::toProblem).collect(Collectors.toSet());
    }

    private static Problem toProblem(CategorizedProblem problem)
    {
        return new Problem(
            problem.getMessage(),
            toSeverity(problem),
            problem.getSourceLineNumber(),
            new Range(problem.getSourceStart(), problem.getSourceEnd()));
    }

    private static Severity toSeverity(CategorizedProblem problem)
    {
        if (problem.isError())
        {
            return Severity.ERROR;
        }
        else if (problem.isWarning())
        {
            return Severity.WARNING;
        }
        else if (problem.isInfo())
        {
            return Severity.INFO;
        }
        else
        {
            return Severity.NONE;
        }
    }

    private static Kind toKind(int kind, char[] completion)
    {
        Kind result;

        switch (kind)
        {
            case CompletionProposal.ANONYMOUS_CLASS_DECLARATION -> result = Kind.ANONYMOUS_CLASS_DECLARATION;
            case CompletionProposal.FIELD_REF -> result = Kind.FIELD_REF;
            case CompletionProposal.KEYWORD -> result = Kind.KEYWORD;
            case CompletionProposal.LABEL_REF -> result = Kind.LABEL_REF;
            case CompletionProposal.LOCAL_VARIABLE_REF -> result = Kind.LOCAL_VARIABLE_REF;
            case CompletionProposal.METHOD_REF -> result = Kind.METHOD_REF;
            case CompletionProposal.METHOD_DECLARATION -> result = Kind.METHOD_DECLARATION;
            case CompletionProposal.PACKAGE_REF -> result = Kind.PACKAGE_REF;
            case CompletionProposal.TYPE_REF -> result = toReferenceKind(completion);
            case CompletionProposal.VARIABLE_DECLARATION -> result = Kind.VARIABLE_DECLARATION;
            case CompletionProposal.POTENTIAL_METHOD_DECLARATION -> result = Kind.POTENTIAL_METHOD_DECLARATION;
            case CompletionProposal.METHOD_NAME_REFERENCE -> result = Kind.METHOD_NAME_REFERENCE;
            case CompletionProposal.ANNOTATION_ATTRIBUTE_REF -> result = Kind.ANNOTATION_ATTRIBUTE_REF;
            case CompletionProposal.JAVADOC_FIELD_REF -> result = Kind.JAVADOC_FIELD_REF;
            case CompletionProposal.JAVADOC_METHOD_REF -> result = Kind.JAVADOC_METHOD_REF;
            case CompletionProposal.JAVADOC_TYPE_REF -> result = Kind.JAVADOC_TYPE_REF;
            case CompletionProposal.JAVADOC_VALUE_REF -> result = Kind.JAVADOC_VALUE_REF;
            case CompletionProposal.JAVADOC_PARAM_REF -> result = Kind.JAVADOC_PARAM_REF;
            case CompletionProposal.JAVADOC_BLOCK_TAG -> result = Kind.JAVADOC_BLOCK_TAG;
            case CompletionProposal.JAVADOC_INLINE_TAG -> result = Kind.JAVADOC_INLINE_TAG;
            case CompletionProposal.FIELD_IMPORT -> result = Kind.FIELD_IMPORT;
            case CompletionProposal.METHOD_IMPORT -> result = Kind.METHOD_IMPORT;
            case CompletionProposal.TYPE_IMPORT -> result = Kind.TYPE_IMPORT;
            case CompletionProposal.METHOD_REF_WITH_CASTED_RECEIVER -> result = Kind.METHOD_REF_WITH_CASTED_RECEIVER;
            case CompletionProposal.FIELD_REF_WITH_CASTED_RECEIVER -> result = Kind.FIELD_REF_WITH_CASTED_RECEIVER;
            case CompletionProposal.CONSTRUCTOR_INVOCATION -> result = Kind.CONSTRUCTOR_INVOCATION;
            case CompletionProposal.ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION ->
                result = Kind.ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION;
            case CompletionProposal.MODULE_DECLARATION -> result = Kind.MODULE_DECLARATION;
            case CompletionProposal.MODULE_REF -> result = Kind.MODULE_REF;
            case CompletionProposal.LAMBDA_EXPRESSION -> result = Kind.LAMBDA_EXPRESSION;
            default -> result = null;
        }

        return result;
    }

    static Kind toReferenceKind(char[] completion)
    {
        Kind kind;

        if (completion == null)
        {
            kind = Kind.TYPE_REF;
        }
        else
        {
            var name = new String(completion);
            var decodedName = NameDecoder.decode(name);
            var lowerCaseName = decodedName.toLowerCase();

            if (lowerCaseName.endsWith(decodeString(15048, 19232))
                    || lowerCaseName.endsWith(decodeString(15046, -16784))
                    || lowerCaseName.equals(decodeString(15047, -22373)))
            {
                kind = Kind.EXCEPTION_REF;
            }
            else
            {
                kind = Kind.TYPE_REF;
            }

        }
        return kind;
    }

    private static String charsToString(char[] chars)
    {
        String str;

        if (chars == null)
        {
            str = null;
        }
        else
        {
            str = String.valueOf(chars);
        }

        return str;
    }

    private static String charsToNullableString(char[] chars)
    {
        String str;

        if (chars == null)
        {
            str = null;
        }
        else
        {
            str = String.valueOf(chars);
        }

        return str;
    }

    private static Range toRange(int replaceStart, int replaceEnd)
    {
        return new Range(replaceStart, replaceEnd);
    }

    private static String toDeclarationSignature(final Kind kind, CompletionProposal proposal)
    {
        String declarationSignature;
        char[] proposalDeclarationSignature = proposal.getDeclarationSignature();

        if (kind == null || proposalDeclarationSignature == null)
        {
            declarationSignature = null;
        }
        else
        {
            switch (kind)
            {
                case ANONYMOUS_CLASS_DECLARATION,
                     FIELD_REF,
                     KEYWORD,
                     LABEL_REF,
                     LOCAL_VARIABLE_REF,
                     METHOD_REF,
                     METHOD_DECLARATION,
                     VARIABLE_DECLARATION,
                     POTENTIAL_METHOD_DECLARATION,
                     METHOD_NAME_REFERENCE,
                     ANNOTATION_ATTRIBUTE_REF,
                     JAVADOC_FIELD_REF,
                     JAVADOC_METHOD_REF,
                     JAVADOC_VALUE_REF ->
                        declarationSignature = Signature.toString(String.valueOf(proposalDeclarationSignature));
            case PACKAGE_REF, TYPE_REF, JAVADOC_TYPE_REF, JAVADOC_PARAM_REF, JAVADOC_BLOCK_TAG, JAVADOC_INLINE_TAG, FIELD_IMPORT, METHOD_IMPORT, TYPE_IMPORT ->
                declarationSignature = String.valueOf(proposalDeclarationSignature);

                default -> declarationSignature = null;
            }
        }

        return declarationSignature;
    }

    private static net.portswigger.javatooling.api.Signature toSignature(final Kind kind, CompletionProposal proposal)
    {
        net.portswigger.javatooling.api.Signature signature;
        char[] proposalSignature = proposal.getSignature();

        if (kind == null || proposalSignature == null)
        {
            signature = null;
        }
        else
        {
            switch (kind)
            {
                case ANONYMOUS_CLASS_DECLARATION,
                     KEYWORD,
                     LABEL_REF,
                     METHOD_REF,
                     METHOD_NAME_REFERENCE,
                     ANNOTATION_ATTRIBUTE_REF,
                     JAVADOC_METHOD_REF ->
                {
                    var names = proposal.findParameterNames(null);
                    signature = toMethodSignature(proposalSignature, names, Flags.isVarargs(proposal.getFlags()));
                }

                case FIELD_REF,
                     LOCAL_VARIABLE_REF,
                     METHOD_DECLARATION,
                     PACKAGE_REF,
                     TYPE_REF,
                     VARIABLE_DECLARATION,
                     POTENTIAL_METHOD_DECLARATION,
                     JAVADOC_FIELD_REF,
                     JAVADOC_TYPE_REF,
                     JAVADOC_VALUE_REF,
                     JAVADOC_BLOCK_TAG,
                     FIELD_IMPORT,
                     METHOD_IMPORT,
                     METHOD_REF_WITH_CASTED_RECEIVER,
                     FIELD_REF_WITH_CASTED_RECEIVER ->
                    signature = toTypeSignature(proposalSignature);

                default -> signature = null;
            }
        }

        return signature;
    }

    private static net.portswigger.javatooling.api.Signature toMethodSignature(char[] proposalSignature, char[][] proposalParameterNames, boolean isVarArgs)
    {
        var returnType = Signature.toString(String.valueOf(Signature.getReturnType(proposalSignature)));
        var parameters = toParameters(proposalSignature, proposalParameterNames, isVarArgs);

        return new net.portswigger.javatooling.api.Signature(returnType, parameters);
    }

    private static net.portswigger.javatooling.api.Signature toTypeSignature(char[] proposalSignature)
    {
        var type = Signature.toString(String.valueOf(proposalSignature));

        return new net.portswigger.javatooling.api.Signature(type, null);
    }

    private static List<Parameter> toParameters(char[] proposalSignature, char[][] proposalParameterNames, boolean isVarArgs)
    {
        var typeSignatures = Signature.getParameterTypes(proposalSignature);
        var parameters = new LinkedList<Parameter>();

        for (int i = 0; i < typeSignatures.length; i++)
        {
            var typeName = Signature.toString(String.valueOf(typeSignatures[i]));
            var parameterName = proposalParameterNames == null ? null : proposalParameterNames[i];
            var parameter = new Parameter(
                    typeName,
                    parameterName == null
                            ? null
                            : String.valueOf(parameterName),
                    isVarArgs && i == typeSignatures.length - 1);

            parameters.add(parameter);
        }

        return parameters;
    }

    private static EnumSet<Flag> toFlags(final Kind kind, int proposalFlags)
    {
        List<Flag> flags = new ArrayList<>();

        if (Flags.isAbstract(proposalFlags))
        {
            flags.add(Flag.ABSTRACT);
        }

        if (Flags.isAnnotation(proposalFlags))
        {
            flags.add(Flag.ANNOTATION);
        }

        if (Flags.isAnnnotationDefault(proposalFlags))
        {
            flags.add(Flag.ANNOTATION_DEFAULT);
        }

        if (Flags.isDefaultMethod(proposalFlags))
        {
            flags.add(Flag.DEFAULT_METHOD);
        }

        if (Flags.isDeprecated(proposalFlags))
        {
            flags.add(Flag.DEPRECATED);
        }

        if (Flags.isEnum(proposalFlags))
        {
            flags.add(Flag.ENUM);
        }

        if (Flags.isFinal(proposalFlags))
        {
            flags.add(Flag.FINAL);
        }

        if (Flags.isInterface(proposalFlags))
        {
            flags.add(Flag.INTERFACE);
        }

        if (Flags.isModule(proposalFlags))
        {
            flags.add(Flag.MODULE);
        }

        if (Flags.isNative(proposalFlags))
        {
            flags.add(Flag.NATIVE);
        }

        if (Flags.isNonSealed(proposalFlags))
        {
            flags.add(Flag.NON_SEALED);
        }

        if (Flags.isPrivate(proposalFlags))
        {
            flags.add(Flag.PRIVATE);
        }

        if (Flags.isProtected(proposalFlags))
        {
            flags.add(Flag.PROTECTED);
        }

        if (Flags.isPublic(proposalFlags))
        {
            flags.add(Flag.PUBLIC);
        }

        if (Flags.isRecord(proposalFlags))
        {
            flags.add(Flag.RECORD);
        }

        if (Flags.isSealed(proposalFlags))
        {
            flags.add(Flag.SEALED);
        }

        if (Flags.isStatic(proposalFlags))
        {
            flags.add(Flag.STATIC);
        }

        if (Flags.isStrictfp(proposalFlags))
        {
            flags.add(Flag.STRICTFP);
        }

        if (Flags.isSynchronized(proposalFlags))
        {
            flags.add(Flag.SYNCHRONIZED);
        }

        // A method's varargs bit is the transient bit: only a field is transient
        if (Flags.isTransient(proposalFlags)
                && EnumSet.of(Kind.FIELD_REF, Kind.FIELD_REF_WITH_CASTED_RECEIVER, Kind.FIELD_IMPORT, Kind.JAVADOC_FIELD_REF, Kind.JAVADOC_VALUE_REF).contains(kind))
        {
            flags.add(Flag.TRANSIENT);
        }

        if (Flags.isVolatile(proposalFlags))
        {
            flags.add(Flag.VOLATILE);
        }

        return flags.isEmpty() ? EnumSet.noneOf(Flag.class) : EnumSet.copyOf(flags);
    }

    private static JavadocTag toJavadocTag(String tagName)
    {
        JavadocTag javadocTag;

        if (tagName == null)
        {
            javadocTag = null;
        }
        else if (tagName.equals(decodeString(15071, 7979)))
        {
            javadocTag = JavadocTag.AUTHOR;
        }
        else if (tagName.equals(decodeString(15051, -1681)))
        {
            javadocTag = JavadocTag.CODE;
        }
        else if (tagName.equals(decodeString(15066, 11330)))
        {
            javadocTag = JavadocTag.DEPRECATED;
        }
        else if (tagName.equals(decodeString(15054, -12845)))
        {
            javadocTag = JavadocTag.DOCROOT;
        }
        else if (tagName.equals(decodeString(15075, -8196)))
        {
            javadocTag = JavadocTag.EXCEPTION;
        }
        else if (tagName.equals(decodeString(15057, -23040)))
        {
            javadocTag = JavadocTag.HIDDEN;
        }
        else if (tagName.equals(decodeString(15062, 2722)))
        {
            javadocTag = JavadocTag.INDEX;
        }
        else if (tagName.equals(decodeString(15040, -19449)))
        {
            javadocTag = JavadocTag.INHERITDOC;
        }
        else if (tagName.equals(decodeString(15068, -9322)))
        {
            javadocTag = JavadocTag.LINK;
        }
        else if (tagName.equals(decodeString(15058, 7705)))
        {
            javadocTag = JavadocTag.LINKPLAIN;
        }
        else if (tagName.equals(decodeString(15050, -4425)))
        {
            javadocTag = JavadocTag.LITERAL;
        }
        else if (tagName.equals(decodeString(15041, -26294)))
        {
            javadocTag = JavadocTag.PARAM;
        }
        else if (tagName.equals(decodeString(15055, -8066)))
        {
            javadocTag = JavadocTag.PROVIDES;
        }
        else if (tagName.equals(decodeString(15061, -24322)))
        {
            javadocTag = JavadocTag.RETURN;
        }
        else if (tagName.equals(decodeString(15042, 28963)))
        {
            javadocTag = JavadocTag.SEE;
        }
        else if (tagName.equals(decodeString(15049, 26969)))
        {
            javadocTag = JavadocTag.SERIAL;
        }
        else if (tagName.equals(decodeString(15065, -11046)))
        {
            javadocTag = JavadocTag.SERIALDATA;
        }
        else if (tagName.equals(decodeString(15069, -5144)))
        {
            javadocTag = JavadocTag.SERIALFIELD;
        }
        else if (tagName.equals(decodeString(15067, 21300)))
        {
            javadocTag = JavadocTag.SINCE;
        }
        else if (tagName.equals(decodeString(15064, -22274)))
        {
            javadocTag = JavadocTag.SUMMARY;
        }
        else if (tagName.equals(decodeString(15053, -10013)))
        {
            javadocTag = JavadocTag.THROWS;
        }
        else if (tagName.equals(decodeString(15043, -9195)))
        {
            javadocTag = JavadocTag.USES;
        }
        else if (tagName.equals(decodeString(15070, 19113)))
        {
            javadocTag = JavadocTag.VALUE;
        }
        else if (tagName.equals(decodeString(15060, 10279)))
        {
            javadocTag = JavadocTag.VERSION;
        }
        else if (tagName.equals(decodeString(15044, -24114)))
        {
            javadocTag = JavadocTag.API_NOTE;
        }
        else if (tagName.equals(decodeString(15056, 1534)))
        {
            javadocTag = JavadocTag.IMPL_SPEC;
        }
        else if (tagName.equals(decodeString(15052, -3090)))
        {
            javadocTag = JavadocTag.IMPL_NOTE;
        }
        else if (tagName.equals(decodeString(15063, 16757)))
        {
            javadocTag = JavadocTag.SNIPPET;
        }
        else if (tagName.equals(decodeString(15045, 3352)))
        {
            javadocTag = JavadocTag.HIGHLIGHT;
        }
        else if (tagName.equals(decodeString(15059, -2208)))
        {
            javadocTag = JavadocTag.REPLACE;
        }
        else
        {
            javadocTag = null;
        }

        return javadocTag;
    }

    // Decodes and caches an entry of the string table; the first char of the entry selects the key seed
    private static String decodeString(int reference, int addend)
    {
        int slot = (reference ^ 15043) & 65535;
        String cached = stringCache[slot];

        if (cached != null)
        {
            return cached;
        }

        String encoded = stringTable[slot];
        char[] buffer = encoded.toCharArray();
        char keyBase = buffer[0];
        int seed = keyBase & 255;

        seed = switch (seed)
        {
            case 0 -> 90;
            case 1 -> 87;
            case 2 -> 165;
            case 3 -> 50;
            case 4 -> 243;
            case 5 -> 251;
            case 6 -> 110;
            case 7 -> 132;
            case 8 -> 47;
            case 9 -> 53;
            case 10 -> 68;
            case 11 -> 11;
            case 12 -> 135;
            case 13 -> 8;
            case 14 -> 174;
            case 15 -> 101;
            case 16 -> 96;
            case 17 -> 230;
            case 18 -> 102;
            case 19 -> 253;
            case 20 -> 109;
            case 21 -> 190;
            case 22 -> 107;
            case 23 -> 105;
            case 24 -> 219;
            case 25 -> 136;
            case 26 -> 120;
            case 27 -> 80;
            case 28 -> 26;
            case 29 -> 65;
            case 30 -> 49;
            case 31 -> 208;
            case 32 -> 236;
            case 33 -> 196;
            case 34 -> 78;
            case 35 -> 51;
            case 36 -> 94;
            case 37 -> 224;
            case 38 -> 115;
            case 39 -> 151;
            case 40 -> 79;
            case 41 -> 93;
            case 42 -> 63;
            case 43 -> 30;
            case 44 -> 156;
            case 45 -> 238;
            case 46 -> 4;
            case 47 -> 250;
            case 48 -> 187;
            case 49 -> 204;
            case 50 -> 239;
            case 51 -> 237;
            case 52 -> 121;
            case 53 -> 205;
            case 54 -> 150;
            case 55 -> 221;
            case 56 -> 98;
            case 57 -> 188;
            case 58 -> 124;
            case 59 -> 168;
            case 60 -> 183;
            case 61 -> 217;
            case 62 -> 77;
            case 63 -> 131;
            case 64 -> 218;
            case 65 -> 159;
            case 66 -> 155;
            case 67 -> 92;
            case 68 -> 18;
            case 69 -> 152;
            case 70 -> 194;
            case 71 -> 162;
            case 72 -> 163;
            case 73 -> 171;
            case 74 -> 129;
            case 75 -> 24;
            case 76 -> 157;
            case 77 -> 184;
            case 78 -> 216;
            case 79 -> 181;
            case 80 -> 42;
            case 81 -> 233;
            case 82 -> 71;
            case 83 -> 225;
            case 84 -> 160;
            case 85 -> 84;
            case 86 -> 246;
            case 87 -> 123;
            case 88 -> 74;
            case 89 -> 138;
            case 90 -> 235;
            case 91 -> 97;
            case 92 -> 73;
            case 93 -> 244;
            case 94 -> 126;
            case 95 -> 20;
            case 96 -> 186;
            case 97 -> 48;
            case 98 -> 2;
            case 99 -> 195;
            case 100 -> 60;
            case 101 -> 10;
            case 102 -> 13;
            case 103 -> 199;
            case 104 -> 59;
            case 105 -> 203;
            case 106 -> 197;
            case 107 -> 232;
            case 108 -> 106;
            case 109 -> 125;
            case 110 -> 177;
            case 111 -> 0;
            case 112 -> 206;
            case 113 -> 133;
            case 114 -> 55;
            case 115 -> 72;
            case 116 -> 28;
            case 117 -> 57;
            case 118 -> 27;
            case 119 -> 130;
            case 120 -> 43;
            case 121 -> 140;
            case 122 -> 17;
            case 123 -> 88;
            case 124 -> 38;
            case 125 -> 15;
            case 126 -> 7;
            case 127 -> 134;
            case 128 -> 75;
            case 129 -> 40;
            case 130 -> 179;
            case 131 -> 91;
            case 132 -> 158;
            case 133 -> 116;
            case 134 -> 39;
            case 135 -> 69;
            case 136 -> 76;
            case 137 -> 33;
            case 138 -> 61;
            case 139 -> 192;
            case 140 -> 247;
            case 141 -> 64;
            case 142 -> 189;
            case 143 -> 83;
            case 144 -> 222;
            case 145 -> 9;
            case 146 -> 200;
            case 147 -> 122;
            case 148 -> 213;
            case 149 -> 37;
            case 150 -> 81;
            case 151 -> 66;
            case 152 -> 175;
            case 153 -> 127;
            case 154 -> 178;
            case 155 -> 148;
            case 156 -> 12;
            case 157 -> 145;
            case 158 -> 6;
            case 159 -> 46;
            case 160 -> 254;
            case 161 -> 118;
            case 162 -> 14;
            case 163 -> 54;
            case 164 -> 25;
            case 165 -> 44;
            case 166 -> 137;
            case 167 -> 147;
            case 168 -> 29;
            case 169 -> 201;
            case 170 -> 21;
            case 171 -> 231;
            case 172 -> 45;
            case 173 -> 214;
            case 174 -> 141;
            case 175 -> 191;
            case 176 -> 139;
            case 177 -> 223;
            case 178 -> 172;
            case 179 -> 176;
            case 180 -> 85;
            case 181 -> 209;
            case 182 -> 35;
            case 183 -> 117;
            case 184 -> 180;
            case 185 -> 170;
            case 186 -> 185;
            case 187 -> 143;
            case 188 -> 255;
            case 189 -> 82;
            case 190 -> 207;
            case 191 -> 41;
            case 192 -> 128;
            case 193 -> 240;
            case 194 -> 228;
            case 195 -> 52;
            case 196 -> 100;
            case 197 -> 1;
            case 198 -> 146;
            case 199 -> 32;
            case 200 -> 5;
            case 201 -> 112;
            case 202 -> 113;
            case 203 -> 212;
            case 204 -> 22;
            case 205 -> 34;
            case 206 -> 154;
            case 207 -> 226;
            case 208 -> 229;
            case 209 -> 227;
            case 210 -> 114;
            case 211 -> 248;
            case 212 -> 182;
            case 213 -> 220;
            case 214 -> 249;
            case 215 -> 164;
            case 216 -> 86;
            case 217 -> 167;
            case 218 -> 241;
            case 219 -> 62;
            case 220 -> 245;
            case 221 -> 70;
            case 222 -> 119;
            case 223 -> 202;
            case 224 -> 103;
            case 225 -> 108;
            case 226 -> 58;
            case 227 -> 198;
            case 228 -> 111;
            case 229 -> 23;
            case 230 -> 142;
            case 231 -> 234;
            case 232 -> 19;
            case 233 -> 161;
            case 234 -> 36;
            case 235 -> 67;
            case 236 -> 252;
            case 237 -> 56;
            case 238 -> 89;
            case 239 -> 31;
            case 240 -> 211;
            case 241 -> 215;
            case 242 -> 16;
            case 243 -> 153;
            case 244 -> 173;
            case 245 -> 166;
            case 246 -> 3;
            case 247 -> 242;
            case 248 -> 144;
            case 249 -> 149;
            case 250 -> 193;
            case 251 -> 104;
            case 252 -> 210;
            case 253 -> 95;
            case 254 -> 99;
            default -> 169;
        };

        int keyInitLow = addend & 255;
        int keyInitHigh = (addend & 65535) >>> 8;
        int keyAccLow = (keyInitLow - seed) & 255;
        int keyAccHigh = (keyInitHigh - seed) & 255;

        for (int idx = 0; idx < buffer.length; idx++)
        {
            switch (idx % 2)
            {
                case 0:
                    buffer[idx] = (char) (buffer[idx] ^ keyAccLow);
                    keyAccLow = ((keyAccLow >>> 3) | (keyAccLow << 5)) & 255;
                    keyAccLow = (keyAccLow ^ buffer[idx]) & 255;
                    break;

                default:
                    buffer[idx] = (char) (buffer[idx] ^ keyAccHigh);
                    keyAccHigh = ((keyAccHigh >>> 3) | (keyAccHigh << 5)) & 255;
                    keyAccHigh = (keyAccHigh ^ buffer[idx]) & 255;
                    break;
            }

        }

        String decoded = new String(buffer).intern();
        stringCache[slot] = decoded;
        return decoded;
    }

    private static final String[] stringTable;
    private static final String[] stringCache;

    static
    {
        // Two packed tables, each a run of segments; every segment after the first (5 chars) is prefixed by its length
        String[] packedTables = { "\u00c1\u000b\u00b4\u0086\u001b\u0004$\u00a1\u001e\u0015\u0006\u00cb\u0088\u00e7D3\u00fc\u000b\u0095\u0005#\u00d5A\u0088\u00e4\n\u00afc\u0003\u0009\u0001\u0004\u001f\u00d3K\u00bc\u00fe\u00e5\u00a7\u0005\u0012\u00dfN\u00f1d\n\u00d9\u0008\u00adZz\u0089/\u00e4\u00fa\u00d4\u0008\u00f5\u00071\u009d\u00f5\u00bd!\u0003",
                "\u0084\u001d\u0000\u0091\u0004\u00087\u00e8p\u00d1\u00cc\u0097]\u00f1\u0007MJ3\u007f%\u0097\u00e0\u0009:\u0008ZJ\u00d7\u00d1\u0081\u00fc)\u0009\u0016\u00c0OP@\u00c4\u00b8\u00ea\u00bf\u0008\u00139\u00f2\u00f5m\u00fb\u00b6\u00da\u0007\u00c2\u00fd\u00cfn\u0010\u00a3\u009f\u0009x^\u009d\u00a6\u00fc\u00c1}\u0098{\u0008,c\u001fy\u00a5\u0015Z\u00d9\n\u0088\u00ab\u0087\u00a3<\u0082\u0081\u001c\u008b\u0017\u0007\u00dfUm\u00f2n\u00f6'\u00098\u001c\u0095\u00ee\u00fd\u00d5B\u00b5f\u0008\u001cg\u0012\u00c1r)9|\u0006\u00d3\u0086\u00eb\u00a9X\u0080\u00078`\u009d\u001d\u00ec\u000eD\u0008\u0089\u00ba\u00ab\u00c4,\u00e8\u009bd\u0006\u00f9\u00ad\u00a9\u009f\u00f1\u0010\u000b* \u00df\u00c5\u00a3\u0086G+\u00a0\u00fa\u00d3\u000b'\u001a~u\u008c\u00d6\u00d5\u0080\u0009\u001fT\u00088y\u008d\u0006\u00e4DB\u00ef\u0007/\u001eo\u00a3\u00bd\u00c4\u00cc\u00065f8A\u00dc\u0089\u000c\u0083\u00b7\u00ea\u00c0\u001e`\u0087TK\u00d6\u0018\u0094\u0005<\u00df\u0011-\u00ee\n\u0011O\u00a5\u001aE\u0019yg\u0089q" };
        String[] entries = new String[33];
        int entryCount = 0;

        for (String packed : packedTables)
        {
            int packedLength = packed.length();
            int segmentLength = 5;
            int offset = 0;

            while (true)
            {
                char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();

                for (int idx = 0; idx < chars.length; idx++)
                {
                    int mask = switch (idx % 7)
                    {
                        case 0 -> 31;
                        case 1 -> 27;
                        case 2 -> 84;
                        case 3 -> 58;
                        case 4 -> 105;
                        case 5 -> 98;
                        default -> 65;
                    };
                    chars[idx] = (char) (chars[idx] ^ mask);
                }

                entries[entryCount++] = new String(chars).intern();
                offset += segmentLength;

                if (offset >= packedLength)
                {
                    break;
                }

                segmentLength = packed.charAt(offset);
                offset++;
            }
        }

        stringTable = entries;
        stringCache = new String[33];
    }
}
