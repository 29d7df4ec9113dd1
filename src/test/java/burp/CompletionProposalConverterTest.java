/*
 * Checks CompletionProposalConverter against JDT inputs: problems from a parse and from a
 * hand-made DefaultProblem, the kind chosen for exception names, tag naming in a parsed Javadoc,
 * and the conversion of hand-built METHOD_REF, LOCAL_VARIABLE_REF, TYPE_REF, JAVADOC_TYPE_REF and
 * unknown-kind proposals. Only the problem and Javadoc tests go through parse, which turns a
 * source string into a syntax tree.
 */
package burp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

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
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.internal.compiler.problem.DefaultProblem;
import org.eclipse.jdt.internal.compiler.problem.ProblemSeverities;
import org.junit.jupiter.api.Test;

class CompletionProposalConverterTest
{
    private static CompilationUnit parse(String source)
    {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        parser.setSource(source.toCharArray());
        return (CompilationUnit) parser.createAST(null);
    }

    @Test
    void problemsKeepSeverityLineAndRange()
    {
        // The dangling plus is a syntax error on the second line; '+' sits at offset 33, which is
        // 10 characters for the first line plus 23 into the second.
        var source = "class A {\n  void m() { int x = 1 + ; }\n}\n";
        var problems = CompletionProposalConverter.toProblems((CategorizedProblem[]) parse(source).getProblems());
        var plus = source.indexOf('+');
        assertEquals(1, problems.size());
        var problem = problems.iterator().next();
        assertEquals(Severity.ERROR, problem.severity());
        assertEquals(2, problem.line());
        // Start and end are both 33, so the range keeps JDT's inclusive end, and a one-character
        // span has its start equal to its end.
        assertEquals(new Range(plus, plus), problem.range());

        var warning = new DefaultProblem(null, "unused", 0, new String[0], ProblemSeverities.Warning, 4, 9, 3, 1);
        // The result is compared with a Set, so only which problems are present is checked, not
        // their order.
        assertEquals(
                Set.of(new Problem("unused", Severity.WARNING, 3, new Range(4, 9))),
                CompletionProposalConverter.toProblems(new CategorizedProblem[] { warning }));
        // A null array is expected to give an empty result rather than an error.
        assertTrue(CompletionProposalConverter.toProblems(null).isEmpty());
    }

    @Test
    void exceptionTypesAreToldFromOtherTypes()
    {
        // Names ending in Exception or Error, and a qualified Throwable, all count as exception
        // types; each name is passed as the failure message, so a failing case is named.
        for (var name : List.of("IOException", "OutOfMemoryError", "java.lang.Throwable"))
        {
            assertEquals(Kind.EXCEPTION_REF, CompletionProposalConverter.toReferenceKind(name.toCharArray()), name);
        }

        assertEquals(Kind.TYPE_REF, CompletionProposalConverter.toReferenceKind("String".toCharArray()));
        // A null name falls back to TYPE_REF.
        assertEquals(Kind.TYPE_REF, CompletionProposalConverter.toReferenceKind(null));
    }

    @Test
    void javadocTagsAreNamed()
    {
        var unit = parse("""
                class A {
                    /**
                     * Adds {@code a}.
                     * @param a to add
                     * @return the sum
                     * @apiNote careful
                     * @madeUp what
                     */
                    int add(int a) { return a; }
                }
                """);
        var javadoc = ((TypeDeclaration) unit.types().get(0)).getMethods()[0].getJavadoc();
        // The top-level children are the description followed by one node per block tag, in source
        // order.
        var nodes = CompletionProposalConverter.toJavadocNode(javadoc).children();

        // @apiNote maps to API_NOTE, while the unknown @madeUp keeps its node but gets no tag.
        assertEquals(
                List.of(Optional.empty(), Optional.of(JavadocTag.PARAM), Optional.of(JavadocTag.RETURN),
                        Optional.of(JavadocTag.API_NOTE), Optional.empty()),
                nodes.stream().map(JavadocNode::tag).toList());
        // The description splits around the inline tag: the plain text before it, a CODE node,
        // then the closing period.
        var description = nodes.get(0).children();
        assertEquals(new JavadocNode("Adds "), description.get(0));
        assertEquals(Optional.of(JavadocTag.CODE), description.get(1).tag());
        assertEquals(new JavadocNode("."), description.get(2));
    }

    @Test
    void methodProposalConverts()
    {
        var proposal = CompletionProposal.create(CompletionProposal.METHOD_REF, 10);
        proposal.setCompletion("pick()".toCharArray());
        proposal.setName("pick".toCharArray());
        proposal.setDeclarationSignature("Ldemo.Basket;".toCharArray());
        proposal.setSignature("(I[Ljava.lang.String;)V".toCharArray());
        proposal.setParameterNames(new char[][] { "count".toCharArray(), "names".toCharArray() });
        // AccVarargs is expected to appear not in the flag set but as the varargs mark on the last
        // parameter, names.
        proposal.setFlags(Flags.AccPublic | Flags.AccStatic | Flags.AccVarargs);
        proposal.setRelevance(42);
        proposal.setReplaceRange(3, 7);

        // The declaration signature Ldemo.Basket; becomes demo.Basket, the V return becomes void
        // and [Ljava.lang.String; becomes java.lang.String[]; the completion location 10 has no
        // place in the result.
        assertEquals(
                new net.portswigger.javatooling.api.CompletionProposal(
                        Kind.METHOD_REF, "pick()", 42, "pick", "demo.Basket",
                        new net.portswigger.javatooling.api.Signature("void", List.of(
                                new Parameter("int", "count", false),
                                new Parameter("java.lang.String[]", "names", true))),
                        new Range(3, 7), EnumSet.of(Flag.PUBLIC, Flag.STATIC)),
                CompletionProposalConverter.convertProposal(proposal));
    }

    @Test
    void typeAndVariableProposalsReadTypeSignatures()
    {
        var local = CompletionProposal.create(CompletionProposal.LOCAL_VARIABLE_REF, 0);
        local.setCompletion("text".toCharArray());
        local.setSignature("Ljava.lang.String;".toCharArray());
        // Variable and type proposals get a signature that holds only a type, with null
        // parameters.
        assertEquals(new net.portswigger.javatooling.api.Signature("java.lang.String", null),
                CompletionProposalConverter.convertProposal(local).signature());

        var type = CompletionProposal.create(CompletionProposal.TYPE_REF, 0);
        type.setCompletion("String".toCharArray());
        // A TYPE_REF declaration signature is a package name, not a type signature, and is
        // expected back unchanged; JAVADOC_TYPE_REF below is handled the same way.
        type.setDeclarationSignature("java.lang".toCharArray());
        type.setSignature("Ljava.lang.String;".toCharArray());
        var converted = CompletionProposalConverter.convertProposal(type);
        assertEquals(Kind.TYPE_REF, converted.kind());
        assertEquals("java.lang", converted.declarationSignature());
        assertEquals(new net.portswigger.javatooling.api.Signature("java.lang.String", null), converted.signature());

        var javadocType = CompletionProposal.create(CompletionProposal.JAVADOC_TYPE_REF, 0);
        javadocType.setDeclarationSignature("java.lang".toCharArray());
        assertEquals("java.lang", CompletionProposalConverter.convertProposal(javadocType).declarationSignature());

        // The same proposal with only its completion changed turns into EXCEPTION_REF, so the kind
        // of a type reference follows the completion text.
        type.setCompletion("IllegalStateException".toCharArray());
        assertEquals(Kind.EXCEPTION_REF, CompletionProposalConverter.convertProposal(type).kind());
    }

    @Test
    void undefinedKindGivesNoKindNorSignatures()
    {
        // Kind 99 matches none of JDT's proposal kinds, while the getters return well-formed
        // signatures, so the expected nulls come from the unknown kind and not from unreadable
        // input.
        var proposal = new CompletionProposal()
        {
            @Override
            public int getKind()
            {
                return 99;
            }

            @Override
            public char[] getSignature()
            {
                return "()V".toCharArray();
            }

            @Override
            public char[] getDeclarationSignature()
            {
                return "LA;".toCharArray();
            }
        };
        var converted = CompletionProposalConverter.convertProposal(proposal);
        assertNull(converted.kind());
        assertNull(converted.signature());
        assertNull(converted.declarationSignature());
    }
}
