package BradeVel;

public class NodeString extends NodeValue
{
    protected String mString;

   // =========================================================================

    /**
     * str is plain text. It is stored quoted, with quotes, backslashes and control characters
     * escaped: the text  say "hi"  is stored as  "say \"hi\""  and an empty str as  "" .
     */
    NodeString(String str)
    {
       StringBuilder sb = new StringBuilder("\"");
       for (char c : str.toCharArray())
       {
           int i = "\"\\\b\f\n\r\t".indexOf(c);
           if (i >= 0)
           {
               sb.append('\\').append("\"\\bfnrt".charAt(i));
           }
           else
           {
               sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
           }
       }
       mString = sb.append('"').toString();
    }

    /**
     * str is a symbol as the parser read it, kept with its escapes as written. Quotes are added
     * only if missing.
     */
    NodeString(String str, boolean isParsed)
    {
       if (str.charAt(0) != '"')
       {
           mString = "\"" + str + "\"";
       }
       else
       {
           mString = str;
       }
    }

    // =========================================================================

    @Override
    public String getAsString(int level, boolean flat)
    {
        return(flat == true ? mString : indent(level) + mString);



    }

    @Override
    public String getAsStrippedString()
    {
        String str = this.mString;

        // Quotes are removed only when both ends are quotes. Escapes inside stay as written.
        if (  (str.charAt(0) == '"')
            && (str.charAt(str.length() - 1) == '"'))
        {
            str = str.substring(1, str.length() - 1);
        }

        return(str);
    }

}
