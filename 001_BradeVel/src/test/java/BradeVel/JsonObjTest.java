/*
 * Exercises the JSON parser and printer: text goes into the JsonObj constructor, which builds a
 * tree of node objects or throws ParseErrorEx with the failing position and message, and
 * getAsString prints the tree back. The tests read values by key, walk object pairs and array
 * elements with getNext, build objects through the addPair overloads and re-parse the printed
 * result. They also check the grammar for numbers, string escapes, literals and brackets. Most
 * error cases go through parseError, which asserts the throw and returns the exception so its
 * message can be checked.
 */
package BradeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class JsonObjTest
{
    /**
     * Printed output uses the platform line separator, so expected multi-line text is built with
     * it rather than a fixed "\n".
     */
    private static final String NL = System.getProperty("line.separator");

    /**
     * The input text doubles as the assertion's failure message.
     */
    private static ParseErrorEx parseError(String text)
    {
        return assertThrows(ParseErrorEx.class, () -> new JsonObj(text), text);
    }

    @Test
    void parseBuildsTreeAndReportsSyntaxErrorWithCaret() throws ParseErrorEx
    {
        JsonObj jo = new JsonObj("{\"a\": [1, {\"b\": true}], \"c\": null}");
        NodeArray a = (NodeArray) jo.getValue("a");
        assertEquals(2, a.size());
        assertEquals("1", a.get(0).getAsString());
        assertInstanceOf(NodeTrue.class, ((NodeObj) a.get(1)).getValue("b"));
        assertInstanceOf(NodeNull.class, jo.getValue("c"));

        // The message repeats the input, then dashes up to the failing index with a caret and that
        // index, then the reason. In {"a" 1} the characters {, ", a, " and the space take indexes
        // 0 to 4, so the 1 at index 5 is where ':' was expected.
        ParseErrorEx ex = parseError("{\"a\" 1}");
        assertEquals("{\"a\" 1}" + NL + "-----^ errPos: 5" + NL + "':' expected!", ex.getErrMsg());
    }

    @Test
    void printIndentsOnePairOrElementPerLine() throws ParseErrorEx
    {
        JsonObj jo = new JsonObj("{\"n\":\"x\",\"l\":[1,2]}");
        // With more than one pair, each pair goes on its own line, indented three spaces. Array
        // elements go one per line, deeper, each but the last followed by a comma and a space.
        assertEquals("{" + NL
                + "   \"n\" : \"x\"," + NL
                + "   \"l\" : [" + NL
                + "            1, " + NL
                + "            2" + NL
                + "         ]" + NL
                + "}", jo.getAsString());
        // A single pair holding a one-element array stays on one line.
        assertEquals("{ \"k\" : [ 7 ] }", new JsonObj("{\"k\":[7]}").getAsString());
    }

    @Test
    void lookupInsideWalkKeepsTheWalkPosition() throws ParseErrorEx
    {
        JsonObj jo = new JsonObj("{\"a\": \"1\", \"b\": \"two\", \"c\": [5, 6]}");
        assertEquals("\"a\"", jo.getNext().getString().getAsString());
        // Lookups by key do not move the walk position, so after finding b and missing a key
        // (null) the next step still returns b.
        assertEquals("\"two\"", jo.getValueAsString("b"));
        assertNull(jo.getValue("missing"));
        assertEquals("\"b\"", jo.getNext().getString().getAsString());

        NodeArray c = (NodeArray) jo.getNodeObj().getValue("c");
        // Arrays keep their own position: getNext gives null past the end, setIdx(0) rewinds, and
        // get past the end gives null rather than throwing.
        assertEquals("5", c.getNext().getAsString());
        assertEquals("6", c.getNext().getAsString());
        assertNull(c.getNext());
        c.setIdx(0);
        assertEquals("5", c.getNext().getAsString());
        assertNull(c.get(2));
    }

    @Test
    void buildAddsEveryKindOfValue() throws ParseErrorEx
    {
        // Each addPair overload is used once, plus an empty key and a string that needs escapes;
        // the one-argument form becomes null.
        JsonObj inner = new JsonObj();
        inner.addPair("x", "y");
        NodeArray arr = new NodeArray();
        arr.add(new NodeString("s"));
        JsonObj jo = new JsonObj();
        jo.addPair("t", "text");
        jo.addPair("n", 2.5);
        jo.addPair("b", false);
        jo.addPair("z");
        jo.addPair("a", arr);
        jo.addPair("o", inner);
        jo.addPair("", "");
        jo.addPair("q", "say \"hi\"\\\n");

        // Round trip: the printed text, without line separators, must parse back to the same
        // values.
        JsonObj back = new JsonObj(jo.getAsString().replace(NL, ""));
        assertEquals("\"text\"", back.getValueAsString("t"));
        assertEquals("2.5", back.getValueAsString("n"));
        assertInstanceOf(NodeFalse.class, back.getValue("b"));
        assertInstanceOf(NodeNull.class, back.getValue("z"));
        assertEquals("\"s\"", ((NodeArray) back.getValue("a")).get(0).getAsString());
        assertEquals("\"y\"", ((NodeObj) back.getValue("o")).getValue("x").getAsString());
        assertEquals("\"\"", back.getValueAsString(""));
        // Quote, backslash and newline are written as escapes, and getValueAsString keeps the
        // surrounding quotes.
        assertEquals("\"say \\\"hi\\\"\\\\\\n\"", back.getValueAsString("q"));
    }

    @Test
    void demoPrintsParsedAndBuiltExample()
    {
        // System.out is restored in finally so a failing demo cannot leave later tests writing
        // into the buffer.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try
        {
            JsonObj.main(new String[0]);
        }
        finally
        {
            System.setOut(old);
        }
        String text = out.toString();
        assertTrue(text.contains("\"age\" : 23," + NL));
        assertTrue(text.contains("\"age\" : 23.0," + NL));
        assertTrue(text.contains("\"decorating\" : \"tables\""));
    }

    @Test
    void numbersFollowTheGrammar() throws ParseErrorEx
    {
        // Numbers are kept as the text written, sign and exponent included.
        assertEquals("-0.5e+10", new JsonObj("{\"v\":-0.5e+10}").getValueAsString("v"));
        assertEquals("0", new JsonObj("{\"v\":0}").getValueAsString("v"));
        assertEquals("12E3", new JsonObj("{\"v\":12E3}").getValueAsString("v"));
        // A zero may not be followed by more digits; a point, an e or a minus must each be
        // followed by a digit.
        assertEquals("Digit 1 - 9 expected!", parseError("{\"v\":012}").getErrStr());
        assertEquals("Digit 0-9 expected!", parseError("{\"v\":1.}").getErrStr());
        assertEquals("Digit expected!", parseError("{\"v\":1e}").getErrStr());
        assertEquals("Digit expected!", parseError("{\"v\":-x}").getErrStr());
    }

    @Test
    void escapesAreCheckedAndKeptAsWritten() throws ParseErrorEx
    {
        String text = "{\"v\":\"a\\\"b\\\\c\\/d\\n\\u00e9\"}";
        assertEquals("a\\\"b\\\\c\\/d\\n\\u00e9", new JsonObj(text).getValue("v").getAsStrippedString());
        assertEquals("Unknown control character detected!", parseError("{\"v\":\"a\\xb\"}").getErrStr());
        assertEquals("'Hex digit expected!", parseError("{\"v\":\"\\u12g4\"}").getErrStr());
        // An unterminated string runs off the end of the input.
        assertTrue(parseError("{\"v\":\"open}").getErrStr().startsWith("Unexpected access"));
    }

    @Test
    void literalsBracketsAndTrailingCharacters() throws ParseErrorEx
    {
        JsonObj jo = new JsonObj("{\"t\":true,\"f\":false,\"n\":null}");
        assertInstanceOf(NodeFalse.class, jo.getValue("f"));
        assertEquals("Unexpected character!", parseError("{\"v\":nul}").getErrStr());
        assertEquals("Unexpected character!", parseError("{\"v\":tru}").getErrStr());
        // Space, CR, LF and tab may follow the closing brace; anything else, even a second object,
        // is unparsed.
        assertInstanceOf(NodeTrue.class, new JsonObj("{\"t\":true} \r\n\t").getValue("t"));
        assertEquals("Unparsed character(s) detected!", parseError("{}\n x").getErrStr());
        assertEquals("Unparsed character(s) detected!", parseError("{} {}").getErrStr());
        assertEquals("']' or ',' expected!", parseError("{\"v\":[1 2]}").getErrStr());
        assertEquals("'}' expected!", parseError("{\"v\":1 \"w\":2}").getErrStr());
        // The top level must be an object.
        assertEquals("'{' expected!", parseError("[1]").getErrStr());
        assertTrue(parseError("{\"v\":[1,2}").getErrStr().length() > 0);
        assertTrue(parseError("{\"v\":1").getErrStr().startsWith("Unexpected access"));
        // Null input also ends in ParseErrorEx.
        assertThrows(ParseErrorEx.class, () -> new JsonObj((String) null));
    }
}
