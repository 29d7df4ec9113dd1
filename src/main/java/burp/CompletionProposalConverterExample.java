/*
 * Parses the Java file named by the first argument into a JDT syntax tree without bindings and
 * prints its problems, then walks every node of the tree, printing each Javadoc block it meets as
 * a converted tree. In the same walk, each type and method declaration is turned by hand into a
 * JDT completion proposal, converted and printed. Types and methods share toTypeSignature, which
 * names a type by its package and enclosing types, so a method's declaration signature agrees with
 * its type's signature.
 */
package burp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * Prints what the converter makes of a Java source file: its problems, its Javadoc trees and
 * completion proposals for what it declares. JDT's completion engine needs an Eclipse workspace,
 * so this example stands in for it and hands in the proposals as the engine would.
 */
public class CompletionProposalConverterExample
{
    public static void main(String[] args) throws IOException
    {
        if (args.length == 0)
        {
            System.out.println("usage: CompletionProposalConverterExample <file.java>");
            return;
        }

        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        // Without bindings, types keep the names written in the source, so a parameter declared as
        // String becomes the unresolved signature QString; rather than Ljava.lang.String;.
        parser.setResolveBindings(false);
        parser.setSource(Files.readString(Path.of(args[0])).toCharArray());
        CompilationUnit unit = (CompilationUnit) parser.createAST(null);

        // JDT hands an empty IProblem[] when there is no problem, so the array is copied, not cast
        var problems = unit.getProblems();
        CompletionProposalConverter.toProblems(Arrays.copyOf(problems, problems.length, CategorizedProblem[].class)).forEach(System.out::println);
        unit.accept(new ASTVisitor()
        {
            @Override
            public boolean preVisit2(ASTNode node)
            {
                // Any body declaration with Javadoc is printed, fields and enum constants
                // included, not only the types and methods that also get proposals.
                if (node instanceof BodyDeclaration declaration && declaration.getJavadoc() != null)
                {
                    System.out.println(CompletionProposalConverter.toJavadocNode(declaration.getJavadoc()));
                }

                if (node instanceof AbstractTypeDeclaration type)
                {
                    print(toTypeProposal(type));
                }
                else if (node instanceof MethodDeclaration method)
                {
                    print(toMethodProposal(method));
                }

                // Returning true lets the walk enter every child, so nested types, and the methods
                // inside them, are printed too.
                return true;
            }
        });
    }

    private static void print(CompletionProposal proposal)
    {
        System.out.println(CompletionProposalConverter.convertProposal(proposal));
    }

    private static CompletionProposal toTypeProposal(AbstractTypeDeclaration type)
    {
        var name = type.getName().getIdentifier().toCharArray();
        // The completion location is the type's start offset; relevance, declaration signature and
        // replace range are not set here.
        var proposal = CompletionProposal.create(CompletionProposal.TYPE_REF, type.getStartPosition());
        proposal.setCompletion(name);
        proposal.setName(name);
        proposal.setSignature(toTypeSignature(type).toCharArray());

        return proposal;
    }

    private static CompletionProposal toMethodProposal(MethodDeclaration method)
    {
        var parameters = method.parameters();
        var parameterTypes = new String[parameters.size()];
        var parameterNames = new char[parameters.size()][];
        var flags = method.getModifiers();

        for (int i = 0; i < parameterTypes.length; i++)
        {
            var parameter = (SingleVariableDeclaration) parameters.get(i);
            // Extra dimensions after the name and a varargs ellipsis each add a [], so int a[]
            // gives int[], and String... names gives String[] with signature [QString;.
            var dimensions = parameter.getExtraDimensions() + (parameter.isVarargs() ? 1 : 0);
            parameterTypes[i] = Signature.createTypeSignature(parameter.getType() + "[]".repeat(dimensions), false);
            parameterNames[i] = parameter.getName().getIdentifier().toCharArray();

            if (parameter.isVarargs())
            {
                // Any varargs parameter sets AccVarargs on the whole method; the converter's test
                // expects this to come back as a varargs mark on the last parameter, not as a
                // flag.
                flags |= Flags.AccVarargs;
            }
        }

        // Constructors have no return type here, so they are described as returning void.
        var returnType = method.getReturnType2() == null ? "void" : method.getReturnType2().toString();
        var name = method.getName().getIdentifier();
        var proposal = CompletionProposal.create(CompletionProposal.METHOD_REF, method.getStartPosition());
        proposal.setName(name.toCharArray());
        proposal.setCompletion((name + "()").toCharArray());
        proposal.setSignature(Signature.createMethodSignature(parameterTypes, Signature.createTypeSignature(returnType, false)).toCharArray());
        proposal.setParameterNames(parameterNames);
        proposal.setFlags(flags);
        // For a method in an anonymous class, the parent is not a type declaration, so the
        // signature names the nearest enclosing named type.
        proposal.setDeclarationSignature(toTypeSignature(method.getParent()).toCharArray());
        // The replace range covers the whole declaration: a start of 40 and a length of 25 give 40
        // to 65.
        proposal.setReplaceRange(method.getStartPosition(), method.getStartPosition() + method.getLength());

        return proposal;
    }

    // The type signature of the type that the node is, or is declared in, named after its package and outer types
    private static String toTypeSignature(ASTNode node)
    {
        var name = "";

        // Walking up prepends each name: for class Item nested in Basket in package demo, the
        // string grows to .Item, then .Basket.Item, then .demo.Basket.Item.
        for (; node != null; node = node.getParent())
        {
            if (node instanceof AbstractTypeDeclaration type)
            {
                name = "." + type.getName().getIdentifier() + name;
            }
            else if (node instanceof CompilationUnit unit && unit.getPackage() != null)
            {
                name = "." + unit.getPackage().getName().getFullyQualifiedName() + name;
            }
        }

        // substring(1) drops the leading dot, and nested types are joined with dots, so the
        // example gives Ldemo.Basket.Item;.
        return Signature.createTypeSignature(name.substring(1), true);
    }
}
