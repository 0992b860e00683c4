/*
 * Translates one Java source file to Swift by parsing it with the ANTLR Java 7 grammar and walking
 * the tree with this listener, which records edits in a TokenStreamRewriter instead of building
 * new text. Exit callbacks run after all of a node's children, so each handler reads its
 * children's already rewritten text through text() and then replaces its own token range. The
 * rewriter's final text is the translation. The lexer, parser, walker and rewriter share one token
 * stream, and main walks the tree only when parsing reported no error, so a file with syntax
 * errors yields no output file.
 */
package garsavo;

import com.github.antlrjavaparser.Java7Lexer;
import com.github.antlrjavaparser.Java7Parser;
import com.github.antlrjavaparser.Java7Parser.*;
import com.github.antlrjavaparser.Java7ParserBaseListener;
import java.io.*;
import java.util.*;
import java.util.regex.*;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.*;

/** GarsaVo FILE DIR translates a Java file to DIR/NAME.swift, speaking on standard error only. */
public class GarsaVo extends Java7ParserBaseListener {

    /**
     * Names are tested with String.matches, which needs the whole name to match, so "ArrayList"
     * matches LIST but "MyList" does not.
     */
    static final String LIST = "List|ArrayList|LinkedList", MAP = "Map|HashMap|TreeMap", SET = "Set|HashSet";
    /**
     * Maps Java primitive and boxed type names to Swift names; a name not in the map gives null,
     * which exitClassOrInterfaceType treats as leave unchanged.
     */
    static final Map<String, String> TYPES = new HashMap<>();

    static {
        // Words alternate between a Java name and its Swift name, so the loop below steps by two
        // and the list must hold an even number of words.
        String[] p = ("int Int long Int64 short Int16 byte Int8 double Double float Float boolean Bool char Character "
                + "Object Any Integer Int Long Int64 Short Int16 Byte Int8 Boolean Bool").split(" ");
        for (int i = 0; i < p.length; i += 2) {
            TYPES.put(p[i], p[i + 1]);
        }
    }

    /**
     * Kept to look at whitespace-channel tokens around a node; rw holds every edit made against
     * it, and errors is raised by the syntax error listener in main.
     */
    CommonTokenStream tokens;
    TokenStreamRewriter rw;
    int errors;

    /**
     * args[0] is the Java file and args[1] an existing directory that receives the .swift file.
     */
    public static void main(String[] args) throws IOException {
        final File f = new File(args[0]);
        final GarsaVo g = new GarsaVo();
        Java7Lexer lexer = new Java7Lexer(new ANTLRInputStream(new FileReader(f)));
        g.tokens = new CommonTokenStream(lexer);
        g.rw = new TokenStreamRewriter(g.tokens);
        Java7Parser parser = new Java7Parser(g.tokens);
        // One listener serves both lexer and parser, printing path:line:col: message and counting
        // each report.
        BaseErrorListener el = new BaseErrorListener() {
            public void syntaxError(Recognizer<?, ?> r, Object o, int line, int col, String msg, RecognitionException e) {
                System.err.println(f.getPath() + ":" + line + ":" + col + ": " + msg);
                g.errors++;
            }
        };
        // Removing ANTLR's default listeners keeps its own console messages out, so each error
        // prints once, in the format above.
        lexer.removeErrorListeners();
        lexer.addErrorListener(el);
        parser.removeErrorListeners();
        parser.addErrorListener(el);
        ParseTree tree = parser.compilationUnit();
        // Any error skips both the walk and the write, so no partial .swift file is produced.
        if (g.errors == 0) {
            ParseTreeWalker.DEFAULT.walk(g, tree);
            // Only a trailing .java is dropped: "Sum.java" becomes DIR/Sum.swift.
            File out = new File(args[1], f.getName().replaceFirst("\\.java$", "") + ".swift");
            try (FileWriter w = new FileWriter(out)) {
                // getText() with no interval returns the whole rewritten stream, so tokens no
                // handler touched, such as the "// Sums." comment in the tests, pass through.
                w.write("import Foundation\n\n" + g.rw.getText());
            }
            System.err.println("Wrote " + out.getPath());
        }
    }

    // A rewrite replaces a whole range with text made from its parts' rewritten text
    String text(ParseTree c) {
        // Null gives "" so callers can concatenate optional parts, such as absent type parameters
        // or an absent type list, without checks.
        return c == null ? "" : rw.getText(c.getSourceInterval());
    }

    void set(ParserRuleContext c, String s) {
        rw.replace(c.start, c.stop, s);
    }

    // Deletes c with the white space after it
    void cut(ParserRuleContext c) {
        // The loop stops at the first token off the whitespace channel, so "package demo;\n\n"
        // goes entirely and the next line moves up.
        int e = c.stop.getTokenIndex();
        while (tokens.get(e + 1).getChannel() == Java7Lexer.WHITESPACE) {
            e++;
        }
        rw.delete(c.start.getTokenIndex(), e);
    }

    static ArgumentsContext args(ParseTree p) {
        // Follows the last child downward until it reaches an ArgumentsContext, so "a.b(x)" yields
        // "(x)"; a last child that is a token, as in "a.length", gives null.
        ParseTree l = p.getChild(p.getChildCount() - 1);
        return l instanceof ArgumentsContext ? (ArgumentsContext) l : l instanceof ParserRuleContext ? args(l) : null;
    }

    // i++, ++i, i-- or --i, where it is a whole statement or a for loop's update, becomes i += 1 or i -= 1
    static String step(String e) {
        // Only an expression made of nothing but a name and the operator matches, so "x = i++"
        // stays as it is; one of $1 and $2 is always unmatched and Java inserts nothing for it:
        // "a[i]--" becomes "a[i] -= 1".
        return e.replaceFirst("^(?:\\+\\+([\\w.\\[\\]]+)|([\\w.\\[\\]]+)\\+\\+)$", "$1$2 += 1")
                .replaceFirst("^(?:--([\\w.\\[\\]]+)|([\\w.\\[\\]]+)--)$", "$1$2 -= 1");
    }

    // t in one [ ] for each [] that c holds
    static String arr(String t, ParserRuleContext c) {
        // Counts only bracket tokens that belong directly to c, such as those after the name in
        // "int a[]"; "Int" with two becomes "[[Int]]".
        for (TerminalNode b : c.getTokens(Java7Parser.LBRACKET)) {
            t = "[" + t + "]";
        }
        return t;
    }

    // The modifiers that stay, each followed by a space
    static String mods(ModifiersContext m) {
        String s = "";
        for (ModifierContext d : m.modifier()) {
            String w = d.getText();
            // @Override becomes the Swift override keyword; protected, transient, abstract and
            // every other modifier are dropped.
            s += w.equals("@Override") ? "override " : w.matches("public|private|static|final") ? w + " " : "";
        }
        return s;
    }

    String vars(TypeContext t, List<VariableDeclaratorContext> l) {
        String s = "";
        for (VariableDeclaratorContext d : l) {
            // Each declarator gets its own copy of the already rewritten type plus its own
            // brackets: "int i = 0, j = 0" becomes "i: Int = 0, j: Int = 0".
            s += (s.isEmpty() ? "" : ", ") + d.Identifier().getText() + ": " + arr(text(t), d)
                    + (d.variableInitializer() == null ? "" : " = " + text(d.variableInitializer()));
        }
        return s;
    }

    // Rewrites all of declaration c before its body, the last child; a body that is ; becomes noBody
    void head(ParserRuleContext c, String kw, String tail, String noBody) {
        int n = c.getChildCount();
        // The heading is the kept modifiers, the keyword with the name, the type parameters and
        // then tail, as in "public class Sum" + ": Base".
        String h = mods(c.getRuleContext(ModifiersContext.class, 0)) + kw + text(c.getRuleContext(TypeParametersContext.class, 0)) + tail;
        // A last child that is a token is the ; of a declaration without a body, so the whole
        // declaration, ; included, becomes the heading plus noBody.
        if (c.getChild(n - 1) instanceof TerminalNode) {
            set(c, h + noBody);
        } else {
            // Otherwise only the tokens through the end of the child before the body are replaced,
            // keeping the already rewritten body.
            rw.replace(c.start.getTokenIndex(), c.getChild(n - 2).getSourceInterval().b, h);
        }
    }

    void type(ParserRuleContext c, String kw) {
        // The superclass comes from type and the interfaces from typeList, joined by ", " only
        // when both exist: "class C<T> extends B implements N, M" becomes "class C<T>: B, N, M".
        String s = text(c.getRuleContext(TypeContext.class, 0)), l = text(c.getRuleContext(TypeListContext.class, 0));
        s += s.isEmpty() || l.isEmpty() ? l : ", " + l;
        head(c, kw + c.getToken(Java7Parser.Identifier, 0).getText(), s.isEmpty() ? "" : ": " + s, "");
    }

    void method(ParserRuleContext c, String kw, String noBody) {
        TypeContext t = c.getRuleContext(TypeContext.class, 0);
        // Only the throws keyword survives, because the list of thrown types lies inside the
        // replaced range; the arrow is added only when there is a return type, and a void method
        // has none.
        head(c, kw, text(c.getRuleContext(FormalParametersContext.class, 0)) + (c.getToken(Java7Parser.THROWS, 0) == null ? "" : " throws")
                + (t == null ? "" : " -> " + text(t)), noBody);
    }

    void brace(StatementContext s) {
        // A single statement is wrapped because Swift needs braces there: "g(i);" becomes "{ g(i)
        // }".
        if (s.block() == null) {
            set(s, "{ " + text(s) + " }");
        }
    }

    public void visitTerminal(TerminalNode n) {
        String s = n.getText();
        // Each token is visited before the rule holding it exits, so these edits already show in
        // the text that parents read: 'c' becomes "c", 10L becomes 10 and 2.5f becomes 2.5.
        switch (n.getSymbol().getType()) {
            case Java7Parser.NULL: s = "nil"; break;
            case Java7Parser.THIS: s = "self"; break;
            case Java7Parser.INSTANCEOF: s = "is"; break;
            case Java7Parser.CharacterLiteral: s = "\"" + s.substring(1, s.length() - 1) + "\""; break;
            case Java7Parser.IntegerLiteral: s = s.replaceFirst("[lL]$", ""); break;
            case Java7Parser.FloatingPointLiteral: s = s.replaceFirst("[fFdD]$", ""); break;
            default: return;
        }
        rw.replace(n.getSymbol(), s);
    }

    public void exitPackageDeclaration(PackageDeclarationContext c) {
        cut(c);
    }

    public void exitImportDeclaration(ImportDeclarationContext c) {
        cut(c);
    }

    public void exitPrimitiveType(PrimitiveTypeContext c) {
        set(c, TYPES.get(c.getText()));
    }

    public void exitClassOrInterfaceType(ClassOrInterfaceTypeContext c) {
        // a holds the rewritten type arguments without their outer angle brackets, so nested
        // arguments are already Swift: Map<String, List<Integer>> gives a = "String, [Int]" and s
        // = "[String: [Int]]".
        String n = c.getStart().getText(), a = text(c.identifierTypeArgument(0).typeArguments()).replaceAll("^<|>$", "");
        // A type with more than one child is left alone; with no arguments, the diamond included,
        // only a boxed name found in TYPES changes, and other generic names keep their Java form.
        String s = c.getChildCount() > 1 ? null : a.isEmpty() ? TYPES.get(n) : n.matches(LIST) ? "[" + a + "]"
                : n.matches(MAP) ? "[" + a.replaceFirst(",\\s*", ": ") + "]" : n.matches(SET) ? "Set<" + a + ">" : null;
        if (s != null) {
            set(c, s);
        }
    }

    public void exitType(TypeContext c) {
        // More than one child means trailing brackets: "double[]" becomes "[Double]".
        if (c.getChildCount() > 1) {
            set(c, arr(text(c.getChild(0)), c));
        }
    }

    public void exitNormalClassDeclaration(NormalClassDeclarationContext c) {
        type(c, "class ");
    }

    public void exitNormalInterfaceDeclaration(NormalInterfaceDeclarationContext c) {
        type(c, "protocol ");
    }

    public void exitEnumDeclaration(EnumDeclarationContext c) {
        type(c, "enum ");
    }

    public void exitEnumConstants(EnumConstantsContext c) {
        set(c, "case " + text(c));
    }

    public void exitEnumBodyDeclarations(EnumBodyDeclarationsContext c) {
        // Removes the ; after the enum constants, so "X, Y; }" ends up as "case X, Y }".
        rw.delete(c.SEMI().getSymbol());
    }

    public void exitFieldDeclaration(FieldDeclarationContext c) {
        // A final modifier picks let and is itself removed from the kept modifiers: "static final
        // int N = 1" becomes "static let N: Int = 1", and the declaration's ; is dropped along
        // with the rest.
        String m = mods(c.modifiers());
        set(c, m.replace("final ", "") + (m.contains("final ") ? "let " : "var ") + vars(c.type(), c.variableDeclarator()));
    }

    /**
     * Interface constants always become static let, whatever modifiers they carry.
     */
    public void exitInterfaceFieldDeclaration(InterfaceFieldDeclarationContext c) {
        set(c, "static let " + vars(c.type(), c.variableDeclarator()));
    }

    public void exitLocalVariableDeclaration(LocalVariableDeclarationContext c) {
        set(c, (c.variableModifiers().FINAL() != null ? "let " : "var ") + vars(c.type(), c.variableDeclarator()));
    }

    public void exitLocalVariableDeclarationStatement(LocalVariableDeclarationStatementContext c) {
        // The ; belongs to the statement rather than the declaration, which also appears in a for
        // header, where the loop has its own ;.
        rw.delete(c.SEMI().getSymbol());
    }

    public void exitMethodDeclaration(MethodDeclarationContext c) {
        // A class method without a body gets a stub body calling fatalError, so the Swift function
        // still has a body.
        method(c, "func " + c.Identifier().getText(), " { fatalError() }");
    }

    public void exitInterfaceMethodDeclaration(InterfaceMethodDeclarationContext c) {
        method(c, "func " + c.Identifier().getText(), "");
    }

    public void exitConstructorDeclaration(ConstructorDeclarationContext c) {
        // A constructor has no return type, so no arrow is added and "init" stands in place of the
        // name.
        method(c, "init", "");
    }

    public void exitFormalParameterDecls(FormalParameterDeclsContext c) {
        // Each parameter becomes an unlabeled "_ name: Type", and a varargs one also gets "...":
        // "String... b" becomes "_ b: String...".
        for (ParserRuleContext d : c.getRuleContexts(ParserRuleContext.class)) {
            set(d, "_ " + d.getToken(Java7Parser.Identifier, 0).getText() + ": " + arr(text(d.getRuleContext(TypeContext.class, 0)), d)
                    + (d instanceof EllipsisParameterDeclContext ? "..." : ""));
        }
    }

    public void exitExplicitConstructorInvocation(ExplicitConstructorInvocationContext c) {
        set(c, (c.SUPER() != null ? "super" : "self") + ".init" + text(c.arguments()));
    }

    public void exitParExpression(ParExpressionContext c) {
        // Only a statement's condition loses its parentheses; nested parenthesised expressions
        // keep theirs. A space is added when the ( touched the keyword: "if(x > n)" becomes "if x
        // > n".
        if (c.getParent() instanceof StatementContext) {
            set(c, (tokens.get(c.start.getTokenIndex() - 1).getChannel() == Java7Lexer.WHITESPACE ? "" : " ") + text(c.expression()));
        }
    }

    public void exitStatement(StatementContext c) {
        if (c.SEMI() != null) {
            // Deletes the ; that ends expression, return, break and do-while statements.
            rw.delete(c.SEMI().getSymbol());
        }
        if (c.getChild(0) instanceof ExpressionContext) {
            set(c.expression(0), step(text(c.expression(0))));
        }
        // WHILE also matches a do-while, whose statement(0) is its body, so "do n--; while (n >
        // 0);" gets braces too.
        if (c.IF() != null || c.WHILE() != null) {
            brace(c.statement(0));
        }
        // An else followed directly by if is not braced, so "else if" chains stay as they are.
        if (c.ELSE() != null && c.statement(1).IF() == null) {
            brace(c.statement(1));
        }
        if (c.DO() != null) {
            rw.replace(c.DO().getSymbol(), "repeat");
        }
        if (c.SWITCH() == null) {
            return;
        }
        // A case label with no statement before the next case label merges into it
        List<SwitchBlockStatementGroupContext> g = c.switchBlockStatementGroups().switchBlockStatementGroup();
        boolean dflt = false;
        for (int i = 0; i < g.size(); i++) {
            SwitchLabelContext l = g.get(i).switchLabel();
            dflt |= l.DEFAULT() != null;
            // Merges only when this group is a case with no statements and the next group is also
            // a case; the colon through the next "case" keyword becomes ",", so "case 1:\n    case
            // 2:" becomes "case 1, 2:".
            if (l.CASE() != null && g.get(i).blockStatement().isEmpty() && i + 1 < g.size() && g.get(i + 1).switchLabel().CASE() != null) {
                rw.replace(l.COLON().getSymbol(), g.get(i + 1).start, ",");
            }
        }
        if (!dflt) {
            // Swift needs an exhaustive switch, so when no default label was seen a "default:
            // break" line goes before the closing brace, and the brace is rewritten at its own
            // column.
            rw.replace(c.RBRACE().getSymbol(), "    default: break\n" + " ".repeat(c.RBRACE().getSymbol().getCharPositionInLine()) + "}");
        }
    }

    public void exitForeachStatement(ForeachStatementContext c) {
        brace(c.statement());
        // "for (int x : a)" becomes "for x in a", dropping the loop variable's type.
        rw.replace(c.start, c.RPAREN().getSymbol(), "for " + c.Identifier().getText() + " in " + text(c.expression()));
    }

    public void exitNormalForStatement(NormalForStatementContext c) {
        brace(c.statement());
        // Joins the header parts after their own rewrites, as in "var i: Int = 0;i < a.count;i +=
        // 1".
        String t = text(c.forInit()) + ";" + text(c.expression()) + ";" + step(text(c.expressionList()));
        // Matches only a single declared variable that reappears at the start of the condition and
        // the update; groups hold the name, start, comparison, bound, sign and step amount.
        Matcher m = Pattern.compile("var (\\w+): [^=]+ = ([^,]+);\\1 *([<>]=?) *([^&|]+);\\1 *([+-])= *([^,]+)").matcher(t);
        if (m.matches()) {
            // A loop that counts up by one becomes a range, another counting loop a stride
            String op = m.group(3), to = m.group(4), by = m.group(5).replace("+", "") + m.group(6);
            // Counting up by one with < or <= gives 0..<a.count or 0...n; anything else becomes a
            // stride, with through for <= or >= and to otherwise: "i = n; i >= 0; i -= 2" gives
            // stride(from: n, through: 0, by: -2).
            rw.replace(c.start, c.RPAREN().getSymbol(), "for " + m.group(1) + " in " + (by.equals("1") && op.startsWith("<")
                    ? m.group(2) + (op.length() > 1 ? "..." : "..<") + to
                    : "stride(from: " + m.group(2) + (op.length() > 1 ? ", through: " : ", to: ") + to + ", by: " + by + ")"));
            return;
        }
        // The body was braced by brace() above, so lastIndexOf('}') finds its closing brace; the
        // updates then follow as lines indented four past the for. An init such as "int i = 0, j =
        // 0" fails the pattern and ends up here.
        String ind = "\n" + " ".repeat(c.start.getCharPositionInLine()), b = text(c.statement());
        // A missing condition becomes "while true".
        String s = (c.forInit() == null ? "" : text(c.forInit()) + ind) + "while " + (c.expression() == null ? "true" : text(c.expression()))
                + " " + b.substring(0, b.lastIndexOf('}')).stripTrailing();
        for (ParseTree e : c.expressionList() == null ? List.<ParseTree>of() : c.expressionList().expression()) {
            s += ind + "    " + step(text(e));
        }
        set(c, s + ind + "}");
    }

    public void exitTrystatement(TrystatementContext c) {
        if (c.TRY() == null) {
            return;
        }
        rw.replace(c.TRY().getSymbol(), "do");
        if (c.FINALLY() != null) {
            // finally { S } becomes defer { S } at the start of the do block
            BlockContext b = c.block(0), f = c.block(c.block().size() - 1);
            // d is built before the delete below, while text(f) still returns the finally block;
            // the defer line is indented four past the try and followed by the do block without
            // its {, so "try { g(1); } ... finally { g(3); }" gives "do {\n        defer { g(3) }
            // g(1) }".
            String d = "{\n" + " ".repeat(c.start.getCharPositionInLine() + 4) + "defer " + text(f) + text(b).substring(1);
            rw.delete(c.FINALLY().getSymbol().getTokenIndex(), f.stop.getTokenIndex());
            set(b, d);
        }
    }

    public void exitCatchClause(CatchClauseContext c) {
        CatchFormalParameterContext p = c.catchFormalParameter();
        // "catch (E e)" becomes "catch let e as E", using only the first type of the catch
        // parameter.
        rw.replace(c.start, c.RPAREN().getSymbol(), "catch let " + p.Identifier().getText() + " as " + text(p.type(0)));
    }

    public void exitCreator(CreatorContext c) {
        if (c.arrayCreator() == null) {
            String n = c.classOrInterfaceType().getStart().getText(), s = text(c.classOrInterfaceType()) + text(c.classCreatorRest());
            if (c.classCreatorRest().getText().equals("()")) {
                // Only collections built with no arguments become empty literals, typed by the
                // declared variable: "new ArrayList<String>()" becomes "[]" and "new HashSet<>()"
                // becomes "Set()".
                s = n.matches(LIST) ? "[]" : n.matches(MAP) ? "[:]" : n.matches(SET) ? "Set()" : s;
            }
            set(c, s);
        }
    }

    public void exitArrayCreator(ArrayCreatorContext c) {
        // The element default is false for boolean, 0 for any other primitive and nil for anything
        // else.
        String d = c.createdName().getText().equals("boolean") ? "false" : c.createdName().primitiveType() != null ? "0" : "nil";
        // Wraps from the last dimension outward: "new int[2][3]" gives "Array(repeating:
        // Array(repeating: 0, count: 3), count: 2)".
        for (int i = c.expression().size() - 1; i >= 0; i--) {
            d = "Array(repeating: " + d + ", count: " + text(c.expression(i)) + ")";
        }
        set(c, c.arrayInitializer() != null ? text(c.arrayInitializer()) : d);
    }

    public void exitArrayInitializer(ArrayInitializerContext c) {
        // "{1, 2}" becomes "[1, 2]"; nested initializers each exit and convert on their own.
        rw.replace(c.LBRACE().getSymbol(), "[");
        rw.replace(c.RBRACE().getSymbol(), "]");
    }

    public void exitCastExpression(CastExpressionContext c) {
        // The operand is the last child. A primitive cast becomes a conversion call, so "(long)
        // 2.5f" gives "Int64(2.5)"; any other cast becomes a forced cast, "(self.o as! String)".
        String e = text(c.getChild(c.getChildCount() - 1));
        set(c, c.primitiveType() != null ? text(c.primitiveType()) + "(" + e + ")" : "(" + e + " as! " + text(c.type()) + ")");
    }

    public void exitShiftOp(ShiftOpContext c) {
        // Three children means >>>, which Swift lacks, so it becomes >>; a two-token >> is left as
        // it is.
        if (c.getChildCount() == 3) {
            set(c, ">>");
        }
    }

    public void exitLambdaExpression(LambdaExpressionContext c) {
        if (c.LAMBDA() != null) {
            // Outer parentheses are stripped from the parameters; a block body loses its own
            // braces and an expression body is padded, so "(p, q) -> p" gives "{ p, q in p }" and
            // "() -> x" gives "{ x }".
            String p = text(c.lambdaParameters()).replaceAll("^\\((.*)\\)$", "$1"), b = text(c.lambdaBody());
            set(c, "{" + (p.isEmpty() ? "" : " " + p + " in") + (c.lambdaBody().block() != null ? b.substring(1, b.length() - 1) : " " + b + " ") + "}");
        }
    }

    public void exitPrimary(PrimaryContext c) {
        ArgumentsContext a = args(c);
        // q is the call's text without spaces up to the first "(", e.g. "System.out.println".
        String q = a == null ? "" : c.getText().substring(0, c.getText().indexOf('('));
        // println keeps its arguments as print(x); print adds terminator "" so no newline follows,
        // and "Math.max(a, b)" loses its first five characters to become "max(a, b)".
        if (q.matches("System\\.out\\.print(ln)?")) {
            set(c, "print" + (q.endsWith("ln") ? text(a) : "(" + text(a.expressionList()) + ", terminator: \"\")"));
        } else if (q.matches("Math\\.\\w+")) {
            set(c, q.substring(5) + text(a));
        }
    }

    public void exitUnaryExpressionNotPlusMinus(UnaryExpressionNotPlusMinusContext c) {
        // .length, .size() and .equals(b) where they end the primary or a selector
        for (ParserRuleContext p : c.getRuleContexts(ParserRuleContext.class)) {
            List<TerminalNode> ids = p.getTokens(Java7Parser.Identifier);
            ArgumentsContext a = args(p);
            // k is the last identifier token in p, or -1 if it has none, and e is the last token
            // of p's trailing arguments, or k when there are none.
            int k = ids.isEmpty() ? -1 : ids.get(ids.size() - 1).getSymbol().getTokenIndex(), e = a == null ? k : a.stop.getTokenIndex();
            String n = k < 0 ? "" : tokens.get(k).getText() + (a == null ? "" : a.getText());
            if (n.matches("length(\\(\\))?|size\\(\\)")) {
                // The name through its arguments becomes count and the dot before it stays, so
                // "v.length" gives "v.count" and "l.size()" gives "l.count".
                rw.replace(k, e, "count");
            } else if (n.matches("equals\\(.+")) {
                // The receiver is the rewritten text from c's start to two tokens before the name,
                // skipping the name and the dot: y.equals("z") gives y == "z".
                String s = rw.getText(Interval.of(c.start.getTokenIndex(), k - 2)) + " == " + text(a.expressionList());
                // Wrapped where a ! stands before it
                rw.replace(c.start.getTokenIndex(), e, c.getParent().getParent() instanceof UnaryExpressionContext ? "(" + s + ")" : s);
            }
        }
    }
}
