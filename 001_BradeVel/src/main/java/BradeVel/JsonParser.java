/*
 * Turns JSON text into a tree of object, array, string, number and keyword nodes by recursive
 * descent. getNextSymbol cuts the text into symbols one at a time, and the parse methods, one per
 * grammar rule, call each other and pull symbols from it. To peek, a parser reads a symbol and, if
 * that symbol belongs to the next step, sets mPos back to mSymPos so that step reads it again. The
 * position fields are shared by all methods, so an instance runs one parse at a time; createTree
 * resets mPos for each new text.
 */
package BradeVel;

public class JsonParser
{
    /**
     * Text being parsed; set by createTree and read by every other method.
     */
    private String mJsonStr = null;
    /**
     * Index of the next character to read; reading past the end throws a ParseErrorEx.
     */
    private int mPos = 0;
    /**
     * Index where the last symbol started, after leading whitespace; used for rewinding and for
     * error positions.
     */
    private int mSymPos = 0;


    // =========================================================================

    public NodeObj createTree(String jsonStr) throws ParseErrorEx
    {
        NodeObj nodeObj;
        mJsonStr = jsonStr;
        mPos = 0;

        // The top level must be an object: text starting with [ fails with '{' expected, and an
        // empty text fails on the first read.
        nodeObj = parseJsonObj();

        // Whitespace after the top-level object is skipped. Anything else after it is rejected
        // here.
        while (mPos < mJsonStr.length() && " \t\n\r".indexOf(mJsonStr.charAt(mPos)) >= 0)
        {
            mPos++;
        }
        if (mPos < mJsonStr.length())
        {
            throw(new ParseErrorEx(mJsonStr, mPos, "Unparsed character(s) detected!"));
        }

        return(nodeObj);

    }

    private NodeObj parseJsonObj() throws ParseErrorEx
    {
        String sym;
        NodeObj nodeObj = new NodeObj();

        sym = getNextSymbol(); // "{"
        if (!sym.equals("{"))
        {
            // Errors pass the symbol's index plus one because ParseErrorEx reports its stored
            // position minus one.
            throw(new ParseErrorEx(mJsonStr, mSymPos + 1, "'{' expected!"));
        }

        sym = getNextSymbol(); // "}" or not

        if (sym.equals("}"))
        {
            return(nodeObj);
        }
        else
        {
            // The symbol is not the closing brace, so it is pushed back for parseMembers to read
            // as the first key.
            mPos = mSymPos;
        parseMembers(nodeObj);
        }

        // After the members the next symbol must close the object; a missing comma, as in {"a":1
        // "b":2}, lands here on "b".
        sym = getNextSymbol(); // "}"
        if (!sym.equals("}"))
        {
            throw(new ParseErrorEx(mJsonStr, mSymPos + 1, "'}' expected!"));
        }

        return(nodeObj);

    }

    private void parseMembers(NodeObj ownerNode) throws ParseErrorEx
    {
        String      sym;
        NodePair    np;
        NodeMembers nodeMembers = ownerNode.mNodeMembers;

        np = parsePair();
        nodeMembers.mPairList.add(np);

        // Pairs are taken while a comma follows; a trailing comma makes parsePair take the closing
        // brace as a key, and the pair fails after it.
        sym = getNextSymbol();
        while (sym.equals(","))
        {
            np = parsePair();
            nodeMembers.mPairList.add(np);

            sym = getNextSymbol();
        }

        // The symbol that ended the list is pushed back for the caller's closing-brace check.
        mPos = mSymPos;
    }

    private NodePair parsePair() throws ParseErrorEx
    {
        String          sym;
        NodePair        nodePair = new NodePair();
        NodeString      nodeString;
        NodeValue       nodeValue;


        // Any symbol is taken as the key; one without a leading quote is wrapped in quotes by
        // NodeString.
        nodeString = parseString();

        sym = getNextSymbol(); // ":"
        if (!sym.equals(":"))
        {
            throw(new ParseErrorEx(mJsonStr, mSymPos + 1, "':' expected!"));
        }

        nodeValue = parseValue();

        nodePair.mString = nodeString;
        nodePair.mValue = nodeValue;

        return(nodePair);
    }

    private NodeString parseString() throws ParseErrorEx
    {
        String      sym;
        NodeString  nodeString;

        sym = getNextSymbol();
        nodeString = new NodeString(sym, true);
        return(nodeString);
    }

    private NodeValue parseValue() throws ParseErrorEx
    {
        String      sym;
        NodeValue   nodeValue = null;

        sym = getNextSymbol();

        // The first character of the symbol picks the node kind; for { and [ the symbol is pushed
        // back so the sub-parser reads its own opening bracket.
        if (sym.charAt(0) == '"')
        {
            nodeValue = new NodeString(sym, true);
        }
        else if (sym.charAt(0) == '{')
        {
            mPos = mSymPos;
            nodeValue = parseJsonObj();
        }
        else if (sym.charAt(0) == '[')
        {
            mPos = mSymPos;
            nodeValue = parseArray();
        }
        else if (  Character.isDigit(sym.charAt(0))
                || sym.charAt(0) == '-')
        {
            // The number text is kept as read, e.g. -12.5e+3, without conversion.
            nodeValue = new NodeNumber(sym);
        }
        else if (sym.equals("true"))
        {
            nodeValue = new NodeTrue();
        }
        else if (sym.equals("false"))
        {
            nodeValue = new NodeFalse();
        }
        else if (sym.equals("null"))
        {
            nodeValue = new NodeNull();
        }
        else
        {
            // Reached for symbols such as }, a lone letter or a partial keyword like tru.
            throw(new ParseErrorEx(mJsonStr, mSymPos + 1, "Unexpected character!"));
        }

        return(nodeValue);

    }

    private NodeArray parseArray() throws ParseErrorEx
    {
        String              sym;
        NodeArray           nodeArray = new NodeArray();

        mPos = mSymPos;
        sym = getNextSymbol(); // "["
        if (!sym.equals("["))
        {
            throw(new ParseErrorEx(mJsonStr, mSymPos + 1, "'[' expected!"));
        }

        sym = getNextSymbol(); // "]" or not

        if (sym.equals("]"))
        {
            return(nodeArray);
        }
        else
        {
            mPos = mSymPos;
            // Elements are parsed straight into the array's own list.
            parseElements(nodeArray.mNodeElements);
        }

        sym = getNextSymbol(); // "]"
        if (!sym.equals("]"))
        {
            // The symbol after the elements must close the array; a missing comma between elements
            // lands here.
            throw(new ParseErrorEx(mJsonStr, mSymPos + 1, "']' or ',' expected!"));
        }

    return(nodeArray);
    }

    private NodeElements parseElements(NodeElements nodeElements) throws ParseErrorEx
    {
        String   sym;
        NodeValue nodeValue;

        nodeValue = parseValue();
        nodeElements.mValueList.add(nodeValue);

        // One more element per comma; the symbol that ends the loop is pushed back for
        // parseArray's closing check.
        sym = getNextSymbol();
        while (sym.equals(","))
        {
            nodeValue = parseValue();
            nodeElements.mValueList.add(nodeValue);

            sym = getNextSymbol();
        }

        mPos = mSymPos;
        return(nodeElements);

    }

    private String getNextSymbol() throws ParseErrorEx
    {
        String chr = "";

        String strBuff = chr;

        // Whitespace between symbols is skipped; running out of text here throws, so an unclosed
        // object fails with an unexpected-access error.
        chr = getCurrCharAndIncr(false);

        while (  chr.equals(" ") || chr.equals("\t")
              || chr.equals("\n") || chr.equals("\r"))
        {
            chr = getCurrCharAndIncr(false);
        }

        // mPos has already moved past the first character, so one less is where this symbol
        // starts.
        mSymPos = mPos - 1;


        if (chr.equals("\""))
        {
            // A string symbol includes both quotes and its escapes as written.
            strBuff = getString(chr);
        }
        else if (  Character.isDigit(chr.charAt(0))
                || chr.equals("-"))
        {
            strBuff = getNumber(chr);
        }
        else if (  chr.equals("t")
                || chr.equals("f")
                || chr.equals("n"))
        {
            // Letters from the keyword set are gathered; in true, the comma stops the loop and the
            // step back leaves mPos on that comma.
            strBuff += chr;

            while("truefalsn".contains("" + (chr = getCurrCharAndIncr(false))))
            {
                strBuff += chr;
            }

            mPos -= 1;
        }
        else
        {
            // Any other character, such as a brace, comma or colon, is a symbol of its own.
            strBuff += chr;
        }

        return strBuff;
    }

    /**
     * Returns the character at mPos and advances. A backslash comes back together with the next
     * character as one two-character string, so an escaped quote never looks like a plain quote.
     * A backslash at the very end comes back alone, and the next read throws.
     * incrFirst steps back one character before reading.
     */
    private String getCurrCharAndIncr(boolean incrFirst) throws ParseErrorEx
    {
        if (incrFirst)
        {
            mPos -= 1;
        }

        if (  mPos >= 0
           && mPos < mJsonStr.length())
        {
            char currChar = mJsonStr.charAt(mPos++);
            String outStr = String.valueOf(currChar);

            if (currChar == '\\' && mPos < mJsonStr.length())
            {
                currChar = mJsonStr.charAt(mPos++);

                if (  (currChar == '\"')
                   || (currChar == '\\')
                   || (currChar == '/')
                   || (currChar == 'b')
                   || (currChar == 'f')
                   || (currChar == 'n')
                   || (currChar == 'r')
                   || (currChar == 't')
                   || (currChar == 'u')
                   )
                {
                    outStr += currChar;
                }
                else
                {
                    // A backslash before a character outside that set, such as \x, is rejected.
                    throw(new ParseErrorEx(mJsonStr, mPos, "Unknown control character detected!"));
                }
            }

            return(outStr);
        }
        else
        {
            throw(new ParseErrorEx(mJsonStr, mPos, "Unexpected access on JSON string at position '" + mPos + "'!"));
        }

    }

    private String getString(String chr) throws ParseErrorEx
    {
        String strBuff = "";
        String hexNum = "";

        if (!chr.equals("\""))
        {
            throw(new ParseErrorEx(mJsonStr, mSymPos + 1, "'\"' expected!"));
        }

        do
        {
            strBuff += chr;
            chr = getCurrCharAndIncr(false);

            if (chr.equals("\\u"))
            {
                hexNum = getHexNumber();
                strBuff += chr + hexNum;

                chr = getCurrCharAndIncr(false);
            }
        } while (!chr.equals("\""));

        strBuff += chr;

        return(strBuff);
    }

    private String getHexNumber() throws ParseErrorEx
    {
        String hexStr = "";
        String hexDig = "0123456789abcdefABCDEF";
        String chr;

        for (int i = 0; i < 4; i++)
        {
            chr = getCurrCharAndIncr(false);

            if (hexDig.indexOf(chr.charAt(0)) < 0)
            {
                throw(new ParseErrorEx(mJsonStr, mPos, "'Hex digit expected!"));
            }

            hexStr += chr;
        }

        return(hexStr);
    }

    /**
     * Builds the number text in up to three parts. Trace for -12.5e+3: getInt gives -12, the next
     * character . starts getFrac, which gives .5, and e starts getExp, which gives e+3.
     */
    private String getNumber(String chr) throws ParseErrorEx
    {
        String strBuff = "";

        if (  chr.equals("-")
           || Character.isDigit(chr.charAt(0)))
        {
            strBuff += getInt(chr);
            chr = getCurrCharAndIncr(false);
        }

        if (chr.equals("."))
        {
            strBuff += getFrac(chr);
            chr = getCurrCharAndIncr(false);
        }

        if (  chr.equals("E")
           || chr.equals("e"))
        {
            strBuff+= getExp(chr);
        }
        else
        {
            mPos -= 1; // looked ahead from digit
        }

        return(strBuff);
    }

    private String getInt(String chr) throws ParseErrorEx
    {
        String strBuff = "";

        if (chr.equals("-"))
        {
            strBuff += chr;
            chr = getCurrCharAndIncr(false);
        }

        // A leading zero must stand alone: 0 and 0.5 pass, 01 throws.
        if (chr.equals("0"))
        {
            strBuff += chr;
            if (Character.isDigit(getCurrCharAndIncr(false).charAt(0)))
            {
                throw(new ParseErrorEx(mJsonStr, mPos, "Digit 1 - 9 expected!"));

            }

            mPos -= 1;

            return(strBuff);
        }

        // After a minus, a non-digit as in -x makes getDigits throw.
        strBuff += getDigits(chr);

        return(strBuff);
    }

    private String getDigits(String chr) throws ParseErrorEx
    {
        String digits = "";

        if (!Character.isDigit(chr.charAt(0)))
        {
            throw(new ParseErrorEx(mJsonStr, mPos, "Digit expected!"));
        }

        // Reads digits until the first non-digit, which is then un-read.
        while (Character.isDigit(chr.charAt(0)))
        {
            digits += chr;
            chr = getCurrCharAndIncr(false);
        }

        mPos -= 1; // looked ahead from digit

        return(digits);
    }

    private String getFrac(String chr) throws ParseErrorEx
    {
        String strBuff = "";

        if (!chr.equals("."))
        {
            throw(new ParseErrorEx(mJsonStr, mPos, "'.' expected!"));
        }

        strBuff += chr;
        chr = getCurrCharAndIncr(false);

        // At least one digit must follow the point, so 1. throws.
        if (!Character.isDigit(chr.charAt(0)))
        {
            throw(new ParseErrorEx(mJsonStr, mPos, "Digit 0-9 expected!"));
        }

        strBuff += getDigits(chr);

        return(strBuff);
    }

    private String getExp(String chr) throws ParseErrorEx
    {
        String strBuff = "";

        strBuff += getEe(chr);

        chr = getCurrCharAndIncr(false);

        // An exponent needs at least one digit after e and its optional sign, so 1e or 1e+ throws.
        strBuff += getDigits(chr);

        return(strBuff);
    }

    private String getEe(String chr) throws ParseErrorEx
    {
        String strBuff = "";

        if (  !chr.equals("E")
           && !chr.equals("e"))
        {
            throw(new ParseErrorEx(mJsonStr, mPos, "'e' or 'E' expected!"));
        }

        strBuff += chr;

        chr = getCurrCharAndIncr(false);

        if (   chr.equals("+")
            || chr.equals("-"))
        {
            strBuff += chr;
        }
        else
        {
            mPos -= 1; // no sign read, step back
        }

        return(strBuff);
    }



}
