/*
 * Runs GarsaVo.main on small Java sources written to a temporary A.java and checks both the Swift
 * it writes and what it prints on standard error. swift() performs each run and records the error
 * text in err. has() checks fragments, so most tests need not match whole files; translatesAFile
 * compares the entire output.
 */
package garsavo;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GarsaVoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    String err;

    // The Swift written for java as A.java, or null; standard error goes to err
    String swift(String java) throws IOException {
        // Each test gets a fresh TemporaryFolder, and newFile fails on an existing name, so swift
        // can be called once per test.
        File f = tmp.newFile("A.java");
        Files.writeString(f.toPath(), java);
        PrintStream old = System.err;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Standard error goes to a buffer to capture main's messages and is restored in finally,
        // even when main throws.
        System.setErr(new PrintStream(b, true));
        try {
            GarsaVo.main(new String[]{f.getPath(), tmp.getRoot().getPath()});
        } finally {
            System.setErr(old);
        }
        err = b.toString();
        File s = new File(tmp.getRoot(), "A.swift");
        // A missing A.swift gives null, as when syntax errors stop main before writing.
        return s.exists() ? Files.readString(s.toPath()) : null;
    }

    void has(String s, String... parts) {
        for (String p : parts) {
            // The failure message shows the whole output and the fragment it lacks.
            assertTrue(s + "\nlacks: " + p, s.contains(p));
        }
    }

    @Test
    public void translatesAFile() throws IOException {
        // The package and import lines vanish with their blank lines, the comment stays, the
        // counting loop becomes a range and its single statement gets braces.
        assertEquals("import Foundation\n\n// Sums.\npublic class Sum: Base {\n    public func total(_ a: [Double]) -> Double {\n"
                + "        var s: Double = 0\n        for i in 0..<a.count { s += a[i] }\n        return s\n    }\n}\n",
                swift("package demo;\n\nimport java.util.List;\n\n// Sums.\npublic class Sum extends Base {\n    public double total(double[] a) {\n"
                + "        double s = 0;\n        for (int i = 0; i < a.length; i++) s += a[i];\n        return s;\n    }\n}\n"));
        // err must hold only the Wrote line, with no syntax messages before it.
        assertTrue(err, err.matches("Wrote .*A\\.swift\\n"));
    }

    @Test
    public void declarations() throws IOException {
        // Covers a protocol with a constant and a throwing method, an enum, a generic class with
        // superclass and interfaces, dropped and converted modifiers, varargs, this(a) and an
        // abstract method stub.
        has(swift("interface N extends A { int MAX = 3; String name() throws E; }\nenum E { X, Y; }\n"
                + "abstract class C<T> extends B implements N, M {\n    protected transient final Map<String, List<Integer>> m = new HashMap<>();\n"
                + "    static Set<Long> s; Object[] o;\n    C(int a, String... b) { this(a); }\n"
                + "    @Override public abstract <K> void f(char c);\n}\n"),
                "protocol N: A { static let MAX: Int = 3 func name() throws -> String }", "enum E { case X, Y }",
                "class C<T>: B, N, M {", "    let m: [String: [Int]] = [:]", "static var s: Set<Int64>", "var o: [Any]",
                "init(_ a: Int, _ b: String...) { self.init(a) }",
                "override public func f<K>(_ c: Character) { fatalError() }");
    }

    @Test
    public void statements() throws IOException {
        // Covers a stride, a closed range, a foreach with if and else, a two-variable init that
        // falls back to while, a do-while, merged case labels with an added default, and finally
        // turned into defer.
        has(swift("class A { void f(int n, int[] a) {\n    for (int i = n; i >= 0; i -= 2) g(i);\n    for (int i = 0; i <= n; i++) g(i);\n"
                + "    for (int x : a) if(x > n) n++; else { --n; }\n    for (int i = 0, j = 0; i < n; i++) { g(j); }\n    do n--; while (n > 0);\n"
                + "    switch (n) {\n    case 1:\n    case 2:\n        g(n);\n    }\n    try { g(1); } catch (E e) { g(2); } finally { g(3); }\n}}\n"),
                "for i in stride(from: n, through: 0, by: -2) { g(i) }", "for i in 0...n { g(i) }",
                "for x in a { if x > n { n += 1 } else { n -= 1 } }", "var i: Int = 0, j: Int = 0\n    while i < n { g(j)\n        i += 1\n    }",
                "repeat { n -= 1 } while n > 0", "    case 1, 2:\n        g(n)\n        default: break\n    }",
                "do {\n        defer { g(3) } g(1) } catch let e as E { g(2) }");
    }

    @Test
    public void expressions() throws IOException {
        has(swift("class A { void f() {\n    List<String> l = new ArrayList<String>(); Set<Integer> t = new HashSet<>(); B b = new B(1, null);\n"
                + "    int[][] g = new int[2][3]; int[] v = {1, 2};\n"
                + "    long x = (long) 2.5f + 10L >>> 1; String y = (String) this.o;\n"
                + "    boolean e = o instanceof B && !y.equals(\"z\") && 'c' == s.charAt(0);\n"
                + "    Runnable r = () -> System.out.print(y.length()); F h = (p, q) -> p;\n"
                + "    System.out.println(Math.max(l.size(), v.length));\n}}\n"),
                "var l: [String] = []", "var t: Set<Int> = Set()", "var b: B = B(1, nil)",
                "var g: [[Int]] = Array(repeating: Array(repeating: 0, count: 3), count: 2)",
                "var v: [Int] = [1, 2]", "var x: Int64 = Int64(2.5) + 10 >> 1", "var y: String = (self.o as! String)",
                "o is B && !(y == \"z\") && \"c\" == s.charAt(0)", "{ print(y.count, terminator: \"\") }", "{ p, q in p }",
                "print(max(l.count, v.count))");
    }

    @Test
    public void syntaxErrorWritesNoFile() throws IOException {
        assertNull(swift("class A {\n    int x = ;\n}\n"));
        assertTrue(err, err.matches("\\S*A\\.java:2:\\d+: .*\\n"));
    }
}
